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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import com.renberio.camtechfpv.lxCtrlView.lxBasicView;
import com.renberio.camtechfpv.lxCtrlView.lxCtrlView;
import com.renberio.camtechfpv.lxCtrlView.lxMvView;
import com.renberio.camtechfpv.lxCtrlView.lxRectView;
import com.renberio.camtechfpv.myview.lx2bSlider;

import java.io.File;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.DitherCurve;
import com.lxMidea.lxHwEncoder;
import unnamed.RecordListener;
import unnamed.DeviceBase;
import unnamed.ConnState;
import unnamed.DeviceManager;
import unnamed.ConfigListener;
import unnamed.StateListener2;
import unnamed.SdkType;
import unnamed.DataListener;
import unnamed.FrameListener2;
import unnamed.DiyInfo;
import unnamed.TrackBox;
import unnamed.AccelerometerHelper;
import unnamed.TiltListener;
import unnamed.TimeFormats;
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
import unnamed.ViewEventListener;
import unnamed.ViewType;
import unnamed.MvSelectListener;
import unnamed.PointListener;
import unnamed.Slider2bListener;
import unnamed.LogUtil;
import unnamed.PathUtil;
import unnamed.DeviceUtils;
import unnamed.PrefUtil;
import unnamed.ScreenUtil;
import unnamed.LayoutUtil;
import unnamed.AnimationUtil;
import unnamed.MediaPathUtil;

