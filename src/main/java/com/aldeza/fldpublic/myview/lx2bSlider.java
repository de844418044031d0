/*
 * Draws a white track and a round thumb at fraction x of the width. A touch moves the thumb,
 * recomputes the integer value from the range and tells the listener, while setValue moves it from
 * code without telling anyone.
 */
package com.aldeza.fldpublic.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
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
    /* x over the range set by setRange; the title shows it */
    public int value = 0;
    private int minValue = 0, maxValue = 100;
    private boolean titleShow = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public lx2bSlider(Context context) {
        super(context);
    }

    public lx2bSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Re-runs setValue so the thumb moves to the kept value under the new range.
     */
    public void setRange(int min, int max) { minValue = min; maxValue = max; setValue(value); }

    public void setValue(int v) {
        value = v;
        // With range 0..100, 25 gives x 0.25 and 150 clamps to 1; an empty or reversed range puts
        // the thumb at 0.
        x = maxValue > minValue ? Math.max(0.0f, Math.min(1.0f, (float) (v - minValue) / (maxValue - minValue))) : 0.0f;
        invalidate();
    }

    public void setTitleShow(boolean show) { titleShow = show; invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, getHeight() * 0.45f, getWidth(), getHeight() * 0.55f, paint);
        canvas.drawCircle(x * getWidth(), getHeight() / 2f, getHeight() / 4f, paint);
        if (titleShow) {
            paint.setTextSize(getHeight() / 3f);
            canvas.drawText(String.valueOf(value), 0, paint.getTextSize(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero width keeps the previous x; otherwise x is clamped, so drags past either end stop
        // there.
        if (getWidth() > 0) x = Math.max(0.0f, Math.min(1.0f, event.getX() / getWidth()));
        // Example: range 0..100 and x 0.333 give value 33.
        value = Math.round(minValue + x * (maxValue - minValue));
        invalidate();
        if (listener != null) listener.onSliderChanged(this);
        return true;
    }
}
