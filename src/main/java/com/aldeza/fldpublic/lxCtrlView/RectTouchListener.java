package com.aldeza.fldpublic.lxCtrlView;

import android.graphics.PointF;

/**
 * Told a tap on lxRectView, as fractions of the view size.
 */
public interface RectTouchListener {
    void onRectTouch(PointF uv);
}
