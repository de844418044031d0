/*
 * Runs MediaPipe hand-gesture recognition on bitmaps through one shared instance and draws the
 * results on an overlay view. Callers set result and error listeners, start initRecognizer, then
 * pass frames to detect. Calls to detect made before the recognizer exists return at once. In the
 * fixed IMAGE mode each accepted frame is recognized on a new thread, and the ready flag drops
 * frames that arrive while one is still in flight. HandOverlayView takes a result's landmarks and
 * handedness from any thread under its own lock and redraws on the UI thread, scaling normalized
 * coordinates to the size taken from its layout params.
 */
package com.aldeza.fldpublic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.mediapipe.framework.image.BitmapImageBuilder;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.components.containers.Category;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.core.Delegate;
import com.google.mediapipe.tasks.core.ErrorListener;
import com.google.mediapipe.tasks.core.OutputHandler;
import com.google.mediapipe.tasks.vision.core.ImageProcessingOptions;
import com.google.mediapipe.tasks.vision.core.RunningMode;
import com.google.mediapipe.tasks.vision.gesturerecognizer.GestureRecognizer;
import com.google.mediapipe.tasks.vision.gesturerecognizer.GestureRecognizerResult;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

public class lxGeture {
    /**
     * Created eagerly when the class loads; getInstance returns this same object.
     */
    public static final lxGeture instance = new lxGeture();
    /**
     * Fixed at IMAGE, so detect always takes the IMAGE branch and initRecognizer skips the
     * live-stream listener setup.
     */
    public final RunningMode runningMode = RunningMode.IMAGE;
    public GestureRecognizer recognizer = null;

    public OutputHandler.ResultListener resultListener = null;
    public ErrorListener errorListener = null;
    public boolean initializing = false;
    public boolean started = false;
    /**
     * True while no recognition is running; detect ignores frames while it is false, so at 30 fps
     * with a 100 ms recognition only about every third frame is processed.
     */
    public boolean ready = true;
    public static lxGeture getInstance(){
        return instance;
    }

    public void detect(Bitmap bitmap){
        if (recognizer == null || bitmap==null)return;

        // The MPImage is built on the calling thread and captured by the worker, so the bitmap
        // must stay valid until recognition finishes.
        MPImage mpImage = new BitmapImageBuilder(bitmap).build();
        ImageProcessingOptions imageProcessingOptions =
                ImageProcessingOptions.builder().build();

        switch (runningMode) {
            case IMAGE:
                if (ready) {
                    ready = false;
                    new Thread(() -> {
                        try {
                            GestureRecognizerResult result =
                                    recognizer.recognize(mpImage, imageProcessingOptions);
                            // Copying the listener to a local keeps setListeners on another thread
                            // from nulling it between the check and the call.
                            OutputHandler.ResultListener listener = resultListener;
                            if (listener != null) listener.run(result, mpImage);
                        } catch (RuntimeException e) {
                            ErrorListener errListener = errorListener;
                            if (errListener != null) errListener.onError(e);
                        } finally {
                            // Restored in finally so that a failed recognition still lets later
                            // frames through.
                            ready = true;
                        }
                    }).start();
                }
                break;
            case VIDEO:
                if (ready) {
                    ready = false;
                    new Thread(() -> {
                        GestureRecognizerResult result =
                                recognizer.recognizeForVideo(mpImage, imageProcessingOptions, System.currentTimeMillis());
                        OutputHandler.ResultListener listener = resultListener;
                        if (listener != null) listener.run(result, mpImage);
                        ready = true;
                    }).start();
                }
                break;
            case LIVE_STREAM:
                // Results for this branch arrive only through the listeners attached to the
                // builder in initRecognizer.
                recognizer.recognizeAsync(mpImage, imageProcessingOptions, System.currentTimeMillis());
                break;
        }
    }


