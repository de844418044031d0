/*
 * Runs the live view and control screen for a connected device. Frames arriving in onFrame are
 * decoded and drawn on the GL view. processGesture turns the on-screen sticks, buttons and
 * tracking offsets into byte packets and sends them through DeviceManager, and helpers such as the
 * ControlLoopTask thread started in onCreate reach it through the static accessors. Tracking
 * results from onFrameInfo are smoothed over a four-slot history into palmOffset, and
 * processGesture steers from it while the result is under 200 ms old. onResume attaches this
 * object as listener to the device manager, accelerometer filter, rectangle view and GL gestures,
 * and onPause detaches the same set.
 */
package com.renberio.camtechfpv;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixviVan.lxDrawView;
import com.ixviVan.lxGesture;
import com.briviLio.lxEglView;
import com.briviLio.lxPro;
import com.briviLio.lxPro.lgDevCbk;
import com.briviLio.lxPro.lgFrameInFo;
import com.briviLio.lxPro.lgStrSet;
import com.aldeza.fldpublic.AccelerometerFilter;
import com.aldeza.fldpublic.lxApplication;
import com.aldeza.fldpublic.lxCtrlView.ControlListener;
import com.aldeza.fldpublic.lxCtrlView.MvViewListener;
import com.aldeza.fldpublic.lxCtrlView.RectTouchListener;
import com.aldeza.fldpublic.lxCtrlView.lxBasicView;
import com.aldeza.fldpublic.lxCtrlView.lxCtrlView;
import com.aldeza.fldpublic.lxCtrlView.lxCtrlView.ViewType;
import com.aldeza.fldpublic.lxCtrlView.lxMvView;
import com.aldeza.fldpublic.lxCtrlView.lxRectView;
import com.aldeza.fldpublic.myview.lx2bSlider;
import com.tools.lgUtil;

import java.io.File;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.CmdBuilder;
import com.lxMidea.lxHwEncoder;
import unnamed.Device;
import unnamed.DeviceManager;
import unnamed.UavSdkController;
import unnamed.FileNames;
import unnamed.ControlDialogListener;
import unnamed.GestureDetectTask;
import unnamed.ControlOrientationListener;
import unnamed.ControlLoopTask;
import unnamed.ControlHandler;
import unnamed.SendTargetsClickListener;
import unnamed.HandFlowToggleTask;
import unnamed.LossFollowingToastTask;
import unnamed.LossFollowFailedToastTask;
import unnamed.SelectTargetDialogListener;
import unnamed.PollThread;
import unnamed.IntFrameData;
import unnamed.FrameData;
import unnamed.LogUtil;
import unnamed.FileUtil;
import unnamed.PrefStore;
import unnamed.ActivityUtil;
import unnamed.SlideAnimator;
import unnamed.MediaSaver;

/**
 * Implements the callbacks of the GL view, encoder, device manager, accelerometer filter and
 * control panels, so one object receives all of them. Most of the shared state lives in the fields
 * declared at the end of the class.
 */
