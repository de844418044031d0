package com.lxGlView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import unnamed.FloatPoint;
import unnamed.LgXxhClickListener;
import unnamed.LgXxhOffset;
import unnamed.LgXxhScaleListener;

/**
 * Shows decoded video pictures fitted into the view. A pinch zooms about the fingers (1x to 4x), a
 * drag moves the zoomed picture, a single tap goes to clickListener with code 1. The offset is in
 * pixels from the view centre, y pointing up, as LgXxhScaleListener measures its focus.
 */
public class lgXxhView extends View {
    public LgXxhClickListener clickListener = null;

    private final LgXxhOffset offset = new LgXxhOffset(this);
    private float scale = 1.0f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private Bitmap frame = null;
    private int[] pixels = null;

    public lgXxhView(Context context) {
        this(context, null);
    }

    public lgXxhView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new LgXxhScaleListener(this, null));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener != null) clickListener.onClickCode(lgXxhView.this, 1);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                moveBy(-distanceX, distanceY);
                return true;
            }
        });
    }

    public static FloatPoint getViewSize(lgXxhView view) {
        return new FloatPoint(view.getWidth(), view.getHeight());
    }

    /**
     * Shows one I420 (YUV420P) picture: the Y plane, then the U and V planes at half width and
     * height. A buffer shorter than that is dropped.
     */
    public void a(byte[] data, int width, int height) {
        int ySize = width * height;
        if (data == null || width <= 1 || height <= 1 || data.length < ySize + ySize / 2) return;
        synchronized (this) {
            if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
                frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                pixels = new int[ySize];
            }
            int cw = width / 2, uStart = ySize, vStart = ySize + ySize / 4;
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    int c = (data[j * width + i] & 0xff) - 16;
                    int k = (j / 2) * cw + i / 2;
                    int d = (data[uStart + k] & 0xff) - 128;
                    int e = (data[vStart + k] & 0xff) - 128;
                    // BT.601 video range
                    int r = clamp((298 * c + 409 * e + 128) >> 8);
                    int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                    int b = clamp((298 * c + 516 * d + 128) >> 8);
                    pixels[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            frame.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        refresh();
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    // Adds step to the zoom and keeps the picture point under focus where it is.
    public void scale(float step, FloatPoint focus) {
        float s = Math.max(1.0f, Math.min(4.0f, scale + step));
        float k = s / scale;
        scale = s;
        moveTo(focus.x - (focus.x - offset.x) * k, focus.y - (focus.y - offset.y) * k);
    }

    public void moveBy(float dx, float dy) {
        moveTo(offset.x + dx, offset.y + dy);
    }

    // The zoomed picture may move at most until its edge reaches the view's edge.
    private void moveTo(float x, float y) {
        float maxX = getWidth() * (scale - 1) / 2, maxY = getHeight() * (scale - 1) / 2;
        offset.setOffset(Math.max(-maxX, Math.min(maxX, x)), Math.max(-maxY, Math.min(maxY, y)));
        refresh();
    }

    public void refresh() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (this) {
            if (frame == null || getWidth() == 0 || getHeight() == 0) return;
            float fit = Math.min((float) getWidth() / frame.getWidth(), (float) getHeight() / frame.getHeight());
            matrix.setTranslate(-frame.getWidth() / 2f, -frame.getHeight() / 2f);
            matrix.postScale(fit * scale, fit * scale);
            matrix.postTranslate(getWidth() / 2f + offset.x, getHeight() / 2f - offset.y);
            canvas.drawBitmap(frame, matrix, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
