// Stand-in for MediaPipe's com.google.mediapipe.tasks.core.ErrorListener (tasks-vision, not served here).
package com.google.mediapipe.tasks.core;

public interface ErrorListener {
    void onError(RuntimeException e);
}
