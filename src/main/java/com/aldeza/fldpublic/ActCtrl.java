/*
 * Runs the live control screen for a connected camera device. Incoming frames are decoded into the
 * EGL view. Panel, accelerometer, voice and tracking input are turned into flight-control frames.
 * Raw device bytes and JSON config callbacks drive snapshots, recording, mirroring and scene
 * settings. onResume registers the activity as DeviceManager's mode, frame, config and data
 * listener and onPause clears them, so device callbacks only reach the views between those two
 * calls. State is shared across threads and callbacks: frameSize, targetPoint with its touchPoints
 * ring, and the gestureReady flag that onFrame, the gesture worker thread and frameHandler pass
 * between them.
 */
package com.aldeza.fldpublic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.aldeza.fldpublic.lxCtrlView.lxBasicView;
import com.aldeza.fldpublic.lxCtrlView.lxCtrlView;
import com.aldeza.fldpublic.lxCtrlView.lxMvView;
import com.aldeza.fldpublic.lxCtrlView.lxRectView;
import com.aldeza.fldpublic.myview.lgCarSlider;
import com.aldeza.fldpublic.myview.lx2bSlider;
import com.aldeza.fldpublic.myview.lxPromitView;
import com.ixviVan.lxDrawView;
import com.ixviVan.lxGesture;
import com.lxMidea.lxHwEncoder;
import com.briviLio.lxAVPlayer;
import com.briviLio.lxEglView;
import com.briviLio.lxPro;
import com.tools.lgUtil;

import edu.cmu.pocketsphinx.Assets;
import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

import unnamed.Device;
import unnamed.DeviceManager;
import unnamed.FileNameFormat;
import unnamed.FileUtil;
import unnamed.FlightCmd;
import unnamed.Log;
import unnamed.NetworkManager;
import unnamed.PrefStore;
import unnamed.SlideAnimator;
import unnamed.UavSdkController;
import unnamed.ViewBounds;

/**
 * One instance is the callback target for the device manager, control panel, media view, rectangle
 * view, EGL view, encoder, sliders, accelerometer filter and speech recognizer, so every callback
 * below works on the same fields.
 */
@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class ActCtrl extends ActBasic implements RecognitionListener, com.aldeza.fldpublic.lxCtrlView.MvViewListener , lxEglView.GestureCbk, com.aldeza.fldpublic.lxCtrlView.RectTouchListener, lxHwEncoder.ErrCallback, DeviceManager.ModeListener, DeviceManager.DataListener, DeviceManager.FrameListener, DeviceManager.CfgListener, lx2bSlider.ChangeListener, com.aldeza.fldpublic.lxCtrlView.ControlListener, AccelerometerFilter.SensorValueListener {

    // The only concrete snapshot type; runGestureDetect runs detection only for instances of this
    // class and ignores any other SnapshotData.
    public static class RgbSnapshotData extends SnapshotData
    {
        public RgbSnapshotData(int[] bmpBuffer,int nCtrlType)
        {
            super(bmpBuffer,nCtrlType);
        }
    }

    // Pairs a pixel buffer with a flag; runGestureDetect passes getFlag() == 1 to Detect as a
    // boolean, and onFrame always builds it with flag 1.
    public abstract static class SnapshotData
    {
        public byte[] rawData = null;
        public int[] frameBytes;
        public int flag;

        public SnapshotData(int[] bmpBuffer,int nCtrlType) {
            frameBytes = bmpBuffer;
            flag = nCtrlType;
        }

        public int [] getPixels(){
            return frameBytes;
        }

        public int getFlag() {
            return flag;
        }
    }

    // Message code that frameHandler turns back into gestureReady = true, which lets the next
    // onFrame start another gesture snapshot.
    static final int HandDetect_END = 200;
    // Number of fixed frames sendControlFrame sends after the on/off switch goes off, before it
    // falls back to the one-time idle frame; resetCountdown restores it on create and on every new
    // connection.
    private static final int countdownTime = 10;

    public lxEglView glView = null;
    public lxRectView rectView = null;
    public lxCtrlView ctrlView;
    public lxMvView mvView;
    public AccelerometerFilter orientationHelper;
    // Made visible when a raw packet starting 1, 105 arrives, and hidden again on connect.
    public TextView busyText = null; //收到忙
    public final int defaultDelay = 200;
    // Shared singleton; every device query, command and listener registration in this class goes
    // through it.
    public DeviceManager deviceLink = DeviceManager.getInstance();
    // Filled field by field and serialized on every sendControlFrame call; reset on connect and on
    // resume so stale values are not sent.
    public FlightCmd flightCmd = new FlightCmd();
    public ViewGroup rootLayer = null;  public ViewGroup overlayLayer = null;
    public lxDrawView drawView = null;
    public lxGesture gestureRecognizer = null;
    public TextView fpsText = null; //调试fps和缓冲信息
    // Set to 1 in onCreate before the control loop thread starts and back to 0 in onDestroy.
    public int runState = 0;
    public Bitmap startBitmap = null;
    public lgCarSlider threshold0Slider = null;
    public lgCarSlider threshold1Slider = null;
    public lgCarSlider thirdSlider = null;
    // Set to -1 or 1 by voice commands; any non-zero value here or in rollInput makes
    // sendControlFrame override the elevator/aileron values with 0.1 or 0.9.
    public int pitchInput = 0;
    public int rollInput = 0;
    public final List<String> textLog = null;
    // Runs on the main looper, so the gesture worker thread can post HandDetect_END with a delay
    // and the flag is re-armed without any extra locking.
    public Handler frameHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HandDetect_END:
                    gestureReady = true;
                    break;
            }
        }
    };
    public TextView imageIdText = null;
    public boolean pendingRefresh = false;
    // Threshold sliders range 70 to 99 and are divided by 100 before reaching the recognizer, e.g.
    // 85 becomes 0.85; changes are dropped while no recognizer exists.
    public com.aldeza.fldpublic.myview.ValueChangeListener sliderListener = new com.aldeza.fldpublic.myview.ValueChangeListener() {
        @Override
        public void onValueChanged(lgCarSlider slider, float value) {
            if(slider == threshold0Slider){
                if(null != gestureRecognizer)
                    gestureRecognizer.threshold0 = slider.getValue() / 100.0f;
            }else if(slider == threshold1Slider)
            {
                if(null != gestureRecognizer)
                    gestureRecognizer.threshold1 = slider.getValue() / 100.0f;
            }else if(slider == thirdSlider)
            {

            }
        }
    };
    public int logIndex = 0;
    public final boolean debugEnabled = false;
    public String recordPath = "";
    public lxAVPlayer avPlayer = null;
    public PointF customPoint = null;
    // Counts down one step per control frame while the switch is off; at 0 the fixed frame stops.
    public int countdown = countdownTime;
    // Makes the all-zero idle frame go out once per off period in UAV mode; it is set again
    // whenever a real or countdown frame is sent.
    public boolean sendIdle = true;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    // Size of the last displayed frame after any rotation swap; a short side under 320 selects the
    // small-frame branch in the mirror and brightness logic, and recording and snapshot
    // resolutions start from it.
    public final PointF frameSize = new PointF(640.0f, 480.0f);
    public Bitmap snapshotBitmap = null;
    public int pendingAck = 0;
    public int mX = 0;
    public int gestureSeq = 0;
    public final Handler timerHandler = new Handler(Looper.getMainLooper());
    public boolean recordingOn = false;
    public int countLoop = 0;
    public boolean mSceneCamVisOn = false;
    // Starts at -1 so the first auto-stretch check in onFrame always applies a content mode.
    public int lastRotation = -1;
    public boolean followActive = false;
    public int followState = 0; //0空闲 1已点选目标 2跟随中
    // True while person-follow boxes arrive (code 301); it switches the horizontal and vertical
    // sources in sendControlFrame.
    public boolean trackingPerson = false;
    // Hysteresis latch for vertical correction in person follow: turned on outside -0.06..0.09,
    // off only back inside ±0.06.
    public boolean elevHold = false;
    public long lastPersonTime = 0;
    // Set by target boxes (code 200); sendControlFrame also requires the last box to be under 200
    // ms old.
    public boolean hasTarget = false;
    public final PointF targetPoint = new PointF(0, 0);
    // Ring of four recent box centers that averageTouchPoint smooths over; guarded by
    // synchronizing on the array itself.
    public final PointF[] touchPoints = new PointF[]{new PointF(), new PointF(), new PointF(), new PointF()};
    public int touchIndex = 0;
    public long lastTargetTime = 0;
    // Starts at -1 so the first record state from onCfgChanged always updates the button.
    public int lastRecState = -1;
    // Previous snapshot times per source (config picture, raw MCU, raw command, shutter key), used
    // to report the interval between consecutive snapshots from the same source; a zero value
    // means the first event measures 0 ms.
    public long lastPicTime = 0;
    // Latches so that repeated packets with the same subcommand act once; any other subcommand
    // clears both.
    public boolean cmdPending = false;
    public boolean cmdPressed = false;
    public long lastMcuTime = 0;
    public long lastCmdTime = 0;
    public boolean mHeadVis = false;
    public long lastKeyTime = 0;
    public final Handler mainHandler2 = new Handler();
    // Set to 1 when a channel request is sent (take-off, camera toggle) and moved to 2 by the
    // matching 1/103 reply, which then issues the follow-up width request.
    public int sceneStep = 0;
    // One-shot flags raised by onSceneSet and consumed by the 1/103 reply: the first marks a
    // support probe, the second a real exposure change whose result is toasted.
    public int sceneSetUid = 0;
    public int sceneSetmUid = 0;
    public boolean trackActive = false;
    // Gate between onFrame and the gesture worker: cleared when a snapshot is taken, restored only
    // by HandDetect_END or by a missing recognizer.
    public boolean gestureReady = true;
    public int gestureFlag = 0;
    public int gestureIndex = 0;
    // Number of history slots actually used; capped by the array length of 10 wherever it is read.
    public int gestureWindow = 4;
    public int[] gestureHistory = new int[10];
    // Minimum matching slots for a gesture to count; isGestureConfirmed uses the hand value when
    // isFld() is true and the person value otherwise, and runGestureDetect rewrites both per
    // frame.
    public int handThreshold = 2;
    public int personThreshold = 2;
    public long gestureStartTime = 0;
    public SpeechRecognizer speechRecognizer = null;
    // Chosen from the SpeekerLanguage resource; it selects the model files and the grammar search
    // name, which must match between loadSpeechModels and startListening.
    public boolean chineseMode = false;

    // Minutes are not wrapped at 60 and both parts get a leading zero below 10, e.g. 125000 ms
    // gives 2 and 5, so "02:05", and 3600000 ms gives "60:00".
    public static String formatElapsed(long durationMs) {
        long seconds = durationMs / 1000L % 60L;
        long minutes = durationMs / 60000L;
        String prefix = minutes < 10 ? "0" : "";
        StringBuilder minuteText = new StringBuilder();
        minuteText.append(prefix).append(minutes);
        prefix = seconds < 10 ? "0" : "";
        StringBuilder secondText = new StringBuilder();
        secondText.append(prefix).append(seconds);
        return minuteText + ":" + secondText;
    }