@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class NewControlActivity extends Activity implements lxEglView.GestureCbk, lxEglView.SnapshotCbk, lxHwEncoder.ErrCallback, DeviceManager.CfgListener, DeviceManager.ModeListener, DeviceManager.DataListener, DeviceManager.FrameListener, AccelerometerFilter.SensorValueListener, ControlListener, MvViewListener, RectTouchListener, lx2bSlider.SliderListener {

    private final int gestureMinSize = 100;
    private final int gestureMaxSize = 200;

    // Exposed to helpers through setLoopRunning and isLoopRunning; onDestroy sets it back to
    // false.
    private boolean busy = false;
    private FrameLayout ctrlLayout=null;
    private lxGesture gesture = null;
    private lxDrawView drawView = null;
    private lxEglView glView;

    // Absolute path of the current .mp4, set by startRecording. stopRecording reads it and then
    // nulls it; TextUtils.isEmpty accepts the null.
    private String recordPath="";
    private static Toast lastToast;
    // While false, initViews hides the slider, the debug texts and the test and time buttons.
    private boolean debugMode = false;
    private DeviceManager sdkManager = DeviceManager.getInstance();
    // One builder is reused for every control packet; processGesture overwrites each field it
    // sends before building.
    private CmdBuilder controlData = new CmdBuilder();

    private lx2bSlider valueSlider;
    private TextView debugTexts, debugText, testBtn, timeBtn, devBusyText, fpsText=null;
    private Bitmap startBitmap = null;

    private lxRectView rectView;
    private lxCtrlView ctrlView;
    private lxMvView mvView;
    // Created in onCreate; setLandscape switches its listening on or off, and readings come back
    // through onSensorValues.
    private AccelerometerFilter eventHub;

    private FrameLayout qrTestLayout;
    private EditText qrQ1Input, qrQ2Input, qrTh1Input, qrTh2Input;
    private Button qrOkButton;
    // storageGranted is overwritten by every snapshot or recording attempt, and locationGranted by
    // every onResume. onRequestPermissionsResult can also set either one to true.
    private boolean locationGranted = false, storageGranted = false;
    private int modifyPer = 0;
    private OrientationEventListener orientationListener=null;

    // Message 200 is posted to it after 300 ms by onSnapshotCbk.
    public Handler handler = new ControlHandler(this);
    // -1 until a helper stores a rotation through setLastRotation.
    private int lastRotation = -1;

    // Accessors used by the helper classes in the unnamed package
    public static void setLoopRunning(NewControlActivity a, boolean running) { a.busy = running; }
    public static boolean isLoopRunning(NewControlActivity a) { return a.busy; }
    public static lxEglView getGlView(NewControlActivity a) { return a.glView; }
    public static lxMvView getFilterView(NewControlActivity a) { return a.mvView; }
    public static lxCtrlView getControlView(NewControlActivity a) { return a.ctrlView; }
    public static DeviceManager getDevice(NewControlActivity a) { return a.sdkManager; }
    public static TextView getFpsTextView(NewControlActivity a) { return a.fpsText; }
    // rectState is 0 when idle, 1 after onRectTouch sends a focus point, and 2 while following
    // (tracking codes 300 and 301); codes 302 and 303 and turning the safe-distance toggle off put
    // it back to 0.
    public static int getFollowState(NewControlActivity a) { return a.rectState; }
    public static void setFollowState(NewControlActivity a, int state) { a.rectState = state; }
    public static void setFollowing(NewControlActivity a, boolean following) { a.followingPerson = following; }
    public static void updateControl(NewControlActivity a) { a.processGesture(); }
    public static int getLastRotation(NewControlActivity a) { return a.lastRotation; }
    public static void setLastRotation(NewControlActivity a, int rotation) { a.lastRotation = rotation; }
    // onFrame takes a gesture snapshot only while this flag is true, and it clears the flag when
    // it does.
    public static void setGestureDetectReady(NewControlActivity a, boolean ready) { a.gestureDetect = ready; }
    public static lxGesture getGestureDetector(NewControlActivity a) { return a.gesture; }
    public static lxDrawView getGestureView(NewControlActivity a) { return a.drawView; }
    public static int getGestureIndex(NewControlActivity a) { return a.detectedCount; }
    public static void setGestureIndex(NewControlActivity a, int index) { a.detectedCount = index; }
    public static int[] getGestureHistory(NewControlActivity a) { return a.detectHistory; }
    // Returns windowSize, the number of leading detectHistory slots that isDetectedEnough counts.
    public static int getGestureFrameCount(NewControlActivity a) { return a.windowSize; }
    // setDetectScaleX writes the threshold that isDetectedEnough uses when sdkManager.isFld() is
    // true, and setDetectScaleY writes the threshold used otherwise.
    public static void setDetectScaleX(NewControlActivity a, int count) { a.minCountLimit = count; }
    public static void setDetectScaleY(NewControlActivity a, int count) { a.minCountDefault = count; }
    public static boolean isGestureConfirmed(NewControlActivity a, int target) { return a.isDetectedEnough(target); }
    public static void resetGestureHistory(NewControlActivity a) { a.resetHistory(); }
    public static void performYesGesture(NewControlActivity a) { a.takeSnapshotInternal(); }
    public static EditText getFirstTargetEdit(NewControlActivity a) { return a.qrQ1Input; }
    public static EditText getSecondTargetEdit(NewControlActivity a) { return a.qrQ2Input; }
    public static EditText getThirdTargetEdit(NewControlActivity a) { return a.qrTh1Input; }
    public static EditText getFourthTargetEdit(NewControlActivity a) { return a.qrTh2Input; }
    // Yields 0 for a null field, empty text or text that is not an int.
    public static int parseEditValue(NewControlActivity a, EditText edit) { return a.parseEditInt(edit); }
    // Returns true only when the permission is already held, or for WRITE_EXTERNAL_STORAGE on API
    // 29 and above, where it is not checked. Otherwise it returns false even after asking, so the
    // caller must try again once onRequestPermissionsResult has updated the flag. With ask false
    // it only checks.
    public boolean requestPermissionIfNeeded(String perm, int req, boolean ask) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(perm) && Build.VERSION.SDK_INT > 28) return true;
        if (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED) return true;
        if (ask) {
            // shouldShowRequestPermissionRationale is true only after an earlier denial, so a
            // first-time request goes to the dialog branch instead of the system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                Log.e("NewControlActivity", "RequestPower: 没有权限，向用户请求权限");
                ActivityCompat.requestPermissions(this, new String[]{perm}, req);
            }
            else {
                Log.e("NewControlActivity", "RequestPower: 没有权限，请到设置中打开");
                AlertDialog.Builder dlg = new AlertDialog.Builder(this).setTitle(getString(com.aldeza.fldpublic.R.string.rwPermissionRqTip));
                // The yes label sits on the negative button, which hands the click to
                // ControlDialogListener; the no label is on the positive button, which only
                // dismisses.
                dlg.setNegativeButton(getString(com.aldeza.fldpublic.R.string.tip_YesBtn), new ControlDialogListener(this));
                dlg.setPositiveButton(getString(com.aldeza.fldpublic.R.string.tip_NoBtn), null);
                dlg.create().show();
            }
        }
        return false;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted=false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted = true;
                break;
            }
        }
        if (granted) {
            if (requestCode == 1) storageGranted = true;
            else if (requestCode == 2) locationGranted = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // layoutViews sizes everything from the current display metrics, so it has to run again
        // after a configuration change.
        layoutViews();
    }

    @Override
    public void onBackPressed() {
        // Cleanup is left to onPause and onDestroy.
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityUtil.prepare(this);
        setContentView(com.aldeza.fldpublic.R.layout.activity_control);
        startBitmap = BitmapFactory.decodeResource(getResources(), com.aldeza.fldpublic.R.drawable.startimg);
        orientationListener = new ControlOrientationListener(this, this,3);
        // The listener is enabled only if the device can report orientation; onDestroy disables it
        // unconditionally.
        if (orientationListener.canDetectOrientation()) orientationListener.enable();

        // initViews has to run before layoutViews, because layoutViews positions views that
        // initViews looks up or creates.
        initViews();
        layoutViews();

        // Created before onResume, which sets this object as its listener.
        eventHub = new AccelerometerFilter(this);
        gesture = new lxGesture( this);
        // savedInstanceState is null on a fresh start and is passed as it is.
        sdkManager.saveState(savedInstanceState);
        // Arms the ten-packet idle sequence and forces the first hand-state notification in
        // processGesture.
        resetIdleState();
        new Thread(new ControlLoopTask(this)).start();
    }

    // Receives orientation reports, presumably from ControlOrientationListener, and only logs
    // them.
    public void onOrientationChange(boolean isLandscape) {
        LogUtil.logInfo("NewControlActivity", "横屏[%d]", isLandscape?1:0);
    }
    private void initViews() {
        ctrlLayout = findViewById(com.aldeza.fldpublic.R.id.ctrlView);
        drawView =  findViewById(com.aldeza.fldpublic.R.id.ActMainlxDrawView);
        drawView.setVisibility(View.GONE);

        glView = findViewById(com.aldeza.fldpublic.R.id.sView);
        // Sets up the GL view: automatic rendering, scale limits of 1 to 5.9, and a 25 fps render
        // rate.
        glView.bAutoRander = true;
        glView.setLimitScale(1, 5.9f);
        glView.setRenderFps(25);

        rectView = findViewById(com.aldeza.fldpublic.R.id.track_RectView);
        rectView.setVisibility(View.GONE);

        // ctrlView and mvView are built in code and added to ctrlLayout in this order, so mvView
        // is drawn above; layoutViews then places mvView one screen width to the right.
        ctrlView = new lxCtrlView( this);
        ctrlView.setCallback( this);
        ctrlView.setCollimatorVsib(true);
        ctrlLayout.addView(ctrlView);

        mvView = new lxMvView(this);
        mvView.listener = this;
        mvView.setGlView(glView);
        ctrlLayout.addView(mvView);

        valueSlider = (lx2bSlider) findViewById(com.aldeza.fldpublic.R.id.VLCSldier);
        valueSlider.listener = this;

        debugTexts = findViewById(com.aldeza.fldpublic.R.id.debugtexts);
        debugText = findViewById(com.aldeza.fldpublic.R.id.debugtext);
        testBtn = findViewById(com.aldeza.fldpublic.R.id.testBtn);
        timeBtn = findViewById(com.aldeza.fldpublic.R.id.timeBtn);
        devBusyText = findViewById(com.aldeza.fldpublic.R.id.devBusyTextV);

        debugTexts.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Debug slider from 0 to 120; onSliderChanged only logs its value.
        valueSlider.setRange(0, 120);
        valueSlider.setValue(0);
        valueSlider.setTitleShow(true);

        if (!debugMode) {
            valueSlider.setVisibility(View.GONE);
            debugTexts.setVisibility(View.GONE);
            debugText.setVisibility(View.GONE);
            testBtn.setVisibility(View.GONE);
            timeBtn.setVisibility(View.GONE);
            debugTexts.setText("");
        }

        // 加载QR测试视图
        qrTestLayout = findViewById(com.aldeza.fldpublic.R.id.setQRtestView);
        qrQ1Input = findViewById(com.aldeza.fldpublic.R.id.setQRtestQ1);
        qrQ2Input = findViewById(com.aldeza.fldpublic.R.id.setQRtestQ2);
        qrTh1Input = findViewById(com.aldeza.fldpublic.R.id.setQRtestTh1);
        qrTh2Input = findViewById(com.aldeza.fldpublic.R.id.setQRtestTh2);
        qrOkButton = findViewById(com.aldeza.fldpublic.R.id.setQRtestOk);
        qrTestLayout.setVisibility(View.GONE);

        qrOkButton.setOnClickListener(new SendTargetsClickListener(this));

        // The start image is shown until frames arrive. previewSize takes its size, so snapshot
        // and recording sizes have a value before the first frame.
        glView.set(startBitmap);
        glView.setRotate(0);
        previewSize.set(startBitmap.getWidth(), startBitmap.getHeight());
        // Gravity argument 1 places the text at the end, vertically centred.
        fpsText = createTextView( this, ctrlLayout, "", Color.RED, 1);
        boolean bShowFpsText = (boolean)PrefStore.get( this, "bShowFpsText", false);
        fpsText.setVisibility(View.GONE);
    }

    // A negative gravity gives start alignment and a positive one end alignment, both vertically
    // centred; 0 centres both ways. The view is added to parent at once, and its size is set later
    // by layoutViews.
    public TextView createTextView( Context ctx, FrameLayout parent, String str, int color, int gravity) {
        TextView txt = new TextView(ctx);
        txt.setTextColor(color);  //文本颜色
        txt.setText(str);
        txt.setGravity(gravity < 0 ? Gravity.START | Gravity.CENTER_VERTICAL : (gravity > 0 ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER));
        parent.addView(txt); //把TextView加到Layout中
        return txt;
    }

    private int parseEditInt(EditText edit) {
        if (edit == null) return 0;
        String text = edit.getText().toString();
        if (TextUtils.isEmpty(text)) return 0;
        // Any parse failure returns 0, for example "12a" or a number beyond int range.
        try { return Integer.parseInt(text); } catch (Exception e) { return 0; }
    }

    // w is the longer and h the shorter screen side whatever the current rotation, so everything
    // is laid out for landscape. Sizes scale from MyApplication.designWidth and designHeight.
    private void layoutViews() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w = Math.max(dm.widthPixels, dm.heightPixels);
        int h = Math.min(dm.widthPixels, dm.heightPixels);
        int sliderW = (int) (240d/ MyApplication.designWidth*w);
        int sliderH = (int) (0.08d*h);
        // Centres the slider in the left half of the screen: with w 2000 and sliderW 400, sliderX
        // is (1000 - 400) / 2 = 300, so the slider spans 300 to 700 around 500.
        int sliderX = (w / 2 - sliderW) / 2;
        double sliderY = h * (94d/ MyApplication.designHeight);

        lgUtil.setViewMargins(0, 0, w, h, ctrlView);
        // ctrlView fills the screen and mvView starts at x = w, just off the right edge;
        // onSlideOut and onExitRequested move them.
        lgUtil.setViewMargins(w, 0, w, h, mvView);
        lgUtil.setViewFrame(sliderX, sliderY, sliderW, sliderH, valueSlider);

        // Padding is 2% of h, for example 21 px for h 1080 after truncating 21.6.
        int pad = (int) (0.2f * (0.1d * h));
        // The FPS band starts at 12% of the height, is 10% of the height tall, and its text is 70%
        // of the band.
        lgUtil.setViewFrame(0, 0.12f * h, w, 0.1d * h, fpsText);
        fpsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.1f * h * 0.7f);
        fpsText.setPadding(0, 0, (int) (0.11d * w), 0);
        lgUtil.setViewFrame(0, 0.45f * h, w, 0.3d * h, debugTexts);
        lgUtil.setViewFrame(0, 0.75f * h, w, 0.1d * h, debugText);

        float buttonSize = 72f/ MyApplication.designWidth*w;
        float midX = 448f/ MyApplication.designWidth*w;
        double baseY = 94d/ MyApplication.designHeight*h;
        // The test and time buttons sit on either side of midX, 10 px apart, one button height
        // plus 10 px below baseY.
        lgUtil.setViewFrame(midX - buttonSize / 2f - 5f, baseY + buttonSize + 10d, buttonSize, buttonSize, testBtn);
        lgUtil.setViewFrame(midX + buttonSize / 2f + 5f, baseY + buttonSize + 10d, buttonSize, buttonSize, timeBtn);

        debugTexts.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.03d * h));
        debugText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.03d * h));
        testBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.05d * h));
        timeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.035d * h));
        devBusyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.035d * h));
        devBusyText.setPadding(pad * 2, pad, pad * 2, pad);
        devBusyText.setTranslationY(h * 0.1f / 2);

        // The test panel uses fixed pixels: five 70 px rows fill a 100 by 350 column that is
        // centred vertically at 20% of the width. Text is 0.35 × 70 = 24.5 px.
        lgUtil.setViewFrame(w * 0.2f, (h - 350) / 2f, 100, 350, qrTestLayout);
        lgUtil.setViewFrame(0, 0, 100, 70, qrQ1Input);
        qrQ1Input.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.35d * 70));
        lgUtil.setViewFrame(0, 70, 100, 70, qrQ2Input);
        qrQ2Input.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.35d * 70));
        lgUtil.setViewFrame(0, 140, 100, 70, qrTh1Input);
        qrTh1Input.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.35d * 70));
        lgUtil.setViewFrame(0, 210, 100, 70, qrTh2Input);
        qrTh2Input.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.35d * 70));
        lgUtil.setViewFrame(0, 280, 100, 70, qrOkButton);
        qrOkButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.35d * 70));
    }

    // Checks storage permission first, then the connection, and stops with a toast or permission
    // prompt if either fails. The file is named from the current time with
    // FileNames.timestampFormat and written by the GL view, sdCapture asks the device for its own
    // capture, and then a sound and a toast follow.
    private void takeSnapshotInternal() {
        storageGranted = requestPermissionIfNeeded(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, true);
        if (!storageGranted) return;
        if (!sdkManager.isPrepared()) { lgUtil.showToast( this, getString(com.aldeza.fldpublic.R.string.plsConnect)); return; }
        String path = FileUtil.getDir( this, "WiFi UAV PIC");
        FileUtil.ensureDir(path);
        Date dt = new Date();
        String name = FileNames.timestampFormat.format(dt) + ".jpg";
        File f = new File(path, name);
        path = f.getAbsolutePath();
        // The output size comes from the current previewSize, which onFrame keeps up to date.
        Point sz = sdkManager.computeResolution((int) previewSize.x, (int) previewSize.y, true, true);
        glView.snapshot(sz.x, sz.y, 1, path);
        sdkManager.sdCapture(1);
        lxApplication.playSound(1, 0);
        Toast.makeText( this, getString(com.aldeza.fldpublic.R.string.snapshot), Toast.LENGTH_SHORT).show();
    }

    // Returns the state the record button should take. It returns true without starting anything
    // if the GL view is already recording, and false when permission, connection or every encoder
    // size fails.
    private boolean startRecording() {
        storageGranted = requestPermissionIfNeeded(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, true);
        if (!storageGranted) return false;
        Log.d("NewControlActivity", "startVideo: " + glView.getRecState());
        if (!sdkManager.isPrepared()) { lgUtil.showToast( this, getString(com.aldeza.fldpublic.R.string.plsConnect)); return false; }
        if (glView.getRecState() != 0) return true;
        Point sz = sdkManager.computeResolution((int) previewSize.x, (int) previewSize.y, false, false);
        // A non-null touchPoint replaces the computed size.
        if (touchPoint != null) {
            int x = (int) touchPoint.x;
            int y = (int) touchPoint.y;
            sz = new Point(x, y);
        }
        if (sz == null) return false;
        String path = FileUtil.getDir( this, "WiFi UAV REC");
        FileUtil.ensureDir(path);
        Date dt = new Date();
        String name = FileNames.timestampFormat.format(dt);
        recordPath = new File(path, name + ".mp4").getAbsolutePath();
        // The device is told to record before the local encoder starts.
        sdkManager.sdRecord(true);
        Log.d("NewControlActivity", "startVideo: " + mvView.getMusicUri());
        // 编码器不支持时依次降低分辨率
        int code = glView.startARecord(this, sz.x, sz.y, mvView.getMusicUri(), recordPath, false, this);
        // Only a return of -2 moves on to the next fixed size, from 4096x2160 down to 1280x720. sz
        // is overwritten with the size that was accepted, so the thumbnail below matches it.
        if (code == -2) {
            code = glView.startARecord(this, 4096, 2160, mvView.getMusicUri(), recordPath, false, this);
            if (code == -2) {
                code = glView.startARecord(this, 3840, 2160, mvView.getMusicUri(), recordPath, false, this);
                if (code == -2) {
                    code = glView.startARecord(this, 2560, 1440, mvView.getMusicUri(), recordPath, false, this);
                    if (code == -2) {
                        code = glView.startARecord(this, 1920, 1080, mvView.getMusicUri(), recordPath, false, this);
                        if (code == -2) {
                            code = glView.startARecord(this, 1280, 720, mvView.getMusicUri(), recordPath, false, this);
                            if (code == -2) {
                                Toast.makeText( this, "Error!", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            sz.x = 1280;
                            sz.y = 720;
                        } else {
                            sz.x = 1920;
                            sz.y = 1080;
                        }
                    } else {
                        sz.x = 2560;
                        sz.y = 1440;
                    }
                } else {
                    sz.x = 3840;
                    sz.y = 2160;
                }
            } else {
                sz.x = 4096;
                sz.y = 2160;
            }
        }
        // Scales the thumbnail so its shorter side is 480: 1920x1080 gives a ratio of 0.444 and an
        // 853x480 image, saved next to the video as .mp4.pic.
        float ratio = 480f / Math.min(sz.x, sz.y);
        glView.snapshot((int) (sz.x * ratio), (int) (sz.y * ratio), 1, recordPath + ".pic");
        lxApplication.playSound(4, 0);
        Log.d("NewControlActivity", "开始录像 [" + sz.x + "x" + sz.y + "]:" + recordPath);
        return true;
    }
    // Does nothing unless the GL view reports an active recording. It stops the device and the
    // encoder first, then publishes the file.
    private void stopRecording() {
        if (glView.getRecState() != 0) {
            sdkManager.sdRecord(false);
            Log.d("NewControlActivity", "stopVideo: 0 ----------------------------");
            glView.stopRecord();
            Log.d("NewControlActivity", "stopVideo: 1 ----------------------------");
            if (!TextUtils.isEmpty(recordPath)) {
                lxApplication.playSound(5, 0);
                // From API 29 the file is copied into the album through MediaSaver; older versions
                // ask the media scanner to index the file path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaSaver.saveToAlbum(this, new File(recordPath), getString(com.aldeza.fldpublic.R.string.app_name), null);
                    Log.i("NewControlActivity", "录像 path:[>=29 "+ recordPath + "] " + recordPath);
                } else {
                    try {
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + recordPath)));
                    } catch (Exception e) { e.printStackTrace(); }
                    Log.d("NewControlActivity", "录像 path:[<29] " + recordPath);
                }
            }
            recordPath = null;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The device manager is closed before the listeners are attached again.
        sdkManager.close();
        sdkManager.modeListener=this;
        sdkManager.frameListener=this;
        sdkManager.cfgListener=this;
        sdkManager.dataListener=this;
        eventHub.listener =this;
        rectView.touchListener =this;
        glView.mGestureCbk = this;
        // The busy label is shown only while sdkManager.isEnabled(); onStateChanged hides it on
        // connection and onRawData shows it again.
        devBusyText.setVisibility(sdkManager.isEnabled() ? View.VISIBLE : View.GONE);
        if (sdkManager.isPrepared()) {
            sdkManager.getPixelFormat();
        }
        // Without a prepared device, the start image and its size are restored, so stale frames
        // and sizes from an earlier session are not reused.
        if (!sdkManager.isPrepared() && glView != null) {
            glView.set(startBitmap);
            previewSize.set(startBitmap.getWidth(), startBitmap.getHeight());
            glView.setRotate(0);
            glView.requestRender();
        }
        Log.d("AAA  NewControlActivity", "onResume: " + sdkManager.isPrepared() + " " + sdkManager.getCurrentType());
        // Only checks location here, because ask is false; no prompt is shown.
        locationGranted = requestPermissionIfNeeded(Manifest.permission.ACCESS_FINE_LOCATION, 2, false);
        boolean isUavView = sdkManager.isUavMode() && sdkManager.isActive();
        setUavViewMode(isUavView);
        boolean bDetect = ctrlView.getSwCamBtnState();
        boolean bmirror = ctrlView.getMirrorBtnState();
        // The switch-camera button state is passed as the isSmallFrame argument, and the mirror
        // state is passed as both flags.
        applyMirrorState(bDetect, bmirror, bmirror);
        Log.d("NewControlActivity", "initView: bmirror：" + bmirror);
    }

    @Override
    protected void onPause() {
        // Writes the on/off state back into the panel before the device is paused.
        ctrlView.setOnoffBtnState(ctrlView.getOnoffBtnState());
        sdkManager.pause();
        // Detaches the same listeners that onResume attached, so device, sensor and touch
        // callbacks stop reaching this activity while it is paused.
        sdkManager.modeListener =null;
        sdkManager.frameListener=null;
        sdkManager.cfgListener=null;
        eventHub.listener =null;
        sdkManager.dataListener=null;
        rectView.touchListener =null;
        glView.mGestureCbk = null;
        ctrlView.setRecordBtnState(false);
        // Tells the device to stop recording and stops the live stream.
        sdkManager.sdRecord(false);
        sdkManager.stopLiveStream();
        super.onPause();
        Log.d("AAA  NewControlActivity", "onPause: ");
    }
    @Override
    protected void onDestroy() {
        ctrlView.resetControls();
        orientationListener.disable();
        // Clears the flag that helpers read through isLoopRunning.
        busy = false;
        super.onDestroy();
        Log.d("AAA  NewControlActivity", "onDestroy: ");
    }

    // The timeout call is made only in UAV mode. The prepared state is returned, and onPowerToggle
    // hands it back to the panel.
    private boolean applyFlowMode(boolean on) {
        if (sdkManager.isUavMode()) sdkManager.getTimeout(on);
        return sdkManager.isPrepared();
    }

    private void setUavViewMode(boolean isUav) { ctrlView.setViewType(isUav ? ViewType.elxCtrlViewTypeUav : ViewType.elxCtrlViewTypeFld); }

    // testBtn toggles manualMode: entering it stops the live stream, and leaving it calls
    // getPixelFormat, which onResume also calls for a prepared device.
    public void onControlClick(View v) {
        int id = v.getId();
        if (id == com.aldeza.fldpublic.R.id.testBtn) {
            manualMode = !manualMode;
            if (manualMode) sdkManager.stopLiveStream();
            else sdkManager.getPixelFormat();
        }
    }

    private void refreshMirror(boolean isEnable) {
        if (glView==null) return;
        // A frame whose shorter side is under 320 px counts as small. The same test appears in
        // onStreamFrame, onInterceptMove and onInterceptEnd.
        boolean isSmallFrame = Math.min(previewSize.x, previewSize.y) < 320;
        // The mirror state saved for this frame size drives both mirror flags; isEnable is only
        // logged.
        boolean bMirror = ctrlView.getSavedMirror(isSmallFrame);
        Log.i("NewControlActivity", "setMirrorBtnState: " + isEnable + "  " + bMirror + "  " + isSmallFrame);
        applyMirrorState(isSmallFrame, bMirror, bMirror);
        glView.requestRender();
    }

    // With a prepared device that uses a custom resolution, bit 0 of the device parameter flips
    // the horizontal flag and bit 1 the vertical flag, and both are XORed with the requested
    // flags. For rot 3, bdetect true and bmirror false: horizontal = !true = false, vertical =
    // true, and code = 1. Otherwise the flags are applied directly, and the log shows code -1.
    private void applyMirrorState(boolean isSmallFrame, boolean bdetect, boolean bmirror) {
        int code=-1;
        if (sdkManager.isPrepared() && sdkManager.isCustomResolution()) {
            int rot = sdkManager.getParam(!isSmallFrame);
            boolean rotX = (rot & 1) != 0;
            boolean rotY = (rot & 2) != 0;
            code = (bmirror ? !rotY : rotY) ? 1 : 0;
            // The slot is 1 only when the frame is not small and the effective detect flag is set.
            sdkManager.setVolume(!isSmallFrame && (bdetect ? !rotX : rotX) ? 1 : 0);
            if (glView != null)
                glView.setMirror(bdetect ? !rotX : rotX, bmirror ? !rotY : rotY);
        } else {
            sdkManager.setVolume(!isSmallFrame && bdetect ? 1 : 0);
            if (glView != null)
                glView.setMirror(bdetect, bmirror);
        }
        Log.d("NewControlActivity", "setMirrorState: " + (!isSmallFrame && bdetect ? 1 : 0) + "  " + code);
    }

    // The accelerometer listens only while landscape is locked. Locking keeps the current side:
    // ROTATION_270 gives reverse landscape and any other rotation gives landscape. Unlocking lets
    // the sensor choose between the two landscape sides.
    private void setLandscape(boolean isLand) {
        eventHub.setListening(isLand);
        if (isLand) {
            int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            setRequestedOrientation(rotation == Surface.ROTATION_270 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
    }

    // Returns minutes and seconds as mm:ss. Minutes are not wrapped at 60, so 3,723,000 ms gives
    // "62:03"; the milliseconds and hours are computed but do not appear in the result.
    public static String formatTime(long mis) {
        long milis = mis % 1000;
        long sec = mis / 1000 % 60;
        long min = mis / (60 * 1000);
        long hour = mis / (60 * 60 * 1000);
        String minStr = (min < 10 ? "0" : "") + min;
        String secStr = (sec < 10 ? "0" : "") + sec;
        return minStr + ":" + secStr;
    }

    @Override
    public void onSnapshotCbk(int i, int w, int h, int depth, int error, int type, int[] data, String path) {
        // Only gesture snapshots have a null path, because onStreamFrame passes null. A nonzero i
        // sets gestureDetect again after 300 ms, so the next snapshot is tried.
        if ((ctrlView != null && ctrlView.getGestureBtnState()) && path == null) {
            // Counts every gesture snapshot result, failed or not, so the difference processFrame
            // computes includes failures.
            snapshotCount++;
            if (i != 0) handler.sendEmptyMessageDelayed(200, 300);
            else {
                // Successful pixel data is wrapped and handed on for detection at the snapshot's
                // own size.
                FrameData frame = new IntFrameData(data, 1);
                processFrame(frame, w, h, snapshotCount);
            }
        }
    }

    // The next ten idle ticks of processGesture send the fixed idle packet. lastHandState -1 makes
    // the next hand-mode tick post HandFlowToggleTask.
    private void resetIdleState() {
        idleCounter = 10;
        lastHandState = -1;
    }

    // Does nothing unless the device is prepared and getFps() returns 1. With the on/off button
    // off, it sends the fixed idle packet for idleCounter ticks and afterwards at most one
    // all-zero packet. With the button on, it builds a full packet from the panel and the tracking
    // offsets.
    private void processGesture() {
        if (!sdkManager.isPrepared()) return;
        int ctrlState = sdkManager.getFps();
        if (ctrlState == 1) {
            boolean handMode = ctrlView.getOnoffBtnState();
            if (!handMode) {
                if (idleCounter > 0) {
                    idleCounter--;
                    // Fixed eight-byte packet; each call sends one and uses up one count.
                    byte[] idle = new byte[]{ (byte) 102, (byte) 128, (byte) 128, (byte) 128, (byte) 128, (byte) 64, (byte) 64, (byte) 153 };
                    sdkManager.sendData(idle);
                    sendIdle = true;
                } else {
                    // sendIdle makes the zero packet fire once, in UAV mode only, until idle
                    // packets or hand mode set the flag again.
                    if (sdkManager.isUavMode() && sendIdle) {
                        sendIdle = false;
                        byte[] stop = new byte[]{ 0, 0, 0, 0, 0, 0, 0, 0 };
                        sdkManager.sendData(stop);
                    }
                }
            } else {
                sendIdle = true;
                UavSdkController.DiyInfo diyInfo = sdkManager.getConfig();
                // handState is 0 when the device config has a nonzero flip and 1 otherwise,
                // including when there is no config. The UI task is posted only when the value
                // changes.
                int handState = (diyInfo != null && diyInfo.flip != 0) ? 0 : 1;
                if (lastHandState != handState) {
                    lastHandState = handState;
                    runOnUiThread(new HandFlowToggleTask(this, handState));
                }
                long nowms = System.currentTimeMillis();
                boolean handFlowState = ctrlView.getHandFlowState();
                float elev, rudd;
                float y = 0.5f;
                float x = 0.5f;
                float followY = 0.5f;
                // Palm steering applies a dead zone of ±0.035 on y and ±0.03 on x and adds what is
                // left to the 0.5 centre, then clamps. For pt.y 0.1, elev is 0.065 and y is 0.565.
                // For pt.y 0.3, y would be 0.765 and is clamped to 0.7. For pt.x -0.2, x would be
                // 0.33 and is clamped to 0.38.
                if (palmTracking && nowms - palmTime < 200) {
                    PointF pt = palmOffset;
                    if (pt.y > 0.035f) elev = pt.y - 0.035f;
                    else elev =  pt.y < -0.035f ? pt.y + 0.035f : 0.0f;
                    y = 0.5f + elev;
                    pt = palmOffset;
                    if (pt.x > 0.03f) rudd = pt.x - 0.03f;
                    else rudd =  pt.x < -0.03f ? pt.x + 0.03f : 0.0f;
                    x = 0.5f + rudd;

                    if (y > 0.7f) y = 0.7f;
                    else if (y < 0.25f) y = 0.25f;
                    if (x > 0.62f) x = 0.62f;
                    else if (x < 0.38f) x = 0.38f;
                } else if (followingPerson && nowms - followStartTime < 200) {
                    PointF pt1 = palmOffset;
                    if (pt1.y > 0.09f) elevFlag = true;
                    else if (pt1.y < -0.06f) elevFlag = true;
                    pt1 = palmOffset;
                    if (pt1.y <= 0.06f && pt1.y >= -0.06f) elevFlag = false;

                    PointF pt = palmOffset;
                    if (pt.y > 0.06f) elev = pt.y - 0.06f;
                    else elev = pt.y < -0.06f ? pt.y + 0.06f : 0.0f;
                    followY = 0.5f + (elevFlag ? elev : 0);
                    Log.i("NewControlActivity", String.format(Locale.ENGLISH, "y:%6.3f  min:%6.3f  max:%6.3f  elev:%5.3f rudd:%6.3f  sl:%6.3f   %d    whpc:%4.2f:%4.2f", palmOffset.y, 0.12f, 0.18f, followY, 0.28f, 0.2f, elevFlag?1:0, 0.09f, 0.12f));
                    // The person-following rudder uses a ±0.045 dead zone and is clamped to 0.3 to
                    // 0.7; followY is clamped to 0.22 to 0.78.
                    if (palmOffset.x > 0.045f) rudd = palmOffset.x - 0.045f;
                    else rudd = palmOffset.x < -0.045f ? palmOffset.x + 0.045f : 0.0f;
                    x = 0.5f + rudd;

                    if (followY > 0.78f) followY = 0.78f;
                    else if (followY < 0.22f) followY = 0.22f;
                    if (x > 0.7f) x = 0.7f;
                    else if (x < 0.3f) x = 0.3f;
                }

                // When no tracking result is fresh, x and y stay at 0.5, so hand-flow mode centres
                // the sticks. Following drives the X of the first stick and the Y of the second,
                // through followY.
                controlData.trYPercent = handFlowState ? y : ctrlView.getTrSliderYpercent();
                controlData.trXPercent = handFlowState || followingPerson ? x : ctrlView.getTrSliderXpercent();
                // Adds the tilt path offsets that onSensorValues stores in the panel.
                controlData.eaXPercent = ctrlView.getEaSliderXpercent() + ctrlView.getPathPercentX();
                controlData.eaYPercent = followingPerson ? followY : ctrlView.getEaSliderYpercent() + ctrlView.getPathPercentY();
                controlData.tTuningV = ctrlView.getTTuningVpercent();
                controlData.rTuningV = ctrlView.getRTuningVpercent();
                controlData.aTuningV = ctrlView.getATuningVpercent();
                controlData.eTuningV = ctrlView.getETuningVpercent();
                controlData.upBtn = ctrlView.getUpBtnState();
                controlData.downBtn = ctrlView.getDownBtnState();
                controlData.stopBtn = ctrlView.getStopBtnState();
                controlData.rollBtn = ctrlView.getRollBtnState();
                controlData.backBtn = ctrlView.getBackBtnState();
                controlData.headlessBtn = ctrlView.getHeadlessBtnState();
                controlData.gyoCheckBtn = ctrlView.getGyoCheckBtnState();
                controlData.hlBtn = ctrlView.getHlBtnState();
                // Speed is forced to 0 while hand flow or following is steering.
                controlData.speedBtn = (handFlowState || followingPerson) ? 0 : ctrlView.getSpeedBtnState();

                controlData.handFlow = handFlowState;
                controlData.following = followingPerson;

                // Uses the extended packet when UAV mode is active and the basic one otherwise.
                int useLong = sdkManager.isUavMode() && sdkManager.isActive() ? 1 : 0;
                byte[] pkg = useLong != 0 ? controlData.buildExtended() : controlData.buildBasic();
                int xyRoll = ctrlView.getXyRollFlag();
                // Roll flag ±1 sets the first header byte to 0xFF or 0, and ±2 sets the second;
                // any other value leaves the built packet unchanged.
                switch (xyRoll) {
                    case 1: controlData.setHeaderByte(pkg, (byte) -1, useLong); break;
                    case -1: controlData.setHeaderByte(pkg, (byte) 0, useLong); break;
                    case 2: controlData.setSecondHeaderByte(pkg, (byte) -1, useLong); break;
                    case -2: controlData.setSecondHeaderByte(pkg, (byte) 0, useLong); break;
                }

                sdkManager.sendData(pkg);
            }
        }
    }

    // Clears all ten slots and the detection index.
    private void resetHistory() {
        detectedCount = 0;
        for (int i = 0; i < detectHistory.length; i++) detectHistory[i] = 0;
    }

    // Counts matches only in the first min(windowSize, 10) slots. A threshold below 1 is raised to
    // 1, so an empty window never confirms. For history 3,3,0,3 with target 3 and threshold 2, cnt
    // is 3 and the result is true.
    private boolean isDetectedEnough(int target) {
        int wsz = Math.min(windowSize, detectHistory.length);
        int cnt = 0;
        for (int i = 0; i < wsz; i++) if (detectHistory[i] == target) cnt++;
        int min = sdkManager.isFld() ? minCountLimit : minCountDefault;
        min = Math.max(min, 1);
        return cnt >= min;
    }

    @Override
    public void onSliderChanged(lx2bSlider slider) {
        Log.d("NewControlActivity", "onlx2bSliderValueChange: " + slider.value);
    }

    @Override
    public void onModeChanged(DeviceManager.DeviceType type) {
        if (ctrlView == null) return;
        boolean isUav = sdkManager.isUavMode() && sdkManager.isActive();
        setUavViewMode(isUav);
    }

    @Override
    public void onStateChanged(Device device, Device.ConnState state) {
        // On Ed, the device cache is cleared, the idle sequence restarts and the busy label is
        // hidden. On Dis, only the record button is turned off.
        if (state == Device.ConnState.Ed) {
            device.clearCache();
            resetIdleState();
            devBusyText.setVisibility(View.GONE);
        } else if (state == Device.ConnState.Dis) {
            if (ctrlView != null) ctrlView.setRecordBtnState(false);
            Log.d("NewControlActivity", "onSdkCntStateCbk: 断开");
        }
    }

    @Override
    public void onFrame(Device device, lgFrameInFo frame) {
        if (device == null || frame == null) return;
        glView.setbFollowContentMode(mvView.getBRoll());
        int fw = frame.W;
        int fh = frame.H;
        if (frame.FrameType != 0) {
            if (frame.FrameType == 1) {
                Bitmap bmp = BitmapFactory.decodeByteArray(frame.FrameBuf, 0, frame.FrameBuf.length);
                if (bmp == null) return;
                if (glView != null) {
                    lastFrameBitmap = bmp;
                    fw = lastFrameBitmap.getWidth();
                    fh = lastFrameBitmap.getHeight();
                    boolean isSmallFrame = Math.min(fh, fw) < 320;
                    boolean inverted = device.isInverted();
                    if (!mvView.getBRoll()) {
                        // Unless mvView's roll mode is on, small inverted frames are turned -90
                        // degrees and their sizes swapped, so previewSize matches what is
                        // displayed.
                        if (isSmallFrame && inverted) {
                            glView.setRotate(-90.f);
                            int tmp = fw; fw = fh; fh = tmp;
                        } else {
                            glView.setRotate(0.f);
                        }
                    }
                    boolean bdetect = ctrlView.getSavedMirror(isSmallFrame);
                    applyMirrorState(isSmallFrame, bdetect, bdetect);
                    glView.set(bmp);
                    glView.requestRender();
                }
                // The gesture snapshot is scaled so its shorter side is 480, for example 640x360
                // to 853x480. Its null path is how onSnapshotCbk recognises it, and clearing
                // gestureDetect allows only one snapshot in flight.
                if (gestureDetect && !ctrlView.getHandFlowState() && ctrlView.getGestureBtnState()) {
                    gestureDetect = false;
                    Log.d("NewControlActivity", "onGestureDetectDd: " + ctrlView.getMirrorBtnState());
                    float ratio = 480.f / Math.min(fw, fh);
                    glView.snapshot((int) (fw * ratio), (int) (fh * ratio), 1, null, this);
                }
            } else if (frame.FrameType == 2) {
                if (glView != null) {
                    glView.set(frame.FrameBuf, frame.W, frame.H);
                    glView.requestRender();
                }
            }
        }
        if (fw > 0 && fh > 0) previewSize.set(fw, fh);
    }

    // Shares its lock with onFrameInfo and computePalmAverage. The zeroed slots are skipped by the
    // average, so a cleared history averages to (0, 0).
    private void clearPalmHistory() {
        synchronized (palmHistory) {
            palmIndex = 0;
            for (int i = 0; i < palmHistory.length; i++) palmHistory[i].set(0, 0);
        }
    }

    // Skips any slot with both |x| and |y| under 0.01, so an empty slot and a target exactly at
    // the centre are both left out. Slots (0.2, 0.1), (0.1, 0.1), (0, 0), (0, 0) average to (0.15,
    // 0.1), and no valid slot gives (0, 0).
    private PointF computePalmAverage() {
        float sx = 0, sy = 0; int cnt = 0;
        synchronized (palmHistory) {
            for (PointF p : palmHistory) {
                if (Math.abs(p.x) < 0.01 && Math.abs(p.y) < 0.01) continue;
                sx += p.x; sy += p.y; cnt++;
            }
        }
        if (cnt > 0) { sx /= cnt; sy /= cnt; }
        return new PointF(sx, sy);
    }

    @Override
    public void onRectTouch(PointF pt) {
        // Sends one focus point while rectangle mode is on and the state is idle. State 1 then
        // blocks further taps until tracking or the safe-distance toggle resets it.
        if (rectEnabled && rectState == 0) {
            rectState = 1;
            int code = sdkManager.focusAt(pt.x, pt.y) ? 1 : 0;
            Log.i("NewControlActivity", String.format(Locale.ENGLISH, "ptPercent[%d]:[%.2f  %.2f]", code, pt.x, pt.y));
        } else {
            Log.d("NewControlActivity", "onlxRectViewClickCbk: " + rectEnabled + "  " + rectState);
        }
    }

    @Override
    public void onFrameInfo(int i, UavSdkController.TrackResult tb) {
        if (i == 200) {
            palmTime = System.currentTimeMillis();
            synchronized (palmHistory) {
                palmIndex = (palmIndex + 1) % palmHistory.length;
                // Turns the box centre into an offset from the frame centre with y pointing up: a
                // box from x 0.6 to 0.8 and y 0.2 to 0.4 becomes (0.2, 0.2).
                palmHistory[palmIndex].set((tb.x1 + tb.x2) / 2.f - 0.5f, 0.5f - (tb.y1 + tb.y2) / 2.f);
            }
            PointF sm = computePalmAverage();
            rectView.setRelativeRect(tb.x1, tb.y1, tb.x2, tb.y2);
            float w = Math.abs(tb.x1 - tb.x2) / 2.f;
            float h = Math.abs(tb.y1 - tb.y2) / 2.f;
            // The drawn box uses the smoothed centre and the raw half-size, converted back to y
            // pointing down.
            rectView.setDrawRect(sm.x + 0.5f - w, 0.5f - sm.y - h, sm.x + 0.5f + w, 0.5f - sm.y + h);
            palmOffset.set(sm);
            palmTracking = true;
        } else if (i == 201) {
            clearPalmHistory();
            palmOffset.set(0, 0);
            palmTracking = false;
            rectView.setRelativeRect(0, 0, 0, 0);
            rectView.setDrawRect(0, 0, 0, 0);
            Log.e("NewControlActivity", "onTrakePalmCbk: " + i + "  手掌目标丢失");
        } else if (i == 300) {
            rectState = 2;
            clearPalmHistory();
            palmOffset.set(0, 0);
            rectView.reset();
            Log.d("NewControlActivity", "行人跟随开始");
        } else if (i == 301) {
            followStartTime = System.currentTimeMillis();
            synchronized (palmHistory) {
                palmIndex = (palmIndex + 1) % palmHistory.length;
                palmHistory[palmIndex].x = (tb.x1 + tb.x2) / 2.f - 0.5f;
                palmHistory[palmIndex].y = 0.5f - (tb.y1 + tb.y2) / 2.f;
            }
            PointF sm = computePalmAverage();
            rectView.setRelativeRect(tb.x1, tb.y1, tb.x2, tb.y2);
            float w = Math.abs(tb.x1 - tb.x2) / 2.f;
            float h = Math.abs(tb.y1 - tb.y2) / 2.f;
            rectView.setDrawRect(sm.x + 0.5f - w, 0.5f - sm.y - h, sm.x + 0.5f + w, 0.5f - sm.y + h);
            palmOffset.set(sm);
            followingPerson = true;
            rectState = 2;
            Log.d("NewControlActivity", String.format(Locale.ENGLISH, "行人跟随中 [%5.2f %5.2f]", palmOffset.x, palmOffset.y));
        } else if (i == 302) {
            followingPerson = false;
            rectState = 0;
            clearPalmHistory();
            palmOffset.set(0, 0);
            rectView.reset();
            runOnUiThread(new LossFollowingToastTask(this));
        } else if (i == 303) {
            followingPerson = false;
            rectState = 0;
            clearPalmHistory();
            sdkManager.stopStream();
            palmOffset.set(0, 0);
            rectView.reset();
            runOnUiThread(new LossFollowFailedToastTask(this));
        }
    }

    @Override
    public void onCfgChanged(Device device, int code, String msg) {
        // Only code 0 with a non-empty JSON message is used, and parse errors are printed and
        // ignored.
        if (code != 0) return;
        if (!TextUtils.isEmpty(msg)) {
            Log.d("NewControlActivity", "onFldSdkCmdCbk: " + code + "  " + msg);
            try {
                JSONObject obj = new JSONObject(msg);
                int cmd = -1;
                if (obj.has(lxPro.lxCmd.keyCmd())) cmd = obj.getInt(lxPro.lxCmd.keyCmd());
                if (cmd == lgDevCbk.getKId()) {
                    // The picture key triggers a snapshot whatever its value.
                    if (obj.has(lgDevCbk.keyDevCbkPic())) {
                        int j = obj.getInt(lgDevCbk.keyDevCbkPic());
                        takeSnapshotInternal();
                    }
                    if (obj.has(lgDevCbk.keyDevCbkRec())) {
                        int value = obj.getInt(lgDevCbk.keyDevCbkRec());
                        // The record key updates the button only when its value changes, with 1
                        // meaning on. lastRecState starts at -1, so the first report is always
                        // applied.
                        if (lastRecState != value) {
                            lastRecState = value;
                            ctrlView.setRecordBtnState(value == 1);
                        }
                    }
                } else {
                    lgStrSet.getKId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRawData(Device device, byte[] bytes) {
        if (bytes == null || bytes.length < 1) return;
        // A leading 0 marks device events. [0, 113] takes a snapshot and [0, 114] toggles the
        // record button.
        if (bytes[0] == 0) {
            lgUtil.hexDump("onUavSrlDataCbk", true, bytes, bytes.length);
            if (bytes.length == 2 && bytes[1] == 113) {
                Log.d("NewControlActivity", "MCU 拍照");
                takeSnapshotInternal();
            } else if (bytes.length == 2 && bytes[1] == 114) {
                Log.d("NewControlActivity", "MCU 录像");
                ctrlView.setRecordBtnState(!ctrlView.getRecordBtnState());
            } else if (bytes.length > 5 && bytes[1] == 102) {
                // Only arrays longer than the count in bytes[2] are used. Byte 5 equal to 2 takes
                // a snapshot and 4 toggles recording; the latches let a held value fire once until
                // a different value clears them.
                if (bytes.length > bytes[2]) {
                    byte b1 = bytes[5];
                    if (b1 == 2) {
                        if (!fileBtnLatch) { fileBtnLatch = true; takeSnapshotInternal(); }
                    } else if (b1 == 4) {
                        if (!recordLatch) { recordLatch = true; ctrlView.setRecordBtnState(!ctrlView.getRecordBtnState()); }
                    } else { fileBtnLatch = false; recordLatch = false; }
                }
            }
        } else if (bytes[0] == 1) {
            if (bytes[1] == 101) {
                String hand = new String(bytes, 2, bytes.length - 2);
            } else if (bytes[1] == 103) {
                String target = new String(bytes, 2, bytes.length - 2);
            } else if (bytes[1] == 105) {
                // Subtype 105 shows the busy label, which stays until the next connection.
                devBusyText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onExit(lxBasicView view) {
        // Turns the record button off and stops the live stream before closing.
        ctrlView.setRecordBtnState(false);
        sdkManager.stopLiveStream();
        finish();
    }

    @Override
    public void onCapture(lxBasicView view) {
        takeSnapshotInternal();
    }

    @Override
    public boolean onRecordToggle(lxBasicView view, boolean isChecked) {
        try {
            if (isChecked) isChecked = startRecording();
            else stopRecording();
        } catch (Exception e) {
            Log.d("NewControlActivity", "lxCtrlViewRecordBtnClick: 0 ------------------------");
            e.printStackTrace();
            Log.d("NewControlActivity", "lxCtrlViewRecordBtnClick: 2 ------------------------");
            lgUtil.showToast( this, getString(com.aldeza.fldpublic.R.string.enableFail));
        }
        return isChecked;
    }

    @Override
    public void onAlbumOpen(lxBasicView view) {
        // The record button is turned off before FilesActivity opens.
        ctrlView.setRecordBtnState(false);
        startActivity(new Intent( this, FilesActivity.class));
    }

    @Override
    public void onOrientationToggle(lxBasicView view, boolean isChecked) {
        setLandscape(isChecked);
    }

    @Override
    public void onTrackTouch(lxBasicView view, boolean isChecked) {
        refreshMirror(isChecked);
    }

    @Override
    public void onVr3dChanged(lxBasicView view, boolean isChecked) {
        if (glView != null) {
            glView.setVr3d(isChecked);
            mvView.setSplit(isChecked ? 1 : 0);
        }
    }

    @Override
    public boolean onPowerToggle(lxBasicView view, boolean isChecked) {
        return applyFlowMode(isChecked);
    }

    @Override
    public boolean onZoomToggle(lxBasicView view, boolean isChecked) {
        boolean started = sdkManager.startStream(isChecked);
        handFlowActive = started && isChecked;
        rectView.setVisibility(handFlowActive ? View.VISIBLE : View.GONE);
        if (handFlowActive) {
            boolean isSmallFrame = Math.min(previewSize.x, previewSize.y) < 320;
            boolean bMirror = ctrlView.getSavedMirror(isSmallFrame);
            sdkManager.setVolume(!isSmallFrame && bMirror ? 1 : 0);
            glView.setScale(1.0f);
            glView.requestRender();
            ctrlView.setTuningValue(1.0f, 0);
        }
        if (started) Log.w("NewControlActivity", "HandFlow : " + (handFlowActive ? "开始 检测跟随" : "停止 检测跟随"));
        return started;
    }

    @Override
    public boolean onSafeDistanceToggle(lxBasicView view, boolean isChecked) {
        rectEnabled = isChecked;
        rectView.setVisibility(rectEnabled ? View.VISIBLE : View.GONE);
        if (isChecked) {
            AlertDialog.Builder dlg = new AlertDialog.Builder( this).setTitle(getString(com.aldeza.fldpublic.R.string.lossFollowSafeDistance));
            dlg.setNegativeButton("OK", new SelectTargetDialogListener( this));
            dlg.create().show();

            boolean isSmallFrame = Math.min(previewSize.x, previewSize.y) < 320;
            boolean mirrored = ctrlView.getSavedMirror(isSmallFrame);
            sdkManager.setVolume(!isSmallFrame && mirrored ? 1 : 0);
            glView.setScale(1.0f);
            glView.requestRender();
            ctrlView.setTuningValue(1.0f, 0);
        } else {
            rectState = 0;
            followingPerson = false;
            sdkManager.stopStream();
            rectView.reset();
            clearPalmHistory();
            Log.i("NewControlActivity", "人形跟随已停止");
        }
        return false;
    }

    @Override
    public void onScaleChanged(lxBasicView view, float progress) {
        if (glView==null) return;
        glView.setScale(progress);
        glView.requestRender();
        Log.i("NewControlActivity", "lxCtrlViewSclChangeCbk: " + progress);
    }

    @Override
    public void onSlideOut(lxBasicView view) {
        Log.i("NewControlActivity", "lxCtrlViewMvBtnClick: ");
        slideView(-mvView.getWidth(), 0, 200, mvView);
        slideView(mvView.getWidth(), 0, 200, ctrlView);
    }

    @Override
    public void onExitRequested(lxMvView view) {
        int isSplit = mvView.getSplit();
        // The throttle slider is shown only when mvView is in split mode.
        ctrlView.setTrSliderVisb(isSplit == 1);
        slideView(mvView.getWidth(), 0, 200, mvView);
        slideView(-mvView.getWidth(), 0, 200, ctrlView);
    }

    private void slideView(float tx, float ty, long duration, final View target) {
        SlideAnimator.animate(0, tx, 0, ty, duration, target, null, null);
    }

    private void processFrame(FrameData frame, int w, int h, int count) {
        if (frame == null || w <= 0 || h <= 0 || gesture == null) return;
        // skipped is the number of snapshot results since the last frame was processed: counts of
        // 5 and then 8 give 3. Each frame gets its own detection thread.
        int skipped = count - frameCounter;
        frameCounter = count;
        new Thread(new GestureDetectTask(this, frame, w, h, skipped)).start();
    }

    @Override
    public void lxEglViewTouchEvenCbk(lxEglView view, int i) {}

    @Override
    public void lxEglViewScaleChangeCbk(lxEglView view, int i) {
        Log.d("NewControlActivity", "lxEglViewScaleChangeCbk: " + view.getScale());
        // Keeps the panel's tuning display in step with pinch zoom on the GL view.
        ctrlView.setTuningValue(view.getScale(), i);
    }

    @Override
    public void onSensorValues(float x, float y) {
        // Acts only while the gyro button is on. At ROTATION_270 both axes are negated. Readings
        // within ±1 become 0, the rest are multiplied by 10, and y is also negated. x 2.5 and y -3
        // give y 30 and x 25, stored as path percents 20 and 25; processGesture adds these to the
        // second stick.
        if (ctrlView != null && ctrlView.getGyoBtnState()) {
            int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            if (rotation == Surface.ROTATION_270) { x = -x; y = -y; }
            Log.d("NewControlActivity", String.format(Locale.ENGLISH, "onAccelerateCallback 0: %3d %4.1f %4.1f  主线程:%b", rotation, x, y, lgUtil.isMainThread()));
            if (y < 1 && y > -1) y = 0;
            y *= 10;
            y = -y;
            if (x < 1 && x > -1) x = 0;
            x *= 10;
            Log.d("NewControlActivity", String.format(Locale.ENGLISH, "onAccelerateCallback 1: %4.1f %4.1f %4.1f", 50f, y, x));
            ctrlView.setPathPercent(50f - y, 50f - x);
        }
    }

    @Override
    public void lxHwEncoderErrorCbk(lxHwEncoder encoder) { }

    @Override
    public void onSerialData(Device device, byte[] buffer) { }

    // The program's panels raise these too; this screen has no such controls.
    @Override
    public boolean onTrackToggle(lxBasicView view, boolean isOn) {
        // Refreshes the mirror state and accepts the toggle.
        refreshMirror(isOn);
        return true;
    }

    @Override
    public boolean onGestureToggle(lxBasicView view, boolean isOn) { return true; }

    @Override
    public boolean onMicToggle(lxBasicView view, boolean isOn) { return false; }

    // Forwards the toggle to the panel's back button.
    @Override
    public void onHvCamToggle(lxBasicView view, boolean set) { ctrlView.setBackBtnState(set); }

    @Override
    public void onSceneSet(lxBasicView view, int index) { }

    @Override
    public void onFlowToggle(lxBasicView view, boolean isOn) { }

    @Override
    public void onFormatSdRequested(lxBasicView view, int param) { }

    @Override
    public void onScanRequested(lxMvView view) { view.scanMusic(); }

    // windowSize 4 limits how many detectHistory slots are counted. Both detection thresholds
    // start at 2, and lastHandState and lastRecState start at -1 so that the first real value
    // counts as a change.
    private int frameCounter = 0, detectedCount = 0, windowSize = 4, lastHandState = -1, lastRecState = -1, minCountLimit = 2, minCountDefault = 2;
    // Toggled by testBtn in onControlClick.
    boolean manualMode=true;
    private final boolean logEnabled = false;
    // fileBtnLatch and recordLatch debounce the device button frames in onRawData; sendIdle and
    // palmTracking are used by processGesture.
    private boolean rectEnabled = false, followingPerson = false, elevFlag = false, fileBtnLatch = false, recordLatch = false, handFlowActive = false, gestureDetect = true, sendIdle = true, palmTracking = false;
    // idleCounter counts down the idle packets that resetIdleState arms.
    private int snapshotCount = 0, rectState = 0, palmIndex = 0, idleCounter = 10;
    // Wall-clock milliseconds of the last palm result and the last following result.
    private long palmTime = 0, followStartTime = 0;
    // palmOffset is the smoothed target offset from the frame centre, y pointing up, and stays (0,
    // 0) when nothing is tracked.
    private PointF touchPoint = null, palmOffset = new PointF(0, 0);
    // Size of the current picture. It starts at 640x480 and is replaced by the start image size
    // and then by frame sizes.
    private final PointF previewSize = new PointF(640, 480);
    // Ring of four preallocated points, changed in place under their own lock; palmIndex advances
    // before each write.
    private final PointF[] palmHistory = new PointF[]{ new PointF(), new PointF(), new PointF(), new PointF() };
    private Bitmap lastFrameBitmap = null;
    private PollThread recordCallback = null;

    // Ten result slots, of which isDetectedEnough reads only the first windowSize.
    private final int[] detectHistory = new int[10];
}
