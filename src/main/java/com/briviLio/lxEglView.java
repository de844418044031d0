/*
 * A SurfaceView that hands its drawing surface, touch gestures, frame input, filters, recording
 * and snapshots to a native renderer through JNI. Each native call takes the handle mEgl, which
 * ntvInit creates in the constructors and which is released and zeroed when the view leaves its
 * window. SurfaceHolder callbacks pass the surface lifecycle to native. Touches go through a
 * ScaleGestureDetector and a GestureDetector, whose listeners forward pans, pinches, flings and
 * taps to native and report them to GestureCbk. Recording holds one lxHwEncoder at a time, and
 * native draws into that encoder's input surface; snapshots report back through listener
 * interfaces.
 */
package com.briviLio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.aldeza.fldpublic.R;
import com.lxMidea.lxHwEncoder;
import com.briviLio.lxFilter.lxFilter;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import unnamed.MediaSaver;

public class lxEglView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * <meta-data
     * android:name="LXLIB_SIGKEY"
     * android:value="xxxxxxxxxxxxxx" />
     */


    private Context mCtx = null;
    /**
     * Receives scale and tap notifications, both from the Java detectors and from
     * onScaleAnimationCbk; init sets it, or callers assign it directly.
     */
    public GestureCbk mGestureCbk = null;  //事件回调
    /**
     * Called from surfaceCreated only after native has the surface and a first frame was
     * requested, so it marks when the view can draw.
     */
    public ActivateCbk mActivateCbk = null;
    private static final String TAG = "lxEglView";

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    /**
     * Focus of the pinch taken at onScaleBegin; every onScale step zooms around this point rather
     * than around the moving current focus.
     */
    private float mInitialFocusX, mInitialFocusY;
    /**
     * elapsedRealtime of the last pinch end, which blocks scroll and fling for SCALE_COOLDOWN_MS.
     * Example: a pinch that ends at 1000 ms ignores a scroll at 1150 ms and handles one at 1250
     * ms.
     */
    private long mLastScaleEndTime = 0L;
    private static final int SCALE_COOLDOWN_MS = 200; // 手势结束后的冷却时间

    /**
     * Last surface width and height from surfaceChanged; both stay 0 until the first change.
     */
    private final PointF Vsize = new PointF();


    /**
     * Changed only through setVr3d, which also switches the content mode and the split layout.
     */
    private boolean bVr3d = false;




    @Keep
    public boolean bAutoRander = false; //是否自动渲染

    /**
     * Frame rate handed to native together with record mode 2 when a recording starts.
     */
    private int mRecFps = 25; //录制帧率

    /**
     * Main-looper handler used to deliver native callbacks on the UI thread.
     */
    private final Handler mHd = new Handler(Looper.getMainLooper());
    /**
     * Native renderer handle from ntvInit. It is zero after release, and onTouchEvent checks it
     * before forwarding touches.
     */
    private long mEgl = 0L;

    /**
     * At most one encoder exists at a time: createEncoder refuses with -1 while this is set, and
     * stopRecord clears it.
     */
    private lxHwEncoder mHwEncoder = null;

    // 截图回调
    public interface SnapshotCbk {
        /**
         * Only snapshot(width, height, type, path, SnapshotCbk) calls this, always with depth and
         * error 0 and the pixels as ints.
         */
        void onSnapshotCbk(int iRet, int iWidth, int iHeight, int iDepth, int iError, int type, int[] iPixels, String path);
    }

    @Keep
    public interface BitmapCbk {
        @Keep
        void onBitmapCbk(Bitmap bmp, int[] iByte, byte[] buf, int iW, int iH, String path, int iRet, String hashcode);
    }

    /**
     * Shared by every snapshot call that takes a SnapshotCbk, and each such call replaces it; a
     * result still pending from an earlier call therefore goes to the newest callback.
     */
    private SnapshotCbk mSnapshotCbk = null;

    public interface ActivateCbk {
        void onlxEglViewActivateCbk(lxEglView obj);
    }

    /**
     * Receives the pinch focus in view pixels when a pinch begins, before GestureCbk hears of it.
     */
    public interface Callback {
        void onlxEglViewScaleCenterPoint(lxPt2f center);
    }

    public Callback mCbk = null;

    /**
     * Mutable float pair. The arithmetic methods return new points and leave this one unchanged,
     * while set overwrites it in place. Dividing by zero follows float rules and gives Infinity or
     * NaN, not an exception.
     */
    public static class lxPt2f {
        public float x = 0.0f;
        public float y = 0.0f;

        public lxPt2f() {
        }

        public lxPt2f(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public lxPt2f add(float x, float y) {
            return new lxPt2f(this.x + x, this.y + y);
        }

        public lxPt2f div(float x, float y) {
            return new lxPt2f(this.x / x, this.y / y);
        }

        public lxPt2f mul(float x, float y) {
            return new lxPt2f(this.x * x, this.y * y);
        }

        public lxPt2f sub(float x, float y) {
            return new lxPt2f(this.x - x, this.y - y);
        }

        public void set(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public lxPt2f add(lxPt2f pt) {
            return new lxPt2f(this.x + pt.x, this.y + pt.y);
        }

        public lxPt2f div(lxPt2f pt) {
            return new lxPt2f(this.x / pt.x, this.y / pt.y);
        }

        public lxPt2f mul(lxPt2f pt) {
            return new lxPt2f(this.x * pt.x, this.y * pt.y);
        }

        public lxPt2f sub(lxPt2f pt) {
            return new lxPt2f(this.x - pt.x, this.y - pt.y);
        }

        public void set(lxPt2f pt) {
            this.x = pt.x;
            this.y = pt.y;
        }

        /**
         * Halves both coordinates, treating the point as a size: (800, 600) gives (400, 300).
         */
        public lxPt2f center() {
            return new lxPt2f(this.x / 2, this.y / 2);
        }
    }


    public interface GestureCbk {
        /**
         * @param iAct 0：缩放结束  1：缩放开始  2：缩放中
         */
        void lxEglViewScaleChangeCbk(lxEglView obj, int iAct);

        /**
         * @param iAct 1：点击  2：双击
         */
        void lxEglViewTouchEvenCbk(lxEglView obj, int iAct);
    }

    /**
     * Only stores the value; it takes effect at the next createEncoder.
     */
    public void setRenderFps(int fps) {
        mRecFps = fps;
    }


    /**
     * Native keeps scale in the range 1 to 10, and this maps it linearly onto
     * mScaleMin..mScaleMax. With limits 1 and 5, a native 5.5 gives 1 + 4.5 / 9 * 4 = 3.
     */
    public float getScale() {
        float scale = ntvGetScale(mEgl);
        return mScaleMin + (scale - 1.0f) / 9.0f * Math.abs(mScaleMax - mScaleMin);
    }

    public float getRotate() {
        return ntvGetRotate(mEgl);
    }

    public void setLimitScale(float min, float max) {
        // The minimum never drops below 1 and the maximum never drops below the minimum. So
        // setLimitScale(0.5f, 0.2f) stores 1 and 1.
        mScaleMin = Math.max(1.0f, min);
        mScaleMax = Math.max(mScaleMin, max);
    }

    /**
     * Inverse of getScale: clamps to the limits, then maps onto the native range 1..10. With
     * limits 1 and 5, scale 3 gives t = 0.5 and sends 5.5; equal limits always send 1.
     */
    public void setScale(float scale) {
        if (scale < mScaleMin) scale = mScaleMin;
        else if (scale > mScaleMax) scale = mScaleMax;
        float range = Math.abs(mScaleMax - mScaleMin);
        float t = range > 0.0f ? (scale - mScaleMin) / range : 0.0f;
        t = t * 9.0f + 1.0f;
        ntvSetScale(mEgl, t);
    }

    /**
     * Makes the same native call as setRotate.
     */
    public void setRoll(float rotate) {
        ntvHandleRotate(mEgl, rotate);
    }

    public void setRotate(float rotate) {
        ntvHandleRotate(mEgl, rotate);
    }

    /**
     * With the defaults the mapping is the identity: 1 + (s - 1) / 9 * 9 = s, so getScale returns
     * native values unchanged.
     */
    private float mScaleMin = 1.0f;
    private float mScaleMax = 10.0f;

    // 创建视图并设置事件回调
    public static lxEglView init(@NonNull Context ctx, ViewGroup root, GestureCbk cbk) {
        lxEglView v = new lxEglView(ctx);
        v.mGestureCbk = cbk;
        // With a null root the caller must add the view itself; addView uses the root's default
        // layout params.
        if (root != null) {
            root.addView(v);
        }
        return v;
    }

    /**
     * Passes only the action code (0 end, 1 begin, 2 in progress) to GestureCbk; the focus does
     * not reach the callback.
     */
    private void onScaleEvenCbk(float focusX, float focusY, int action) {
        PointF ptPos = new PointF(focusX / Vsize.x, focusY / Vsize.y);
        if (mGestureCbk != null) {
            mGestureCbk.lxEglViewScaleChangeCbk(this, action);
        }

    }

    /**
     * True for 200 ms after the last onScaleEnd. Before any pinch, mLastScaleEndTime is 0, so the
     * time since boot is compared and the check is false.
     */
    private boolean isCheckInScaleCooldown() {
        return (SystemClock.elapsedRealtime() - mLastScaleEndTime) < SCALE_COOLDOWN_MS;
    }

    /**
     * Builds both detectors; onTouchEvent feeds them and decides which one sees each event.
     */
    private void initInteraction(Context ctx) {
        // 缩放处理（双指）
        mScaleDetector = new ScaleGestureDetector(ctx,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        mInitialFocusX = detector.getFocusX();
                        mInitialFocusY = detector.getFocusY();
                        ntvOnScaleBegin(mEgl, mInitialFocusX, mInitialFocusY);
                        if (mCbk != null) {
                            mCbk.onlxEglViewScaleCenterPoint(new lxPt2f(
                                    mInitialFocusX, mInitialFocusY));
                        }
                        onScaleEvenCbk(detector.getFocusX(), detector.getFocusY(), 1);
                        // Returning true accepts the pinch, so the detector goes on to send
                        // onScale and onScaleEnd.
                        return true;
                    }

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Because onScale returns true, each factor is relative to the previous
                        // event, so native gets small steps such as 1.02 rather than the total
                        // since the pinch began.
                        float scaleFactor = detector.getScaleFactor();
                        //修改用户缩放倍数

                        ntvHandleScale(mEgl, scaleFactor, mInitialFocusX, mInitialFocusY);
                        onScaleEvenCbk(detector.getFocusX(), detector.getFocusY(), 2);

                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        ntvOnScaleEnd(mEgl);
                        mLastScaleEndTime = SystemClock.elapsedRealtime();  // 记录结束时间
                        onScaleEvenCbk(detector.getFocusX(), detector.getFocusY(), 0);
                    }

                });