@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class NewControlActivity extends Activity implements lxEglView.GestureCbk, lxEglView.SnapshotCbk, RecordListener, ConfigListener, StateListener2, DataListener, FrameListener2, TiltListener, ViewEventListener, MvSelectListener, PointListener, Slider2bListener {

    private final int gestureMinSize = 100;
    private final int gestureMaxSize = 200;

    private boolean busy = false;
    private FrameLayout ctrlLayout=null;
    private lxGesture gesture = null;
    private lxDrawView drawView = null;
    private lxEglView glView;

    private String recordPath="";
    private static Toast lastToast;
    private boolean debugMode = false;
    private DeviceManager sdkManager = DeviceManager.getInstance();
    private DitherCurve controlData = new DitherCurve();

    private lx2bSlider valueSlider;
    private TextView debugTexts, debugText, testBtn, timeBtn, devBusyText, fpsText=null;
    private Bitmap startBitmap = null;

    private lxRectView rectView;
    private lxCtrlView ctrlView;
    private lxMvView mvView;
    private AccelerometerHelper eventHub;

    private FrameLayout qrTestLayout;
    private EditText qrQ1Input, qrQ2Input, qrTh1Input, qrTh2Input;
    private Button qrOkButton;
    private boolean locationGranted = false, storageGranted = false;
    private int modifyPer = 0;
    private OrientationEventListener orientationListener=null;

    public Handler handler = new ControlHandler(this);
    // Returns true only when the permission is already granted. A granted request arrives later in
    // onRequestPermissionsResult, so the caller still gets false this time and the user must
    // retry. With ask false, nothing is shown.
    public boolean requestPermissionIfNeeded(String perm, int req, boolean ask) {
        if (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED) return true;
        if (ask) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                Log.e("NewControlActivity", "RequestPower: 没有权限，向用户请求权限");
                // Request code 1 is storage and 2 is location; onRequestPermissionsResult sets the
                // matching flag.
                ActivityCompat.requestPermissions(this, new String[]{perm}, req);
            }
            else {
                Log.e("NewControlActivity", "RequestPower: 没有权限，请到设置中打开");
                // When no rationale is to be shown, a dialog is shown instead. Its negative button
                // carries the Yes label and runs ControlDialogListener; the positive button
                // carries No and only closes the dialog.
                AlertDialog.Builder dlg = new AlertDialog.Builder(this).setTitle(getString(com.aldeza.fldpublic.R.string.rwPermissionRqTip));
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
        // Any single granted entry counts as a grant for the whole request code.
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
        layoutViews();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is visible, so the preview does not blank
        // out while flying.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ScreenUtil.applyFullScreen(this);
        setContentView(com.aldeza.fldpublic.R.layout.activity_control);
        startBitmap = BitmapFactory.decodeResource(getResources(), com.aldeza.fldpublic.R.drawable.startimg);
        orientationListener = new ControlOrientationListener(this, this,3);
        if (orientationListener.canDetectOrientation()) orientationListener.enable();

        initViews();
        layoutViews();

        eventHub = new AccelerometerHelper(this);
        gesture = new lxGesture( this);
        // Restores the device manager state before resetIdleState and before the control loop
        // thread starts.
        sdkManager.applyBundle(savedInstanceState);
        resetIdleState();
        // A new control loop thread is started on each onCreate. Nothing here stops it.
        new Thread(new ControlLoopTask(this)).start();
    }

    public void onOrientationChange(boolean isLandscape) {
        LogUtil.logInfo("NewControlActivity", "横屏[%d]", isLandscape?1:0);
    }
    private void initViews() {
        ctrlLayout = (FrameLayout) findViewById(com.aldeza.fldpublic.R.id.ctrlView);
        drawView =  findViewById(com.aldeza.fldpublic.R.id.ActMainlxDrawView);
        drawView.setVisibility(View.GONE);

        glView = (lxEglView) findViewById(com.aldeza.fldpublic.R.id.sView);
        glView.bAutoRander = true;
        glView.setLimtScale(1, 5.9f);
        glView.setRanderFps(25);

        rectView = findViewById(com.aldeza.fldpublic.R.id.track_RectView);
        rectView.setVisibility(View.GONE);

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

        debugTexts = (TextView) findViewById(com.aldeza.fldpublic.R.id.debugtexts);
        debugText = (TextView) findViewById(com.aldeza.fldpublic.R.id.debugtext);
        testBtn = (TextView) findViewById(com.aldeza.fldpublic.R.id.testBtn);
        timeBtn = (TextView) findViewById(com.aldeza.fldpublic.R.id.timeBtn);
        devBusyText = (TextView) findViewById(com.aldeza.fldpublic.R.id.devBusyTextV);

        debugTexts.setMovementMethod(ScrollingMovementMethod.getInstance());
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
        qrTestLayout = (FrameLayout) findViewById(com.aldeza.fldpublic.R.id.setQRtestView);
        qrQ1Input = (EditText) findViewById(com.aldeza.fldpublic.R.id.setQRtestQ1);
        qrQ2Input = (EditText) findViewById(com.aldeza.fldpublic.R.id.setQRtestQ2);
        qrTh1Input = (EditText) findViewById(com.aldeza.fldpublic.R.id.setQRtestTh1);
        qrTh2Input = (EditText) findViewById(com.aldeza.fldpublic.R.id.setQRtestTh2);
        qrOkButton = (Button) findViewById(com.aldeza.fldpublic.R.id.setQRtestOk);
        qrTestLayout.setVisibility(View.GONE);

        qrOkButton.setOnClickListener(new SendTargetsClickListener(this));

        glView.set(startBitmap);
        glView.setRotate(0);
        previewSize.set(startBitmap.getWidth(), startBitmap.getHeight());
        fpsText = createTextView( this, ctrlLayout, "", Color.RED, 1);
        boolean bShowFpsText = (boolean)PrefUtil.getPref( this, "bShowFpsText", false);
        fpsText.setVisibility(View.GONE);
    }

    public TextView createTextView( Context ctx, FrameLayout parent, String str, int color, int gravity) {
        TextView txt = new TextView(ctx);
        txt.setTextColor(color);  //文本颜色
        txt.setText(str);
        // A negative gravity aligns start, a positive one aligns end, and zero centres; all three
        // are vertically centred.
        txt.setGravity(gravity < 0 ? Gravity.START | Gravity.CENTER_VERTICAL : (gravity > 0 ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER));
        parent.addView(txt); //把TextView加到Layout中
        return txt;
    }

    // A null field, empty text and text that is not an integer all return 0, so 0 cannot be told
    // apart from invalid input.
    private int parseEditInt(EditText edit) {
        if (edit == null) return 0;
        String text = edit.getText().toString();
        if (TextUtils.isEmpty(text)) return 0;
        try { return Integer.parseInt(text); } catch (Exception e) { return 0; }
    }

    private void layoutViews() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // w is always the long side and h the short side, whatever the current rotation, so the
        // layout is always computed as landscape.
        int w = Math.max(dm.widthPixels, dm.heightPixels);
        int h = Math.min(dm.widthPixels, dm.heightPixels);
        int sliderW = (int) (240d/ MyApplication.designWidth*w);
        // For h = 1080 this gives a slider 86 px tall.
        int sliderH = (int) (0.08d*h);
        int sliderX = (w / 2 - sliderW) / 2;
        double sliderY = h * (94d/ MyApplication.designHeight);

        LayoutUtil.place(0, 0, w, h, ctrlView);
        // mvView starts one full width to the right, off screen. onLongPress and onSelected slide
        // it and ctrlView by one width to swap them.
        LayoutUtil.place(w, 0, w, h, mvView);
        DeviceUtils.setBounds(sliderX, sliderY, sliderW, sliderH, valueSlider);

        // Padding is 2% of h, e.g. 21 px for h = 1080.
        int pad = (int) (0.2f * (0.1d * h));
        DeviceUtils.setBounds(0, 0.12f * h, w, 0.1d * h, fpsText);
        fpsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.1f * h * 0.7f);
        fpsText.setPadding(0, 0, (int) (0.11d * w), 0);
        DeviceUtils.setBounds(0, 0.45f * h, w, 0.3d * h, debugTexts);
        DeviceUtils.setBounds(0, 0.75f * h, w, 0.1d * h, debugText);

        float buttonSize = 72f/ MyApplication.designWidth*w;
        float midX = 448f/ MyApplication.designWidth*w;
        double baseY = 94d/ MyApplication.designHeight*h;
        // testBtn and timeBtn sit side by side around midX with 10 px between them, one button
        // height plus 10 px below baseY.
        DeviceUtils.setBounds(midX - buttonSize / 2f - 5f, baseY + buttonSize + 10d, buttonSize, buttonSize, testBtn);
        DeviceUtils.setBounds(midX + buttonSize / 2f + 5f, baseY + buttonSize + 10d, buttonSize, buttonSize, timeBtn);

        debugTexts.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.03d * h));
        debugText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.03d * h));
        testBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.05d * h));
        timeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.035d * h));
        devBusyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.035d * h));
        devBusyText.setPadding(pad * 2, pad, pad * 2, pad);
        LayoutUtil.align(Integer.MIN_VALUE, 0, 0, h * 0.1f / 2, devBusyText);

        // The QR test panel uses fixed pixels: five rows of 70 px make it 350 px tall, centred
        // vertically, 100 px wide. Text is 0.35 × 70 = 24.5 px.
        DeviceUtils.setBounds(w * 0.2f, (h - 350) / 2f, 100, 350, qrTestLayout);
        DeviceUtils.setBounds(0, 0, 100, 70, qrQ1Input);
        qrQ1Input.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.35d * 70));
        DeviceUtils.setBounds(0, 70, 100, 70, qrQ2Input);
        qrQ2Input.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.35d * 70));
        DeviceUtils.setBounds(0, 140, 100, 70, qrTh1Input);
        qrTh1Input.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.35d * 70));
        DeviceUtils.setBounds(0, 210, 100, 70, qrTh2Input);
        qrTh2Input.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.35d * 70));
        DeviceUtils.setBounds(0, 280, 100, 70, qrOkButton);
        qrOkButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.35d * 70));
    }

    private void takeSnapshotInternal() {
        storageGranted = requestPermissionIfNeeded(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, true);
        if (!storageGranted) return;
        // The storage check runs before the connection check, so the permission prompt can appear
        // even while disconnected.
        if (!sdkManager.isConnected()) { LayoutUtil.showToast( this, getString(com.aldeza.fldpublic.R.string.plsConnect)); return; }
        String path = PathUtil.getDir( this, "WiFi UAV PIC");
        PathUtil.ensureDir(path);
        Date dt = new Date();
        String name = TimeFormats.fileNameFormat.format(dt) + ".jpg";
        File f = new File(path, name);
        path = f.getAbsolutePath();
        // The snapshot size comes from the current preview size, which onStreamFrame keeps in step
        // with incoming frames.
        Point sz = sdkManager.computeResolution((int) previewSize.x, (int) previewSize.y, true, true);
        glView.snapshot(sz.x, sz.y, 1, path);
        sdkManager.startCapture(1);
        MyApplication.playSound(1, 0);
        Toast.makeText( this, getString(com.aldeza.fldpublic.R.string.snapshot), Toast.LENGTH_SHORT).show();
    }

    private boolean startRecording() {
        storageGranted = requestPermissionIfNeeded(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, true);
        if (!storageGranted) return false;
        Log.d("NewControlActivity", "startVideo: " + glView.getRecState());
        if (!sdkManager.isConnected()) { LayoutUtil.showToast( this, getString(com.aldeza.fldpublic.R.string.plsConnect)); return false; }
        // A recording already in progress counts as success, so the record button stays on.
        if (glView.getRecState() != 0) return true;
        Point sz = sdkManager.computeResolution((int) previewSize.x, (int) previewSize.y, false, false);
        // A non-null touchPoint replaces the computed size entirely.
        if (touchPoint != null) {
            int x = (int) touchPoint.x;
            int y = (int) touchPoint.y;
            sz = new Point(x, y);
        }
        // Null is possible only when computeResolution returned null and no touchPoint was set.
        if (sz == null) return false;
        String path = PathUtil.getDir( this, "WiFi UAV REC");
        PathUtil.ensureDir(path);
        Date dt = new Date();
        String name = TimeFormats.fileNameFormat.format(dt);
        recordPath = new File(path, name + ".mp4").getAbsolutePath();
        sdkManager.setRecord(true);
        Log.d("NewControlActivity", "startVideo: " + mvView.recordMode);
        // 编码器不支持时依次降低分辨率
        int code = glView.startARecord(sz.x, sz.y, mvView.recordMode, recordPath, false, this);
        // Only -2 triggers a retry. Each retry tries the next fixed size, from 4096x2160 down to
        // 1280x720. Any other code is taken as started. sz is overwritten with the accepted size
        // so the thumbnail and the log match what is actually recorded.
        if (code == -2) {
            code = glView.startARecord(4096, 2160, mvView.recordMode, recordPath, false, this);
            if (code == -2) {
                code = glView.startARecord(3840, 2160, mvView.recordMode, recordPath, false, this);
                if (code == -2) {
                    code = glView.startARecord(2560, 1440, mvView.recordMode, recordPath, false, this);
                    if (code == -2) {
                        code = glView.startARecord(1920, 1080, mvView.recordMode, recordPath, false, this);
                        if (code == -2) {
                            code = glView.startARecord(1280, 720, mvView.recordMode, recordPath, false, this);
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
        // Scales the thumbnail so its shorter side is 480. For example, 1920x1080 gives a ratio of
        // 0.444 and an 853x480 image, saved next to the video with a ".pic" suffix.
        float ratio = 480f / Math.min(sz.x, sz.y);
        glView.snapshot((int) (sz.x * ratio), (int) (sz.y * ratio), 1, recordPath + ".pic");
        MyApplication.playSound(4, 0);
        Log.d("NewControlActivity", "开始录像 [" + sz.x + "x" + sz.y + "]:" + recordPath);
        return true;
    }
    private void stopRecording() {
        // Stopping is a no-op unless a recording is active, so repeated calls are harmless.
        if (glView.getRecState() != 0) {
            sdkManager.setRecord(false);
            Log.d("NewControlActivity", "stopVideo: 0 ----------------------------");
            glView.stopRecord();
            Log.d("NewControlActivity", "stopVideo: 1 ----------------------------");
            if (!TextUtils.isEmpty(recordPath)) {
                MyApplication.playSound(5, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String path=MediaPathUtil.getPath(this, new File(recordPath));
                    Log.i("NewControlActivity", "录像 path:[>=29 "+ path + "] " + recordPath);
                } else {
                    try {
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + recordPath)));
                    } catch (Exception e) { e.printStackTrace(); }
                    Log.d("NewControlActivity", "录像 path:[<29] " + recordPath);
                }
            }
            // Cleared after every stop; TextUtils.isEmpty also treats null as empty on the next
            // stop.
            recordPath = null;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The device manager is closed before the listeners are set. The listeners are set only
        // between onResume and onPause, so callbacks reach this activity only while it is resumed.
        sdkManager.close();
        sdkManager.stateListener=this;
        sdkManager.frameListener=this;
        sdkManager.cfgListener=this;
        sdkManager.dataListener=this;
        eventHub.listener =this;
        rectView.listener =this;
        glView.mGestureCbk = this;
        // The busy text is shown here when the device reports ready-to-start. It is hidden on
        // ConnState.Ed and shown again on data message 105.
        devBusyText.setVisibility(sdkManager.isReadyToStart() ? View.VISIBLE : View.GONE);
        if (sdkManager.isConnected()) {
            sdkManager.startPlay();
            ctrlView.setLoading(false);
        }
        // When disconnected, the placeholder image and its size are restored, so previewSize
        // matches the image that is shown.
        if (!sdkManager.isConnected() && glView != null) {
            glView.set(startBitmap);
            previewSize.set(startBitmap.getWidth(), startBitmap.getHeight());
            glView.setRotate(0);
            glView.requestRender();
        }
        Log.d("AAA  NewControlActivity", "onResume: " + sdkManager.isConnected() + " " + sdkManager.getSdkType());
        locationGranted = requestPermissionIfNeeded(Manifest.permission.ACCESS_FINE_LOCATION, 2, false);
        boolean isUavView = sdkManager.isFlowType() && sdkManager.isReady();
        setUavViewMode(isUavView);
        boolean bDetect = ctrlView.getSwCamBtnState();
        boolean bmirror = ctrlView.getMirrorBtnState();
        applyMirrorState(bDetect, bmirror, bmirror);
        Log.d("NewControlActivity", "initView: bmirror：" + bmirror);
    }

    @Override
    protected void onPause() {
        ctrlView.setOnoffBtnState(ctrlView.getOnoffBtnState());
        sdkManager.pause();
        sdkManager.stateListener =null;
        sdkManager.frameListener=null;
        sdkManager.cfgListener=null;
        eventHub.listener =null;
        sdkManager.dataListener=null;
        rectView.listener =null;
        glView.mGestureCbk = null;
        // Recording is switched off on pause, both on the button and in the device manager.
        ctrlView.setRecordBtnState(false);
        sdkManager.setRecord(false);
        sdkManager.stopPlay();
        super.onPause();
        Log.d("AAA  NewControlActivity", "onPause: ");
    }
    @Override
    protected void onDestroy() {
        ctrlView.release();
        orientationListener.disable();
        busy = false;
        super.onDestroy();
        Log.d("AAA  NewControlActivity", "onDestroy: ");
    }

    private boolean applyFlowMode(boolean on) {
        // The flag is set only for the flow type, but the return value is the connection state in
        // every case.
        if (sdkManager.isFlowType()) sdkManager.setFlag(on);
        return sdkManager.isConnected();
    }

    private void setUavViewMode(boolean isUav) { ctrlView.setViewType(isUav ? ViewType.elxCtrlViewTypeUav : ViewType.elxCtrlViewTypeFld); }

    public void onControlClick(View v) {
        int id = v.getId();
        if (id == com.aldeza.fldpublic.R.id.testBtn) {
            // manualMode starts as true, so the first tap turns it off and starts play.
            manualMode = !manualMode;
            if (manualMode) sdkManager.stopPlay();
            else { sdkManager.startPlay(); ctrlView.setLoading(false); }
        }
    }

    private void refreshMirror(boolean isEnable) {
        if (glView==null) return;
        // A frame whose shorter side is under 320 px counts as bFull. The same test appears in
        // onStreamFrame, onInterceptMove and onInterceptEnd.
        boolean bFull = Math.min(previewSize.x, previewSize.y) < 320;
        boolean bMirror = ctrlView.getMirrorState(bFull);
        Log.i("NewControlActivity", "setMirrorBtnState: " + isEnable + "  " + bMirror + "  " + bFull);
        applyMirrorState(bFull, bMirror, bMirror);
        glView.requestRender();
    }

    private void applyMirrorState(boolean bFull, boolean bdetect, boolean bmirror) {
        int code=-1;
        // When connected and needsRestart reports true, the device rotation bits are combined with
        // the requested flags. Bit 0 inverts bdetect and bit 1 inverts bmirror, for both the slot
        // value and the GL mirror.
        if (sdkManager.isConnected() && sdkManager.needsRestart()) {
            int rot = sdkManager.rotate(!bFull);
            boolean rotX = (rot & 1) != 0;
            boolean rotY = (rot & 2) != 0;
            // code only feeds the log line below; it stays -1 when the rotation branch is not
            // taken.
            code = (bmirror ? !rotY : rotY) ? 1 : 0;
            // The slot is 1 only when the frame is not bFull and the effective detect flag is set.
            sdkManager.setSlot(!bFull && (bdetect ? !rotX : rotX) ? 1 : 0);
            if (glView != null)
                glView.setMirror(bdetect ? !rotX : rotX, bmirror ? !rotY : rotY);
        } else {
            sdkManager.setSlot(!bFull && bdetect ? 1 : 0);
            if (glView != null)
                glView.setMirror(bdetect, bmirror);
        }
        Log.d("NewControlActivity", "setMirrorState: " + (!bFull && bdetect ? 1 : 0) + "  " + code);
    }

    private void setLandscape(boolean isLand) {
        eventHub.setEnabled(isLand);
        if (isLand) {
            // Locking picks reverse landscape when the display is currently at 270 degrees, so the
            // picture does not flip. Otherwise it picks landscape.
            int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            setRequestedOrientation(rotation == Surface.ROTATION_270 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
    }

    // Returns mm:ss only. Minutes do not wrap at 60, so 3725000 ms gives "62:05".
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
    public void onSnapshotCbk(int i, int w, int h, int ln, int bgr, int sufix, int[] data, String path) {
        // Only gesture snapshots have a null path, because onStreamFrame passes null. A nonzero i
        // stops further gesture snapshots until gestureDetect is set again.
        if ((ctrlView != null && ctrlView.getGestureBtnState()) && path == null) {
            snapshotCount++;
            if (i != 0) gestureDetect = false;
            else {
                FrameData frame = new IntFrameData(data, 1);
                processFrame(frame, w, h, snapshotCount);
            }
        }
    }

    private void resetIdleState() {
        // Ten idle packets are sent after each reset before the stop packet, if any, is sent.
        // lastHandState -1 forces the next hand-state change to be posted.
        idleCounter = 10;
        lastHandState = -1;
    }

    // Sends one control packet per call, only while connected and while getCtrlState is 1.
    private void processGesture() {
        if (!sdkManager.isConnected()) return;
        int ctrlState = sdkManager.getCtrlState();
        if (ctrlState == 1) {
            boolean handMode = ctrlView.getOnoffBtnState();
            if (!handMode) {
                // With hand mode off, the idle packet is repeated for idleCounter calls. After
                // that, flow-type devices get one all-zero packet; sendIdle makes sure it is sent
                // only once per idle period.
                if (idleCounter > 0) {
                    idleCounter--;
                    byte[] idle = new byte[]{ (byte) 102, (byte) 128, (byte) 128, (byte) 128, (byte) 128, (byte) 64, (byte) 64, (byte) 153 };
                    sdkManager.forwardData(idle);
                    sendIdle = true;
                } else {
                    if (sdkManager.isFlowType() && sendIdle) {
                        sendIdle = false;
                        byte[] stop = new byte[]{ 0, 0, 0, 0, 0, 0, 0, 0 };
                        sdkManager.forwardData(stop);
                    }
                }
            } else {
                sendIdle = true;
                DiyInfo diyInfo = sdkManager.getOwner();
                // The hand state is 0 when the owner reports a nonzero flowFlag, and 1 otherwise,
                // including when there is no owner.
                int handState = (diyInfo != null && diyInfo.flowFlag != 0) ? 0 : 1;
                // The UI is updated only when the state changes, not on every packet.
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
                // Palm input is used only if the last palm update is under 200 ms old; otherwise
                // both axes stay centred at 0.5. Dead zones are ±0.035 vertical and ±0.03
                // horizontal, and values past them are shifted by the dead-zone width. For
                // example, pt.y = 0.10 gives elev 0.065 and y 0.565.
                if (palmTracking && nowms - palmTime < 200) {
                    PointF pt = palmOffset;
                    if (pt.y > 0.035f) elev = pt.y - 0.035f;
                    else elev =  pt.y < -0.035f ? pt.y + 0.035f : 0.0f;
                    y = 0.5f + elev;
                    pt = palmOffset;
                    if (pt.x > 0.03f) rudd = pt.x - 0.03f;
                    else rudd =  pt.x < -0.03f ? pt.x + 0.03f : 0.0f;
                    x = 0.5f + rudd;

                    // Hand-follow output is clamped to y in [0.25, 0.7] and x in [0.38, 0.62].
                    if (y > 0.7f) y = 0.7f;
                    else if (y < 0.25f) y = 0.25f;
                    if (x > 0.62f) x = 0.62f;
                    else if (x < 0.38f) x = 0.38f;
                } else if (followingPerson && nowms - followStartTime < 200) {
                    PointF pt1 = palmOffset;
                    // elevFlag uses hysteresis. It is set above 0.09 or below -0.06, and cleared
                    // only within ±0.06. Between 0.06 and 0.09 it keeps its previous value.
                    if (pt1.y > 0.09f) elevFlag = true;
                    else if (pt1.y < -0.06f) elevFlag = true;
                    pt1 = palmOffset;
                    if (pt1.y <= 0.06f && pt1.y >= -0.06f) elevFlag = false;

                    PointF pt = palmOffset;
                    if (pt.y > 0.06f) elev = pt.y - 0.06f;
                    else elev = pt.y < -0.06f ? pt.y + 0.06f : 0.0f;
                    // Vertical correction is applied only while elevFlag is set. For example, pt.y
                    // = 0.10 sets the flag, elev = 0.04 and followY = 0.54.
                    followY = 0.5f + (elevFlag ? elev : 0);
                    Log.i("NewControlActivity", String.format(Locale.ENGLISH, "y:%6.3f  min:%6.3f  max:%6.3f  elev:%5.3f rudd:%6.3f  sl:%6.3f   %d    whpc:%4.2f:%4.2f", palmOffset.y, 0.12f, 0.18f, followY, 0.28f, 0.2f, elevFlag?1:0, 0.09f, 0.12f));
                    // Person-follow uses a wider ±0.045 horizontal dead zone and clamps followY to
                    // [0.22, 0.78] and x to [0.3, 0.7].
                    if (palmOffset.x > 0.045f) rudd = palmOffset.x - 0.045f;
                    else rudd = palmOffset.x < -0.045f ? palmOffset.x + 0.045f : 0.0f;
                    x = 0.5f + rudd;

                    if (followY > 0.78f) followY = 0.78f;
                    else if (followY < 0.22f) followY = 0.22f;
                    if (x > 0.7f) x = 0.7f;
                    else if (x < 0.3f) x = 0.3f;
                }

                // Computed y replaces the slider only in hand-flow mode. Computed x also replaces
                // it while following a person. The speed button is forced to 0 in both modes.
                controlData.trSliderY = handFlowState ? y : ctrlView.getTrSliderYpercent();
                controlData.trSliderX = handFlowState || followingPerson ? x : ctrlView.getTrSliderXpercent();
                controlData.eaSliderX = ctrlView.getEaSliderXpercent() + ctrlView.getPathPercentX();
                controlData.eaSliderY = followingPerson ? followY : ctrlView.getEaSliderYpercent() + ctrlView.getPathPercentY();
                controlData.tTuning = ctrlView.getTTuningVpercent();
                controlData.rTuning = ctrlView.getRTuningVpercent();
                controlData.aTuning = ctrlView.getATuningVpercent();
                controlData.eTuning = ctrlView.getETuningVpercent();
                controlData.upBtn = ctrlView.getUpBtnState();
                controlData.downBtn = ctrlView.getDownBtnState();
                controlData.stopBtn = ctrlView.getStopBtnState();
                controlData.rollBtn = ctrlView.getRollBtnState();
                controlData.backBtn = ctrlView.getBackBtnState();
                controlData.headlessBtn = ctrlView.getHeadlessBtnState();
                controlData.gyoCheckBtn = ctrlView.getGyoCheckBtnState();
                controlData.hlBtn = ctrlView.getHlBtnState();
                controlData.speedBtn = (handFlowState || followingPerson) ? 0 : ctrlView.getSpeedBtnState();

                controlData.handFlow = handFlowState;
                controlData.personFollow = followingPerson;

                // A long header is used only when the device is the flow type and ready; otherwise
                // a short header is used.
                int useLong = sdkManager.isFlowType() && sdkManager.isReady() ? 1 : 0;
                byte[] pkg = useLong != 0 ? controlData.buildLongHeader() : controlData.buildShortHeader();
                int xyRoll = ctrlView.getXyRollFlag();
                // Roll flags ±1 write -1 or 0 into the first header byte, and ±2 write into the
                // second. Any other value leaves the packet unchanged.
                switch (xyRoll) {
                    case 1: controlData.setHeaderByte(pkg, (byte) -1, useLong); break;
                    case -1: controlData.setHeaderByte(pkg, (byte) 0, useLong); break;
                    case 2: controlData.setSecondHeaderByte(pkg, (byte) -1, useLong); break;
                    case -2: controlData.setSecondHeaderByte(pkg, (byte) 0, useLong); break;
                }

                sdkManager.forwardData(pkg);
            }
        }
    }

    private void resetHistory() {
        detectedCount = 0;
        for (int i = 0; i < detectHistory.length; i++) detectHistory[i] = 0;
    }

    // Only the first min(windowSize, 10) = 4 history slots are counted. The required count is
    // never below 1 and uses minCountLimit for Wi-Fi devices.
    private boolean isDetectedEnough(int target) {
        int wsz = Math.min(windowSize, detectHistory.length);
        int cnt = 0;
        for (int i = 0; i < wsz; i++) if (detectHistory[i] == target) cnt++;
        int min = sdkManager.isWifiType() ? minCountLimit : minCountDefault;
        min = Math.max(min, 1);
        return cnt >= min;
    }

    @Override
    public void onSliderEvent(lx2bSlider slider) {
        Log.d("NewControlActivity", "onlx2bSliderValueChange: " + slider.value);
    }

    @Override
    public void onTypeChanged(SdkType type) {
        if (ctrlView == null) return;
        boolean isUav = sdkManager.isFlowType() && sdkManager.isReady();
        setUavViewMode(isUav);
    }

    @Override
    public void onStateChanged(DeviceBase device, ConnState state) {
        // On ConnState.Ed, play starts on the device that reported the state, and the idle packet
        // sequence restarts from 10.
        if (state == ConnState.Ed) {
            device.startPlay();
            if (ctrlView != null) ctrlView.setLoading(false);
            resetIdleState();
            devBusyText.setVisibility(View.GONE);
        } else if (state == ConnState.Dis) {
            if (ctrlView != null) ctrlView.setRecordBtnState(false);
            Log.d("NewControlActivity", "onSdkCntStateCbk: 断开");
        }
    }

    @Override
    public void onStreamFrame(DeviceBase device, lgFrameInFo frame) {
        // Frames of type 0 only update previewSize from frame.W and frame.H. Type 1 is a
        // compressed image decoded by BitmapFactory. Type 2 is a raw buffer handed over with its
        // own size.
        if (device == null || frame == null) return;
        glView.setbFollowContentMode(mvView.getBRoll());
        int fw = frame.W;
        int fh = frame.H;
        if (frame.FrameType != 0) {
            if (frame.FrameType == 1) {
                Bitmap bmp = BitmapFactory.decodeByteArray(frame.FrameBuf, 0, frame.FrameBuf.length);
                // An undecodable image drops the frame without changing previewSize.
                if (bmp == null) return;
                if (glView != null) {
                    lastFrameBitmap = bmp;
                    fw = lastFrameBitmap.getWidth();
                    fh = lastFrameBitmap.getHeight();
                    boolean bFull = Math.min(fh, fw) < 320;
                    boolean bBusy = device.isBusy();
                    // In roll mode the rotation set earlier is left untouched.
                    if (!mvView.getBRoll()) {
                        // Small frames from a busy device are rotated -90 degrees. Width and
                        // height are swapped so previewSize records the rotated size.
                        if (bFull && bBusy) {
                            glView.setRotate(-90.f);
                            int tmp = fw; fw = fh; fh = tmp;
                        } else {
                            glView.setRotate(0.f);
                        }
                    }
                    boolean bdetect = ctrlView.getMirrorState(bFull);
                    applyMirrorState(bFull, bdetect, bdetect);
                    glView.set(bmp);
                    glView.requestRender();
                }
                if (gestureDetect && !ctrlView.getHandFlowState() && ctrlView.getGestureBtnState()) {
                    gestureDetect = false;
                    Log.d("NewControlActivity", "onGestureDetectDd: " + ctrlView.getMirrorBtnState());
                    // The gesture snapshot is scaled so its shorter side is 480. For example,
                    // 640x360 gives 853x480.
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
        // A non-positive size leaves the previous previewSize in place.
        if (fw > 0 && fh > 0) previewSize.set(fw, fh);
    }

    private void clearPalmHistory() {
        // The history is locked while it is cleared or averaged.
        synchronized (palmHistory) {
            palmIndex = 0;
            for (int i = 0; i < palmHistory.length; i++) palmHistory[i].set(0, 0);
        }
    }

    private PointF computePalmAverage() {
        float sx = 0, sy = 0; int cnt = 0;
        synchronized (palmHistory) {
            for (PointF p : palmHistory) {
                // Entries with both |x| and |y| under 0.01 are skipped, so cleared slots do not
                // pull the average toward zero. A true near-centre position is skipped as well. If
                // every entry is skipped, the result is (0, 0).
                if (Math.abs(p.x) < 0.01 && Math.abs(p.y) < 0.01) continue;
                sx += p.x; sy += p.y; cnt++;
            }
        }
        if (cnt > 0) { sx /= cnt; sy /= cnt; }
        return new PointF(sx, sy);
    }

    @Override
    public void onPoint(PointF pt) {
        // Only the first tap after enabling is sent. rectState 1 blocks further taps until codes
        // 300 and 301 set it to 2, or codes 302 and 303 or disabling reset it to 0.
        if (rectEnabled && rectState == 0) {
            rectState = 1;
            int code = sdkManager.onTouch(pt.x, pt.y) ? 1 : 0;
            Log.i("NewControlActivity", String.format(Locale.ENGLISH, "ptPercent[%d]:[%.2f  %.2f]", code, pt.x, pt.y));
        } else {
            Log.d("NewControlActivity", "onlxRectViewClickCbk: " + rectEnabled + "  " + rectState);
        }
    }

    @Override
    public void onFrameInfo(int i, TrackBox tb) {
        // Code 200 is a palm update, 201 palm lost, 300 follow start, 301 follow update, 302
        // follow lost and 303 follow failed.
        if (i == 200) {
            palmTime = System.currentTimeMillis();
            // palmHistory is a four-entry ring. Offsets are relative to the frame centre, with y
            // flipped so up is positive. For example, left 0.6 and right 0.8 give x = 0.2.
            palmIndex = (palmIndex + 1) % palmHistory.length;
            palmHistory[palmIndex].set((tb.left + tb.right) / 2.f - 0.5f, 0.5f - (tb.top + tb.bottom) / 2.f);
            PointF sm = computePalmAverage();
            rectView.setRawRect(tb.left, tb.top, tb.right, tb.bottom);
            float w = Math.abs(tb.left - tb.right) / 2.f;
            float h = Math.abs(tb.top - tb.bottom) / 2.f;
            // The drawn rectangle keeps the raw half-size but is centred on the averaged offset,
            // smoothing movement over four updates.
            rectView.setTrackRect(sm.x + 0.5f - w, 0.5f - sm.y - h, sm.x + 0.5f + w, 0.5f - sm.y + h);
            palmOffset.set(sm);
            palmTracking = true;
        } else if (i == 201) {
            clearPalmHistory();
            palmOffset.set(0, 0);
            palmTracking = false;
            rectView.setRawRect(0, 0, 0, 0);
            rectView.setTrackRect(0, 0, 0, 0);
            Log.e("NewControlActivity", "onTrakePalmCbk: " + i + "  手掌目标丢失");
        } else if (i == 300) {
            rectState = 2;
            clearPalmHistory();
            palmOffset.set(0, 0);
            rectView.clear();
            Log.d("NewControlActivity", "行人跟随开始");
        } else if (i == 301) {
            followStartTime = System.currentTimeMillis();
            palmIndex = (palmIndex + 1) % palmHistory.length;
            palmHistory[palmIndex].x = (tb.left + tb.right) / 2.f - 0.5f;
            palmHistory[palmIndex].y = 0.5f - (tb.top + tb.bottom) / 2.f;
            PointF sm = computePalmAverage();
            rectView.setRawRect(tb.left, tb.top, tb.right, tb.bottom);
            float w = Math.abs(tb.left - tb.right) / 2.f;
            float h = Math.abs(tb.top - tb.bottom) / 2.f;
            rectView.setTrackRect(sm.x + 0.5f - w, 0.5f - sm.y - h, sm.x + 0.5f + w, 0.5f - sm.y + h);
            palmOffset.set(sm);
            followingPerson = true;
            rectState = 2;
            Log.d("NewControlActivity", String.format(Locale.ENGLISH, "行人跟随中 [%5.2f %5.2f]", palmOffset.x, palmOffset.y));
        } else if (i == 302) {
            followingPerson = false;
            rectState = 0;
            clearPalmHistory();
            palmOffset.set(0, 0);
            rectView.clear();
            runOnUiThread(new LossFollowingToastTask(this));
        } else if (i == 303) {
            followingPerson = false;
            rectState = 0;
            clearPalmHistory();
            sdkManager.releaseDevice();
            palmOffset.set(0, 0);
            rectView.clear();
            runOnUiThread(new LossFollowFailedToastTask(this));
        }
    }

    @Override
    public void onConfig(DeviceBase device, int code, String msg) {
        // Nonzero codes are ignored. Parse errors are printed and swallowed.
        if (code != 0) return;
        if (!TextUtils.isEmpty(msg)) {
            Log.d("NewControlActivity", "onFldSdkCmdCbk: " + code + "  " + msg);
            try {
                JSONObject obj = new JSONObject(msg);
                int cmd = -1;
                if (obj.has(lxPro.lxCmd.keyCmd())) cmd = obj.getInt(lxPro.lxCmd.keyCmd());
                if (cmd == lgDevCbk.getKId()) {
                    // The presence of the picture key alone triggers a snapshot; its value is not
                    // used.
                    if (obj.has(lgDevCbk.keyDevCbkPic())) {
                        int j = obj.getInt(lgDevCbk.keyDevCbkPic());
                        takeSnapshotInternal();
                    }
                    if (obj.has(lgDevCbk.keyDevCbkRec())) {
                        int value = obj.getInt(lgDevCbk.keyDevCbkRec());
                        // lastRecState starts at -1, so the first report is always applied, and
                        // later reports change the button only on change.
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
    public void onDataSent(DeviceBase device, byte[] bytes) {
        if (bytes == null || bytes.length < 1) return;
        // A first byte of 0 marks serial data. A two-byte message with 113 takes a snapshot, and
        // one with 114 toggles recording.
        if (bytes[0] == 0) {
            LayoutUtil.dumpData("onUavSrlDataCbk", true, bytes, bytes.length);
            if (bytes.length == 2 && bytes[1] == 113) {
                Log.d("NewControlActivity", "MCU 拍照");
                takeSnapshotInternal();
            } else if (bytes.length == 2 && bytes[1] == 114) {
                Log.d("NewControlActivity", "MCU 录像");
                ctrlView.setRecordBtnState(!ctrlView.getRecordBtnState());
            } else if (bytes.length > 5 && bytes[1] == 102) {
                // Messages starting 0, 102 are handled only when the length exceeds the value in
                // byte 2. In byte 5, 2 means snapshot and 4 means record toggle. Each is latched
                // so a held value fires once, and any other value releases both latches.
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
                // Message 1, 105 shows the busy text. Only the connection callback hides it again.
                devBusyText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(lxBasicView view) {
        ctrlView.setRecordBtnState(false);
        sdkManager.stopPlay();
        finish();
    }

    @Override
    public void onRelease(lxBasicView view) {
        takeSnapshotInternal();
    }

    // The returned value is the state the record button keeps. A failed start returns false.
    @Override
    public boolean onToggle(lxBasicView view, boolean isChecked) {
        try {
            if (isChecked) isChecked = startRecording();
            else stopRecording();
        } catch (Exception e) {
            Log.d("NewControlActivity", "lxCtrlViewRecordBtnClick: 0 ------------------------");
            e.printStackTrace();
            Log.d("NewControlActivity", "lxCtrlViewRecordBtnClick: 2 ------------------------");
            LayoutUtil.showToast( this, getString(com.aldeza.fldpublic.R.string.enableFail));
        }
        return isChecked;
    }

    @Override
    public void onFocus(lxBasicView view) {
        ctrlView.setRecordBtnState(false);
        startActivity(new Intent( this, FilesActivity.class));
    }

    @Override
    public void onSelectChanged(lxBasicView view, boolean isChecked) {
        setLandscape(isChecked);
    }

    @Override
    public void onVisibilityChanged(lxBasicView view, boolean isChecked) {
        refreshMirror(isChecked);
    }

    @Override
    public void onEnableChanged(lxBasicView view, boolean isChecked) {
        if (glView != null) {
            glView.setVr3d(isChecked);
            mvView.setSplit(isChecked ? 1 : 0);
        }
    }

    @Override
    public boolean onInterceptStart(lxBasicView view, boolean isChecked) {
        return applyFlowMode(isChecked);
    }

    @Override
    public boolean onInterceptMove(lxBasicView view, boolean isChecked) {
        // handFlowActive is true only when the SDK accepted the change and the request was to
        // enable. The zoom is reset to 1 and ctrlView is synced to that scale.
        boolean started = sdkManager.setCapturing(isChecked);
        handFlowActive = started && isChecked;
        rectView.setVisibility(handFlowActive ? View.VISIBLE : View.GONE);
        if (handFlowActive) {
            boolean bFull = Math.min(previewSize.x, previewSize.y) < 320;
            boolean bMirror = ctrlView.getMirrorState(bFull);
            sdkManager.setSlot(!bFull && bMirror ? 1 : 0);
            glView.setScale(1.0f);
            glView.requestRender();
            ctrlView.updateScale(1.0f, 0);
        }
        if (started) Log.w("NewControlActivity", "HandFlow : " + (handFlowActive ? "开始 检测跟随" : "停止 检测跟随"));
        return started;
    }

    @Override
    public boolean onInterceptEnd(lxBasicView view, boolean isChecked) {
        rectEnabled = isChecked;
        rectView.setVisibility(rectEnabled ? View.VISIBLE : View.GONE);
        // Enabling shows the safe-distance dialog and resets the zoom to 1. Disabling clears the
        // follow state, releases the device and empties the palm history.
        if (isChecked) {
            AlertDialog.Builder dlg = new AlertDialog.Builder( this).setTitle(getString(com.aldeza.fldpublic.R.string.lossFollowSafeDistance));
            dlg.setNegativeButton("OK", new SelectTargetDialogListener( this));
            dlg.create().show();

            boolean smaller = Math.min(previewSize.x, previewSize.y) < 320;
            boolean mfzero = ctrlView.getMirrorState(smaller);
            sdkManager.setSlot(!smaller && mfzero ? 1 : 0);
            glView.setScale(1.0f);
            glView.requestRender();
            ctrlView.updateScale(1.0f, 0);
        } else {
            rectState = 0;
            followingPerson = false;
            sdkManager.releaseDevice();
            rectView.clear();
            clearPalmHistory();
            Log.i("NewControlActivity", "人形跟随已停止");
        }
        return false;
    }

    @Override
    public void onProgress(lxBasicView view, float progress) {
        if (glView==null) return;
        glView.setScale(progress);
        glView.requestRender();
        Log.i("NewControlActivity", "lxCtrlViewSclChangeCbk: " + progress);
    }

    @Override
    public void onLongPress(lxBasicView view) {
        Log.i("NewControlActivity", "lxCtrlViewMvBtnClick: ");
        slideView(-mvView.getWidth(), 0, 200, mvView);
        slideView(mvView.getWidth(), 0, 200, ctrlView);
    }

    @Override
    public void onSelected(lxMvView view) {
        int isSplit = mvView.getSplit();
        ctrlView.setSplitMode(isSplit == 1);
        slideView(mvView.getWidth(), 0, 200, mvView);
        slideView(-mvView.getWidth(), 0, 200, ctrlView);
    }

    private void slideView(float tx, float ty, long duration, final View target) {
        AnimationUtil.slide(0, tx, 0, ty, duration, target, null, null);
    }

    private void processFrame(FrameData frame, int w, int h, int count) {
        if (frame == null || w <= 0 || h <= 0 || gesture == null) return;
        // skipped is the number of snapshot callbacks since the previous processed frame. Each
        // call starts its own detection thread.
        int skipped = count - frameCounter;
        frameCounter = count;
        new Thread(new GestureDetectTask(this, frame, w, h, skipped)).start();
    }

    @Override
    public void lxEglViewTouchEvenCbk(lxEglView view, int i) {}

    @Override
    public void lxEglViewScaleChangeCbk(lxEglView view, int i) {
        Log.d("NewControlActivity", "lxEglViewScaleChangeCbk: " + view.getScale());
        ctrlView.updateScale(view.getScale(), i);
    }

    @Override
    public void onTilt(float x, float y) {
        // Tilt control runs only while the gyro button is on. At ROTATION_270 both axes are
        // negated to match the reversed landscape.
        if (ctrlView != null && ctrlView.getGyoBtnState()) {
            int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            if (rotation == Surface.ROTATION_270) { x = -x; y = -y; }
            Log.d("NewControlActivity", String.format(Locale.ENGLISH, "onAccelerateCallback 0: %3d %4.1f %4.1f  主线程:%b", rotation, x, y, LayoutUtil.isMainThread()));
            // Readings inside (-1, 1) are zeroed as a dead zone, then scaled by 10, with y
            // inverted around centre 50. For example, x = 3.2 gives a second argument of 18, and y
            // = 2 gives a first argument of 70.
            if (y < 1 && y > -1) y = 0;
            y *= 10;
            y = -y;
            if (x < 1 && x > -1) x = 0;
            x *= 10;
            Log.d("NewControlActivity", String.format(Locale.ENGLISH, "onAccelerateCallback 1: %4.1f %4.1f %4.1f", 50f, y, x));
            ctrlView.setGyroPosition(50f - y, 50f - x);
        }
    }

    @Override
    public void onRecordEncoder(lxHwEncoder encoder) { }

    @Override
    public void onDataReceived(DeviceBase device, byte[] buffer) { }

    private int frameCounter = 0, detectedCount = 0, windowSize = 4, lastHandState = -1, lastRecState = -1, minCountLimit = 2, minCountDefault = 2;
    boolean manualMode=true;
    private final boolean logEnabled = false;
    private boolean rectEnabled = false, followingPerson = false, elevFlag = false, fileBtnLatch = false, recordLatch = false, handFlowActive = false, gestureDetect = true, sendIdle = true, palmTracking = false;
    private int snapshotCount = 0, rectState = 0, palmIndex = 0, idleCounter = 10;
    private long palmTime = 0, followStartTime = 0;
    private PointF touchPoint = null, palmOffset = new PointF(0, 0);
    // Holds 640x480 until the start image or a frame sets the real size.
    private final PointF previewSize = new PointF(640, 480);
    // Four reused points; the index advances before each write, so the first write goes to slot 1.
    private final PointF[] palmHistory = new PointF[]{ new PointF(), new PointF(), new PointF(), new PointF() };
    private Bitmap lastFrameBitmap = null;
    private PollThread recordCallback = null;

    // Only the first windowSize entries are read by isDetectedEnough.
    private final int[] detectHistory = new int[10];
}