    /**
     * Creates the recognizer once, off the calling thread. initializing is set under the lock and
     * cleared only when creation fails, so later calls return at once unless that attempt failed.
     */
    public void initRecognizer(Context context) {
        synchronized (this) {
            // A second call while an attempt is running, or after one has succeeded, returns here
            // without starting a thread.
            if (initializing) return;
            initializing = true;
        }

        new Thread(() -> {
            try {
                // Skips creation when a recognizer already exists.
                if (recognizer == null) {
                    long recognizerSetupTime=0, mainStTime=0, st=0, ed=0;

                    byte[] libsBytes = { 115, 121, 115, 116, 101, 109, 46, 108, 105, 98, 115 };
                    String libs = new String(libsBytes, StandardCharsets.UTF_8);

                    st = System.currentTimeMillis();
                    BaseOptions baseOptions =
                            BaseOptions.builder().setModelAssetPath(libs).setDelegate(Delegate.GPU).build();
                    recognizerSetupTime = System.currentTimeMillis();
                    // Configure gesture recognizer options
                    GestureRecognizer.GestureRecognizerOptions.Builder builder =
                            GestureRecognizer.GestureRecognizerOptions.builder()
                                    .setBaseOptions(baseOptions)
                                    .setNumHands(3)
                                    .setRunningMode(runningMode);

                    if (runningMode == RunningMode.LIVE_STREAM) {
                        builder.setResultListener((result, image) -> {
                                    OutputHandler.ResultListener listener = resultListener;
                                    if (listener != null) {
                                        listener.run(result, image);
                                    }
                                })
                                .setErrorListener(error -> {
                                    ErrorListener listener = errorListener;
                                    if (listener != null) {
                                        listener.onError(error);
                                    }
                                });
                    }

                    GestureRecognizer.GestureRecognizerOptions options = builder.build();
                    mainStTime = System.currentTimeMillis();
                    // Loads the model and builds the native recognizer; this is the slow step, run
                    // off the caller's thread.
                    recognizer = GestureRecognizer.createFromOptions(context, options);
                    // Set after the recognizer is assigned, so the first detect call that sees a
                    // non-null recognizer can start at once.
                    ready = true;

                    ed =  System.currentTimeMillis();
                    String.format(Locale.ENGLISH,
                            "GM手势 onGestureDetectDd : Ok!   %d + %d + %d = %d",
                            recognizerSetupTime - st, mainStTime-recognizerSetupTime, ed - mainStTime,
                            ed- st );
                }
            }catch (Exception e){
                e.toString();
                // After any exception the recognizer stays null, so detect() keeps returning
                // early until a later initRecognizer call succeeds.
                recognizer = null;
                synchronized (lxGeture.this) {
                    initializing = false;
                }
                ErrorListener listener = errorListener;
                if (listener != null) {
                    // ErrorListener.onError takes a RuntimeException, so checked exceptions are
                    // wrapped first.
                    listener.onError(e instanceof RuntimeException
                            ? (RuntimeException) e : new RuntimeException(e));
                }
            }
        }).start();

    }


    /**
     * Either argument may be null; the worker threads re-read these fields for each result, so a
     * change applies to the next result delivered.
     */
    public void setListeners(OutputHandler.ResultListener resultListener,
                             ErrorListener errorListener){
        this.resultListener = resultListener;
        this.errorListener = errorListener;
    }



    /**
     * Needs explicit pixel sizes in its layout params before it stores or draws anything.
     */
    public static class HandOverlayView extends View {
        public Paint leftFillPaint, rightFillPaint;
        public Paint leftLinePaint, rightLinePaint;
        public Paint boxPaint;

        /**
         * Written by setLandmarks from any thread and read by onDraw, both under this view's lock.
         */
        public List<List<NormalizedLandmark>> landmarks = null;
        public List<List<Category>> handedness = null;

        public int viewWidth = 0;
        public int viewHeight = 0;
        public boolean mirrored = true;// 是否镜像

        // MediaPipe 手部关键点连接线定义
        public static final int[][] HAND_CONNECTIONS = {
                {0,1},{1,2},{2,3},{3,4},        // 拇指
                {0,5},{5,6},{6,7},{7,8},        // 食指
                {0,9},{9,10},{10,11},{11,12},     // 中指
                {0,13},{13,14},{14,15},{15,16},   // 无名指
                {0,17},{17,18},{18,19},{19,20},   // 小指
                {5,9},{9,13},{13,17}            // 掌心
        };

        public HandOverlayView(Context context) {
            super(context);
            initPaints(context);
        }

        public HandOverlayView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            initPaints(context);
        }