// 关键属性设置
        mScaleDetector.setQuickScaleEnabled(false);  // 禁用快速缩放

        // 手势处理（单指）
        mGestureDetector = new GestureDetector(ctx,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        if (isCheckInScaleCooldown()) return false;   // 冷却期间不响应
                        if (!mScaleDetector.isInProgress()) {
                            // GestureDetector distances are the previous position minus the
                            // current one, so they are negated. A finger moving 10 px right gives
                            // dx = -10, and native gets +10.
                            ntvHandleMove(mEgl, -dx, -dy);
                        }
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // This fires only after the double-tap timeout passes without a second
                        // tap, so a double tap never also reports a single tap.
                        ntvHandleSingleTap(mEgl, e.getX(), e.getY());
                        if (mGestureCbk != null) {
                            mGestureCbk.lxEglViewTouchEvenCbk(lxEglView.this, 1);
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        ntvHandleDoubleTap(mEgl, e.getX(), e.getY());

                        if (mGestureCbk != null) {
                            mGestureCbk.lxEglViewTouchEvenCbk(lxEglView.this, 2);
                        }

                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                        if (isCheckInScaleCooldown()) return false;   // 冷却期间不响应
                        if (!mScaleDetector.isInProgress()) {
                            // Velocities in px/s go to native unchanged, again only outside the
                            // cooldown and while no pinch runs.
                            ntvHandleFling(mEgl, vx, vy);
                        }
                        return true;
                    }
                });
    }


    public lxEglView(@NonNull Context context) {
        super(context);
        // Each constructor runs initView, so every instance gets its own native handle.
        initView(context);
    }

    public lxEglView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lxEglView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    static {
        try {
            // Runs once when the class is initialized. A load failure is swallowed here and
            // surfaces as UnsatisfiedLinkError at the first native call, ntvInit.
            System.loadLibrary("lxEglView");
        } catch (UnsatisfiedLinkError error) {
        }
    }

    /**
     * Reads a string from the application's manifest meta-data. Any exception, including the one
     * from a missing metaData bundle, is printed and yields null.
     */
    public static String getInfo(Context context, String key) {
        try {
            PackageManager pm = context.getPackageManager();
            // API 33 and later use the ApplicationInfoFlags overload; older versions use the int
            // flag form.
            ApplicationInfo info = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                    pm.getApplicationInfo(context.getPackageName(), PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA)) :
                    pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initView(Context context) {
        // The application context is kept for album saving and string lookup instead of the
        // caller's context.
        mCtx = context.getApplicationContext();
        getHolder().addCallback(this);

        initInteraction(mCtx);

        // The key is null when the meta-data entry is absent; native receives it as given.
        mEgl = ntvInit(getInfo(mCtx, "LXLIB_SIGKEY"));
    }


    public int addFilter(lxFilter flt) {
        return ntvAddFilter(mEgl, flt.getNativePtr());
    }

    public int setFilter(lxFilter flt) {
        return ntvSetFilter(mEgl, flt.getNativePtr());
    }

    public int delFilter(lxFilter flt) {
        return ntvDelFilter(mEgl, flt.getNativePtr());
    }

    /**
     * Unlike addFilter, setFilter and delFilter, which call native at once, this hands the
     * clearing to native as a Runnable through addRunnable.
     */
    public void cleanFilter() {
        addRunnable(new Runnable() {
            @Override
            public void run() {
                ntvCleanFilter(mEgl);
            }
        });
    }

    public long getCurFps() {
        return getFps();
    }

    public long getFps() {
        return ntvGetFps(mEgl);
    }

    public long getRenderFps() {
        return ntvGetRenderFps(mEgl);
    }

    public int getContentMode() {
        return ntvGetContentMode(mEgl);
    }

    public void setMirror(boolean h_mirror, boolean v_mirror) {
        ntvSetMirror(mEgl, h_mirror, v_mirror);
    }

    public void turnMirror(boolean h_mirror, boolean v_mirror) {
        ntvTurnMirror(mEgl, h_mirror, v_mirror);
    }


    public int getSplitScreen() {
        return ntvGetSplitScreen(mEgl);
    }


    public void setRotateDx(float dx) {
        ntvSetRotateDx(mEgl, dx);
    }

    /**
     * Copies a finished file into the system album under the app name, skipping empty paths and
     * paths ending in ".pic". The completion result is ignored.
     */
    private void onUpdatePathToSysAlbum(String path, int type, int iInout) {
        if (!TextUtils.isEmpty(path) && !path.endsWith(".pic")) {
            MediaSaver.saveToAlbum(mCtx, new File(path),
                    mCtx.getString(R.string.app_name), new MediaSaver.Callback() {
                        @Override
                        public void onComplete(boolean bState) {
                        }
                    });
        }
    }

    @Keep
    private int addHwEncoderCount() {
        return (mHwEncoder != null) ? mHwEncoder.addCount() : 0;
    }

    @Keep
    private int getHwEncoderCount() {
        return (mHwEncoder != null) ? mHwEncoder.getCount() : 0;
    }


    public int set(int bg_color) {
        return ntvSetBackgroundColor(mEgl, bg_color);
    }


    public int set(byte[] rgb, int width, int height, int depth) {
        return -1;
    }


    /**
     * Rejects null or recycled bitmaps with -1 before native sees them; otherwise returns the
     * native result.
     */
    public int set(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) return -1;
        int iRet = ntvUpdateBitmap(mEgl, bmp);
        return iRet;
    }

    /**
     * Takes separate Y, U and V planes with their row strides. A non-positive size or any null
     * plane returns -1 without calling native; strides and array lengths are not checked.
     */
    public int set(int width, int height, byte[] yData, int yStride,
                   byte[] uData, int uStride, byte[] vData, int vStride) {
        if (width <= 0 || height <= 0 || yData == null || uData == null || vData == null) return -1;
        return ntvUpdateYuvData(mEgl, width, height, yData, yStride, uData, uStride, vData, vStride);
    }

    /**
     * Same as set(width, height, yuv) with the arguments in a different order.
     */
    public int set(byte[] yuv, int width, int height) {
        return set(width, height, yuv);
    }

    /**
     * Takes one YUV array; only the size and null are checked here, not the array length.
     */
    public int set(int width, int height, byte[] yuv) {
        if (width <= 0 || height <= 0 || yuv == null) return -1;
        return ntvUpdateYuv420P(mEgl, width, height, yuv);
    }


    public void requestRender() {
        ntvRequestRender(mEgl);
    }


    public void onRotateBegin() {
        ntvonRotateBegin(mEgl);
    }

    public void onRotateEnd() {
        ntvonRotateEnd(mEgl);
    }

    /**
     * On gives aspect fit with two rows in one column (split mode 2); off gives scale-to-fill with
     * a single pane (mode 1).
     */
    public void setVr3d(boolean set) {
        bVr3d = set;
        setContentMode(bVr3d ? ContentMode.AspectFit : ContentMode.ScaleToFill);

        setSplitScreen(bVr3d ? 2 : 1, 1);
    }

    public boolean getVr3d() {
        return bVr3d;
    }

    public void trunVr3d() {
        setVr3d(!bVr3d);
    }


    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // Order matters: native gets the surface first, a frame is requested, and only then is the
        // activate callback told the view is ready.
        ntvOnSurfaceCreated(mEgl, holder.getSurface());
        requestRender();
        if (mActivateCbk != null) {
            mActivateCbk.onlxEglViewActivateCbk(this);
        }

    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        // Vsize is stored before native resizes, so it matches the surface native draws to.
        Vsize.set(width, height);
        ntvOnSurfaceChanged(mEgl, holder.getSurface(), width, height);
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        ntvOnSurfaceDestroyed(mEgl);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The surface is gone once super returns. The handle made in initView is released, and
        // the cleared handle stops touches reaching native.
        super.onDetachedFromWindow();
        ntvRelease(mEgl);
        mEgl = 0L;
    }


    public void setContentMode(ContentMode mode) {
        // ScaleToFill keeps the default 0, AspectFit sends 1 and AspectFill sends 2; the int
        // overload sends any value unchanged.
        int iMode = 0;
        switch (mode) {
            case AspectFit:
                iMode = 1;
                break;
            case AspectFill:
                iMode = 2;
                break;
        }
        ntvSetContentMode(mEgl, iMode);
    }

    public void setbFollowContentMode(boolean set) {
        ntvSetbFollowContentMode(mEgl, set);
    }

    public void setSplitScreen(int mode) {
        ntvSetSplitScreen(mEgl, mode);
    }


    public void setContentMode(int mode) {
        ntvSetContentMode(mEgl, mode);
    }


    public void setSplitScreen(int row, int column) {
        // Each supported layout gives mode rows × columns: 2×1 → 2, 3×1 → 3, 2×2 → 4, 3×2 → 6, 3×3
        // → 9. The pair 1×1 and any other pair, such as 1×2, give 1.
        int mode = 1;
        if (row == 1 && column == 1) mode = 1;
        else if (row == 2 && column == 1) mode = 2;
        else if (row == 3 && column == 1) mode = 3;
        else if (row == 2 && column == 2) mode = 4;
        else if (row == 3 && column == 2) mode = 6;
        else if (row == 3 && column == 3) mode = 9;
        else mode = 1;
        setSplitScreen(mode);
    }


    /**
     * Returns -1 when an encoder already exists, -2 when the lxHwEncoder constructor throws, -3
     * when it gives no input surface, and otherwise the ntvStartRec result, where 0 means started.
     * Each failure after construction releases the encoder and clears the field, so a new attempt
     * can follow.
     */
    public int createEncoder(int width, int height, String path, String file_name, boolean mute,
                             lxHwEncoder.HwEncoderCallback cbk, lxHwEncoder.ErrCallback err_cbk) {
        if (mHwEncoder != null) return -1;
        lxHwEncoder encoder;
        try {
            encoder = new lxHwEncoder(width, height, path, file_name);
            // The encoder is stored before the surface check, so getRecState and the count methods
            // already see it while recording starts.
            mHwEncoder = encoder;
        } catch (Exception e) {
            e.printStackTrace();
            mHwEncoder = null;
            return -2;
        }
        encoder.errCallback = err_cbk;
        encoder.encoderCallback = cbk;
        Surface surface = encoder.getInputSurface();
        if (surface == null) {
            mHwEncoder.release();
            mHwEncoder = null;
            return -3;
        }
        // Record mode 2 is set with mRecFps right before starting, so setRenderFps only affects
        // recordings started afterwards.
        ntvSetRecordMode(mEgl, 2, mRecFps);
        int ret = ntvStartRec(mEgl, surface, mute);
        if (ret != 0) {
            mHwEncoder.release();
            mHwEncoder = null;
        }
        return ret;
    }

    /**
     * Same steps and return codes as the path overload, but the encoder writes to a content Uri.
     */
    public int createEncoder(@NonNull Context ctx, int width, int height, Uri uri, String file_name, boolean mute,
                             lxHwEncoder.HwEncoderCallback cbk, lxHwEncoder.ErrCallback err_cbk) {
        if (mHwEncoder != null) return -1;
        lxHwEncoder encoder;
        try {
            encoder = new lxHwEncoder(ctx, width, height, uri, file_name);
            mHwEncoder = encoder;
        } catch (Exception e) {
            e.printStackTrace();
            mHwEncoder = null;
            return -2;
        }
        encoder.errCallback = err_cbk;
        encoder.encoderCallback = cbk;
        Surface surface = encoder.getInputSurface();
        if (surface == null) {
            mHwEncoder.release();
            mHwEncoder = null;
            return -3;
        }
        ntvSetRecordMode(mEgl, 2, mRecFps);
        int ret = ntvStartRec(mEgl, surface, mute);
        if (ret != 0) {
            mHwEncoder.release();
            mHwEncoder = null;
        }
        return ret;
    }


    public int startLRecord(int width, int height, boolean mute,
                            lxHwEncoder.HwEncoderCallback cbk, lxHwEncoder.ErrCallback err_cbk) {
        // Passes a null path and file name to createEncoder together with the encoder callback.
        return createEncoder(width, height, null, null, mute, cbk, err_cbk);
    }

    public int startARecord(int width, int height,
                            String path, String file_name, boolean mute, lxHwEncoder.ErrCallback err_cbk) {
        // Path-based recording without an encoder callback; only errors are reported.
        return createEncoder(width, height, path, file_name, mute, null, err_cbk);
    }

    @Keep
    public int getRecState() {
        // Returns 0 when nothing is recording, otherwise the encoder's own state; getRecTimeMs
        // follows the same rule.
        return (mHwEncoder != null) ? mHwEncoder.getRecState() : 0;
    }

    @Keep
    public long getRecTimeMs() {
        return (mHwEncoder != null) ? mHwEncoder.getRecTimeMs() : 0;
    }

    public int startARecord(@NonNull Context ctx, int width, int height,
                            Uri uri, String file_name, boolean mute, lxHwEncoder.ErrCallback err_cbk) {
        return createEncoder(ctx, width, height, uri, file_name, mute, null, err_cbk);
    }

    public int startARecord(@NonNull Context ctx, int width, int height, Uri uri, String file_name,
                            boolean mute, lxHwEncoder.HwEncoderCallback cbk, lxHwEncoder.ErrCallback err_cbk) {
        return createEncoder(ctx, width, height, uri, file_name, mute, cbk, err_cbk);
    }

    public int stopRecord() {
        // Returns -2 when nothing is recording, else the native stop result. Native stops
        // recording before the field is cleared. After that, getRecState reads 0 and createEncoder
        // can start again at once, and the encoder is released on a new thread so the caller does
        // not wait for it.
        synchronized (this) {
            if (mHwEncoder == null) return -2;
            int ret = ntvStopRec(mEgl);
            lxHwEncoder hel = mHwEncoder;
            mHwEncoder = null;
            new Thread(() -> hel.release()).start();
            return ret;
        }
    }


    public int snapshot(int width, int height, int type, String path, SnapshotCbk cbk) {
        // Uses the shared mSnapshotCbk and in/out value 2. The adapter passes depth and error as 0
        // and drops the Bitmap, the bytes and the hash.
        mSnapshotCbk = cbk;
        return ntvTakeSnapshot(mEgl, width, height, path, type, 2, new BitmapCbk() {
            @Override
            public void onBitmapCbk(Bitmap bmp, int[] iByte, byte[] buf, int iW, int iH, String path, int iRet, String hashcode) {
                if (mSnapshotCbk != null) {
                    mSnapshotCbk.onSnapshotCbk(iRet, iW, iH, 0, 0, type, iByte, path);
                }
            }
        });
    }

    public int snapshot(int width, int height, int type, String path) {
        // With no caller callback, the result path goes to onUpdatePathToSysAlbum, so snapshots
        // not ending in ".pic" are copied into the album; in/out value is 0.
        return snapshot(width, height, type, path, 0, new BitmapCbk() {
            @Override
            public void onBitmapCbk(Bitmap bmp, int[] iByte, byte[] buf, int iW, int iH, String path, int iRet, String hashcode) {
                lxEglView.this.onUpdatePathToSysAlbum(path, iW, iH);
            }
        });
    }

    public int snapshot(int width, int height, int type, String path, BitmapCbk cbk) {
        return snapshot(width, height, type, path, 0, cbk);
    }

    public int snapshot(int width, int height, int type, String path, int bInOut, BitmapCbk cbk) {
        // Wraps the caller's callback so that a null one is tolerated; native only ever holds this
        // adapter.
        int ret = ntvTakeSnapshot(mEgl, width, height, path, type, bInOut, new BitmapCbk() {
            @Override
            public void onBitmapCbk(Bitmap bmp, int[] iByte, byte[] buf, int iW, int iH, String path, int iRet, String hashcode) {
                if (cbk != null) {
                    cbk.onBitmapCbk(bmp, iByte, buf, iW, iH, path, iRet, hashcode);
                }
            }
        });
        return ret;
    }


    public void addRunnable(Runnable run) {
        // Hands the Runnable to native, which decides when and on which thread it runs.
        ntvAddRunnable(mEgl, run);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The handle is zero after detaching; returning false then leaves the event to other
        // views.
        if (mEgl == 0L) return false;

        int action = event.getActionMasked();

        // 按下 / 抬起事件
        if (action == MotionEvent.ACTION_DOWN) {
            // Down, up and cancel reach native before the detectors run, so native sees every
            // touch start and end, whichever gesture follows.
            ntvHandleDown(mEgl);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            ntvHandleUp(mEgl);
        }

        // 事件分发
        mScaleDetector.onTouchEvent(event);
        // While a pinch runs, the GestureDetector gets no events, so two-finger movement never
        // also scrolls or taps.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }

        return true;
    }

    // 由 native 层回调，切换到主线程通知缩放变化
    @Keep
    private void onScaleAnimationCbk(int what) {
        // @Keep preserves the method name; what is passed unchanged as iAct.
        mHd.post(new Runnable() {
            @Override
            public void run() {
                if (mGestureCbk != null) {
                    mGestureCbk.lxEglViewScaleChangeCbk(lxEglView.this, what);
                }
            }
        });

    }

    /**
     * setContentMode maps these to 0, 1 and 2 in declaration order.
     */
    public enum ContentMode {
        ScaleToFill,
        AspectFit,
        AspectFill
    }

    @Keep
    public static class lxTm {
        public int tm_sec = 0;
        public int tm_min = 0;
        public int tm_hour = 0;
        public int tm_mday = 0;
        public int tm_mon = 0;
        public int tm_year = 0;
        public int tm_wday = 0;
        public int tm_yday = 0;
        public int tm_isdst = 0;
        public long tm_gmtoff = 0;
        public int tz_minuteswest = 0;
        public int tz_dsttime = 0;

        @Override
        public String toString() {
            return "utcTm{" +
                    "tm_sec=" + tm_sec +
                    ", tm_min=" + tm_min +
                    ", tm_hour=" + tm_hour +
                    ", tm_mday=" + tm_mday +
                    ", tm_mon=" + tm_mon +
                    ", tm_year=" + tm_year +
                    ", tm_wday=" + tm_wday +
                    ", tm_yday=" + tm_yday +
                    ", tm_isdst=" + tm_isdst +
                    ", tm_gmtoff=" + tm_gmtoff +
                    ", tz_minuteswest=" + tz_minuteswest +
                    ", tz_dsttime=" + tz_dsttime +
                    '}';
        }
    }


    /**
     * RGBA:32
     */
    public static Bitmap bufferToBitmap(IntBuffer lpBuffer, int iWidth, int iHeight) {

        // The buffer must hold at least width × height pixels; copyPixelsFromBuffer throws when it
        // is shorter. rewind makes the copy start at index 0 whatever the buffer's position was.
        Bitmap aBitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
        lpBuffer.rewind();
        aBitmap.copyPixelsFromBuffer(lpBuffer);
        return aBitmap;
    }

    public static Bitmap byteArrayToBitmap(byte[] byteArray, int width, int height) {
        // Expects 4 bytes per pixel: a 2×2 image needs 16 bytes, and a shorter array makes
        // copyPixelsFromBuffer throw.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteBuffer buffer = ByteBuffer.wrap(byteArray);
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    public static Bitmap intArrayToBitmap(int[] intArray, int width, int height) {
        // The length must equal width × height exactly, for example 12 ints for 4×3; otherwise the
        // method returns null.
        if (intArray == null || intArray.length != width * height) {
            return null; // 处理无效输入
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        IntBuffer buffer = IntBuffer.wrap(intArray);
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }
    //===============native========================================


    @Keep
    private native long ntvInit(String skey);

    /**
     * Frees the native state for a handle; onDetachedFromWindow zeroes mEgl right after this call.
     */
    @Keep
    private native void ntvRelease(long egl);

    @Keep
    private native void ntvRequestRender(long egl);

    @Keep
    private native void ntvOnSurfaceCreated(long egl, Surface surface);

    @Keep
    private native void ntvOnSurfaceChanged(long egl, Surface surface, int width, int height);

    @Keep
    private native void ntvOnSurfaceDestroyed(long egl);


    @Keep
    private native void ntvHandleMove(long egl, float dx, float dy);

    @Keep
    private native void ntvHandleScale(long egl, float scale, float focusX, float focusY);

    @Keep
    private native void ntvOnScaleBegin(long egl, float focusX, float focusY);

    @Keep
    private native void ntvOnScaleEnd(long egl);

    @Keep
    private native void ntvHandleFling(long egl, float vx, float vy);

    @Keep
    private native void ntvHandleSingleTap(long egl, float fx, float fy);

    @Keep
    private native void ntvHandleDoubleTap(long egl, float fx, float fy);

    @Keep
    private native void ntvHandleDown(long egl);

    @Keep
    private native void ntvHandleUp(long egl);

    @Keep
    private native void ntvHandleRotate(long egl, float degrees);

    @Keep
    private native void ntvResetTransform(long egl);

    @Keep
    private native void ntvSetScale(long egl, float scale);

    @Keep
    private native float ntvGetScale(long egl);

    @Keep
    private native float ntvGetRotate(long egl);

    @Keep
    private native void ntvSetSplitScreen(long egl, int iMode);


    @Keep
    private native void ntvSetContentMode(long egl, int iContentMode);

    @Keep
    private native void ntvSetbFollowContentMode(long egl, boolean bFollow);

    @Keep
    private native int ntvSetBackgroundColor(long egl, int iBgColor);

    @Keep
    private native int ntvUpdateBitmap(long egl, Bitmap aBitmap);

    @Keep
    private native int ntvUpdateYuv420P(long egl, int iWidth, int iHeight, byte[] yData);

    @Keep
    private native int ntvUpdateYuvData(long egl, int iWidth, int iHeight,
                                        byte[] yData, int yStride,
                                        byte[] uData, int uStride,
                                        byte[] vData, int vStride);

    @Keep
    private native int ntvCleanFilter(long egl);

    @Keep
    private native int ntvSetFilter(long egl, long filter_ptr);

    @Keep
    private native int ntvAddFilter(long egl, long filter_ptr);

    @Keep
    private native int ntvDelFilter(long egl, long filter_ptr);

    @Keep
    private native long ntvGetFps(long egl);

    @Keep
    private native long ntvGetRenderFps(long egl);

    @Keep
    private native int ntvGetContentMode(long egl);

    @Keep
    private native void ntvSetRecordMode(long egl, int mode, int iFps);

    @Keep
    private native int ntvStartRec(long egl, Surface surface, boolean bWriteAudio);

    @Keep
    private native int ntvStopRec(long egl);

    @Keep
    private native void ntvAddRunnable(long egl, Runnable run);


    @Keep
    private native void ntvSetMirror(long egl, boolean bMirrorH, boolean bMirrorV);

    @Keep
    private native void ntvTurnMirror(long egl, boolean bMirrorH, boolean bMirrorV);

    /**
     * Every snapshot overload passes a BitmapCbk adapter as iTskCallback.
     */
    @Keep
    private native int ntvTakeSnapshot(long egl, int iWidth, int iHeight, String path, int type, int iInOut, Object iTskCallback);

    @Keep
    private native int ntvGetSplitScreen(long egl);

    @Keep
    private native void ntvSetRotateDx(long egl, float dx);

    /**
     * Static, so it can be called without a view instance or handle.
     */
    @Keep
    public static native lxTm getTm(boolean utc);

    @Keep
    public static native long getTimeUs();

    @Keep
    private native void ntvonRotateBegin(long egl);

    @Keep
    private native void ntvonRotateEnd(long egl);

}
