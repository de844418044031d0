// Stand-in for MediaPipe's com.google.mediapipe.tasks.vision.core.ImageProcessingOptions (tasks-vision, not served here).
package com.google.mediapipe.tasks.vision.core;

public class ImageProcessingOptions {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public ImageProcessingOptions build() {
            return new ImageProcessingOptions();
        }
    }
}
