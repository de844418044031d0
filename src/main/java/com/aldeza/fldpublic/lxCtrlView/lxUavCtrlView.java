/*
 * Builds and drives a full-screen flight-control overlay on top of the inherited base view.
 * initView creates every child view once, and setLayoutParams places them later from the width and
 * height it receives, choosing a landscape or portrait arrangement. Button clicks come back
 * through onClick and are routed to state setters, many of which report to the listener inherited
 * from the base view and only change their button when that listener agrees. A background thread
 * started in initView polls every 5 ms and releases held buttons after fixed timeouts. That thread
 * shares ctrlState, downPressed and xyRollFlag with the UI thread, and resetControls ends it.
 */
package com.aldeza.fldpublic.lxCtrlView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldeza.fldpublic.R;
import com.aldeza.fldpublic.myview.lxBtn;
import com.aldeza.fldpublic.myview.lxHraeSlider;
import com.aldeza.fldpublic.myview.lxPathView;
import com.aldeza.fldpublic.myview.lxPtzSlider;
import com.aldeza.fldpublic.myview.lxSclSlider;
import com.tools.lgUtil;

import unnamed.DeviceManager;
import unnamed.Dimension;
import unnamed.HraeSliderListener;
import unnamed.PathPointListener;
import unnamed.PrefStore;
import unnamed.SclSliderListener;
import unnamed.SlideAnimator;
import unnamed.TouchAction;
import unnamed.ViewFactory;

/**
 * This view is itself the listener for its own children: the PTZ, scale, dual-axis and path
 * widgets, and every button made by createButton, since each call passes this.
 */
