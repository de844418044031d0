/*
 * Draws a green outline rectangle whose edges are given as fractions of the view's size, and
 * reports short taps to a listener as a point in the range 0..1. setDrawRect turns the fractions
 * into pixel edges, and onDraw strokes them. onTouchEvent counts move events between down and
 * release, and only a gesture with fewer than 8 moves counts as a tap. A tap calls touchListener
 * with the release position divided by the view's width and height.
 */
package com.aldeza.fldpublic.lxCtrlView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.util.Locale;

import unnamed.UavSdkController;

public class lxRectView extends View {
    /**
     * All three are 5 px outline paints built by initPaints; onDraw strokes only greenStrokePaint.
     */
    public Paint blueStrokePaint, redStrokePaint, greenStrokePaint;
    public float insetRatioX = 0.06f;
    public float insetRatioY = 0.07f;

    /**
     * Pixel edges derived by setDrawRect; all zero after reset, so onDraw then strokes an empty
     * rectangle.
     */
    public float drawLeft, drawTop, drawRight, drawBottom;
    public float relLeft, relTop, relRight, relBottom;
    public RectTouchListener touchListener = null;
    public float offsetLeft, offsetTop, offsetRight, offsetBottom;
    /**
     * Number of ACTION_MOVE events since the last ACTION_DOWN, held at 8 once reached, which is
     * the tap/drag threshold.
     */
    public int moveCount = 0;
    public boolean pressed = false;
    public final UavSdkController.TrackResult gestureTracker = new UavSdkController.TrackResult();



    public lxRectView(Context context) {
        super(context);
        initPaints();
    }
    /**
     * When a parent is given, the view is added with that parent's default layout params; sizing
     * it is left to the caller.
     */
    public static lxRectView create(Context context, ViewGroup parentView) {
        lxRectView view = new lxRectView(context);
        // 将视图添加到父布局中
        if (parentView != null) {
            parentView.addView(view);
        }
        return view;
    }

    /**
     * Clears all three rectangles and posts a redraw, so the green outline disappears on the next
     * frame.
     */
    public void reset() {
       drawLeft = 0f; drawTop = 0f; drawRight = 0f; drawBottom = 0f;
       relLeft = 0f; relTop = 0f; relRight = 0f; relBottom = 0f;
       offsetLeft = 0f; offsetTop = 0f; offsetRight = 0f; offsetBottom = 0f;
       postInvalidate();
    }

    public lxRectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public lxRectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Called by every constructor, so the paints exist before the first onDraw.
     */
    public final void initPaints() {
        // 蓝色框
        blueStrokePaint = new Paint();
        blueStrokePaint.setColor(Color.BLUE);
        blueStrokePaint.setStyle(Paint.Style.STROKE);
        blueStrokePaint.setStrokeWidth(5f);

        // 红色框
        redStrokePaint = new Paint();
        redStrokePaint.setColor(Color.RED);
        redStrokePaint.setStyle(Paint.Style.STROKE);
        redStrokePaint.setStrokeWidth(5f);

        // 绿色框
        greenStrokePaint = new Paint();
        greenStrokePaint.setColor(Color.GREEN);
        greenStrokePaint.setStyle(Paint.Style.STROKE);
        greenStrokePaint.setStrokeWidth(5f);
    }

    /**
     * Scales fractions to pixels, e.g. left 0.5 on a 800 px wide view gives relLeft 400. Before
     * layout, width or height is 0 and the call is ignored.
     */
    public void setRelativeRect(float left, float top, float right, float bottom) {
        float w = getWidth(), h = getHeight();
        if(w > 0 && h > 0) {
            relLeft = left * w;
            relTop = top * h;
            relRight = right * w;
            relBottom = bottom * h;
            postInvalidate();
        };

    }

    /**
     * Example: (0.25, 0.1, 0.75, 0.5) on an 800x600 view stores 200, 60, 600, 300. It is ignored
     * before layout, and unlike setRelativeRect it does not request a redraw itself.
     */
    public void setDrawRect(float left, float top, float right, float bottom) {
        float w = getWidth(), h = getHeight();
        if(w > 0 && h > 0) {
            drawLeft = left * w;
            drawTop = top * h;
            drawRight = right * w;
            drawBottom = bottom * h;
        };

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(drawLeft, drawTop, drawRight,drawBottom, greenStrokePaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float w = getWidth(), h = getHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveCount = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // The cap keeps the count from growing through a long drag; only "below 8 or not"
                // matters.
                if(moveCount < 8) { moveCount++;}
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel after 0..7 moves counts as a tap. Example: release at (400, 300)
                // on 800x600 reports (0.5, 0.5).
                if(moveCount < 8 && touchListener != null) {
                    touchListener.onRectTouch(new PointF(x / w, y / h));
                }
                break;
        }
        String strInfo = String.format(Locale.ENGLISH,
                "onTouchEvent: %5.1f, %5.1f %5.1f %5.1f  moveCount:%d", x, y, w, h, moveCount);
        // Consuming every event, ACTION_DOWN included, is what makes the later move and up events
        // reach this view.
        return true;
    }
}// end class
