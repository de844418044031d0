/*
 * Custom view that outlines a list of rectangles given as fractions of its own size, scaling each
 * to pixels on every draw with one shared paint that defaults to a 2-pixel red stroke. drawRect
 * replaces the list, and clean hides everything until drawLine resets the flag; both ask for a
 * redraw through invalidate. The nested Pt class is a small mutable 2D point whose arithmetic
 * helpers treat a null argument as the origin.
 */
package com.ixviVan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class lxDrawView extends View {
    private static final String TAG = "lxDrawView";

    private Context Cntx = null;
    /**
     * Single paint used for every rectangle, so a setPaint call changes how all of them look on
     * the next draw.
     */
    private final Paint Red = new Paint();

    /**
     * When true, onDraw returns before drawing anything; only drawLine sets it back to false, so
     * calling drawRect alone does not undo clean.
     */
    private boolean isClean = false;

    private final Pt pt1 = new Pt();
    private final Pt pt2 = new Pt();

    private final RectF mRectF = new RectF();
    /**
     * Locked on its own monitor in both onDraw and drawRect, so the list is never replaced while a
     * draw is iterating over it.
     */
    private final List<lxRect> mRectList = new ArrayList<>();


    public lxDrawView(Context context) {
        super(context);
        Init(context);
    }

    public lxDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public lxDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    // Creates the view and adds it to root
    public static lxDrawView init(Context ctx, ViewGroup root) {
        lxDrawView v = new lxDrawView(ctx);
        if (root != null) {
            root.addView(v);
        }
        return v;
    }

    private void Init(Context context) {
        this.Cntx = context;
        this.setPaint(Color.RED, 2, Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isClean) {
            return;
        }

        float w = getWidth();
        float h = getHeight();

        // Rectangles are stored in coordinates relative to the view size
        synchronized (mRectList) {
            for (lxRect rect : mRectList) {
                // Each fraction is multiplied by the current size; in a 1000x500 view a rect with
                // x 0.1, y 0.2, w 0.5, h 0.4 becomes left 100, top 100, right 600, bottom 300.
                mRectF.set(rect.x * w, rect.y * h, (rect.x + rect.w) * w, (rect.y + rect.h) * h);
                canvas.drawRect(mRectF, Red);
            }
        }
    }


    public synchronized void setPaint(int color, float width, Paint.Style style) {
        Red.setColor(color);
        Red.setStrokeWidth(width);
        Red.setStyle(style);
    }


    // 绘制线段
    public synchronized void drawLine(Pt _pt1, Pt _pt2) {
        if (_pt1 == null || _pt2 == null) {
            return;
        }
        pt1.set(_pt1);
        pt2.set(_pt2);
        isClean = false;
        invalidate();
    }


    /**
     * Replaces rather than appends, so a null or empty list clears the overlay; elements are
     * copied into the view's own list, so later changes to the caller's list do not affect
     * drawing, though the lxRect objects themselves are shared.
     */
    public synchronized void drawRect(List<lxRect> rectList) {
        synchronized (mRectList) {
            mRectList.clear();
            if (rectList != null && rectList.size() > 0) {
                mRectList.addAll(rectList);
            }
        }
        invalidate();
    }


    // 清空绘制
    public synchronized void clean() {
        isClean = true;
        invalidate();
    }


    /**
     * A rectangle as fractions of the view size: left x, top y, width w, height h.
     */
    public static class lxRect {
        public float x = 0.0f;
        public float y = 0.0f;
        public float w = 0.0f;
        public float h = 0.0f;
    }

    public static class Pt {
        float x = 0.0f;
        float y = 0.0f;

        public Pt() {

        }

        public Pt(float _x, float _y) {
            this.x = _x;
            this.y = _y;
        }

        /**
         * A null source leaves the new point at the origin.
         */
        public Pt(Pt pt) {
            if (pt == null) {
                return;
            }
            this.x = pt.x;
            this.y = pt.y;
        }


        public void set(float _x, float _y) {
            this.x = _x;
            this.y = _y;
        }

        public void set(Pt pt) {
            if (pt == null) {
                return;
            }
            this.x = pt.x;
            this.y = pt.y;
        }


        /**
         * A null argument counts as (0,0), so the result is then just a copy of this point.
         */
        public Pt add(Pt _pt) {
            return new Pt(this.x + ((_pt == null) ? 0.0f : _pt.x), this.y + ((_pt == null) ? 0.0f : _pt.y));
        }

        public Pt sub(Pt _pt) {
            return new Pt(this.x - ((_pt == null) ? 0.0f : _pt.x), this.y - ((_pt == null) ? 0.0f : _pt.y));
        }

        public Pt add(float _x, float _y) {
            return new Pt(this.x + _x, this.y + _y);
        }

        public Pt sub(float _x, float _y) {
            return new Pt(this.x - _x, this.y - _y);
        }

        /**
         * Component-wise absolute difference, e.g. (2,5) against (6,1) gives (4,4).
         */
        public Pt abssub(Pt _pt) {
            return new Pt(Math.abs(this.x - ((_pt == null) ? 0.0f : _pt.x)), Math.abs(this.y - ((_pt == null) ? 0.0f : _pt.y)));
        }

        /**
         * Euclidean distance with null counting as the origin, so (3,4).distance(null) is 5.
         */
        public float distance(Pt _pt) {
            return (float) Math.sqrt(Math.pow(((_pt == null) ? 0.0f : _pt.x) - this.x, 2) + Math.pow(((_pt == null) ? 0.0f : _pt.y) - this.y, 2));
        }

        public float distance(float _x, float _y) {
            return (float) Math.sqrt(Math.pow(_x - this.x, 2) + Math.pow(_y - this.y, 2));
        }

        @Override
        public String toString() {
            // The English locale keeps a dot as the decimal separator and width 5 pads on the
            // left, e.g. 3.14 prints as "  3.1".
            return String.format(Locale.ENGLISH, "[%5.1f, %5.1f]", this.x, this.y);
        }
    }
}
