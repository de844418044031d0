package com.aldeza.fldpublic.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Spring-back bar for the gimbal: the thumb follows the finger along the width and returns to the
 * middle (0.5) on release. The panel rotates it, so its x axis may point up on screen.
 */
public class lxPtzSlider extends View {
    public enum PtzEvent { DOWN, MOVE, UP }

    public interface PtzListener {
        void onPtzChanged(lxPtzSlider view, PtzEvent event);
    }

    public PtzListener listener = null;
    private float percent = 0.5f;
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public lxPtzSlider(Context context) {
        super(context);
        thumbPaint.setColor(Color.WHITE);
    }

    /**
     * 0 at the left end, 1 at the right end, exactly 0.5 when released.
     */
    public float getPercent() {
        return percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = getHeight() / 2.0f;
        canvas.drawCircle(r + percent * (getWidth() - 2 * r), r, r * 0.8f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = getHeight() / 2.0f;
        float len = getWidth() - 2 * r;
        PtzEvent ev;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: ev = PtzEvent.DOWN; break;
            case MotionEvent.ACTION_MOVE: ev = PtzEvent.MOVE; break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: ev = PtzEvent.UP; break;
            default: return true;
        }
        if (ev == PtzEvent.UP || len <= 0) {
            percent = 0.5f;
        } else {
            percent = Math.max(0.0f, Math.min(1.0f, (event.getX() - r) / len));
        }
        invalidate();
        if (listener != null) listener.onPtzChanged(this, ev);
        return true;
    }
}
