// Stand-in for MediaPipe's com.google.mediapipe.framework.image.MPImage (tasks-vision, not served here).
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

public class MPImage {
    public final Bitmap bitmap;

    MPImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
