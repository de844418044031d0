// Stand-in for MediaPipe's com.google.mediapipe.tasks.vision.gesturerecognizer.GestureRecognizerResult
// (tasks-vision, not served here): per hand, its landmarks, handedness and gestures.
package com.google.mediapipe.tasks.vision.gesturerecognizer;

import com.google.mediapipe.tasks.components.containers.Category;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;

import java.util.List;

public class GestureRecognizerResult {
    private final List<List<NormalizedLandmark>> landmarks;
    private final List<List<Category>> handedness;
    private final List<List<Category>> gestures;
    /**
     * Kept but never returned: this stub has no timestampMs() accessor, unlike MediaPipe's result.
     */
    private final long timestampMs;

    private GestureRecognizerResult(List<List<NormalizedLandmark>> landmarks, List<List<Category>> handedness,
                                    List<List<Category>> gestures, long timestampMs) {
        this.landmarks = landmarks;
        this.handedness = handedness;
        this.gestures = gestures;
        this.timestampMs = timestampMs;
    }

    public static GestureRecognizerResult create(List<List<NormalizedLandmark>> landmarks, List<List<Category>> handedness,
                                                 List<List<Category>> gestures, long timestampMs) {
        return new GestureRecognizerResult(landmarks, handedness, gestures, timestampMs);
    }

    public List<List<NormalizedLandmark>> landmarks() {
        return landmarks;
    }

    public List<List<Category>> handedness() {
        return handedness;
    }

    public List<List<Category>> gestures() {
        return gestures;
    }
}
