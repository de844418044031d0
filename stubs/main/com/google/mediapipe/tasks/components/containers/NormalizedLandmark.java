// Stand-in for MediaPipe's com.google.mediapipe.tasks.components.containers.NormalizedLandmark (tasks-vision, not served here).
package com.google.mediapipe.tasks.components.containers;

public class NormalizedLandmark {
    private final float x;
    private final float y;
    private final float z;

    private NormalizedLandmark(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Unlike MediaPipe's NormalizedLandmark, this stub has no z() accessor.
     */
    public static NormalizedLandmark create(float x, float y, float z) {
        return new NormalizedLandmark(x, y, z);
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }
}
