// Stand-in for MediaPipe's com.google.mediapipe.tasks.components.containers.Category (tasks-vision, not served here).
package com.google.mediapipe.tasks.components.containers;

public class Category {
    private final float score;
    private final int index;
    private final String categoryName;
    private final String displayName;

    private Category(float score, int index, String categoryName, String displayName) {
        this.score = score;
        this.index = index;
        this.categoryName = categoryName;
        this.displayName = displayName;
    }

    /**
     * Unlike MediaPipe's Category, this stub gives no index() or displayName() accessor.
     */
    public static Category create(float score, int index, String categoryName, String displayName) {
        return new Category(score, index, categoryName, displayName);
    }

    public float score() {
        return score;
    }

    public String categoryName() {
        return categoryName;
    }
}