        public HandOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initPaints(context);
        }

        public final void initPaints(Context context) {
            // 左手·绿色填充
            leftFillPaint = new Paint();
            leftFillPaint.setColor(Color.GREEN);
            leftFillPaint.setStyle(Paint.Style.FILL);
            leftFillPaint.setAntiAlias(true);

            // 左手·绿色线条
            leftLinePaint = new Paint();
            leftLinePaint.setColor(Color.GREEN);
            leftLinePaint.setStyle(Paint.Style.STROKE);
            leftLinePaint.setStrokeWidth(4f);
            leftLinePaint.setAntiAlias(true);

            // 右手·蓝色填充
            rightFillPaint = new Paint();
            rightFillPaint.setColor(Color.BLUE);
            rightFillPaint.setStyle(Paint.Style.FILL);
            rightFillPaint.setAntiAlias(true);

            // 右手·蓝色线条
            rightLinePaint = new Paint();
            rightLinePaint.setColor(Color.BLUE);
            rightLinePaint.setStyle(Paint.Style.STROKE);
            rightLinePaint.setStrokeWidth(4f);
            rightLinePaint.setAntiAlias(true);

            // 包围盒画笔
            boxPaint = new Paint();
            boxPaint.setColor(Color.RED);
            boxPaint.setStyle(Paint.Style.STROKE);
            boxPaint.setStrokeWidth(4f);
            boxPaint.setAntiAlias(true);
        }


        /**
         * A null result clears both lists, so the next draw shows nothing.
         */
        public void setResult(GestureRecognizerResult result, boolean mirrored) {
            setLandmarks(
                    result != null ? result.landmarks() : null,
                    result != null ? result.handedness() : null,
                    mirrored
            );
        }

        public void setLandmarks(List<List<NormalizedLandmark>> landmarks,
                                 List<List<Category>> handedness,
                                 boolean mirrored) {
            // Results arriving before the size is known are discarded rather than stored.
            if (viewWidth <= 0 || viewHeight <= 0)return;

            synchronized (this) {
                this.landmarks = landmarks;
                this.handedness = handedness;
                this.mirrored = mirrored;
            }

            // postInvalidate can be called from the recognition thread; the redraw runs later on
            // the UI thread.
            postInvalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            List<List<NormalizedLandmark>> landmarks;
            List<List<Category>> handedness;
            // The lists are copied under the lock, so a result swapped in mid-draw cannot mix two
            // frames.
            synchronized (this) {
                landmarks = this.landmarks;
                handedness = this.handedness;
            }
            if (viewWidth <= 0 || viewHeight <= 0||
                    landmarks == null || landmarks.isEmpty() || handedness == null || handedness.isEmpty()) return;

            for (int i = 0; i < landmarks.size(); i++) {
                List<NormalizedLandmark> hand = landmarks.get(i);
                String side = "";

                // 获取手性
                if (i < handedness.size() && !handedness.get(i).isEmpty()) {
                    side = handedness.get(i).get(0).categoryName();
                } else {
                    side = "Unknown";
                }
                boolean isLeft = "Left".equals(side);
                boolean isRight = "Right".equals(side);

                // 设置颜色
                Paint fillPaint = "Left".equals(side) ? leftFillPaint : rightFillPaint;
                Paint linePaint = "Left".equals(side) ? leftLinePaint : rightLinePaint;

                // 1. 画骨骼线条
                drawConnections(canvas, hand, linePaint);

                // 2. 画关键点
                for (NormalizedLandmark lm : hand) {
                    PointF p = toPoint(lm);
                    // indexOf gives the landmark's position in the hand list, and fingertips get a
                    // 12 px radius instead of 8.
                    boolean isFingertip = isFingertip(hand.indexOf(lm));
                    float radius = isFingertip ? 12f : 8f;
                    canvas.drawCircle(p.x, p.y, radius, fillPaint);
                }

                // 3. 包围盒
                drawBoundingBox(canvas, hand, boxPaint);
            }
        }

        /** 坐标转换：归一化 → 像素，并处理镜像 */
        public final PointF toPoint(NormalizedLandmark lm) {
            float x = lm.x();
            float y = lm.y();
            // Mirroring flips only x; with viewWidth 1000, x = 0.2 becomes 0.8 and is drawn at 800
            // px.
            if (mirrored) x = 1f - x;

            float left = x * viewWidth;
            float top = y * viewHeight;
            return new PointF(left, top);
        }

        public final boolean isFingertip(int index) {
            return index == 4 || index == 8 || index == 12 || index == 16 || index == 20;
        }

        public final void drawConnections(Canvas canvas, List<NormalizedLandmark> hand, Paint paint) {
            for (int[] conn : HAND_CONNECTIONS) {
                int start = conn[0];
                int end = conn[1];
                // Skips any connection whose index is past the end of the list, so shorter
                // landmark lists still draw.
                if (start >= hand.size() || end >= hand.size()) continue;

                PointF p1 = toPoint(hand.get(start));
                PointF p2 = toPoint(hand.get(end));
                canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
            }
        }

        public final void drawBoundingBox(Canvas canvas, List<NormalizedLandmark> hand, Paint paint) {
            if (hand.isEmpty()) return;

            // Starting min at 1 and max at 0 lets the first landmark set both bounds; points
            // outside 0..1 still widen the box.
            float minX = 1f, minY = 1f, maxX = 0f, maxY = 0f;

            for (NormalizedLandmark lm : hand) {
                // Uses the same mirroring as toPoint so the box lines up with the drawn points.
                float x = mirrored ? (1f - lm.x()) : lm.x();
                float y = lm.y();
                if (x < minX) minX = x;
                if (x > maxX) maxX = x;
                if (y < minY) minY = y;
                if (y > maxY) maxY = y;
            }

            int w = viewWidth;
            int h = viewHeight;
            canvas.drawRect(minX * w, minY * h, maxX * w, maxY * h, paint);
        }

        @Override
        public void setLayoutParams(ViewGroup.LayoutParams params) {
            super.setLayoutParams(params);
            // MATCH_PARENT and WRAP_CONTENT are negative constants, so these values stay
            // non-positive and nothing is stored or drawn; later size changes from layout are not
            // picked up.
            viewWidth = params.width;
            viewHeight = params.height;
        }
    }


}
