// Stand-in for MediaPipe's com.google.mediapipe.tasks.core.BaseOptions (tasks-vision, not served here).
package com.google.mediapipe.tasks.core;

public class BaseOptions {
    public final String modelAssetPath;
    public final Delegate delegate;

    private BaseOptions(String modelAssetPath, Delegate delegate) {
        this.modelAssetPath = modelAssetPath;
        this.delegate = delegate;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String modelAssetPath;
        private Delegate delegate = Delegate.CPU;

        public Builder setModelAssetPath(String path) {
            modelAssetPath = path;
            return this;
        }

        public Builder setDelegate(Delegate d) {
            delegate = d;
            return this;
        }

        /**
         * Builds even when no model path is set, whereas MediaPipe's build throws unless exactly
         * one model source is given.
         */
        public BaseOptions build() {
            return new BaseOptions(modelAssetPath, delegate);
        }
    }
}
