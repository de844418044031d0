/*
 * Lets the user draw a path with one finger and then shows a drone bitmap along that path. On
 * touch-down, any running player thread is stopped and the path and recorder are cleared. Moves of
 * at least 20 px extend the path with quadratic curves and add points to trail. On release, the
 * path is finished and the target is placed at the first recorded point, then a PathPlayerThread
 * is started. onDraw strokes the path and draws the bitmap centered on trail.target once
 * trail.started is set. The recorder and sampler are exposed through static getters.
 */
package com.aldeza.fldpublic.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.aldeza.fldpublic.R;

import unnamed.PathHandler;
import unnamed.PathPlayerThread;
import unnamed.PathPointListener;
import unnamed.PathRecorder;

public class lxPathView extends View {

    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scaled in init to 90 px wide.
     */
    public Bitmap droneImage = null;                        //无人机图片
    /**
     * Half the bitmap size, subtracted from the target so the bitmap is centered on it.
     */
    private Point droneCenter;

    
    public PathPointListener listener = null;
    private final PathRecorder trail = new PathRecorder(this, null);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private Bitmap unusedBitmap = null;                    //未使用
    /**
     * A one-shot flag: the next onDraw returns without drawing and clears it.
     */
    private boolean skipDraw = false;
    /**
     * The last recorded touch point, used as the control point of the next curve.
     */
    private PointF lastPoint = new PointF();
    /**
     * True between ACTION_DOWN and ACTION_UP. MOVE and UP are ignored without it, for example
     * after reset in the middle of a gesture.
     */
    private boolean drawing = false;
    /**
     * At most one player thread is referenced. setThread replaces it.
     */
    private PathPlayerThread thread = null;
    private final PathHandler sampler = new PathHandler(this, null);

    public static PathRecorder getTrail(lxPathView view) {
        return view.trail;
    }

    public static PathHandler getSampler(lxPathView view) {
        return view.sampler;
    }

    /*构造函数*/
    public lxPathView(@NonNull Context context) {
        super(context);

        init(context);
    }

    public lxPathView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public lxPathView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        bitmapPaint.setAntiAlias(true);

        pathPaint.setAntiAlias(true);                                   // 抗锯齿
        pathPaint.setStyle(Paint.Style.STROKE);                         // 线
        pathPaint.setStrokeWidth(15f);                                  // 15px
        pathPaint.setColor(Color.WHITE);                                // 白色

        dotPaint.setColor(Color.RED);
        dotPaint.setStrokeJoin(Paint.Join.ROUND);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);
        dotPaint.setStrokeWidth(50);



        /*无人机*/
        Bitmap droneImg_big = BitmapFactory.decodeResource(getResources(), R.drawable.drone);
        // The factor maps any source width to 90 px. For example, a source 360 px wide gives 0.25.
        droneImage = scaleBitmap(droneImg_big,(float) 90/ droneImg_big.getWidth());
        droneCenter = new Point(droneImage.getWidth()/2,droneImage.getHeight()/2);
        Log.d("TAG", "mDroneImg: " + droneImage.getWidth() + " x " + droneImage.getHeight());


    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        float w = params.width;
        float h = params.height;
        if (w <= 0 || h <= 0) {
            return;
        }

    }

    /**
     * For a null bitmap or a zero scale, the input is returned unchanged. Otherwise the source is
     * recycled after scaling, so callers must use only the returned bitmap.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null || scale == 0)
            return bitmap;
        int bmpHeight = bitmap.getHeight();
        int bmpWidth = bitmap.getWidth();
        Log.d("TAG", "scaleBitmap: " + bmpHeight + "x" + bmpWidth + " " + scale + "  "
                + (60/bitmap.getWidth()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); //长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, false);

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return resizeBmp;
    }

    /**
     * 重置路径，下一次绘制跳过
     */
    public void reset() {
        drawing = false;
        skipDraw = true;

        path.reset();
        trail.reset();
        invalidate();
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (skipDraw) {
            skipDraw = false;
            return;
        }


        canvas.drawPath(path, pathPaint); //画出一系列点
        // 如果飞机已开始飞行
        if (trail.started) {
            // The bitmap's top-left corner is offset by droneCenter so the image is centered on
            // the target point.
            canvas.drawBitmap(droneImage, trail.target.x-droneCenter.x, trail.target.y-droneCenter.y, bitmapPaint);
        }
    }


    /**
     * 触摸事件监听
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(); //获得x
        float y = event.getY(); //获得y

        // The method returns true for every event, so this view keeps receiving the rest of the
        // gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any previous playback thread is stopped before a new path replaces the old one.
                setThread(false); //暂停飞行
                lastPoint.set(x, y);
                path.reset();
                path.moveTo(lastPoint.x, lastPoint.y);
                trail.reset();
                trail.addPoint(x, y);
                invalidate();
                drawing = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!drawing) {
                    break;
                }

                // Example: from (0,0), a move to (12,15) is ignored, but (12,25) is recorded
                // because dy reaches 20.
                float dx = Math.abs(x - lastPoint.x);
                float dy = Math.abs(y - lastPoint.y);
                // 移动超过 20 才记录
                if (dx >= 20 || dy >= 20) {
                    // The midpoint becomes the curve end and the previous point becomes the
                    // control point. Example: from (0,0) to (40,20), the curve ends at (20,10).
                    float c1x = (lastPoint.x + x) / 2;
                    float c1y = (lastPoint.y + y) / 2;

                    path.quadTo(lastPoint.x, lastPoint.y, c1x, c1y);//连一条线
                    lastPoint.set(x, y);
                    trail.addPoint(x, y);
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!drawing) {
                    break;
                }

                drawing = false;
                // A straight segment closes the gap from the last midpoint to the release point.
                path.lineTo(x, y);
                trail.addPoint(x, y);
                // 设置起点
                if (trail.getPointCount() > 0) {
                    // Playback starts from the first recorded point.
                    trail.target.set(trail.getPoint(0).x, trail.getPoint(0).y);   //获得第一个点
                }
                invalidate();

                // started is set before the thread starts, so the first onDraw after release
                // already draws the bitmap.
                trail.started = true;
                setThread(true);
                break;
        }

        return true;
    }


    /**
     * 创建线程
     */
    private void setThread(boolean run) {
        // The old thread is told to stop through both its finished flag and an interrupt, and its
        // reference is dropped. With run=false, the method only stops it.
        if (thread != null) {       //线程在运行
            thread.finished = true;
            thread.interrupt();
            thread = null;
        }

        if (run) {
            thread = new PathPlayerThread(this, null);
            thread.start();
        }
    }

}