public class lxUavCtrlView extends lxBasicView
        implements lxPtzSlider.PtzListener, SclSliderListener, HraeSliderListener, PathPointListener, View.OnClickListener {

    /**
     * Set first in initView; the view-building helpers, PrefStore reads and the window service
     * lookup all use it.
     */
    public Context context = null;
    /**
     * Full-size container for the main buttons. videoLayout sits inside it and holds the path view
     * and both sliders, so hiding videoLayout hides the sliders in one step.
     */
    public FrameLayout mainLayout;
    public FrameLayout videoLayout;

    /**
     * Top-level buttons live in mainLayout and are placed by layoutLandscape or layoutPortrait.
     */
    public lxBtn exitBtn;
    public lxBtn swCamBtn;
    public lxBtn folderBtn;
    public lxBtn upDownBtn;

    public lxBtn moreBtn;
    public lxBtn speedBtn;
    public lxBtn screenshotBtn;
    public lxBtn recordBtn;
    public lxBtn onoffBtn;

    public lxBtn stopBtn;
    public lxBtn rollBtn;

    /**
     * Both sliders go into videoLayout. setCtrlUdrlRLmode decides which half of the screen each
     * one takes, and the getters below read their X and Y percents.
     */
    public lxHraeSlider trSlider;
    public lxHraeSlider eaSlider;

    public lxBtn mvBtn;
    public lxBtn hvCamBtn;
    public lxBtn sceneBtn;
    public lxBtn fbCamBtn;
    public lxBtn ptzBtn;
    public lxPtzSlider ptzSlider;
    public lxBtn speakerBtn;
    public TextView speakerText;

    public lxSclSlider sclSlider;
    public lxPathView pathView;
    /**
     * The last path-view point scaled by onPathPoint into the range -0.4 to 0.4 on each axis. It
     * is final, so getPathPercentX/Y and the resets always work on the same object.
     */
    public final PointF pathPoint = new PointF(0, 0.0f);

    /**
     * Holds the row of optional feature buttons that moreBtn shows and hides.
     */
    public FrameLayout moreLayout;
    public lxBtn handFlowBtn;
    public lxBtn personFlowBtn;
    public lxBtn sclBtn;
    public lxBtn gestureBtn;
    public lxBtn pathBtn;
    public lxBtn vr3DBtn;
    public lxBtn mirrorBtn;
    public lxBtn gyoBtn;
    public lxBtn gyoCheckBtn;
    public lxBtn headlessBtn;

    public TextView recordTimeText;
    /* 1 while the hold-check thread runs, 2 asks it to stop, 0 once it has stopped */
    public volatile int ctrlState;
    /* roll direction from the EA slider: ±1 horizontal, ±2 vertical, 0 none */
    public int xyRollFlag;
    /**
     * Current speed step, 0 to 2, kept in range by setSpeedLevel.
     */
    public int speedIndex;
    /**
     * Set true by every up or down press, whatever the direction. The poll thread clears it about
     * 1200 ms later, so it acts as a short pulse.
     */
    public boolean downPressed;
    /**
     * Combined with each flow button's saved visb flag to decide whether the hand and person flow
     * buttons are shown.
     */
    public boolean followEnabled = true;
    /**
     * Passed as the headless flag to refreshMirrorEnable whenever the camera state changes.
     */
    public boolean protoSdk = false;

    /**
     * Copied from the layout params in setLayoutParams. Every layout method reads them, and a
     * width at least equal to the height counts as landscape.
     */
    public float viewWidth = 0, viewHeight = 0;
    /**
     * bottomOffset is subtracted from the height in setCtrlUdrlRLmode; sliderAreaW and sliderAreaH
     * record the area that method used.
     */
    public float bottomOffset = 0, sliderAreaW = 0, sliderAreaH = 0;

    public TextView sdInfoText = null;
    /**
     * Derived in the layout methods from the view height and button size, then used to size and
     * place sdInfoText.
     */
    public float iconSize = 0, textTop = 0, textLeft = 0;

    /**
     * Each constructor passes straight to initView, so every child exists before any layout params
     * arrive.
     */
    public lxUavCtrlView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public lxUavCtrlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lxUavCtrlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Clamps to -1..1, for example 1.7 becomes 1.0 and -0.3 stays -0.3.
     */
    private float clampUnit(float value) {
        if (value < -1.0f) return -1.0f;
        return (value > 1.0f) ? 1.0f : value;
    }

    /**
     * Passes the two-state flag and the normal and selected icon ids to lxBtn.setup, makes this
     * view the click target and adds the button to the given container. Later additions draw above
     * earlier ones.
     */
    private lxBtn createButton(Context ctx, FrameLayout container, boolean twoState, View.OnClickListener cl, int normalIcon, int selectIcon) {
        lxBtn btn = new lxBtn(ctx);
        btn.setup(false, twoState, normalIcon, selectIcon);
        btn.setOnClickListener(cl);
        container.addView(btn);
        return btn;
    }

    /**
     * Makes a child FrameLayout with the given background colour and attaches it to the parent
     * immediately.
     */
    private FrameLayout createLayout(Context ctx, FrameLayout parent, int bg) {
        FrameLayout layout = new FrameLayout(ctx);
        layout.setBackgroundColor(bg);
        parent.addView(layout);
        return layout;
    }

    /**
     * The path view reports touched points back through the given listener, which here is always
     * this view.
     */
    private lxPathView createPathView(Context ctx, FrameLayout parent, PathPointListener pl) {
        lxPathView view = new lxPathView(ctx);
        view.listener = pl;
        parent.addView(view);
        return view;
    }

    /**
     * Gives both axes the same min and max range and applies a fixed offset before attaching the
     * slider.
     */
    private lxHraeSlider createHraeSlider(Context ctx, FrameLayout parent, float min, float max, HraeSliderListener hl) {
        lxHraeSlider slider = new lxHraeSlider(ctx);
        slider.setRangeX(min, max);
        slider.setRangeY(min, max);
        slider.setOfst(new Dimension(0.0f, 0.35f));
        slider.listener = hl;
        parent.addView(slider);
        return slider;
    }

    private lxSclSlider createSclSlider(Context ctx, FrameLayout parent) {
        lxSclSlider view = new lxSclSlider(ctx);
        parent.addView(view);
        return view;
    }

    /**
     * The PTZ slider is attached to whichever parent is passed; initButtons passes this view, not
     * mainLayout.
     */
    public final lxPtzSlider createPtzSlider(Context ctx, FrameLayout parent) {
        lxPtzSlider slider = new lxPtzSlider(ctx);
        parent.addView(slider);
        return slider;
    }

    /**
     * The static getters and setters below let the poll thread read and write the shared fields
     * through the outer instance.
     */
    public static int getCtrlState(final lxUavCtrlView v) {
        return v.ctrlState;
    }

    public static FrameLayout getVideoLayoutRef(final lxUavCtrlView v) {
        return v.videoLayout;
    }

    public static boolean isTouching(final lxUavCtrlView v) {
        return v.downPressed;
    }

    public static lxBtn getStopBtnRef(final lxUavCtrlView v) {
        return v.stopBtn;
    }

    public static int getRollFlag(final lxUavCtrlView v) {
        return v.xyRollFlag;
    }

    public static lxBtn getRollBtnRef(final lxUavCtrlView v) {
        return v.rollBtn;
    }

    public static lxBtn getGyoCheckRef(final lxUavCtrlView v) {
        return v.gyoCheckBtn;
    }

    /**
     * Returns the value it wrote, so a caller can assign and test in one expression.
     */
    public static int setCtrlState(final lxUavCtrlView v, int st) {
        v.ctrlState = st;
        return st;
    }

    public static boolean setTouching(final lxUavCtrlView v, boolean state) {
        v.downPressed = state;
        return state;
    }

    /**
     * Clearing xyRollFlag here happens at once on the calling thread, and again on the UI thread
     * right after the deselect. The deselect itself is posted, because the caller is the
     * hold-check thread and views may only be touched on the UI thread.
     */
    private void resetBtnSel(final lxBtn btn) {
        // A null button is ignored. Clearing the roll flag first stops the poll thread's 500 ms
        // roll check from running again on the next tick.
        if ((btn == null)) return;
        if (btn == rollBtn) xyRollFlag = 0;
        post(new Runnable() {
            @Override public void run() {
                btn.setSel(false);
                if (btn == rollBtn) xyRollFlag = 0;
            }
        });
    }

    /**
     * holdRef[0] is refreshed to now on every tick while the button is unselected, so it marks
     * when the current selection began. For example, with a selection at t=1000 and a threshold of
     * 1200, the tick at t=2205 gives 1205 > 1200 and the deselect is posted. A one-element array
     * is used so the update reaches the caller's loop.
     */
    private void checkHoldTimeout(final lxBtn btn, final long[] holdRef, final long threshold) {
        if ((btn == null) || (holdRef == null)) return;
        long now = System.currentTimeMillis();
        if (btn.getSel()) {
            if ((now - holdRef[0]) > threshold) resetBtnSel(btn);
        } else {
            holdRef[0] = now;
        }
    }

    /**
     * Static entry point so the anonymous poll thread can reach the private check.
     */
    public static void checkHold(final lxUavCtrlView v, final lxBtn btn, final long[] holdRef, final long threshold) {
        v.checkHoldTimeout(btn, holdRef, threshold);
    }
    /**
     * Set true only at the end of initView, so setLayoutParams ignores any call made while the
     * children are still being built.
     */
    public boolean initDone = false;

    /**
     * The order matters: buttons, time text and the feature row must all exist before
     * setOnoffBtnState(false) runs, because that call touches nearly every one of them.
     */
    private void initView(Context ctx) {
        context = ctx;
        setBackgroundColor(Color.TRANSPARENT);
        initButtons();
        initTimeText();
        initBottomButtons();
        setOnoffBtnState(false);

        // The state is written before the thread starts so the loop condition is already 1 on its
        // first check.
        setCtrlState(this, 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // stopTime holds the last tick on which downPressed was false. A press is
                // therefore cleared about 1200 ms after it was set.
                long stopTime = 0;
                // Each array holds the start time for one button's hold timer, updated in place by
                // checkHold.
                long[] stopBtnStartTime = {0};
                long[] rollResetStartTime = {0};
                long[] autoResetStartTime = {0};
                long[] gyoChkStartTime = {0};
                // State 1, set before this thread starts, means running. resetControls moves it
                // to 2 to end the loop, and the thread writes 0 on exit.

                while (lxUavCtrlView.getCtrlState(lxUavCtrlView.this) == 1) {
                    try {
                        // A 5 ms poll interval. An interrupt leaves the loop, and the thread then
                        // writes state 0 as in a normal stop.
                        Thread.sleep(5);
                    } catch (InterruptedException ex) {
                        break;
                    }

                    long now = System.currentTimeMillis();
                    if (lxUavCtrlView.isTouching(lxUavCtrlView.this)) {
                        if ((now - stopTime) > 1200) lxUavCtrlView.setTouching(lxUavCtrlView.this, false);
                    } else {
                        stopTime = now;
                    }

                    // The stop button is deselected once it has stayed selected for more than 1200
                    // ms.
                    lxUavCtrlView.checkHold(lxUavCtrlView.this, lxUavCtrlView.getStopBtnRef(lxUavCtrlView.this), stopBtnStartTime, 1200);

                    // While a roll direction is latched, the 3000 ms timer is held at now, and
                    // rollBtn is released once the direction has been set for more than 500 ms.
                    // With no direction, the 500 ms timer keeps being reset instead.
                    if (lxUavCtrlView.getRollFlag(lxUavCtrlView.this) != 0) {
                        autoResetStartTime[0] = now;
                        lxUavCtrlView.checkHold(lxUavCtrlView.this, lxUavCtrlView.getRollBtnRef(lxUavCtrlView.this), rollResetStartTime, 500);
                    } else {
                        rollResetStartTime[0] = now;
                    }

                    // If rollBtn is selected but no direction is ever chosen, it is released after
                    // 3000 ms.
                    lxUavCtrlView.checkHold(lxUavCtrlView.this, lxUavCtrlView.getRollBtnRef(lxUavCtrlView.this), autoResetStartTime, 3000);
                    // The gyro-check button is released after 1200 ms selected, the same as the
                    // stop button.
                    lxUavCtrlView.checkHold(lxUavCtrlView.this, lxUavCtrlView.getGyoCheckRef(lxUavCtrlView.this), gyoChkStartTime, 1200);
                }

                // Writing 0 tells anyone watching that the thread has ended, since resetControls
                // only moves the state from 1 to 2.
                lxUavCtrlView.setCtrlState(lxUavCtrlView.this, 0);
            }
        }).start();

        // Starts with swCamBtn unselected and the mirror state restored for that camera.
        setHeadlessBtnState(false);
        initDone = true;
    }

    /**
     * While the device manager reports a pause, the mirror state comes from a mode value of 3 for
     * the opposite flag. Otherwise it comes from the saved preference for the given flag.
     */
    private boolean mirrorModeFor(boolean headlessMode) {
        if (DeviceManager.getInstance().isPaused())
            return DeviceManager.getInstance().getMode(!headlessMode) == 3;
        return getSavedMirror(headlessMode);
    }

    /**
     * The creation order is also the drawing order: sclSlider is drawn below the transparent
     * mainLayout, while ptzSlider, recordTimeText and later moreLayout are drawn above it.
     */
    private void initButtons() {
        sclSlider = createSclSlider(context, this);
        sclSlider.listener = this;
        sclSlider.setVisibility(GONE);
        mainLayout = createLayout(context, this, Color.TRANSPARENT);
        videoLayout = createLayout(context, mainLayout, Color.TRANSPARENT);
        pathView = createPathView(context, videoLayout, this);
        // Both sliders share a 0 to 100 range and are drawn at 60% opacity.
        trSlider = createHraeSlider(context, videoLayout, 0.0f, 100.0f, this);
        trSlider.setAlpha(0.6f);
        eaSlider = createHraeSlider(context, videoLayout, 0.0f, 100.0f, this);
        eaSlider.setAlpha(0.6f);

        Context ctx = context;
        FrameLayout parent = mainLayout;
        exitBtn = createButton(ctx, parent, false, this, R.drawable.btn_exit, R.drawable.btn_exit_pre);
        swCamBtn = createButton(ctx, parent, true, this, R.drawable.btn_qiehuan, R.drawable.btn_qiehuan_pre);
        folderBtn = createButton(ctx, parent, false, this, R.drawable.btn_folder, R.drawable.btn_folder_pre);
        upDownBtn = createButton(ctx, parent, true, this, R.drawable.btn_rising, R.drawable.btn_landing);
        moreBtn = createButton(ctx, parent, true, this, R.drawable.btn_menu, R.drawable.btn_menu_pre);
        // Both icons are the same here; setSpeedLevel replaces them for the current step.
        speedBtn = createButton(ctx, parent, false, this, R.drawable.btn_speed_30, R.drawable.btn_speed_30);
        screenshotBtn = createButton(ctx, parent, false, this, R.drawable.btn_screenshots, R.drawable.btn_screenshots_pre);
        recordBtn = createButton(ctx, parent, true, this, R.drawable.btn_video, R.drawable.btn_video_pre);
        onoffBtn= createButton(ctx, parent, true, this, R.drawable.btn_flight_mode, R.drawable.btn_flight_mode_pre);
        stopBtn = createButton(ctx, parent, true, this, R.drawable.btn_stop, R.drawable.btn_stop_pre);
        rollBtn = createButton(ctx, parent, true, this, R.drawable.roll360_nor, R.drawable.roll360_sel);
        mvBtn = createButton(ctx, parent, false, this, R.drawable.btn_mv, R.drawable.btn_mv_pre);
        hvCamBtn = createButton(ctx, parent, false, this, R.drawable.btn_hvcam_nor, R.drawable.btn_hvcam_sel);
        sceneBtn = createButton(ctx, parent, false, this, R.drawable.btn_scene_nor, R.drawable.btn_scene_sel);
        fbCamBtn = createButton(ctx, parent, false, this, R.drawable.btn_fbcam_nor, R.drawable.btn_fbcam_sel);

        ptzBtn= createButton(ctx, parent, true, this, R.drawable.ptz_btn_nor, R.drawable.ptz_btn_sel);
        // Added to this view rather than mainLayout, so it is drawn above the buttons.
        ptzSlider= createPtzSlider(context, this);
        ptzSlider.listener = this;
        ptzSlider.setVisibility(GONE);

        speakerBtn = createButton(ctx, parent, false, this, R.drawable.btn_speeker, R.drawable.btn_speeker_pre);
        // Light-red label shown only while the speaker is selected; setSpkerBtnState controls it.
        speakerText = ViewFactory.createTextView(context, parent, context.getString(R.string.spechText), 0xFFFF6666, 0, null);
        speakerText.setVisibility(GONE);

        // These stay hidden until a setter or a layout pass shows them.
        ptzBtn.setVisibility(GONE);
        speakerBtn.setVisibility(GONE);
        sceneBtn.setVisibility(GONE);
        fbCamBtn.setVisibility(GONE);
        pathView.setVisibility(GONE);

        sdInfoText = createSdInfoText(context, parent);
    }

    /**
     * The feature row starts hidden. Each flow button's visb flag is stored so that later layout
     * passes can combine it again with followEnabled.
     */
    private void initBottomButtons() {
        moreLayout = createLayout(context, this, Color.TRANSPARENT);

        handFlowBtn = createButton(context, moreLayout, true, this, R.drawable.bg_palm, R.drawable.bg_palm_pre);
        pathBtn = createButton(context, moreLayout, true, this, R.drawable.bg_trail, R.drawable.bg_trail_pre);
        vr3DBtn = createButton(context, moreLayout, true, this, R.drawable.btn_vr, R.drawable.btn_vr_pre);
        mirrorBtn = createButton(context, moreLayout, true, this, R.drawable.btn_rev, R.drawable.btn_rev_pre);
        gyoBtn = createButton(context, moreLayout, true, this, R.drawable.btn_inverted_image, R.drawable.btn_inverted_imagepre);

        gyoCheckBtn = createButton(context, moreLayout, true, this, R.drawable.btn_gyocheck, R.drawable.btn_gyocheck_pre);
        headlessBtn = createButton(context, moreLayout, true, this, R.drawable.btn_headless_mode, R.drawable.btn_headless_mode_pre);
        personFlowBtn = createButton(context, moreLayout, true, this, R.drawable.bg_body, R.drawable.bg_body_press);
        sclBtn = createButton(context, moreLayout, true, this, R.drawable.btn_scl, R.drawable.btn_scl_pre);
        gestureBtn = createButton(context, moreLayout, true, this, R.drawable.btn_gesture, R.drawable.btn_gesture_pre);
        moreLayout.setVisibility(GONE);

        // Reads the saved visibility, passing true as the default.
        Boolean vis = (Boolean) PrefStore.get(context, "eHandFlowVisbKey", true);
        handFlowBtn.setVisibility(vis && followEnabled ? VISIBLE : GONE);
        handFlowBtn.visb = vis;
        vis = (Boolean) PrefStore.get(context, "ePrsnFlowVisbKey", true);
        personFlowBtn.setVisibility(vis && followEnabled ? VISIBLE : GONE);
        personFlowBtn.visb = vis;
    }

    /**
     * Hidden until recording starts; setRecordBtnState shows it and resets the text.
     */
    private void initTimeText() {
        recordTimeText = new TextView(context);
        recordTimeText.setText("00:00");
        recordTimeText.setTextColor(Color.RED);
        recordTimeText.setVisibility(GONE);
        addView(recordTimeText);
    }

    /**
     * All layout happens here, driven by the numeric size in the params. MATCH_PARENT and
     * WRAP_CONTENT are negative constants, so they fail the > 0 test and skip layout.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        viewWidth = params.width;
        viewHeight = params.height;

        if (viewWidth <= 0 || viewHeight <= 0 || !initDone) return;

        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (viewWidth >= viewHeight) {
            layoutLandscapeTitle();
            layoutLandscape();
            layoutLandscapeButtons(rotation);
        } else {
            layoutPortraitTitle();
            layoutPortrait();
            layoutPortraitButtons(rotation);
        }

        // Runs after the layout because setCtrlUdrlRLmode sizes the sliders from viewWidth and
        // viewHeight.
        restoreUserData();
    }

    /**
     * Sizes come from the height: with h=1080, btnSize=min(108,120)=108, margin=21.6 and
     * step=140.4, which puts the rows at 162, 302.4, 442.8, 583.2 and 723.6, with the bottom row
     * at 950.4.
     */
    public final void layoutLandscape() {
        float w = viewWidth;
        float h = viewHeight;
        float btnSize = Math.min(h * 0.10f, 120);
        float margin = h * 0.02f;

        upDownBtn.setVisibility(VISIBLE);
        stopBtn.setVisibility(VISIBLE);
        onoffBtn.setVisibility(VISIBLE);
        speedBtn.setVisibility(VISIBLE);
        speakerBtn.setVisibility(GONE);
        // speakerBtn was hidden just above, so this always evaluates to GONE here.
        speakerText.setVisibility(speakerBtn.getVisibility() == VISIBLE && speakerBtn.getSel() ? VISIBLE : GONE);

        float sliderLen = h * 0.6f;
        // The slider rotates about its own centre, so its centre lands at x = w - 3 margins - 1.5
        // buttons and y = h/2. After the 270 degree turn it stands upright beside the right
        // column.
        lgUtil.setViewMargins(w - margin * 3 - btnSize - sliderLen / 2 - btnSize / 2, (h - btnSize) / 2, sliderLen, btnSize, sclSlider);
        sclSlider.setRotation(270);
        lgUtil.setViewMargins(0, 0, viewWidth, viewHeight, mainLayout);
        lgUtil.setViewMargins(0, 0, viewWidth, viewHeight, videoLayout);
        lgUtil.setViewMargins(0, 0, viewWidth, viewHeight, pathView);

        lgUtil.setViewMargins(margin, margin, btnSize, btnSize, exitBtn);
        float step = margin * 1.5f + btnSize;
        float row1 = margin + step;
        lgUtil.setViewMargins(margin, row1, btnSize, btnSize, folderBtn);
        float row2 = row1 + step;
        lgUtil.setViewMargins(margin, row2, btnSize, btnSize, mvBtn);
        float row3 = row2 + step;
        lgUtil.setViewMargins(margin, row3, btnSize, btnSize, swCamBtn);
        float row4 = row3 + step;
        lgUtil.setViewMargins(margin, row4, btnSize, btnSize, sceneBtn);
        float row5 = step + row4;
        float bottom = h - margin - btnSize;
        lgUtil.setViewMargins(margin, bottom, btnSize, btnSize, upDownBtn);
        float bx = margin + btnSize + margin * 2;
        lgUtil.setViewMargins(bx, bottom, btnSize, btnSize, ptzBtn);
        // The PTZ slider is 0.6 buttons thick and 374/80 times that long, for example 64.8 by
        // about 302.9 when btnSize is 108. After the -90 turn it is centred over ptzBtn, with its
        // lower end one margin above ptzBtn's top.
        float ps = btnSize * 0.6f;
        float ph = 374 * ps / 80;
        lgUtil.setViewMargins(bx + btnSize * 0.5f - ph / 2, h - margin * 2 - btnSize - ph / 2 - ps / 2, ph, ps, ptzSlider);
        ptzSlider.setRotation(-90);
        lgUtil.setRoundedBackground(0x80333333, 0, 0, ps / 2, ptzSlider);
        float rx = w - margin - btnSize;
        lgUtil.setViewMargins(rx, margin, btnSize, btnSize, moreBtn);
        lgUtil.setViewMargins(rx - 0, row1, btnSize, btnSize, speedBtn);
        lgUtil.setViewMargins(rx - 0, row2, btnSize, btnSize, screenshotBtn);
        lgUtil.setViewMargins(rx - 0, row3, btnSize, btnSize, recordBtn);
        // fbCamBtn and hvCamBtn share one slot; setGyoCheckBtnState shows one and hides the other.
        lgUtil.setViewMargins(rx - 0, row4, btnSize, btnSize, fbCamBtn);
        lgUtil.setViewMargins(rx - 0, row4, btnSize, btnSize, hvCamBtn);
        lgUtil.setViewMargins(rx - 0, row5, btnSize, btnSize, rollBtn);
        lgUtil.setViewMargins(rx, bottom, btnSize, btnSize, onoffBtn);
        lgUtil.setViewMargins(rx - margin * 2 - btnSize, bottom, btnSize, btnSize, speakerBtn);

        speakerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSize * 0.5f);
        lgUtil.setViewMargins(btnSize * 2.0f, margin + btnSize + margin, w - btnSize * 4, btnSize, speakerText);

        // The stop button is about 1.24 times as tall as it is wide, 133.6 for a 108 button. Its
        // top is at h - 0.9 of that height, so a tenth of it extends past the bottom edge.
        float stopHeight = btnSize * 1.2371134f;
        lgUtil.setViewMargins((w - btnSize) / 2, h - stopHeight * 0.9f, btnSize, stopHeight, stopBtn);

        iconSize = h * 0.06481481f;
        textTop = btnSize + margin * 2;
        // This works out to 1.5 button widths, so the SD info box is three icons wide and ends 1.5
        // buttons short of the right edge.
        textLeft = (btnSize * 2.0f - btnSize) / 2 + btnSize;
        sdInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize * 0.4f);
        ViewFactory.setFrame(w - textLeft - iconSize * 3, textTop, iconSize * 3, iconSize, sdInfoText);
    }

    /**
     * Portrait sizes come from the shorter side. Flight mode is switched off and its controls are
     * hidden, so none of them are left active while they cannot be seen.
     */
    public final void layoutPortrait() {
        float w = viewWidth;
        float h = viewHeight;
        float wh = Math.min(w, h);
        float btnSize = Math.min(wh * 0.10f, 120);
        float margin = wh * 0.02f;

        if (onoffBtn.getSel()) setOnoffBtnState(false);
        upDownBtn.setVisibility(GONE);
        stopBtn.setVisibility(GONE);
        onoffBtn.setVisibility(GONE);
        speedBtn.setVisibility(GONE);
        speakerBtn.setVisibility(GONE);
        speakerText.setVisibility(GONE);
        // Read after speedBtn was hidden, so this is always false here and the right column starts
        // at row1.
        boolean v = speedBtn.getVisibility() == VISIBLE;

        float sliderLen = wh * 0.6f;
        lgUtil.setViewMargins(w - margin * 3 - btnSize - sliderLen / 2 - btnSize / 2, (h - btnSize) / 2, sliderLen, btnSize, sclSlider);
        sclSlider.setRotation(270);
        lgUtil.setViewMargins(0, 0, viewWidth, viewHeight, mainLayout);
        lgUtil.setViewMargins(0, 0, viewWidth, viewHeight, videoLayout);
        lgUtil.setViewMargins(0, 0, viewWidth, viewHeight, pathView);

        lgUtil.setViewMargins(margin, margin, btnSize, btnSize, exitBtn);
        float step = margin * 1.5f + btnSize;
        float row1 = margin + step;
        lgUtil.setViewMargins(margin, row1, btnSize, btnSize, folderBtn);
        float row2 = row1 + step;
        lgUtil.setViewMargins(margin, row2, btnSize, btnSize, mvBtn);
        float row3 = row2 + step;
        lgUtil.setViewMargins(margin, row3, btnSize, btnSize, swCamBtn);
        float row4 = row3 + step;
        lgUtil.setViewMargins(margin, row4, btnSize, btnSize, sceneBtn);
        lgUtil.setViewMargins(margin, row4 + step, btnSize, btnSize, fbCamBtn);
        float bottom = h - margin - btnSize;
        // One row above the bottom; upDownBtn and ptzBtn share this slot.
        float upY = bottom - btnSize;
        lgUtil.setViewMargins(margin, upY, btnSize, btnSize, upDownBtn);
        lgUtil.setViewMargins(margin, upY, btnSize, btnSize, ptzBtn);
        float ps = btnSize * 0.6f;
        float ph = 374 * ps / 80;
        // Centred on the left column, with its lower end one margin above upY, which mirrors the
        // landscape placement one row higher.
        lgUtil.setViewMargins(btnSize / 2 + margin - ph / 2, h - margin * 2 - btnSize - btnSize - ph / 2 - ps / 2, ph, ps, ptzSlider);
        ptzSlider.setRotation(-90);
        lgUtil.setRoundedBackground(0x80333333, 0, 0, ps / 2, ptzSlider);
        float rx = w - margin - btnSize;
        lgUtil.setViewMargins(rx, margin, btnSize, btnSize, moreBtn);
        lgUtil.setViewMargins(rx - 0, row1, btnSize, btnSize, speedBtn);
        // the right column moves up one row when the speed button is hidden
        float y = v ? row2 : row1;
        lgUtil.setViewMargins(rx - 0, y, btnSize, btnSize, screenshotBtn);
        y += step;
        lgUtil.setViewMargins(rx - 0, y, btnSize, btnSize, recordBtn);
        y += step;
        lgUtil.setViewMargins(rx - 0, y, btnSize, btnSize, hvCamBtn);
        lgUtil.setViewMargins(rx - 0, y + step, btnSize, btnSize, rollBtn);
        lgUtil.setViewMargins(rx, bottom, btnSize, btnSize, onoffBtn);
        lgUtil.setViewMargins(rx - margin - btnSize, bottom, btnSize, btnSize, speakerBtn);

        speakerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSize * 0.5f);
        lgUtil.setViewMargins(btnSize * 2.0f, btnSize + margin + margin, w - btnSize * 4, btnSize, speakerText);

        // Square in portrait, unlike the taller landscape stop button.
        lgUtil.setViewMargins((w - btnSize) / 2, h - btnSize * 0.9f, btnSize, btnSize, stopBtn);

        iconSize = h * 0.06481481f;
        textTop = margin / 2 + btnSize;
        textLeft = (btnSize * 2.0f - btnSize) / 2 + btnSize;
        sdInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize * 0.4f);
        ViewFactory.setFrame(w - textLeft - iconSize * 3, textTop, iconSize * 3, iconSize, sdInfoText);
        // Only the portrait layout gives the SD info box a red translucent rounded background.
        lgUtil.setRoundedBackground(0x80FF0000, 0, 0, iconSize / 2, sdInfoText);
    }

    /**
     * First decides which optional buttons are shown, then sizes the row to fit them. cnt starts
     * at 2 for vr3DBtn and mirrorBtn, which are always given room. sclBtn's visibility is not set
     * here, so it keeps whatever it had.
     */
    public final void layoutLandscapeButtons(int rotation) {
        float w = viewWidth;
        float h = viewHeight;
        float margin = h * 0.02f;
        float btnSize = Math.min(h * 0.1f, 120);
        handFlowBtn.setVisibility(handFlowBtn.visb && followEnabled ? VISIBLE : GONE);
        personFlowBtn.setVisibility(personFlowBtn.visb && followEnabled ? VISIBLE : GONE);
        pathBtn.setVisibility(VISIBLE);
        gyoBtn.setVisibility(VISIBLE);
        gyoCheckBtn.setVisibility(VISIBLE);
        headlessBtn.setVisibility(VISIBLE);
        gestureBtn.setVisibility(VISIBLE);
        boolean gestureShown = gestureBtn.getVisibility() == VISIBLE;
        boolean sclShown = sclBtn.getVisibility() == VISIBLE;
        boolean handFlowShown = handFlowBtn.getVisibility() == VISIBLE;
        boolean personFlowShown = personFlowBtn.getVisibility() == VISIBLE;
        boolean pathShown = pathBtn.getVisibility() == VISIBLE;
        boolean gyoShown = gyoBtn.getVisibility() == VISIBLE;
        boolean gyoCheckShown = gyoCheckBtn.getVisibility() == VISIBLE;
        boolean headlessShown = headlessBtn.getVisibility() == VISIBLE;
        int cnt = 2;
        if (gestureShown) ++cnt;
        if (sclShown) ++cnt;
        if (handFlowShown) ++cnt;
        if (personFlowShown) ++cnt;
        if (pathShown) ++cnt;
        if (gyoShown) ++cnt;
        if (gyoCheckShown) ++cnt;
        if (headlessShown) ++cnt;
        float sp = margin * 1.0f;
        // The width is the button count times btnSize plus the gaps between them. With 8 buttons,
        // a 108 button and a 21.6 gap this is 864 + 151.2 = 1015.2. The row's right edge ends one
        // button and one gap short of moreBtn's column.
        float sw = btnSize * cnt + (cnt - 1) * sp;
        lgUtil.setViewMargins(w - btnSize - sp - sw - margin, margin, sw, btnSize, moreLayout);
        // Each button is placed at the current x, and x only advances past shown buttons, so
        // hidden ones take no space.
        float x = 0;
        lgUtil.setViewMargins(x, 0, btnSize, btnSize, gestureBtn);
        if (gestureShown) x += sp + btnSize;
        lgUtil.setViewMargins(x, 0, btnSize, btnSize, sclBtn);
        if (sclShown) x += sp + btnSize;
        lgUtil.setViewMargins(x, 0, btnSize, btnSize, handFlowBtn);
        if (handFlowShown) x += sp + btnSize;
        lgUtil.setViewMargins(x, 0, btnSize, btnSize, personFlowBtn);
        if (personFlowShown) x += sp + btnSize;
        lgUtil.setViewMargins(x, 0, btnSize, btnSize, pathBtn);
        if (pathShown) x += sp + btnSize;
        lgUtil.setViewMargins(x, 0, btnSize, btnSize, vr3DBtn);
        x += sp + btnSize;
        lgUtil.setViewMargins(x, 0, btnSize, btnSize, mirrorBtn);
        x += sp + btnSize;
        lgUtil.setViewMargins(x, 0, btnSize, btnSize, gyoBtn);
        if (gyoShown) x += sp + btnSize;
        lgUtil.setViewMargins(x, 0, btnSize, btnSize, gyoCheckBtn);
        if (gyoCheckShown) x += sp + btnSize;
        lgUtil.setViewMargins(x, 0, btnSize, btnSize, headlessBtn);
    }

    /**
     * Portrait hides every optional button except sclBtn, vr3DBtn and mirrorBtn, so the count is 3
     * when sclBtn is shown, for example 3*108 + 2*21.6 = 367.2 wide.
     */
    public final void layoutPortraitButtons(int rotation) {
        float w = viewWidth;
        float h = viewHeight;
        float wh = Math.min(w, h);
        float margin = wh * 0.02f;
        float btnSize = Math.min(wh * 0.1f, 120);
        handFlowBtn.setVisibility(GONE);
        personFlowBtn.setVisibility(GONE);
        pathBtn.setVisibility(GONE);
        gyoBtn.setVisibility(GONE);
        gyoCheckBtn.setVisibility(GONE);
        headlessBtn.setVisibility(GONE);
        gestureBtn.setVisibility(GONE);
        boolean gestureShown = gestureBtn.getVisibility() == VISIBLE;
        boolean sclShown = sclBtn.getVisibility() == VISIBLE;
        boolean handFlowShown = handFlowBtn.getVisibility() == VISIBLE;
        boolean personFlowShown = personFlowBtn.getVisibility() == VISIBLE;
        boolean pathShown = pathBtn.getVisibility() == VISIBLE;
        boolean gyoShown = gyoBtn.getVisibility() == VISIBLE;
        boolean gyoCheckShown = gyoCheckBtn.getVisibility() == VISIBLE;
        boolean headlessShown = headlessBtn.getVisibility() == VISIBLE;
        int cnt = sclShown ? 3 : 2;
        if (gestureShown) ++cnt;
        if (handFlowShown) ++cnt;
        if (personFlowShown) ++cnt;
        if (pathShown) ++cnt;
        if (gyoShown) ++cnt;
        if (gyoCheckShown) ++cnt;
        if (headlessShown) ++cnt;
        float sp = margin * 1.0f;
        float sw = btnSize * cnt + (cnt - 1) * sp;
        lgUtil.setViewMargins(w - btnSize - sp - sw - margin, margin, sw, btnSize, moreLayout);
        float x = 0;
        lgUtil.setViewMargins(x, 0, btnSize, btnSize, gestureBtn);
        if (gestureShown) x += sp + btnSize;
        lgUtil.setViewMargins(x, 0, btnSize, btnSize, sclBtn);
        if (sclShown) x += sp + btnSize;
        lgUtil.setViewMargins(x, 0, btnSize, btnSize, handFlowBtn);
        if (handFlowShown) x += sp + btnSize;
        lgUtil.setViewMargins(x, 0, btnSize, btnSize, personFlowBtn);
        if (personFlowShown) x += sp + btnSize;
        lgUtil.setViewMargins(x, 0, btnSize, btnSize, pathBtn);
        if (pathShown) x += sp + btnSize;
        lgUtil.setViewMargins(x, 0, btnSize, btnSize, vr3DBtn);
        x += sp + btnSize;
        lgUtil.setViewMargins(x, 0, btnSize, btnSize, mirrorBtn);
        x += sp + btnSize;
        lgUtil.setViewMargins(x, 0, btnSize, btnSize, gyoBtn);
        if (gyoShown) x += sp + btnSize;
        lgUtil.setViewMargins(x, 0, btnSize, btnSize, gyoCheckBtn);
        if (gyoCheckShown) x += sp + btnSize;
        lgUtil.setViewMargins(x, 0, btnSize, btnSize, headlessBtn);
    }

    /**
     * The record timer sits right of the exit button and is centred on it vertically. It is 5% of
     * h tall and 3.5 times that wide, with text at 70% of that height.
     */
    public final void layoutLandscapeTitle() {
        float h = viewHeight;
        float margin = h * 0.02f;
        float btnSize = Math.min(h * 0.10f, 120);
        float height = h * 0.05f;
        lgUtil.setViewMargins(margin + btnSize + margin, margin + (btnSize - height) / 2, height * 3.5f, height, recordTimeText);
        recordTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.7f);
    }

    /**
     * In portrait the timer is centred horizontally and moved down one button row.
     */
    public final void layoutPortraitTitle() {
        float w = viewWidth;
        float h = viewHeight;
        float wh = Math.min(w, h);
        float btnSize = Math.min(wh * 0.10f, 120);
        float height = wh * 0.05f;
        float width = height * 3.5f;
        float bx = (w - width) / 2;
        float margin = wh * 0.02f;
        float by = margin + btnSize + (btnSize - height) / 2;
        lgUtil.setViewMargins(bx, by, width, height, recordTimeText);

        recordTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.7f);
    }

    public final void setPtzVisible(boolean state) {
        ptzBtn.setSel(state);
        ptzSlider.setVisibility(state ? VISIBLE : GONE);
    }

    /**
     * The mirror button is disabled only when the given flag is true and swCamBtn is selected.
     */
    public final void refreshMirrorEnable(boolean headlessMode) {
        mirrorBtn.setEnable(!(headlessMode && swCamBtn.getSel()));
    }

    /**
     * Selecting either swCamBtn or hvCamBtn clears and disables the gesture button; otherwise it
     * is enabled again.
     */
    public final void refreshPtzEnable() {
        boolean disable = swCamBtn.getSel() || hvCamBtn.getSel();
        if (disable) gestureBtn.setSel(false);
        gestureBtn.setEnable(!disable);
    }

    /**
     * Nothing changes unless a listener exists and accepts. Enabling hides the sliders and
     * disables the competing person-flow, gesture and scale buttons; disabling restores them.
     */
    public final boolean applyHandFlow(boolean enable) {
        boolean ok = listener != null && listener.onHandFlow(this, enable);
        if (ok) {
            handFlowBtn.setSel(enable);
            videoLayout.setVisibility(enable ? INVISIBLE : VISIBLE);
            personFlowBtn.setEnable(!enable);
            gestureBtn.setEnable(!enable);
            sclBtn.setEnable(!enable);
        }
        return ok;
    }

    /**
     * Unlike hand flow, this applies the state even with no listener, and it ignores the
     * listener's answer.
     */
    public final void applyPersonFlow(boolean enable) {
        if (listener != null) listener.onPersonFlow(this, enable);
        personFlowBtn.setSel(enable);
        videoLayout.setVisibility(enable ? INVISIBLE : VISIBLE);
        gestureBtn.setEnable(!enable);
        sclBtn.setEnable(!enable);
        handFlowBtn.setEnable(!enable);
    }

    /**
     * The speaker only changes when the listener accepts; with no listener it stays as it is.
     */
    public final void applySpeaker(boolean enable) {
        if (listener != null && listener.onSpeaker(this, enable)) setSpkerBtnState(enable);
    }

    @Override
    public void onSclChanged(final lxSclSlider slider, int state) {
        // Only the slider's current value is forwarded; the state argument is not used.
        if (listener != null) listener.onSclValue(this, slider.getValue());
    }

    @Override
    public void onTouchAction(final lxHraeSlider slider, TouchAction event) {
        // A direction is latched only from the EA slider, only while rollBtn is selected, and only
        // when none is set yet. It stays until the poll thread or resetBtnSel clears it.
        if ((slider == null) || (slider != eaSlider) || !rollBtn.getSel() || xyRollFlag != 0) return;
        // Past a quarter from centre on X gives ±1; otherwise past a quarter on Y gives ±2, so X
        // wins when both qualify. For example, x=0.9 and y=0.1 gives 1.
        if (java.lang.Math.abs(eaSlider.getXPercent() - 0.5f) > 0.25f) {
            xyRollFlag = ((eaSlider.getXPercent() - 0.5f) > 0.0f) ? 1 : -1;
        } else if (java.lang.Math.abs(eaSlider.getYPercent() - 0.5f) > 0.25f) {
            xyRollFlag = ((eaSlider.getYPercent() - 0.5f) > 0.0f) ? 2 : -2;
        }
    }

    @Override
    public void onPtzChanged(lxPtzSlider s, lxPtzSlider.PtzEvent ev) { }

    @Override public void onPathPoint(lxPathView pv, PointF p) {
        // Each axis is scaled by 0.8/20, clamped to ±1 and multiplied by 0.4. So 10 becomes 0.4
        // and then 0.16, while 30 becomes 1.2, is clamped to 1 and ends as 0.4.
        pathPoint.set(clampUnit(p.x / 20f * 0.8f) * 0.4f, clampUnit(p.y / 20f * 0.8f) * 0.4f);
    }

    @Override public float getPathPercentX() { return pathPoint.x; }
    @Override public float getPathPercentY() { return pathPoint.y; }

    /**
     * These tuning values are a constant 0.5 whatever the view's state.
     */
    @Override public float getATuningVpercent() { return 0.5f; }

    @Override public float getTTuningVpercent() { return 0.5f; }
    @Override public float getRTuningVpercent() { return 0.5f; }
    @Override public float getETuningVpercent() { return 0.5f; }
    @Override public boolean getBackBtnState() { return false; }

    @Override public float getEaSliderXpercent() { return eaSlider.getXPercent(); }
    @Override public float getEaSliderYpercent() { return eaSlider.getYPercent(); }
    @Override public float getTrSliderXpercent() { return trSlider.getXPercent(); }
    @Override public float getTrSliderYpercent() { return trSlider.getYPercent(); }

    @Override public boolean getPtzBtnVsbState() { return ptzBtn.getVisibility() == VISIBLE; }
    /**
     * Below the 0.5 midpoint gives 2, above gives 1, and exactly 0.5 gives 0.
     */
    @Override public int getPtzUpDnState() {
        return (ptzSlider.getPercent() < 0.5f) ? 2 : ((ptzSlider.getPercent() > 0.5f) ? 1 : 0);
    }

    @Override public boolean getHandFlowState() { return handFlowBtn.getSel(); }
    @Override public boolean getGestureBtnState() { return gestureBtn.getSel(); }
    @Override public boolean getPathBtnState() { return pathBtn.getSel(); }
    @Override public boolean getGyoBtnState() { return gyoBtn.getSel(); }
    @Override public boolean getGyoCheckBtnState() { return gyoCheckBtn.getSel(); }
    @Override public boolean getHeadlessBtnState() { return headlessBtn.getSel(); }
    @Override public boolean getVr3DBtnState() { return vr3DBtn.getSel(); }
    @Override public boolean getMirrorBtnState() { return mirrorBtn.getSel(); }
    @Override public boolean getMoreBtnState() { return moreBtn.getSel(); }
    @Override public boolean getHvCamBtnState() { return hvCamBtn.getSel(); }
    @Override public boolean getSwCamBtnState() { return swCamBtn.getSel(); }
    /**
     * Reports true whatever the state; setHlBtnState below does nothing.
     */
    @Override public boolean getHlBtnState() { return true; }

    /**
     * Both directions report the same short-lived press flag, so a caller cannot tell up from down
     * here.
     */
    @Override public boolean getUpBtnState() { return downPressed; }
    @Override public boolean getDownBtnState() { return downPressed; }
    @Override public boolean getOnoffBtnState() { return onoffBtn.getSel(); }
    @Override public boolean getRollBtnState() { return rollBtn.getSel(); }
    @Override public boolean getRecordBtnState() { return recordBtn.getSel(); }
    @Override public boolean getStopBtnState() { return stopBtn.getSel(); }

    @Override public int getSpeedBtnState() { return speedIndex; }
    @Override public int getXyRollFlag() { return xyRollFlag; }

    @Override public void setTuningValue(float value, int duration) { sclSlider.setValueWithLabel(value, duration); }
    /**
     * Only a running thread, state 1, is asked to stop. The loop sees 2 within about 5 ms and then
     * writes 0.
     */
    @Override public void resetControls() { if (getCtrlState(lxUavCtrlView.this) == 1) setCtrlState(lxUavCtrlView.this, 2); }
    /**
     * The value is stored in sceneBtn.mode, which the scene button's click then uses as the base
     * for the next scene state.
     */
    @Override public void setSpeedBtnState(int state) { sceneBtn.mode = state; }

    /**
     * The argument is ignored: up always deselects upDownBtn and down always selects it, and both
     * set the press flag.
     */
    @Override public void setUpBtnState(boolean state) { setUpDownBtnState(false); }
    @Override public void setDownBtnState(boolean state) { setUpDownBtnState(true); }
    /**
     * Both flow modes are turned off before videoLayout's visibility is set, because turning a
     * flow off makes videoLayout visible and this line has to win. rollBtn is hidden in both
     * states, and the motion controls are enabled only while flight mode is on.
     */
    @Override public void setOnoffBtnState(boolean state) {
        onoffBtn.setSel(state);
        applyPersonFlow(false);
        applyHandFlow(false);
        videoLayout.setVisibility(state ? VISIBLE : INVISIBLE);
        rollBtn.setVisibility(GONE);
        upDownBtn.setEnable(state);
        speedBtn.setEnable(state);
        stopBtn.setEnable(state);
        gyoBtn.setEnable(state);
        gyoCheckBtn.setEnable(state);
        headlessBtn.setEnable(state);
        personFlowBtn.setEnable(state);
        handFlowBtn.setEnable(state);
        pathBtn.setEnable(state);
        speakerBtn.setEnable(state);
        ptzBtn.setEnable(state);
        pathPoint.x = 0;
        pathPoint.y = 0;
        pathView.reset();
        setPtzVisible(false);
        setGyoBtnState(false);
        applySpeaker(false);
    }
    @Override public void setRollBtnState(boolean state) { rollBtn.setSel(state); }
    /**
     * The listener may override the requested state, and that result drives the button and the
     * timer. The timer text is reset to 00:00 on every call.
     */
    @Override public void setRecordBtnState(boolean state) { state = listener != null ? listener.onRecord(this, state) : state; recordBtn.setSel(state); recordTimeText.setVisibility(state ? VISIBLE : GONE); recordTimeText.setText("00:00"); }
    @Override public void setStopBtnState(boolean state) { stopBtn.setSel(state); }
    @Override public void setRecordText(String text) { recordTimeText.setText(text); }

    @Override
    public void setPathPercent(float x, float y) {
        eaSlider.setPosition(x, y);
    }

    /**
     * Gyro, path and speaker are turned off only when the listener accepted. Gesture and scale are
     * cleared whenever hand flow ends up selected, even when the listener refused a change.
     */
    @Override public void setHandFlowBtnState(boolean state) {
        if (applyHandFlow(state)) {
            setGyoBtnState(false);
            setPathBtnState(false);
            applySpeaker(false);
        }
        if (handFlowBtn.getSel()) {
            gestureBtn.setSel(false);
            setSclBtnState(false);
        }
    }

    /**
     * Gyro, path and speaker are turned off in both directions; gesture and scale are cleared only
     * when person flow turns on.
     */
    @Override public void setPersonFlowBtnState(boolean state) {
        applyPersonFlow(state);
        setGyoBtnState(false);
        setPathBtnState(false);
        applySpeaker(false);
        if (state) {
            gestureBtn.setSel(false);
            setSclBtnState(false);
        }
    }

    @Override public void setGestureBtnState(boolean state) { gestureBtn.setSel(state); }

    /**
     * Visibility and the slide both follow the button's actual selection read back after setSel.
     * When videoLayout is not visible, its top margin is set directly: h when on, 0 when off.
     */
    public void setSclBtnState(boolean state) {
        sclBtn.setSel(state);
        sclSlider.setVisibility(sclBtn.getSel() ? VISIBLE : GONE);
        state = sclBtn.getSel();
        float h = videoLayout.getHeight();
        float l = videoLayout.getLeft();
        float t = videoLayout.getTop();
        if (videoLayout.getVisibility() != VISIBLE) {
            lgUtil.setViewMargins(0, state ? h : 0.0f, videoLayout.getWidth(), videoLayout.getHeight(), videoLayout);
            return;
        }
        // Selecting slides videoLayout from top 0 down to top h, its own height, and deselecting
        // slides it back. Both moves are measured from the current left and top and take 200.
        SlideAnimator.animate(0.0f - l, 0.0f - l, state ? (0.0f - t) : (h - t), state ? (h - t) : (0.0f - t), 200, videoLayout, null, new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { }
            @Override public void onAnimationEnd(Animation animation) { int leftMargin = ((FrameLayout.LayoutParams) getVideoLayoutRef(lxUavCtrlView.this).getLayoutParams()).leftMargin; }
            @Override public void onAnimationRepeat(Animation animation) { }
        });
    }

    /**
     * Path mode clears the stored point and the drawn path in both directions. The EA slider is
     * hidden while path mode is on or flight mode is off.
     */
    @Override public void setPathBtnState(boolean state) {
        pathBtn.setSel(state);
        pathView.setVisibility(state ? VISIBLE : GONE);
        pathView.reset();
        pathPoint.x = 0;
        pathPoint.y = 0;
        eaSlider.setVisibility(pathBtn.getSel() || !onoffBtn.getSel() ? GONE : VISIBLE);
    }
    /**
     * deferUpdate is set before refresh so the slider redraws under the new gyro mode, and then
     * the listener is told.
     */
    @Override public void setGyoBtnState(boolean state) {
        gyoBtn.setSel(state);
        eaSlider.deferUpdate = state;
        eaSlider.refresh();
        if (listener != null) listener.onGyo(this, state);
    }
    /**
     * gyoCheckBtn itself is not changed. The flag only chooses which of fbCamBtn and hvCamBtn
     * appears in their shared slot.
     */
    @Override public void setGyoCheckBtnState(boolean state) { fbCamBtn.setVisibility(state ? VISIBLE : GONE); hvCamBtn.setVisibility(state ? GONE : VISIBLE); }
    /**
     * Selecting hvCamBtn forces flight mode off, and the gesture button's enable state is then
     * recomputed.
     */
    @Override public void setBackBtnState(boolean state) { hvCamBtn.setSel(state); if (hvCamBtn.getSel()) setOnoffBtnState(false); refreshPtzEnable(); hvCamBtn.getSel(); }
    /**
     * Acts on swCamBtn without asking the listener, then updates gesture enable, mirror enable and
     * the saved mirror state for that camera.
     */
    @Override public void setHeadlessBtnState(boolean state) { swCamBtn.setSel(state); refreshPtzEnable(); refreshMirrorEnable(protoSdk); setMirrorBtnState(mirrorModeFor(state)); }
    /**
     * Selects vr3DBtn without telling the listener, unlike setVr3DBtnState.
     */
    @Override public void setTrSliderVisb(boolean state) { vr3DBtn.setSel(state); }
    /**
     * Selects the mirror button and tells the listener. The click path instead saves the
     * preference and asks onMirrorClick.
     */
    @Override public void setMirrorBtnState(boolean state) { mirrorBtn.setSel(state); if (listener != null) listener.onMirrorChanged(lxUavCtrlView.this, state); }
    @Override public void setVr3DBtnState(boolean state) { vr3DBtn.setSel(state); if (listener != null) listener.onVr3D(this, state); }

    /**
     * Store the flag and rebuild the feature row with rotation 0.
     */
    @Override public void setHandFlowVisb(boolean visb) { handFlowBtn.visb = visb; if (viewWidth >= viewHeight) layoutLandscapeButtons(0); else layoutPortraitButtons(0); }
    @Override public void setPrsnFlowVisb(boolean visb) { personFlowBtn.visb = visb; if (viewWidth >= viewHeight) layoutLandscapeButtons(0); else layoutPortraitButtons(0); }
    @Override public lxCtrlView.ViewType getViewType() { return lxCtrlView.ViewType.elxCtrlViewTypeUav; }

    @Override
    public void onClick(View view) {
        // Each button is matched by identity. Views that are not lxBtn are ignored.
        if (!(view instanceof lxBtn)) return;
        lxBtn btn = (lxBtn) view;
        if (btn == exitBtn) {
            if (listener != null) listener.onExit(this);
        } else if (btn == swCamBtn) {
            setSwCamBtnState(!btn.getSel());
        } else if (btn == folderBtn) {
            if (listener != null) listener.onFolder(this);
        } else if (btn == upDownBtn) {
            setUpDownBtnState(!btn.getSel());
        } else if (btn == moreBtn) {
            setMoreBtnState(!btn.getSel());
        } else if (btn == speedBtn) {
            // Steps cycle 0, 1, 2 and back to 0 through the modulo in setSpeedLevel.
            setSpeedLevel(speedIndex + 1);
        } else if (btn == screenshotBtn) {
            if (listener != null) listener.onScreenshot(this);
        } else if (btn == recordBtn) {
            setRecordBtnState(!btn.getSel());
        } else if (btn == onoffBtn) {
            setOnoffBtnState(!btn.getSel());
        } else if (btn == stopBtn) {
            // Stop, roll, gyro check and headless simply flip their selection. The poll thread
            // later releases stop, roll and gyro check.
            btn.toggle();
        } else if (btn == rollBtn) {
            btn.toggle();
        } else if (btn == handFlowBtn) {
            setHandFlowBtnState(!btn.getSel());
        } else if (btn == personFlowBtn) {
            setPersonFlowBtnState(!btn.getSel());
        } else if (btn == pathBtn) {
            // Flow modes are turned off before path mode flips, then gyro and speaker are turned
            // off after it.
            applyHandFlow(false);
            applyPersonFlow(false);
            setPathBtnState(!btn.getSel());
            setGyoBtnState(false);
            applySpeaker(false);
        } else if (btn == vr3DBtn) {
            setVr3DBtnState(!btn.getSel());
        } else if (btn == mirrorBtn) {
            boolean mirror = !btn.getSel();
            // The choice is saved under the key for the current camera before the listener is
            // asked, so it is kept even when onMirrorClick refuses. These keys match
            // getSavedMirror.
            PrefStore.put(context, swCamBtn.getSel() ? "UserDataMirrorUavJc" : "UserDataMirrorUavMc", mirror);
            if (listener != null && listener.onMirrorClick(this, mirror)) mirrorBtn.setSel(mirror);
        } else if (btn == gyoBtn) {
            setGyoBtnState(!btn.getSel());
            applyHandFlow(false);
            applyPersonFlow(false);
            setPathBtnState(false);
            applySpeaker(false);
        } else if (btn == speakerBtn) {
            applyHandFlow(false);
            applyPersonFlow(false);
            applySpeaker(!speakerBtn.getSel());
            setGyoBtnState(false);
            setPathBtnState(false);
        } else if (btn == gyoCheckBtn) {
            btn.toggle();
        } else if (btn == headlessBtn) {
            btn.toggle();
        } else if (btn == sclBtn) {
            setSclBtnState(!btn.getSel());
        } else if (btn == gestureBtn) {
            // The gesture button flips only when the listener approves.
            if (listener != null && listener.onGesture(this, !btn.getSel())) btn.toggle();
        } else if (btn == mvBtn) {
            setSclBtnState(false);
            if (listener != null) listener.onMv(this);
        } else if (btn == hvCamBtn) {
            setHvCamBtnState(!btn.getSel());
        } else if (btn == sceneBtn) {
            // Asks for the scene after sceneBtn.mode. The mode itself is not advanced here, only
            // through setSpeedBtnState.
            setSceneCamState(sceneBtn.mode + 1);
        } else if (btn == fbCamBtn) {
            setFbCamBtnState(!btn.getSel());
        } else if (btn == ptzBtn) {
            setPtzVisible(!ptzBtn.getSel());
        }
    }

    /**
     * The hand mode and the slider-hide flag both default to false. They decide the slider
     * placement and whether both sliders are hidden.
     */
    private void restoreUserData() {
        boolean autoSave = (Boolean) PrefStore.get(context, "UserDataAudoSave", true);
        float elevTune = (Float) PrefStore.get(context, "UserDataELEVTun", 32.0f);
        float aileTune = (Float) PrefStore.get(context, "UserDataAILETun", 32.0f);
        float ruddTune = (Float) PrefStore.get(context, "UserDataRUDDTun", 32.0f);
        boolean rlMode = (Boolean) PrefStore.get(context, "UserDataRLHand", false);
        boolean udrlMode = (Boolean) PrefStore.get(context, "UserDataUdrlMode", false);
        setCtrlUdrlRLmode(rlMode);
        trSlider.setbHidden(udrlMode);
        eaSlider.setbHidden(udrlMode);
    }

    public void setSpeedLevel(int level) {
        // Negative values become 0, then the value wraps modulo 3: 3 gives 0, 5 gives 2, and -4
        // gives 0.
        speedIndex = (level < 0 ? 0 : level) % 3;
        int[] icons = new int[]{R.drawable.btn_speed_30, R.drawable.btn_speed_60, R.drawable.btn_speed_100};
        // Reapplies the button setup so the icon matches the new step.
        speedBtn.setup(false, false, icons[speedIndex], icons[speedIndex]);
    }

    /**
     * Each slider gets half the width and the full height minus bottomOffset. Since px and py work
     * out to 0, the halves sit side by side, for example 0 to 960 and 960 to 1920 on a 1920 wide
     * view.
     */
    @Override public void setCtrlUdrlRLmode(boolean rlMode) {
        float w = viewWidth;
        float h = viewHeight - bottomOffset;
        sliderAreaW = w;
        sliderAreaH = h;
        float ew = w / 2.0f;
        float eh = h;
        // rlMode puts the EA slider on the left and TR on the right; otherwise the two swap. Both
        // branches enable all four directions.
        if (rlMode) {
            float tx = w / 2.0f;
            float px = (tx - ew) / 2.0f;
            float py = (h - eh) / 2.0f;
            lgUtil.setViewMargins(px, py, ew, eh, eaSlider);
            lgUtil.setViewMargins(tx + px, py, ew, eh, trSlider);
            eaSlider.setEnMg(new lxHraeSlider.EnableMask(true, true, true, true));
            trSlider.setEnMg(new lxHraeSlider.EnableMask(true, true, true, true));
        } else {
            float tx = w / 2.0f;
            float px = (tx - ew) / 2.0f;
            float py = (h - eh) / 2.0f;
            lgUtil.setViewMargins(px, py, ew, eh, trSlider);
            lgUtil.setViewMargins(tx + px, py, ew, eh, eaSlider);
            trSlider.setEnMg(new lxHraeSlider.EnableMask(true, true, true, true));
            eaSlider.setEnMg(new lxHraeSlider.EnableMask(true, true, true, true));
        }
    }

    /**
     * Only the feature row is laid out again; the main buttons keep their places.
     */
    @Override public void setDeviceOrientation(int rotation) { if (viewWidth >= viewHeight) layoutLandscapeButtons(rotation); else layoutPortraitButtons(rotation); }
    @Override public void setHlBtnState(boolean st) { }
    @Override public void setHvCamBtnVisb(boolean visb) { }
    /**
     * These three only forward the request to the listener; no button state changes here.
     */
    @Override public void setHvCamBtnState(boolean state) { if (listener != null) listener.onHvCam(this, state); }
    @Override public void setSceneCamState(int state) { if (listener != null) listener.onSceneCam(this, state); }
    @Override public void setFbCamBtnState(boolean state) { if (listener != null) listener.onFbCam(this, state); }

    /**
     * The feature row is shown exactly while moreBtn is selected.
     */
    @Override public void setMoreBtnState(boolean state) { moreBtn.setSel(state); moreLayout.setVisibility(state ? VISIBLE : GONE); }
    @Override public void setSdInFoVsb(boolean visible) { if (sdInfoText != null) sdInfoText.setVisibility(visible ? VISIBLE : GONE); }

    /**
     * Rebuild the feature row so the flow buttons follow the new flag.
     */
    @Override public void setSupFollow(boolean enable) { followEnabled = enable; if (viewWidth >= viewHeight) layoutLandscapeButtons(0); else layoutPortraitButtons(0); }

    /**
     * The red speaker label tracks the button's selection.
     */
    @Override public void setSpkerBtnState(boolean state) { speakerBtn.setSel(state); speakerText.setVisibility(state ? VISIBLE : GONE); }

    @Override
    public void setSwCamBtnState(boolean state) {
        // Nothing changes unless a listener exists and accepts. Then the gesture and mirror enable
        // states are recomputed and the mirror is restored for the new camera.
        if (listener != null && listener.onSwCam(this, state)) {
            swCamBtn.setSel(state);
            refreshPtzEnable();
            refreshMirrorEnable(protoSdk);
            setMirrorBtnState(mirrorModeFor(state));
        }
    }

    /**
     * The requested state only sets the icon; the press flag is set in both cases for the poll
     * thread to clear.
     */
    private void setUpDownBtnState(boolean state) { downPressed = true; upDownBtn.setSel(state); }

    @Override
    public boolean getSavedMirror(boolean headlessMode) {
        // Reads the mirror preference for the given camera, passing false as the default.
        return (Boolean) PrefStore.get(context, headlessMode ? "UserDataMirrorUavJc" : "UserDataMirrorUavMc", false);
    }

    /**
     * Hiding the PTZ button also closes its slider, so the slider is never left visible without
     * its button.
     */
    @Override public void setPtzBtnVsbState(boolean visible) { if (ptzBtn != null) { ptzBtn.setVisibility(visible ? VISIBLE : GONE); if (!visible) setPtzVisible(false); } }

    @Override
    public void setSceneCamVsb(boolean visb) {
        // The argument is ignored; the scene button is hidden in every case.
        sceneBtn.setVisibility(GONE);
    }

    /**
     * Stores the flag and immediately recomputes the mirror button's enable state with it.
     */
    @Override public void setIslxProtoSdk(boolean lxProtoSdk) { protoSdk = lxProtoSdk; refreshMirrorEnable(lxProtoSdk); }
}