//创建文本标签，自动添加到父vg中，可添加点击回调
    public static TextView  createTextLabel(Context context, ViewGroup parent, String text, int color, int alignType, final View.OnClickListener listener){
        // A negative alignType aligns to start, a positive one to end, zero centers. Press
        // background and click handler are added only when listener is non-null, and a null parent
        // returns an unattached label.
        TextView msg = new TextView(context);
        msg.setText(text);msg.setTextColor(color);
        msg.setAllCaps(false);
        int align = Gravity.CENTER;
        if (alignType < 0) {
            align = Gravity.START | Gravity.CENTER_VERTICAL;
        } else if (alignType > 0) {
            align = Gravity.END | Gravity.CENTER_VERTICAL;
        }
        msg.setGravity(align);
        if (null != listener) {
            // 添加点击事件
            lgUtil.setPressBackground(context,msg,color,-2137417319);
            msg.setClickable(true);
            msg.setOnClickListener(listener);
        }
        if (null != parent){parent.addView(msg);}
        return msg;
    }

    //刷新视图窗口如果是无人机模式则显示信息
    @Override
    public void onModeChanged(DeviceManager.DeviceType mode) {
        // Mode changes can arrive before initViews has built the panel, and updateViewType
        // dereferences ctrlView without a check.
        if(null == ctrlView)
            return;
        updateViewType();
    }

    // Both start offsets are passed as 0, so the view moves from its laid-out position to the
    // given offset.
    public final void animateViewSlide(float toX, float toY,long dur, View target) {
        SlideAnimator.animate(0, toX, 0, toY, dur, target, null, null);
    }

    // The return value tells the panel whether to accept the toggle. Turning on needs a prepared
    // link. On devices for which isNotQualcomm() is true the recognizer is built at once. On the
    // others a prompt is shown and false is returned; its OK button builds the recognizer and sets
    // the button itself. Turning off always returns true and keeps the recognizer.
    @Override
    public boolean onGestureToggle(lxBasicView basicv, boolean toggleBy) {
        if(toggleBy && !deviceLink.isPrepared())
        {
            lgUtil.showToast(ActCtrl.this,getString(R.string.plsConnect));
            return false;
        }
        if(toggleBy && null == gestureRecognizer)
        {
            if (lgUtil.isNotQualcomm()){
                return initGestureRecognizer();
            }else
            {
                lxPromitView pv = getPromitView();
                if(null != pv){
                    pv.show(
                            getString(R.string.promitview_title),
                            getString(R.string.ckSupGestureTip),
                            getString(R.string.cancel),
                            getString(R.string.onGestureBtn), -1,
                            new com.aldeza.fldpublic.myview.PromptListener() {
                                @Override
                                public void onButtonClick(lxPromitView promitview, com.aldeza.fldpublic.myview.PromptButton btn) {
                                    if (com.aldeza.fldpublic.myview.PromptButton.Ok == btn) {// 手势OK一下再开
                                        promitview.dismiss();
                                        // The toggle was refused when the prompt opened, so the
                                        // button state is set here from whether construction
                                        // succeeded.
                                        boolean bb = initGestureRecognizer();
                                        if(null != ctrlView)
                                        {
                                            ctrlView.setGestureBtnState(bb);
                                        }
                                    }
                                }

                                @Override
                                public void onContentView(lxPromitView view, TextView tv) {

                                }
                            });
                }
                return false;
            }
        }
        return true;
    }

    // Only UAV and proto modes issue the timeout request; the result is just whether the link is
    // prepared at this moment.
    public final boolean tryConnect(boolean toggleBy){
        if(deviceLink.isUavMode() || deviceLink.isProtoMode())
            deviceLink.getTimeout(toggleBy);
        return (deviceLink.isPrepared());
    }

    // Asset copying and model loading do disk I/O, so they run on the AsyncTask worker; listening
    // starts only in onPostExecute.
    public final void initSpeechAssets() {
        new SyncAssetsTask(this).execute();
    }

    // Holds the activity weakly so a pending copy does not keep a finished screen alive;
    // onPostExecute returns if it is gone.
    public static class SyncAssetsTask extends AsyncTask<Void, Void, Exception> {//语音asset数据Copy到sd卡
        public WeakReference<ActCtrl> ctrlRef = null;
        public SyncAssetsTask(ActCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        /**
         * Copies the bundled model assets to storage and builds the recognizer from them; an
         * IOException is returned rather than thrown so onPostExecute can report it on the main
         * thread.
         */
        @Override
        public Exception doInBackground(Void... params) {
            try {
                ActCtrl ctrl = ctrlRef.get();
                Assets assets = new Assets(ctrl);
                File assetDir = assets.syncAssets();
                ctrl.loadSpeechModels(assetDir);
            } catch (IOException e) {
                return e;
            }
            return null;
        }

        /**
         * On success listening starts and the speaker button shows on. On failure the recognizer
         * is dropped so the next mic toggle re-runs the setup, the error is toasted and the button
         * is set off.
         */
        @Override
        public void onPostExecute(Exception result) {
            ActCtrl ctrl = ctrlRef.get();
            if (null == ctrl)
                return;
            if (null == result) {
                ctrl.startListening();
                if (null != ctrl.ctrlView) {
                    ctrl.ctrlView.setSpkerBtnState(true);
                }
                return;
            }
            ctrl.speechRecognizer = null;
            lgUtil.showToast(ctrl, ctrl.getString(R.string.speekerinitError) + ":" + result.getLocalizedMessage());
            result.getLocalizedMessage();
            result.printStackTrace();
            if (null != ctrl.ctrlView) {
                ctrl.ctrlView.setSpkerBtnState(false);
            }
        }
    }

    // FrameType 1 carries an encoded image decoded with BitmapFactory; type 2 is a raw buffer
    // passed to the view with the frame's own W and H. Either way the view is re-rendered, a
    // gesture snapshot may start, and frameSize takes the displayed size.
    @Override
    public void onFrame(Device dev,lxPro.lgFrameInFo finfo) { //帧数据
        if(null == dev || null == finfo)
            return;
        byte[] bb = finfo.FrameBuf;
        glView.setbFollowContentMode(mvView.getBRoll());
        int w = finfo.W;int h = finfo.H;
        // True when the decoded frame's short side is under 320; it selects the rotation rule
        // below and the mirror branch in updateMirrorState.
        boolean vProtoType = false; //小于320
        if (1 == finfo.FrameType )
        {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bb, 0, bb.length);
            if (bitmap == null)  return;

            if(null != glView)
            {
                w = bitmap.getWidth(); h = bitmap.getHeight();
                vProtoType = (Math.min(h, w) < 320);
                boolean bRotated = dev.isRotated();
                // Rotation is applied only when the media view's roll option is off. A small frame
                // from a rotated device turns -90 and swaps width and height. Streaming in camera
                // mode 1 adds 90 more and swaps the size again. Example: a 240x320 rotated small
                // frame in camera mode 1 ends at rotation 0 with w=240, h=320.
                if (!mvView.getBRoll())
                {
                    int rot = 0;
                    if(vProtoType && bRotated)
                    {
                        rot =  - 90;
                        glView.setRotate(rot);
                        w = bitmap.getHeight();
                        h = bitmap.getWidth();
                    }
                    else
                        glView.setRotate(rot);
                    if(deviceLink.isStreaming() && deviceLink.getCameraMode() == 1)
                    {
                        glView.setRotate(rot + 90);
                        int swap = w;
                        w = h;
                        h = swap;
                    }
                }

                updateMirrorState(vProtoType) ;
                glView.set(bitmap);
                glView.requestRender();
                bitmap.recycle();
            }
        }else if(2 == finfo.FrameType && null != glView)
        {
            glView.set(bb, w, h);
            glView.requestRender();
        }

        // One snapshot at a time: the flag is cleared here and restored by HandDetect_END. The
        // short side is scaled to 480 and both sides are rounded down to a multiple of 8, e.g.
        // 1280x720 gives a scale of 0.667, then 853 becomes 848, so the snapshot is 848x480.
        if(gestureReady && !ctrlView.getHandFlowState() && ctrlView.getGestureBtnState()){//有手势识别了
            this.gestureReady = false;
            final float fLim = 480.0f;
            final float fScale = fLim / Math.min(w,h);
            final int szW = ((int)(w * fScale)) &(~0x7) ,szH = ((int)(h * fScale))&(~0x7);
            glView.snapshot(szW, szH, 0, null, new lxEglView.SnapshotCbk() {
                @Override
                public void onSnapshotCbk(int eCode, int szW, int szH, int ePixFormat, int nPixLenth, int nTexId, int[] pixBuffer, String PicPath) {
                    if(0 != eCode){
                        gestureReady = true;
                        return;
                    }
                    // gestureSeq grows by one per snapshot and is passed on as the detection
                    // index.
                    runGestureDetect(new ActCtrl.RgbSnapshotData(pixBuffer,1), szW,szH,gestureSeq++);
                }
            });

        }
        // Checked only on a rotation change: rotations 0 and 2 (the two portrait positions) use
        // content mode 2, the others mode 0, and the media view is told the same mode.
        if(ctrlView.isAutoStretch() && !deviceLink.isStreaming() && !glView.getVr3d())
        {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int rotation1 = wm.getDefaultDisplay().getRotation();
            if(rotation1 != lastRotation)
            {
                lastRotation = rotation1;
                int cMod = 0;
                if(0 == rotation1 || 2 == rotation1)
                {
                    cMod = 2;
                }
                glView.setContentMode(cMod);
                mvView.setCMode(cMod);
            }
        }
        // Zero sizes, as from an undecoded raw frame header, leave the last known size in place.
        if(w > 0 && h > 0)
        {
            frameSize.set(w, h);
        }
    }


    @Override
    public void onStateChanged(Device dev,Device.ConnState state) { //连接状态改变

        Objects.toString(dev.getInfo());
        deviceLink.isUavMode();
        Objects.toString(state);
        deviceLink.isAvailable();
        dev.isOnline();
        // On a new connection the command state and countdown restart, the busy label is hidden
        // and all camera, orientation and HUD state is re-read from the device.
        if (Device.ConnState.Ed == state)
        {
            // 连接成功
            flightCmd.reset();
            dev.refresh();
            if (null != ctrlView) {
                ctrlView.setHeadlessBtnState(false);
                ctrlView.setGyoCheckBtnState(dev.isOnline());
                ctrlView.setSdInFoVsb(dev.hasSdCard());
            }
            resetCountdown();
            busyText.setVisibility(View.GONE);
            updateHvCamVisibility();
            syncHvCamState();
            updateOrientation();
            updateHudText();
            // The camera config is re-applied only when the adjustment slider is visible and the
            // link is open.
            if(thirdSlider.getVisibility() == View.VISIBLE && deviceLink.isOpen())
            {
                deviceLink.applyCamConfig();
            }
        }
        else if (Device.ConnState.Dis == state)
        {
            // A disconnect turns the record button off.
            if (null != ctrlView)
            {
                ctrlView.setRecordBtnState(false);
            }
        }
    }

    public final void updateHudText()
    {
        // Shows the packed device config in hexadecimal; nothing is shown until the device has
        // delivered a config.
        if(null != imageIdText && (null != deviceLink.getConfig()))
        {
            imageIdText.setText(String.format(Locale.ENGLISH,"镜像:%x", deviceLink.getConfig().pack()));
        }
    }

    //如果某个镜像被激活，则默认关闭手势识别与人像识别
    public final void refreshFlowVisibility(boolean roLer)
    {
        // With roLer true, visibility comes from the live config and is saved: hand-follow shows
        // only when flip is 0, person-follow only when mirror is 0, and a missing config keeps
        // both visible. With roLer false the saved values are read, defaulting to true. Split
        // availability on the media view follows the hand-follow visibility.
        UavSdkController.DiyInfo config = deviceLink.getConfig();
        int flip = 1;int Mirror = 1;
        if(null != config)
        {
            if(0 != config.flip)
                flip = 0;
            if(0 != config.mirror)
                Mirror = 0;
        }
        String text = String.format(Locale.ENGLISH, "onSendManualCtrlCmd: diy:%x "
                , config != null ? config.pack() : 0L);
        boolean bHandFlow = (flip == 1);
        boolean bPrsnFlow = Mirror == 1;
        if(roLer)
        {
            PrefStore.put(this,"eHandFlowVisbKey",bHandFlow);
            PrefStore.put(this,"ePrsnFlowVisbKey",bPrsnFlow);
        }else{
            bHandFlow = (Boolean) PrefStore.get(this, "eHandFlowVisbKey", Boolean.TRUE);
            bPrsnFlow = (Boolean) PrefStore.get(this, "ePrsnFlowVisbKey", Boolean.TRUE);
        }
        if(null != ctrlView)
        {
            ctrlView.setHandFlowVisb(bHandFlow);
            ctrlView.setPrsnFlowVisb(bPrsnFlow);
            if(null != mvView)
            {
                mvView.setSplitAvailable(bHandFlow, ctrlView.getVr3DBtnState());
            }
        }
    }

    // The orientation lock is recomputed because updateOrientation checks isListening first.
    public final void setOrientationMode(boolean enabled) {
        orientationHelper.setListening(enabled);
        updateOrientation();
    }

    @Override
    public void onExitRequested(lxMvView mvView) {//滑出框退出回调
        // Split mode 1 shows the trim slider. Both panels then slide right by the media view's
        // width over 200 ms, undoing onSlideOut.
        int imageMode = this.mvView.getSplit();
        if(1 == imageMode){
            ctrlView.setTrSliderVisb(true);
        }else
        {
            ctrlView.setTrSliderVisb(false);
        }
        animateViewSlide(this.mvView.getWidth(), 0, 200,this.mvView);
        animateViewSlide(this.mvView.getWidth(), 0, 200,ctrlView);
    }

    @Override
    public void onPermissionRequest(lxMvView view) {
        // The view is told only when requestMediaPermission reports 1, i.e. permission is already
        // granted; otherwise nothing is done here.
        if (1 != requestMediaPermission(true))
            return;
        view.onPermissionGranted();
    }

    public final void refreshMirrorAndRender() {
        // Uses the last frame size, so the mirror branch matches the current stream without
        // waiting for a new frame.
        float minSide = Math.min(frameSize.x, frameSize.y);
        updateMirrorState(minSide < 320.0f);
        if (null != glView) {
             glView.requestRender();
        }
    }

    @Override
    public void onRawData(Device dev,byte[] data){ //数据回调
        // Empty packets are ignored. The first byte picks the packet family (0 or 1) and the
        // second byte the kind within it.
        if (null == data || data.length < 1) return;
        long nowTime = System.currentTimeMillis();
        int h0e = (data[0]) & 0xff;
        // Family 0 is hex-dumped and needs at least two bytes. Kind 102 reads a subcommand at
        // index 5 (length must exceed 5 and the length byte at index 2). Kind 136 forwards the
        // payload to flightCmd. Kinds 113 and 114 act only on exact two-byte packets.
        if(0 == h0e)
        {
            lgUtil.hexDump("onUavSrlDataCbk",true,data, data.length);
            if(data.length < 2)return;
            int u1byte1 = data[1] & 0xff;
            switch (u1byte1) {
                case 102:
                    if (data.length > 5){
                        int cmdLen = data[2] & 0xff;
                        if(data.length > cmdLen)
                        {
                            int u1byte2 = data[5] & 0xff;
                            switch (u1byte2){
                                case 2:
                                    // Subcommand 2 takes one snapshot per run of repeats and
                                    // reports the time since the previous command snapshot; the
                                    // very first measures 0 ms.
                                    if(!cmdPending){
                                        cmdPending = true;
                                        if(lastCmdTime == 0) lastCmdTime = nowTime;
                                        long millis = nowTime - lastCmdTime;
                                        saveTimedSnapshot("命令",millis);
                                        lastCmdTime = nowTime;
                                    }
                                    break;
                                case 4:
                                    // Subcommand 4 toggles recording once per run of repeats; any
                                    // other subcommand re-arms both latches.
                                    if(!cmdPressed){
                                        cmdPressed = true;
                                        ctrlView. setRecordBtnState(!ctrlView. getRecordBtnState() );
                                    }
                                    break;
                                default:
                                    cmdPending = false;
                                    cmdPressed = false;
                                    break;
                            }
                        }
                    }
                    break;
                case 136:
                    if (data.length >= 5) {
                        // Drops only the first byte, so the copy still starts with the kind byte,
                        // e.g. a 6-byte packet yields data[1..5].
                        byte[] Data = new byte[data.length - 1];
                        System.arraycopy(data, 1, Data, 0, Data.length);
                        if(null != flightCmd){
                            flightCmd.onRawFrame(Data);
                        }
                    }
                    break;
                case 113:
                    // A two-byte 113 packet takes an interval-stamped snapshot and returns; longer
                    // ones fall through and do nothing.
                    if(data.length == 2){
                        if(lastMcuTime == 0)lastMcuTime = nowTime;
                        long millis = nowTime - lastMcuTime;
                        saveTimedSnapshot("MCU",millis);
                        lastMcuTime = nowTime;
                        return;
                    }
                    break;
                case 114:
                    if(data.length == 2 && null != ctrlView)
                    {
                        ctrlView.setRecordBtnState(!ctrlView.getRecordBtnState());
                    }
                    break;
                default:
                    break;
            }
        }
        else if(1 == h0e        )
        {
            if(data.length < 2)return;
            int u1byte1 = data[1] & 0xff;
            // Kind 101 follows a config change: flow visibility is recomputed and saved. While
            // paused, the mirror button shows on when the mode for the current frame size equals
            // 3. A refresh requested by toggleMirror re-renders and clears pendingRefresh.
            if(u1byte1 == 101){
                String rcb = new String(data, 2, data.length - 2);
                refreshFlowVisibility(true);
                if(deviceLink.isPaused())
                {

                    float minSide = Math.min(frameSize.x, frameSize.y);
                    // True for large frames (short side at least 320), the same split
                    // updateMirrorState uses with the opposite sense.
                    boolean prvType = !(minSide < 320);
                    if(null != ctrlView){
                        int iSps = 0b11;
                        ctrlView.setMirrorBtnState(iSps == deviceLink.getMode(prvType));
                    }
                }
                if(pendingRefresh){
                    refreshMirrorAndRender();

                    pendingRefresh = false;
                    updateHudText();
                }
            }else if(u1byte1 == 103){
                String rcb = new String(data, 2, data.length - 2);
                // Only the exact payload "<e=0>" counts as success; the payload is appended to the
                // error toast otherwise.
                boolean bSuccess = ("<e=0>".equals(rcb));
                // Second step of the channel sequence begun in onTakeOff or onHvCamToggle; it runs
                // once because sceneStep moves to 2.
                if(1 == sceneStep){
                    sceneStep = 2;
                    deviceLink.getWidth();
                }

                updateHvCamVisibility();
                syncHvCamState();
                Log.log("ActCtrl", "mSceneSetsUid:%d, mSceneSetmUid:%d",sceneSetUid,sceneSetmUid);
                // Exposure change from onSceneSet: toast the result, then request the height
                // again.
                if(1 == sceneSetmUid)
                {
                    sceneSetmUid = 0;
                    lgUtil.showToast(this,bSuccess ? getString(R.string.setOk) : getString(R.string.setErr) + rcb);
                    deviceLink.getHeight();
                }

                // Support probe from onSceneSet: log whether playing is now reported, with the
                // current level.
                if(1 == sceneSetUid)
                {
                    sceneSetUid = 0;
                    boolean bres = deviceLink.isPlaying();
                    Log.log("ActCtrl", "%s 场景设置:%d", bres ? "支持" : "不支持",deviceLink.getLevel(0));
                }

                updateSceneCamVisibility();
                updateSceneButton();
                updateOrientation();
            }else if(u1byte1 == 105){
                if(busyText.getVisibility() != View.VISIBLE)
                    busyText.setVisibility(View.VISIBLE);
            }
        }
    }

    public final boolean initGestureRecognizer() {
        // Builds the recognizer once and copies its default thresholds onto the sliders, scaled by
        // 100. A constructor exception leaves it null and returns false so callers can refuse the
        // toggle.
        try {
            if(null == gestureRecognizer){
                gestureRecognizer = new lxGesture(this);
                threshold0Slider.setValue(gestureRecognizer.threshold0 * 100);
                threshold1Slider.setValue(gestureRecognizer.threshold1 * 100);
            }
        }catch (Exception e){
            gestureRecognizer = null;
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void onTakeOff(lxBasicView basic, boolean takeOff) {
        // Needs a prepared link; devices reporting the feature start the channel sequence that the
        // 1/103 reply continues.
        if(!deviceLink.isPrepared())
        {
            lgUtil.showToast(this,getString(R.string.plsConnect));
            return;
        }
        if(deviceLink.isPrepared() && deviceLink.hasFeature())
        {
            sceneStep = 1;
            deviceLink.getChannel();
        }
    }

    public final void updateMirrorState(boolean vProtoType) {
        // Skipped in proto mode or when not prepared. A two-bit value is built: bit 0 becomes the
        // first mirror flag, bit 1 the second. XOR with 3 flips both bits when the feature is
        // present at frame rate 1. Example, paused with param 1, mode 3, no feature: 1 ^ 3 = 2, so
        // only the second flag is set.
        if(!deviceLink.isProtoMode() && deviceLink.isPrepared())
        {
            boolean vPrvType = !vProtoType;
            ctrlView.getMirrorBtnState();
            int tmpParam = 0b11;
            int iParam;
            if (deviceLink.isPaused()) {
                int iMode = deviceLink.getMode(vPrvType);
                iParam = deviceLink.getParam(vPrvType) ^ iMode ^ (deviceLink.hasFeature() && deviceLink.getFrameRate() == 1 ? tmpParam : 0);
            } else {
                // When not paused the panel's button supplies 3 or 0, combined with the device
                // parameter only if the device reports mirror support.
                iParam = ctrlView.isMirrorOn(vProtoType) ? 3 : 0;
                if (deviceLink.hasMirror()) {
                    iParam = deviceLink.getParam(vPrvType) ^ (deviceLink.hasFeature() && deviceLink.getFrameRate() == 1 ? tmpParam : 0) ^ iParam;
                }
            }
            boolean bFirst = (iParam & 0x1) != 0;boolean bSecond = (iParam & 0x2) != 0;

            // Volume is set to 1 only for a large frame with bit 0 set.
            deviceLink.setVolume(      (bFirst && !vProtoType) ? 1 : 0);
            if(null != glView)
                glView.setMirror(bFirst, bSecond);
        }
    }

    @Override
    public void onSceneSet(lxBasicView basic, int Id) { //场景设置
        // Needs a prepared link. If the device does not report playing, support is probed first by
        // raising sceneSetUid and requesting the height, with no setting sent. Otherwise the level
        // for index 1 is sent as exposure and sceneSetmUid makes the 1/103 reply toast the result.
        if(!deviceLink.isPrepared())
        {
            lgUtil.showToast(this,getString(R.string.plsConnect));
            return;
        }
        if(!deviceLink.isPlaying()){
            sceneSetUid = 1;
            deviceLink.getHeight();
            Log.log("ActCtrl", "正在检测是否支持场景设置");
            return;
        }
        int level = deviceLink.getLevel(1);
        sceneSetmUid = 1;
        deviceLink.getExposure(level);
    }

    public final void loadSpeechModels(File assetsDir) throws IOException {

        // Only the exact resource value "zh" selects the Chinese model at the asset root; anything
        // else uses the en-us-ptm folder and dictionary.
        String lgs = getString(R.string.SpeekerLanguage);
        chineseMode = !TextUtils.isEmpty(lgs) && lgs.equals("zh");
        String acousticModelPath =  chineseMode ? "/" : "/en-us-ptm/";
        String dictionaryPath =  chineseMode ? "/9635.dic" :"/en-us-ptm/5779.dic";

        // An existing recognizer is detached, stopped and shut down before a new one replaces it,
        // so reloads do not leave two engines running.
        if(null != speechRecognizer)
        {
            speechRecognizer.removeListener(this);
            speechRecognizer.stop();
            speechRecognizer.shutdown();
        }

        speechRecognizer = SpeechRecognizerSetup.defaultSetup()
                .setAcousticModel(new File(assetsDir,  acousticModelPath  ))
                .setDictionary(    new File(assetsDir, dictionaryPath   ))
                .setRawLogDir(assetsDir)
                .getRecognizer();
        // The search names registered here ("admin" or "adminEn") are the ones startListening
        // starts, so both places must change together.
        if(chineseMode){
            String labelStr = "admin";
            File menuGrammar = new File(assetsDir, labelStr + ".gram");
            speechRecognizer.addGrammarSearch(labelStr, menuGrammar);
        }else{
            String labelStr = "adminEn";
            File menuGrammar = new File(assetsDir, acousticModelPath + "enadmin.gram");
            speechRecognizer.addGrammarSearch(labelStr, menuGrammar);
        }
    }

    public final void runGestureDetect(final SnapshotData frameData,final int szW, final int szH, final int index) {
        // Invalid input returns without posting HandDetect_END, so gestureReady stays false for
        // this pass.
        if(null == frameData || szW <= 0 || szH <= 0) return;
        this.gestureFlag = index;
        // Detection runs on a new thread per snapshot. Every path re-arms gestureReady, either
        // directly when no recognizer exists or via a delayed HandDetect_END.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long s = System.currentTimeMillis();
                List<lxGesture.lxBox> boxes = null;
                if (null == gestureRecognizer)
                {
                    initGestureRecognizer();
                }
                if(null == gestureRecognizer)
                {
                    gestureReady = true;
                    return;
                }

                if(frameData instanceof RgbSnapshotData)
                    boxes = gestureRecognizer.Detect(frameData.getPixels(), szW, szH, frameData.getFlag() == 1);

                long overhead = System.currentTimeMillis() - s;

                // Ring index over min(window, 10) slots. After clearGestureHistory sets it to 0,
                // results go to slots 1, 2 and 3, and the window is evaluated at slot 3. So three
                // results decide each window, and slot 0 stays zero.
                gestureIndex = (gestureIndex + 1) %(Math.min(gestureWindow,gestureHistory.length));
                if(boxes != null && boxes.size() > 0){
                    gestureHistory[gestureIndex] = boxes.get(0).classname;
                }else
                {
                    gestureHistory[gestureIndex] = 0;
                }
                // Called from onFrame with a 480 short side, so both thresholds end up 1: one
                // matching slot in a window is enough.
                int nD =  Math.min(szW, szH) < 720 ?1:2;
                handThreshold = nD;
                personThreshold = nD;
                overhead = 0;
                if(gestureIndex >= Math.min(gestureWindow,gestureHistory.length) - 1){
                    // Class 2 is checked before class 3. Class 2 flips recording on the UI thread
                    // and pauses detection 2000 ms. Class 3 takes an interval-stamped snapshot and
                    // pauses 1000 ms. Without a match the next snapshot is allowed after 300 ms.
                    if (isGestureConfirmed(2)) {
                        String text = String.format(Locale.ENGLISH,"执行手势[%d]: 手掌", gestureWindow);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ctrlView. setRecordBtnState(glView.getRecState() == 0);
                            }
                        });
                        overhead = 2000;
                    }else if (isGestureConfirmed(3)) {
                        String text1 = String.format(Locale.ENGLISH,"执行手势[%d]: YES", gestureWindow);
                        overhead = 1000;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long now =  System.currentTimeMillis();
                                saveTimedSnapshot("手势",gestureStartTime == 0 ? 0 : (now - gestureStartTime));
                                gestureStartTime = now;
                            }
                        });
                    }
                    // The window is cleared after every evaluation, matched or not, so one gesture
                    // cannot fire twice from the same slots.
                    clearGestureHistory();

                }
                if(overhead > 0){
                    frameHandler.sendEmptyMessageDelayed(HandDetect_END, overhead); //定时回调
                }else
                {
                    frameHandler.sendEmptyMessageDelayed(HandDetect_END, 300); //定时回调
                }
            }
        }).start();
    }

    public final void startListening() {
        // A stop before the search restarts listening cleanly when it is re-entered from the
        // timeout, end-of-speech and error callbacks.
        if (null == speechRecognizer)
            return;
        speechRecognizer.stop();
        speechRecognizer.startListening(chineseMode ? "admin" : "adminEn");
        speechRecognizer.addListener(ActCtrl.this);
    }

    @Override
    public void onRectTouch(PointF ptPercent) {
        // Only the first tap while follow mode is on and idle is used. It moves to state 1 and
        // asks the device to focus at the tap's percent position, and later taps are ignored until
        // the state returns to 0.
        if(followActive && followState == 0)
        {
            followState = 1;
            int focused = deviceLink.focusAt(ptPercent.x, ptPercent.y) ? 1 : 0;
            String.format(Locale.ENGLISH,"ptPercent[%d]:[%.2f  %.2f]",focused, ptPercent.x, ptPercent.y);
        }
    }

    @Override
    public boolean onRecordTap(lxBasicView basic, boolean recordBy) { //录制切换总回调

        // The return value becomes the record button's state. A thrown exception shows a failure
        // toast and returns the requested state unchanged.
        try {
            if(recordBy)
            {
                return startRecording();
            }else{
                stopRecording();
                return recordBy;
            }
        }  catch (Exception e) {
            e.printStackTrace();
            lgUtil.showToast(this,getString(R.string.enableFail));
            return recordBy;
        }

    }

    public final void stopRecording(){
        {
            // Does nothing when the view is not recording. The usage event is reported only if a
            // record path had been set, and the path is then cleared.
            int nState = glView.getRecState();
            if(0 == nState)
                return;
            deviceLink.sdRecord(false);
            glView.stopRecord();
            if(!TextUtils.isEmpty(recordPath)){lxApplication.playSound(5,0);}
            recordPath = null;
        }
    }

    public final boolean startRecording() {
        {

            // Storage permission must already be granted (code 1). Being already recording counts
            // as success. A custom point, when set, replaces the computed resolution.
            if( 1 != requestStoragePermission(true))
                return false;

            glView.getRecState();
            if(!deviceLink.isPrepared())
            {
                lgUtil.showToast(this,getString(R.string.plsConnect));
                return false;
            }
            if(0 != glView.getRecState())
                return true;
            Point resolution = deviceLink.computeResolution((int) frameSize.x, (int) frameSize.y, false,false);
            if (customPoint != null) {
                resolution = new Point((int) customPoint.x, (int) customPoint.y);
            }
            if (null == resolution)
                return false;

            // Video goes under the "WiFi UAV REC" folder, named by date with an .mp4 suffix; a
            // return of -2 from startARecord is treated as failure.
            String documentsPath = FileUtil.getSaveDir(this, "WiFi UAV REC");
            FileUtil.ensureDir(documentsPath);
            Date date = new Date();
            String photoName = FileNameFormat.dateFormat.format(date) + ".mp4";
            recordPath = new File(documentsPath, photoName).getAbsolutePath();
            deviceLink.sdRecord(true);
            Uri musicUri = mvView.getMusicUri();
            Objects.toString(musicUri);


            if (-2 == glView.startARecord(this, resolution.x, resolution.y,
                    musicUri,
                    recordPath, false,
                    new RecordStopCallback(this,recordPath), this)) {
                lgUtil.showToast(this, "Error!");return false;
            }
            // Saves a thumbnail next to the video with its short side scaled to 480, e.g.
            // 1920x1080 gives 853x480, stored as the video path plus ".pic".
            float fLim = 480.0f;
            float fScale = fLim / Math.min(resolution.x,resolution.y);
            glView.snapshot((int)(resolution.x * fScale), (int)(resolution.y * fScale), 1, recordPath+".pic" );
            lxApplication.playSound(4,0);
            return true;
        }
    }

    @Override
    public void lxEglViewScaleChangeCbk(lxEglView glView, int encScale) { //录制缩放变化
        // Keeps the panel's zoom display in step with the view's scale and the encoder's scale.
        ctrlView.setTuningValue(glView.getScale(), encScale);
    }

    @Override
    public void lxEglViewTouchEvenCbk(lxEglView glView, int eTouchType) {
    }

    @Override
    public void lxHwEncoderErrorCbk(lxHwEncoder encoder) {
    }

    @Override
    public void onMoveEnd(lxBasicView basic, boolean enabled) {
        // Ignored in proto mode; otherwise the mirror state is recomputed for the current frame
        // size and redrawn.
        if(deviceLink.isProtoMode()) return;
        refreshMirrorAndRender();
    }

    @Override
    public boolean onFlyToggle(lxBasicView basic, boolean flyToggle) {
        // Needs a prepared link. Outside paused and proto modes the mirror is refreshed and the
        // toggle accepted. Otherwise brightness 3 or 0 is sent for the current frame size and
        // false is returned, leaving the button unchanged here.
        if(!deviceLink.isPrepared())
        {
            lgUtil.showToast(this,getString(R.string.plsConnect));
            return false;
        }
        if(!deviceLink.isPaused() && !deviceLink.isProtoMode()){
            onMoveEnd(basic, flyToggle);
            return true;
        }
        float minSide = Math.min(frameSize.x, frameSize.y);
        deviceLink.setBrightness(!(minSide < 320), flyToggle ? 0b11 : 0);
        return false;
    }

    @Override
    public void onSerialData(Device dev,byte[] data) { //串口数据

    }


    @Override
    public void onOrientationToggle(lxBasicView basic, boolean toggleBy) {
        setOrientationMode(toggleBy);
    }

    @Override
    public boolean onConnectToggle(lxBasicView basic, boolean enabled) { //开始连接按钮

        return tryConnect(enabled);
    }

    @Override
    public void onHvCamToggle(lxBasicView basic, boolean enabled) {
        // While prepared and streaming, the toggle only starts the channel sequence and the 1/103
        // reply resyncs the button through syncHvCamState. Otherwise the back button follows the
        // toggle and orientation is recomputed.
        if (deviceLink.isPrepared() && deviceLink.isStreaming()) {
            sceneStep = 1;
            deviceLink.getChannel();
            return;
        }
        ctrlView.setBackBtnState(enabled);
        updateOrientation();
    }

    @Override
    public boolean onMicToggle(lxBasicView basic, boolean toggleBy) {
        // requestPermissionGroup returns 1 when the microphone permission is granted. Otherwise a
        // prompt appears and false is returned. Its OK button retries with the settings fallback:
        // 1 loads or restarts speech, -1 opens the system permission screen.
        if(toggleBy) {
            final String permissionStr = Manifest.permission.RECORD_AUDIO;
            int code = requestPermissionGroup(new String[]{permissionStr}, 100,false);
            if(1 != code) {
                lxPromitView pv = getPromitView();
                if(null != pv){
                    pv.show(
                            getString(R.string.promitview_title),
                            getString(R.string.micPermissionRqTip),
                            getString(R.string.cancel),
                            getString(R.string.gotoSystemSetting), -1,
                            new com.aldeza.fldpublic.myview.PromptListener() {
                                @Override
                                public void onButtonClick(lxPromitView promitview, com.aldeza.fldpublic.myview.PromptButton btn) {
                                    if (com.aldeza.fldpublic.myview.PromptButton.Ok == btn) {// 麦克风OK一下再开
                                        promitview.dismiss();
                                        int recode = requestPermissionGroup(new String[]{permissionStr}, 100,true);
                                        switch (recode){
                                            case 1:
                                                // The first grant builds the recognizer through the
                                                // asset task; later grants only restart listening.
                                                if(null == speechRecognizer){
                                                    initSpeechAssets();
                                                }else{
                                                    startListening();
                                                }
                                                break;
                                            case -1:
                                                lgUtil.openBrandPermissionSettings(ActCtrl.this);
                                                break;
                                        }
                                    }
                                }

                                @Override
                                public void onContentView(lxPromitView view, TextView tv) {

                                }
                            });
                }
                return false;
            }
            // Granted already: the first use builds the recognizer, later uses restart the search.
            // Turning off only stops listening and keeps the recognizer.
            if(null == speechRecognizer){
                initSpeechAssets();
            }else{
                startListening();
            }
        }else{
            stopSpeechRecognizer();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 is the microphone request above; a grant here always reloads the speech
        // assets.
        if(100 == requestCode && (grantResults.length > 0) && PackageManager.PERMISSION_GRANTED == grantResults[0])
        {
            initSpeechAssets();
        }
    }

    @Override
    public void onShutterTap(lxBasicView basic) { //拍照回调

        // The shutter takes a snapshot tagged with the time since the previous shutter snapshot, 0
        // ms the first time.
        long nowTime = System.currentTimeMillis();
        if(lastKeyTime == 0)lastKeyTime = nowTime;
        long millis = nowTime - lastKeyTime;
        saveTimedSnapshot("按键",millis);
        lastKeyTime = nowTime;
    }

    @Override
    public void onAlbumOpen(lxBasicView basic) {  //打开相册
        // Recording is stopped before leaving the screen. A ready link opens the device album with
        // the photo flag; otherwise the file type chooser opens.
        ctrlView.setRecordBtnState(false);
        if(deviceLink.isReady())
        {
            Intent intent = new Intent(this, ActAlbumSd.class);
            intent.putExtra( "PHOTONAME", true);
            startActivity(intent);
        }else{
            Intent intent = new Intent(this, ActFTypeSel.class);
            startActivity(intent);
        }
    }

    @Override
    public void onCloseTap(lxBasicView basic) { //关闭回调
        // Recording is turned off and the quality request issued before the screen finishes.
        ctrlView.setRecordBtnState(false);
        deviceLink.stopLiveStream();
        finish();
    }

    @Override
    public void onSdFormat(lxBasicView basic, int fId) { //sd卡格式化按钮

        // Id 0 acts at once when prepared. Any other id first asks for confirmation and sends its
        // request only on OK, if still prepared.
        if(0 == fId)
        {
            if(deviceLink.isPrepared())
                deviceLink.applyParam(3);
        }else{
            lxPromitView pv = getPromitView();
            pv.show(getString(R.string.promitview_title),
                    getString(R.string.ctrlview_SdCarFormatTip),
                    getString(R.string.tip_NoBtn),
                    getString(R.string.tip_YesBtn), -1, new com.aldeza.fldpublic.myview.PromptListener() {
                        @Override
                        public void onButtonClick(lxPromitView v, com.aldeza.fldpublic.myview.PromptButton nButton) {
                            if (com.aldeza.fldpublic.myview.PromptButton.Ok == nButton) {
                                v.dismiss();
                                if (deviceLink.isPrepared())
                                    deviceLink.formatSdCard();
                            }
                        }
                        @Override
                        public void onContentView(lxPromitView view, TextView tv) {

                        }
                    });
        }
    }

    @Override
    public void onSlideOut(lxBasicView basic) {//滑动回调
        // Slides both panels left by the media view's width, bringing the off-screen media view
        // in; onExitRequested reverses it.
        animateViewSlide(-mvView.getWidth(), 0, 200,mvView);
        animateViewSlide(-mvView.getWidth(), 0, 200,ctrlView);
    }

    public final void resetCountdown() {
        // Called on create and on every new connection so the off-switch countdown starts full.
        countdown = countdownTime;
    }

    // 按控制面板、目标跟随与语音输入组帧并发送飞控数据
    public final void sendControlFrame() {
        // Runs only when prepared and getFps() is 1. Stick values are fractions with 0.5 as
        // neutral. With the switch on, a full frame is built from panel, tracking, voice and
        // sensor input. With it off, a fixed frame is sent countdown times, then one idle frame in
        // UAV mode.
        if (deviceLink.isPrepared() && deviceLink.getFps() == 1)
        {
            if(ctrlView.getOnoffBtnState())
            {
                sendIdle = true;

                long now =  System.currentTimeMillis();
                final boolean handFlow = ctrlView. getHandFlowState();
                float trY = 0.7f;
                float offset = 0.0f;
                float eaX = 0.5f;
                float trX;
                float eaY;
                // Target boxes must be under 200 ms old. Offsets have a dead zone of ±0.035
                // vertically and ±0.03 horizontally. trX is clamped to 0.38..0.62 and trY to
                // 0.25..0.7. Example: x=0.2 gives 0.67, clamped to 0.62; y=0.1 gives trY 0.565.
                if (hasTarget && (now - lastTargetTime) < 200) {
                    float y = targetPoint.y;
                    float yb = (y > 0.035f ? y - 0.035f : (y < -0.035f ? y + 0.035f : 0.0f)) + 0.5f;
                    float x = targetPoint.x;
                    if (x > 0.03f) {
                        offset = x - 0.03f;
                    } else if (x < -0.03f) {
                        offset = x + 0.03f;
                    }
                    trX = offset + 0.5f;
                    if (!(yb > 0.7f)) {
                        trY = 0.25f;
                        if (!(yb < 0.25f)) {
                            trY = yb;
                        }
                    }
                    if (trX > 0.62f) {
                        trX = 0.62f;
                    } else if (trX < 0.38f) {
                        trX = 0.38f;
                    }
                    eaY = 0.5f;
                } else if (trackingPerson && (now - lastPersonTime < 200)) {
                    float y = targetPoint.y;
                    if (y > 0.09f || y < -0.06f) {
                        elevHold = true;
                    }
                    if (y <= 0.06f && y >= -0.06f) {
                        elevHold = false;
                    }
                    float boundely = y > 0.06f ? y - 0.06f : (y < -0.06f ? 0.06f + y : 0.0f);
                    eaY = (elevHold ? boundely : 0.0f) + 0.5f;
                    String.format(Locale.ENGLISH, "y:%6.3f  min:%6.3f  max:%6.3f  elev:%5.3f rudd:%6.3f  sl:%6.3f   %d    whpc:%4.2f:%4.2f",
                            y, 0.12f, 0.18f, eaY, 0.28f, 0.2f, elevHold ? 1 : 0, 0.09f, 0.12f);
                    float x = targetPoint.x;
                    if (x > 0.045f) {
                        offset = x - 0.045f;
                    } else if (x < -0.045f) {
                        offset = x + 0.045f;
                    }
                    float xb = offset + 0.5f;
                    if (eaY > 0.78f) {
                        eaY = 0.78f;
                    } else if (eaY < 0.22f) {
                        eaY = 0.22f;
                    }
                    if (!(xb > 0.7f)) {
                        trY = 0.3f;
                        if (!(xb < 0.3f)) {
                            trY = xb;
                        }
                    }
                    trX = trY;
                    trY = 0.5f;
                } else {
                    // With no fresh box every computed axis is neutral, so a lost target stops
                    // corrections within 200 ms.
                    eaY = 0.5f;
                    trY = 0.5f;
                    trX = 0.5f;
                }
                // Voice directions override the elevator and aileron with 0.1 or 0.9. A zero roll
                // keeps eaX at 0.5 even when only pitch is set.
                final int tSz = this.pitchInput;
                boolean defaultVal = tSz != 0 || rollInput != 0;
                if (defaultVal) {
                    eaY = tSz < 0 ? 0.099999994f : (tSz > 0 ? 0.9f : 0.5f);
                    int nRol = rollInput;
                    if (nRol < 0) {
                        eaX = 0.099999994f;
                    } else if (nRol > 0) {
                        eaX = 0.9f;
                    }
                }

                // Computed values replace the panel only during follow modes: trY only in
                // hand-follow, trX in hand or person follow. eaSliderX and eaSliderY are panel
                // plus sensor path unless voice overrides them, and person tracking also keeps the
                // computed eaY.
                flightCmd.trSliderY = !handFlow ? ctrlView.getTrSliderYpercent() : trY;
                flightCmd.trSliderX = !handFlow && !trackingPerson ? ctrlView.getTrSliderXpercent() : trX;
                flightCmd.eaSliderX = !defaultVal ? ctrlView.getEaSliderXpercent() + ctrlView.getPathPercentX() : eaX;
                if (!defaultVal && !trackingPerson) {
                    float eaSliderYpercent = ctrlView.getEaSliderYpercent();
                    eaY = ctrlView.getPathPercentY() + eaSliderYpercent;
                }
                flightCmd.eaSliderY = eaY;

                flightCmd.tTuningV = ctrlView.getTTuningVpercent();
                flightCmd.rTuningV = ctrlView.getRTuningVpercent();
                flightCmd.aTuningV = ctrlView.getATuningVpercent();
                flightCmd.eTuningV = ctrlView.getETuningVpercent();

                flightCmd.upBtn = ctrlView.getUpBtnState();
                flightCmd.downBtn = ctrlView.getDownBtnState();
                flightCmd.stopBtn = ctrlView.getStopBtnState();
                flightCmd.rollBtn = ctrlView.getRollBtnState();
                flightCmd.backBtn = ctrlView.getBackBtnState();
                flightCmd.headlessBtn = ctrlView.getHeadlessBtnState();
                flightCmd.gyoCheckBtn = ctrlView.getGyoCheckBtnState();
                flightCmd.hlBtn = ctrlView.getHlBtnState();
                flightCmd.ptzUpDn = ctrlView.getPtzUpDnState();
                // Speed is forced to 0 during either follow mode.
                flightCmd.speedBtn = (!handFlow && !trackingPerson) ? ctrlView.getSpeedBtnState() : 0;
                flightCmd.handFlow = handFlow;
                flightCmd.personFlow = trackingPerson;
                byte[] frame;
                // The extended frame is used for an active UAV or proto mode; the same flag is
                // passed to the axis-flag helpers so they write into the matching layout.
                int bExtend = (deviceLink.isUavMode() && deviceLink.isActive()) || deviceLink.isProtoMode() ? 1 : 0;
                if (bExtend != 0)
                    frame = flightCmd.buildExtFrame();
                else
                    frame = flightCmd.buildBaseFrame();

                // Panel flags ±1 set the X flag and ±2 the Y flag; the negative side writes 0, the
                // positive side writes -1. Any other value leaves the frame as built.
                switch (ctrlView.getXyRollFlag()) {
                    case -2:
                        flightCmd.applyYFlag(frame, (byte) 0, bExtend);
                        break;
                    case -1:
                        flightCmd.applyXFlag(frame, (byte) 0, bExtend);
                        break;
                    case 1:
                        flightCmd.applyXFlag(frame, (byte) -1, bExtend);
                        break;
                    case 2:
                        flightCmd.applyYFlag(frame, (byte) -1, bExtend);
                        break;
                }

                deviceLink.sendData(frame);
                return;
            }

            // Switch off: the fixed frame goes out until countdown reaches 0. After that only a
            // single idle frame is sent in UAV mode, until a non-idle send sets sendIdle again.
            if (countdown > 0) {
                --countdown;
                deviceLink.sendData(new byte[]{102, (byte) -128, (byte) -128, (byte) -128, (byte) -128, (byte) 64, (byte) 64, (byte) -103});
                sendIdle = true;
            } else if (deviceLink.isUavMode()) {
                if (sendIdle) {
                    sendIdle = false;
                    byte[] idleFrame = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
                    deviceLink.sendData(idleFrame);
                }
            }

        }
    }

    @Override
    public void onFrameInfo(int i, UavSdkController.TrackResult data) {
        // Box coordinates are image fractions with the origin at the top-left. The center is
        // turned into an offset from the image center with y pointing up, e.g. x 0.6..0.8, y
        // 0.2..0.4 gives (0.2, 0.2). Code 200 is a target box and 301 a person box; 201, 300, 302
        // and 303 clear the ring and box, and 303 also stops the stream.
        final float sigx = -0.500f;
        final float sigy = 0.500f;//图片的左上角是原点 设原点在屏幕中央
        if(i == 200){
            lastTargetTime = System.currentTimeMillis();
            synchronized (touchPoints) {
                touchIndex = (touchIndex + 1) % touchPoints.length;
                PointF ptCur =  touchPoints[touchIndex];
                ptCur.x = sigx + (data.x1 + data.x2) / 2;
                ptCur.y = sigy - (data.y1 + data.y2) / 2;
            }
            // Only the box position is smoothed: the relative rect keeps the raw half-sizes around
            // the averaged center. With a single sample at (0.2, 0.2) and half-sizes 0.1 it is
            // 0.6, 0.2, 0.8, 0.4, the same as the raw box.
            PointF aptCur = averageTouchPoint();
            //单位数 画框
            rectView.setDrawRect(data.x1,data.y1,data.x2, data.y2);
            float whalf = Math.abs(data.x1 - data.x2)/2;float hhalf = Math.abs(data.y1 - data.y2)/2;
            rectView.setRelativeRect(0.5f+aptCur.x - whalf,0.5f-aptCur.y - hhalf,0.5f+aptCur.x  + whalf,0.5f-aptCur.y + hhalf);
            targetPoint.set(aptCur);
            hasTarget = true;
        }else if(i == 201){
            resetTouchPoints();
            targetPoint.set(0,0);
            hasTarget = false;
            rectView.reset();
        }else if(i == 300){
            followState = 2;
            resetTouchPoints();
            targetPoint.set(0,0);
            rectView.reset();
        }else if(i == 301){
            lastPersonTime = System.currentTimeMillis();
            synchronized (touchPoints) {
                touchIndex = (touchIndex + 1) % touchPoints.length;
                PointF ptCur =  touchPoints[touchIndex];
                ptCur.x = sigx + (data.x1 + data.x2) / 2;
                ptCur.y = sigy - (data.y1 + data.y2) / 2;
            }
            PointF aptCur = averageTouchPoint();
            //单位数 画框
            rectView.setDrawRect(data.x1,data.y1,data.x2, data.y2);
            float whalf = Math.abs(data.x1 - data.x2)/2;float hhalf = Math.abs(data.y1 - data.y2)/2;
            rectView.setRelativeRect(0.5f+aptCur.x - whalf,0.5f-aptCur.y - hhalf,0.5f+aptCur.x  + whalf,0.5f-aptCur.y + hhalf);
            targetPoint.set(aptCur);
            trackingPerson = true;
            followState = 2;
            String.format(Locale.ENGLISH,"行人跟随中 [%5.2f %5.2f]", targetPoint.x, targetPoint.y);
        }else if(i == 302){
            trackingPerson = false;
            followState = 0;
            resetTouchPoints();
            targetPoint.set(0,0);
            rectView.reset();
            // The toast is posted to the main thread because tracking results may arrive from
            // another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lgUtil.showToast(ActCtrl.this,getString(R.string.lossFollowing));
                }
            });
        }
        else if(i == 303){
            trackingPerson = false;
            followState = 0;
            resetTouchPoints();

            deviceLink.stopStream();
            targetPoint.set(0,0);
            rectView.reset();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lgUtil.showToast(ActCtrl.this,getString(R.string.lossFollowfailed));
                }
            });
        }

    }

    public final void resetTouchPoints() {
        // Uses the same lock as averageTouchPoint so an average never sees a half-cleared ring.
        synchronized (touchPoints) {
            touchIndex = 0;
            for (int i = 0; i < touchPoints.length; i++)
                touchPoints[i].set(0, 0);
        }

    }

    public final PointF averageTouchPoint() {
        float xAvg =0.0f,yAvg = 0.0f;
        int ut = 0;
        synchronized (touchPoints) {
            for (PointF pt : touchPoints)
            {
                // Points within 0.01 of the center on both axes count as empty slots and are
                // skipped. After a reset and one sample at (0.2, 0.1) the average is (0.2, 0.1),
                // not a quarter of it. With every slot empty the result is (0, 0).
                if(      ( Math.abs(pt.x) < 0.01) && (  Math.abs(pt.y) < 0.01))
                {
                }
                else
                {
                    xAvg += pt.x; yAvg += pt.y; ++ut;
                }
            }
        }
        if(ut > 0){xAvg/= ut;yAvg/= ut;}
        return new PointF(xAvg,yAvg);
    }

    @Override
    public boolean onTrackToggle(lxBasicView basic, boolean enabled) {
        // The box view shows only when the device accepted enabling. While tracking, zoom returns
        // to 1.0 and the panel is told, so the drawn box lines up with the full frame.
        boolean bRet = deviceLink.enableTracking(enabled);
        trackActive = bRet && enabled;
        rectView.setVisibility(trackActive ? View.VISIBLE : View.GONE);
        if (trackActive) {
            glView.setScale(1.0f);
            glView.requestRender();
            ctrlView.setTuningValue(1.0f, 0);
        }
        return bRet;
    }

    public final void toggleMirror(boolean bLarge) {
        // A non-zero parameter switches the mode to 0, a zero one to 3. A positive result marks a
        // pending refresh and asks for the config after 200 ms; the 1/101 reply then re-renders
        // and updates the HUD.
        int nRet = deviceLink.getParam(bLarge) != 0 ? deviceLink.setMirrorMode(bLarge, 0) : deviceLink.setMirrorMode(bLarge, 3);
        if (nRet > 0) {
            pendingRefresh = true;
            requestConfigDelayed(200L);
        }
    }

    public final void requestConfigDelayed(long delayMs) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Negative delays are clamped to 0.
                deviceLink.requestConfig();
            }
        }, Math.max(0L, delayMs));
    }

    @Override
    public boolean onFollowTargetToggle(lxBasicView basic, boolean enabled) { //追随回调
        // Always returns false. Enabling shows the safe-distance dialog and resets zoom. Disabling
        // clears follow state, stops the stream and empties the box and smoothing ring so
        // sendControlFrame falls back to neutral.
        followActive = enabled;
        rectView.setVisibility(followActive ? View.VISIBLE : View.GONE);
        if(followActive)
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.lossFollowSafeDistance));
            alertDialog.setNegativeButton("OK",  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    lgUtil.showToast(ActCtrl.this,getString(R.string.lossFollowSelectTheTarget));
                }
            });
            AlertDialog dlg = alertDialog.create();
            dlg.show();
            glView.setScale(1.0f);
            glView.requestRender();
            ctrlView.setTuningValue(1.0f, 0);
        }else
        {
            followState = 0;
            trackingPerson = false;
            deviceLink.stopStream();
            rectView.reset();
            resetTouchPoints();
        }
        return false;
    }

    @Override
    public void onVr3dToggle(lxBasicView basic, boolean vr3d) { //分屏回调 glview左右分屏
        // The media view's split mode (1 or 0) follows the VR split, which onExitRequested later
        // reads.
        if(null != glView){
            glView.setVr3d(vr3d);
            mvView.setSplit(vr3d ? 1 : 0);
        }
    }

    @Override
    public void onScaleChanged(lxBasicView basic, float scaleVal) { //变焦回调
        if(null == glView) return;
        glView.setScale(scaleVal);
        glView.requestRender();
    }

    @Override
    public void onSensorValues(float tiltX, float tiltY) {
        // Used only while the gyro button is on. Reverse landscape flips both signs, and readings
        // within ±1 count as 0. The path becomes 50 + 10 × tiltY and 50 − 10 × tiltX. Example:
        // tiltY 2.5 and tiltX -1.5 give (75, 65).
        if(null != ctrlView && ctrlView.getGyoBtnState())
        {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int rotation1 = wm.getDefaultDisplay().getRotation();
            if(rotation1 == Surface.ROTATION_270){
                tiltX = -tiltX;tiltY = -tiltY;
            }
            String.format(Locale.ENGLISH,"onAccelerateCallback 0: %3d %4.1f %4.1f  主线程:%b", rotation1,tiltX, tiltY, lgUtil.isMainThread());

            final float vj =1.0f;
            if( (tiltX < vj) && (tiltX > -vj)) {
                tiltX = 0;
            }
            if( (tiltY < vj) && (tiltY > -vj)) {
                tiltY = 0;
            }
            String.format(Locale.ENGLISH,"onAccelerateCallback 1: %4.1f %4.1f %4.1f", 50.0f,-(tiltY * 10.0f),10.0f * tiltX);
            ctrlView.setPathPercent(50 - (-(tiltY * 10.0f)), 50 - (10.0f * tiltX));
        }
    }

    @Override
    public void onResult(Hypothesis hypothesis) {
        // Each non-empty result is toasted. Commands act only when voice control is enabled.
        // Take-off sets the up button and landing sets the down button. Directions set
        // pitchInput or rollInput to ±1 for sendControlFrame, and neither is reset in this class.
        if(null != hypothesis){
            String text = hypothesis.getHypstr();
            if(!TextUtils.isEmpty(text)){
                lgUtil.cancelToast();
                lgUtil.showToast(this,text);
                try{
                    if(null != ctrlView && ctrlView.isVoiceEnabled())
                    {
                        if (text.equals("起飞") || text.equals("fly")) {
                            ctrlView.setUpBtnState(true);
                        }else if (text.equals("降落") || text.equals("land")) {
                            ctrlView.setDownBtnState(true);
                        }else if (text.equals("向后") || text.equals("backward")) {
                            pitchInput = -1;
                        } else if (text.equals("向前") || text.equals("forward")) {
                            pitchInput = 1;
                        } else if (text.equals("向左") || text.equals("left")) {
                            rollInput = -1;
                        } else if (text.equals("向右") || text.equals("right")) {
                            rollInput = 1;
                        }
                    }

                }catch (Exception e){}
                Looper.getMainLooper();
                Looper.myLooper();
            }
        }

    }

    @Override
    public void onTimeout() {
        // Timeout, end of speech and errors all restart the search, so listening continues until
        // stopSpeechRecognizer detaches it.
        startListening();
    }

    @Override
    public void onEndOfSpeech() {
        startListening();
    }

    @Override
    public void onError(Exception e) {
        startListening();
    }

    @Override
    public void onPartialResult(Hypothesis hypothesis) {
        if(null == hypothesis)return;
        String text = hypothesis.getHypstr();

    }


    @Override
    public void onCfgChanged(Device dev,int cmd, String Json) {
        // Only cmd 0 with a non-empty JSON is handled, and only when its command id equals the
        // device callback id. A picture key takes an interval-stamped snapshot. A record key
        // updates the button only when the state changed.
        if (0 != cmd || TextUtils.isEmpty(Json))
            return;
        try {
            JSONObject jsonObject = new JSONObject(Json);
            int cId = jsonObject.has(lxPro.lxCmd.keyCmd()) ? jsonObject.getInt(lxPro.lxCmd.keyCmd()) : -1;
            if (cId != lxPro.lgDevCbk.getKId()) {
                lxPro.lgStrSet.getKId();
                return;
            }
            if (jsonObject.has(lxPro.lgDevCbk.keyDevCbkPic()))
            {
                long now = System.currentTimeMillis();
                if(lastPicTime == 0) lastPicTime = now;
                long millis = now - lastPicTime;

                int uJsonResultPic = jsonObject.getInt(lxPro.lgDevCbk.keyDevCbkPic());
                saveTimedSnapshot("FldSdk",millis);
                lastPicTime = now;
            }
            if (jsonObject.has(lxPro.lgDevCbk.keyDevCbkRec()))
            {
                int uJsonResultRec = jsonObject.getInt(lxPro.lgDevCbk.keyDevCbkRec());
                if(lastRecState != uJsonResultRec){
                    lastRecState = uJsonResultRec;
                    ctrlView.setRecordBtnState(1 == uJsonResultRec);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void initViews() {
        // Both layers must exist or nothing is built. frameSize starts at the start image size.
        // The view allows zoom 1.0 to 5.9 at 25 fps. glView is created before the media view is
        // linked to it, and the rectangle and draw views start hidden.
        rootLayer = getLayerView(0);
        overlayLayer = getLayerView(1);
        if (null == rootLayer || null == overlayLayer)
            return;
        rootLayer.setVisibility(View.VISIBLE);
        rootLayer.setBackgroundColor(-16777216);
        overlayLayer.setVisibility(View.VISIBLE);
        startBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.startimg);
        frameSize.set(startBitmap.getWidth(), startBitmap.getHeight());
        glView = lxEglView.init(this, rootLayer, this);
        glView.bAutoRander = true;
        glView.setLimitScale(1.0f, 5.9f);
        glView.setRenderFps(25);
        glView.set(startBitmap);
        glView.setRotate(0.0f);
        drawView = lxDrawView.init(this, rootLayer);
        drawView.setVisibility(View.GONE);
        rectView = lxRectView.create(this, rootLayer);
        rectView.setVisibility(View.GONE);
        ctrlView = new lxCtrlView(this);
        ctrlView.setCallback(this);
        ctrlView.setCollimatorVsib(true);
        overlayLayer.addView(ctrlView);
        mvView = new lxMvView(this);
        mvView.callback = this;
        mvView.setGlView(glView);
        overlayLayer.addView(mvView);
        busyText = createTextLabel(this, overlayLayer, getString(R.string.DevBeBusyNew), -154, 0, null);
        busyText.setVisibility(View.GONE);
        fpsText = createTextView(this, overlayLayer, "", -65536, 1);
        boolean bShowFps = (Boolean) PrefStore.get(this, "bShowFpsText", Boolean.FALSE);
        fpsText.setVisibility(View.GONE);
        // Threshold sliders span 70 to 99 and are seeded from the recognizer in
        // initGestureRecognizer. The third slider spans 0 to 100 in 0.1 steps, shown with one
        // decimal and seeded from the device's adjust value.
        threshold0Slider = lgCarSlider.create(this, overlayLayer, 70.0f, 99.0f, sliderListener);
        threshold0Slider.setTextVsb(true);
        threshold0Slider.setVisibility(View.GONE);
        threshold1Slider = lgCarSlider.create(this, overlayLayer, 70.0f, 99.0f, sliderListener);
        threshold1Slider.setTextVsb(true);
        threshold1Slider.setVisibility(View.GONE);
        thirdSlider = lgCarSlider.create(this, overlayLayer, 0.0f, 100.0f, sliderListener);
        thirdSlider.setTextVsb(true);
        thirdSlider.setVisibility(View.GONE);
        thirdSlider.stepSize = 0.1f;
        thirdSlider.stepEnabled = true;
        thirdSlider.decimalDigits = 1;
        thirdSlider.setValue(deviceLink.getAdjustValue());
        imageIdText = createTextView(this, overlayLayer, "镜像:0", -65536, 0);
        imageIdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the HUD label toggles the large-frame mirror parameter.
                toggleMirror(true);
            }
        });
        imageIdText.setVisibility(View.GONE);
    }

    @Override
    public void onLayoutChanged(float lw, float lh) {
        // Base size is 10% of the height, capped at 120, e.g. lh=1080 gives 108 and 324-wide
        // buttons. The media view starts one full width to the right, off-screen, until onSlideOut
        // moves it in. The half-width sliders sit at 2, 3.5 and 4 base sizes from the top.
        float maxSz = Math.max(lw,lh);
        float minSz = Math.min(lw,lh);
        float szDef = Math.min(lh * 0.1f,120.0f) ;
        float butSzW = 3 * szDef;
        float titleH = minSz * 0.1f;
        lgUtil.setViewMargins(0,0,lw,lh, rootLayer);
        lgUtil.setViewMargins(0,0,lw,lh, overlayLayer);

        lgUtil.setViewMargins(0,0,lw,lh, glView);
        lgUtil.setViewMargins(0,0,lw,lh, rectView);
        lgUtil.setViewMargins(0,0,lw,lh, drawView);
        lgUtil.setViewMargins(0,0,lw,lh, ctrlView);
        lgUtil.setViewMargins(lw,0,lw,lh, mvView);

        float boxWidth = lw * 0.5f;
        float boxStartX = (lw - boxWidth) / 2.0f;
        float sSzH = szDef * 2;
        lgUtil.setViewMargins(boxStartX,sSzH * 1,  boxWidth,szDef, threshold0Slider);
        lgUtil.setViewMargins(boxStartX,sSzH * 1.75f, boxWidth,szDef, threshold1Slider);
        lgUtil.setViewMargins(boxStartX,sSzH * 2.0f, boxWidth,szDef, thirdSlider);
// 中心位置
        float bwidth = szDef + lgUtil.measureTextWidth(busyText);float bheight = szDef;
        ViewBounds.setFBounds((lw - bwidth)/2,(lh -bheight)/2,bwidth,bheight,busyText);
        busyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,szDef * 0.3f);
        lgUtil.setRoundedBackground(0x80000000,0,0,0.5f * titleH,busyText);
        ViewBounds.setDBounds(0.0,minSz * 0.12f,lw,minSz * 0.1, fpsText);
        fpsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleH *0.7f);fpsText.setPadding(0,0, (int) (0.11 * lw),0);
        //镜像
        bwidth = butSzW;
        lgUtil.setViewMargins(0.5f * (lw - butSzW), lh  - 2.5f * szDef,bwidth,szDef, imageIdText);
        lgUtil.setRoundedBackground(0x80000000,0,0,0.5f * szDef,imageIdText);
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before updateOrientation runs below. runState is set to 1 before
        // the control loop thread starts.
        orientationHelper = new AccelerometerFilter(this);
        deviceLink.saveState(savedInstanceState);
        deviceLink.release();

        resetCountdown();

        runState = 1;
        new Thread(new ControlLoopTask(this)).start();
        updateOrientation();


    }

    @Override
    public void onDestroy() {
        // The link is stopped, speech stopped and the recognizer destroyed before the activity
        // goes away.
        deviceLink.stop();
        if(0 != runState){
            runState = 0;
        }
        stopSpeechRecognizer();
        if(null != speechRecognizer){
            speechRecognizer.shutdown();
            speechRecognizer = null;
        }
        ctrlView.resetControls();
        if(null != gestureRecognizer){
            gestureRecognizer.Destroy();
            gestureRecognizer = null;
        }
        super.onDestroy();
    }

    public final void stopSpeechRecognizer() {
        // The recognizer is kept, not shut down, so startListening can reuse it; only
        // loadSpeechModels shuts an old one down.
        if (null != speechRecognizer) {
            speechRecognizer.removeListener(this);
            speechRecognizer.stop();
        }
    }

    @Override
    public void onPause() {
        // Clearing every listener here keeps device, sensor, touch and gesture callbacks off the
        // views while paused. Recording is turned off and the link paused.
        ctrlView.getOnoffBtnState();

        ctrlView.setOnoffBtnState(ctrlView.getOnoffBtnState());
        deviceLink.modeListener = null;

        deviceLink.frameListener = null;
        deviceLink.cfgListener = null;
        orientationHelper.listener = null;

        deviceLink.dataListener = null;
        rectView.touchListener = null;

        glView.mGestureCbk = null;

        ctrlView.setRecordBtnState(false);
        deviceLink.pause();
        deviceLink.sdRecord(false);
        deviceLink.stopLiveStream();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are registered again after resume. Without a prepared link the start image is
        // shown and frameSize reset to it. The mirror state uses the camera switch button's state
        // as its small-frame flag.
        deviceLink.resume();
        deviceLink.modeListener = this;
        deviceLink.frameListener = this;
        deviceLink.cfgListener = this;
        deviceLink.dataListener = this;
        orientationHelper.listener = this;
        rectView.touchListener = this;
        glView.mGestureCbk = this;
        flightCmd.reset();
        busyText.setVisibility(deviceLink.isEnabled() ? View.VISIBLE : View.GONE);
        if(deviceLink.isPrepared())
        {
            deviceLink.getPixelFormat();
            ctrlView.setHeadlessBtnState(false);
        }
        if(!deviceLink.isPrepared())
        {
            if(null != glView) { //显示背景
                glView.set(startBitmap);
                frameSize.set(startBitmap.getWidth(), startBitmap.getHeight());
                glView.setRotate(0);
                glView.requestRender();
            }
        }
        boolean b = deviceLink.isPrepared();
        Objects.toString(deviceLink.getCurrentType());

        updateViewType();
        updateMirrorState(ctrlView.getSwCamBtnState());
        refreshFlowVisibility(false);
        updateHudText();
    }

    public TextView createTextView(Context context, ViewGroup parent, String text, int color, int alignType){
        // Same alignment rule as createTextLabel, but parent must be non-null and no click
        // handling is added.
        TextView msg = new TextView(context);msg.setTextColor(color);msg.setText(text);
        int align = Gravity.CENTER;
        if (alignType < 0) {
            align = Gravity.START | Gravity.CENTER_VERTICAL;
        } else if (alignType > 0) {
            align = Gravity.END | Gravity.CENTER_VERTICAL;
        }
        msg.setGravity(align);
        parent.addView(msg);
        return msg;
    }

    public final void clearGestureHistory() {
        // Resets the ring index to 0, so the next result lands in slot 1 (see runGestureDetect).
        gestureIndex = 0;
        for (int i = 0; i < gestureHistory.length; i++)
            gestureHistory[i] = 0;
    }

    public final boolean isGestureConfirmed(int nClass) {
        // Counts matches in the first min(window, 10) slots against at least 1. Example: window 4
        // with [0, 2, 2, 0] and a threshold of 1 confirms class 2.
        int n = 0;
        for (int i = 0; i < Math.min(gestureWindow,gestureHistory.length); ++i)
        {
            if (gestureHistory[i] == nClass) {
                ++n;
            }
        }
        boolean fl = deviceLink.isFld();
        return n >= Math.max((fl ? handThreshold : personThreshold),1);
    }

    @Override
    public void onSlider2bChanged(lx2bSlider sllider) {
        float newVal = sllider.x;
    }

    public final void updateSceneButton() {
        if(null != ctrlView)
        {
            // The speed button shows the device's level for index 0.
            ctrlView.setSpeedBtnState(deviceLink.getLevel(0));
        }
    }

    public final void saveTimedSnapshot(final String text,long millis) {
        // Needs storage permission and a prepared link. The photo goes under "WiFi UAV PIC", named
        // by date with a .jpg suffix. An SSID starting "WiFi_720P_" forces 1920x1080, or 1080x1920
        // when the frame is taller than wide.
        if( 1 != requestStoragePermission(true))
            return;
        if(!deviceLink.isPrepared())
        {
            lgUtil.showToast(this,getString(R.string.plsConnect));
            return;
        }
        final String photoPath = FileUtil.getSaveDir(this, "WiFi UAV PIC");
        FileUtil.ensureDir(photoPath);
        Date date = new Date();
        String photoName = FileNameFormat.dateFormat.format(date) + ".jpg";
        String photoPathName = new File(photoPath, photoName).getAbsolutePath();
        Point resolution = deviceLink.computeResolution( (int)frameSize.x, (int)frameSize.y,true,true);

        String ssid = NetworkManager.getInstance().getSsid();
        if(!TextUtils.isEmpty(ssid) && ssid.startsWith("WiFi_720P_")){
            if(frameSize.x > frameSize.y){
                resolution = new Point(1920,1080);
            }
            else{
                resolution = new Point(1080,1920);
            }
        }
        glView.snapshot(resolution.x, resolution.y, 1, photoPathName);
        deviceLink.sdCapture(1);
        lxApplication.playSound(1,0);
        if(null == textLog){
            lgUtil.showToast(this,getString(R.string.snapshot));
            return;

        }
        final String tint = String.format(Locale.ENGLISH,"[%d] %s %.1f%s",++logIndex, text, millis > 1000 ? millis / 1000.0f : 1.0f * millis,millis > 1000 ? "s" : "ms" );
        textLog.add(tint);
    }

    public final void updateSceneCamVisibility() {

        // The scene camera control shows only in UAV mode while the device reports playing.
        ctrlView. setSceneCamVsb(deviceLink.isUavMode() && deviceLink.isPlaying());
    }

    public final void updateHvCamVisibility() {

        // The camera toggle shows only in UAV mode while streaming.
        ctrlView. setHvCamBtnVisb(deviceLink.isUavMode() && deviceLink.isStreaming());
    }

    public final void syncHvCamState() {
        // Only while streaming: when the device's camera mode differs from the button, the back
        // button is set to mode 1 and the orientation lock recomputed.
        int n = deviceLink.getCameraMode();
        boolean newVal = ctrlView. getHvCamBtnState();
        int newValInt = newVal ? 1 : 0;
        if(deviceLink.isStreaming() && (n!=newValInt)){
            ctrlView.setBackBtnState(n==1);
            updateOrientation();
            deviceLink.isStreaming();
            ctrlView.getHvCamBtnState();
        }

    }

    public final void updateOrientation() {
        // Precedence order: sensor listening locks landscape, reversed when the display is at 270.
        // Otherwise the camera button on without the feature locks portrait. Everything else
        // follows the user's rotation setting.
        if (orientationHelper.isListening()) {
            int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            setRequestedOrientation(rotation == Surface.ROTATION_270
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return;
        }
        if (ctrlView.getHvCamBtnState() && !deviceLink.hasFeature()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
    }

    public final void updateViewType() {
        // The UAV layout is used for an active UAV mode, SDK mode or proto mode; after the switch
        // every visibility and button state depending on device capabilities is refreshed.
        boolean bUav = (deviceLink.isUavMode() && deviceLink.isActive()) || deviceLink.isSdkMode() || deviceLink.isProtoMode();
        ctrlView.setViewType(bUav ? lxCtrlView.ViewType.elxCtrlViewTypeUav : lxCtrlView.ViewType.elxCtrlViewTypeFld);
        updateHvCamVisibility();
        syncHvCamState();
        updateSceneCamVisibility();
        updateSceneButton();
        ctrlView.setGyoCheckBtnState(deviceLink.hasFeature());
        ctrlView.setSdInFoVsb(deviceLink.isReady());
        ctrlView.setSupFollow(deviceLink.isFollowSupported());
        ctrlView.setIslxProtoSdk(deviceLink.isProtoMode());
    }

}
