package com.aldeza.fldpublic.myview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal slider: x is the touch position as a fraction of the width (0..1), reported on each
 * touch event.
 */
public class lx2bSlider extends View {
    public interface SliderListener {
        void onSliderChanged(lx2bSlider view);
    }

    public SliderListener listener = null;
    public float x = 0.5f;

    public lx2bSlider(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() > 0) x = Math.max(0.0f, Math.min(1.0f, event.getX() / getWidth()));
        if (listener != null) listener.onSliderChanged(this);
        return true;
    }
}
