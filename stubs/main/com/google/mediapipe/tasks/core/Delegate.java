// Stand-in for MediaPipe's com.google.mediapipe.tasks.core.Delegate (tasks-vision, not served here).
package com.google.mediapipe.tasks.core;

public enum Delegate {
    CPU,
    GPU
}
