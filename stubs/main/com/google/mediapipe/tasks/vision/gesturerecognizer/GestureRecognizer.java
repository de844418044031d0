// Stand-in for MediaPipe's com.google.mediapipe.tasks.vision.gesturerecognizer.GestureRecognizer
// (tasks-vision and its native model runner are not served here). It recognises nothing by itself:
// each call answers the result handed to it in nextResult (once), or a result with no hands.
package com.google.mediapipe.tasks.vision.gesturerecognizer;

import android.content.Context;

import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.core.ErrorListener;
import com.google.mediapipe.tasks.core.OutputHandler;
import com.google.mediapipe.tasks.vision.core.ImageProcessingOptions;
import com.google.mediapipe.tasks.vision.core.RunningMode;

import java.util.Collections;

public class GestureRecognizer {
    public static volatile GestureRecognizerResult nextResult = null;
    private final GestureRecognizerOptions options;

    private GestureRecognizer(GestureRecognizerOptions options) {
        this.options = options;
    }

    /**
     * The context is ignored and no model is loaded, unlike MediaPipe.
     */
    public static GestureRecognizer createFromOptions(Context context, GestureRecognizerOptions options) {
        return new GestureRecognizer(options);
    }

    private GestureRecognizerResult take() {
        GestureRecognizerResult r = nextResult;
        nextResult = null;
        if (r == null) {
            r = GestureRecognizerResult.create(Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), 0);
        }
        return r;
    }

    public GestureRecognizerResult recognize(MPImage image, ImageProcessingOptions opts) {
        return take();
    }

    public GestureRecognizerResult recognizeForVideo(MPImage image, ImageProcessingOptions opts, long timestampMs) {
        return take();
    }

    /**
     * Calls the listener at once on the calling thread, unlike MediaPipe, which recognises
     * asynchronously and delivers the result later.
     */
    public void recognizeAsync(MPImage image, ImageProcessingOptions opts, long timestampMs) {
        if (options.resultListener != null) {
            options.resultListener.run(take(), image);
        }
    }

    public static class GestureRecognizerOptions {
        final OutputHandler.ResultListener<GestureRecognizerResult, MPImage> resultListener;

        private GestureRecognizerOptions(Builder b) {
            resultListener = b.resultListener;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private OutputHandler.ResultListener<GestureRecognizerResult, MPImage> resultListener;

            /**
             * Ignored here, like every setter except setResultListener; MediaPipe's builder keeps
             * each value.
             */
            public Builder setBaseOptions(BaseOptions baseOptions) {
                return this;
            }

            public Builder setNumHands(Integer numHands) {
                return this;
            }

            public Builder setRunningMode(RunningMode mode) {
                return this;
            }

            public Builder setResultListener(OutputHandler.ResultListener<GestureRecognizerResult, MPImage> listener) {
                resultListener = listener;
                return this;
            }

            public Builder setErrorListener(ErrorListener listener) {
                return this;
            }

            public GestureRecognizerOptions build() {
                return new GestureRecognizerOptions(this);
            }
        }
    }
}
