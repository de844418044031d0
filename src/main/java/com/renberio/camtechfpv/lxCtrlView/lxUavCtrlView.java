/*
 * Builds and drives an on-screen flight control panel: two drag pads and a path-drawing view on a
 * shared layer, a button column on each side, a hidden row of extra buttons opened by the menu
 * button, a vertical scale slider and a record timer. Construction creates every child view and
 * sets the startup states, but sizing waits for setLayoutParams, which derives all frames from the
 * given width and height and then applies saved preferences. Clicks arrive in onClick, which
 * dispatches to the set...BtnState methods; these change selection, show or hide related views,
 * enable or disable conflicting buttons and forward the change to the inherited listener. Getters
 * expose button, pad, roll and path values, and static helpers give code outside the class access
 * to private fields and the hold check.
 */
package com.renberio.camtechfpv.lxCtrlView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldeza.fldpublic.R;
import com.renberio.camtechfpv.myview.lxBtn;
import com.aldeza.fldpublic.myview.lxHraeSlider;
import com.aldeza.fldpublic.myview.lxPathView;
import com.aldeza.fldpublic.myview.lxSclSlider;

import unnamed.AnimUtil;
import unnamed.AnimationLogListener;
import unnamed.ButtonResetTask;
import unnamed.Dimension;
import unnamed.EdgeFlags;
import unnamed.HraeSliderListener;
import unnamed.LayoutUtil;
import unnamed.PathPointListener;
import unnamed.PrefUtil;
import unnamed.SclSliderListener;
import unnamed.TouchAction;
import unnamed.UavPollTask;
import unnamed.ViewType;

/**
 * Acts as the click listener for every button and as the callback target of both pads, the path
 * view and the scale slider, because each create helper below registers this view on the child it
 * builds.
 */
public class lxUavCtrlView extends lxBasicView implements View.OnClickListener, HraeSliderListener, PathPointListener, SclSliderListener {

    public static int getState(lxUavCtrlView viewRef) {
        return viewRef.state;
    }

    /**
     * Writes arg1 into state and returns the same value, so a caller can assign and use it in one
     * expression.
     */
    public static int setState(lxUavCtrlView viewRef, int arg1) {
        viewRef.state = arg1;
        return arg1;
    }

    /**
     * Lets code outside the class run the private hold check; holdStartTicks is a one-element
     * array owned by the caller, so the start time survives between calls.
     */
    public static void checkHoldTime(lxUavCtrlView viewRef, lxBtn btnRef, long[] holdStartTicks, long holdThresholdMs) {
        viewRef.checkHold(btnRef, holdStartTicks, holdThresholdMs);
    }

    /**
     * Returns the value it stored, like setState.
     */
    public static boolean setUpDownFlag(lxUavCtrlView viewRef, boolean arg1) {
        viewRef.upDownFlag = arg1;
        return arg1;
    }

    public static boolean isUpDownFlag(lxUavCtrlView viewRef) {
        return viewRef.upDownFlag;
    }

    public static lxBtn getStopBtn(lxUavCtrlView viewRef) {
        return viewRef.stopBtn;
    }

    /**
     * Returns the roll direction chosen in onTouchAction: 0 for none, 1 or -1 for the horizontal
     * axis, 2 or -2 for the vertical axis.
     */
    public static int getRollFlag(lxUavCtrlView viewRef) {
        return viewRef.xyRollFlag;
    }

    public static lxBtn getRollBtn(lxUavCtrlView viewRef) {
        return viewRef.rollBtn;
    }

    public static lxBtn getGyoCheckBtn(lxUavCtrlView viewRef) {
        return viewRef.gyoCheckBtn;
    }

    public static FrameLayout getSliderLayout(lxUavCtrlView viewRef) {
        return viewRef.sliderLayout;
    }

    private static final String TAG = "lxUavCtrlView";

    /**
     * Roll direction: 0 until onTouchAction picks one while roll mode is on; triggerHold on the
     * roll button sets it back to 0 so a new direction can be picked.
     */
    private int xyRollFlag;
    /**
     * Only advanceState changes this inside the class, moving 1 to 2; every other value is left as
     * it is.
     */
    private int state;
    /**
     * Index 0 to 2 into the speed drawables, kept in range by setSpeedLevel.
     */
    private int speedLevel;

    /**
     * Set true by every up/down click in setUpDownBtnState and read by both getUpBtnState and
     * getDownBtnState; setUpDownFlag is the way to clear it from outside.
     */
    private boolean upDownFlag;
    /**
     * Offset derived from the path view, each axis within -0.4 to 0.4 by onPathPoint; cleared
     * whenever path mode or the on/off state changes.
     */
    private final PointF pathPercent = new PointF(0.0f, 0.0f);

    /**
     * mainLayout holds the buttons and sliderLayout; sliderLayout holds the path view and both
     * pads, so hiding or moving it affects all three together. sclSlider and moreLayout are direct
     * children of this view.
     */
    private FrameLayout mainLayout;
    private FrameLayout sliderLayout;
    private FrameLayout moreLayout;
    private lxPathView pathView;
    private lxSclSlider sclSlider;
    private lxHraeSlider trSlider;
    private lxHraeSlider eaSlider;

    /**
     * Stays false until init has created all children; setLayoutParams only records the size while
     * it is false, since the layout methods would touch children that do not yet exist.
     */
    boolean initialized;

    private lxBtn exitBtn;
    private lxBtn swCamBtn;
    private lxBtn folderBtn;
    private lxBtn upDownBtn;
    private lxBtn moreBtn;
    private lxBtn speedBtn;
    private lxBtn screenshotBtn;
    private lxBtn recordBtn;
    private lxBtn onoffBtn;
    private lxBtn stopBtn;
    private lxBtn rollBtn;
    private lxBtn mvBtn;
    private lxBtn handFlowBtn;
    private lxBtn personFlowBtn;
    private lxBtn pathBtn;
    private lxBtn vr3DBtn;
    private lxBtn mirrorBtn;
    private lxBtn gyoBtn;
    private lxBtn gyoCheckBtn;
    private lxBtn headlessBtn;
    private lxBtn sclBtn;
    private lxBtn gestureBtn;
    /**
     * Shows the record time; visible only while the record button is selected.
     */
    private TextView timeText;

    /**
     * Size taken from the layout params in setLayoutParams; every frame below scales from these
     * two values, mostly from viewHeight.
     */
    private float viewWidth = 0.0f;
    private float viewHeight = 0.0f;

    private Context context = null;

    /**
     * Area given to the pads, computed in setCtrlUdrlRLmode as the full width and the height minus
     * topOffset.
     */
    private float mainWidth = 0.0f;
    private float mainHeight = 0.0f;
    /**
     * Nothing in this class assigns anything but 0 here, so the pads fill the full height.
     */
    private float topOffset = 0.0f;

    /**
     * Each constructor runs init after the superclass constructor, so children exist before any
     * layout call with initialized set.
     */
    public lxUavCtrlView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxUavCtrlView(@NonNull Context ctx, @Nullable AttributeSet attrs) {
        super(ctx, attrs);
        init(ctx);
    }

    public lxUavCtrlView(@NonNull Context ctx, @Nullable AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        init(ctx);
    }

    /**
     * Order matters: every child view must exist before setOnoffBtnState(true), which touches
     * pads, path view and buttons from both the main views and the extra row; initialized is set
     * last so layout only starts once all of this has run.
     */
    private void init(Context context) {
        this.context = context;
        // 0 is a fully transparent color, so only the children draw.
        setBackgroundColor(0);
        initMainViews();
        initTimeText();
        initMoreViews();
        // Starts in the on state: flight buttons enabled, pads shown, hand and person follow
        // cancelled, gyro cleared.
        setOnoffBtnState(true);
        // The polling task runs on its own thread and receives this view.
        new Thread(new UavPollTask(this)).start();
        // Sets the camera selection to false without asking the listener, so the mirror button
        // takes the preference saved under UserDataMirrorUavMc.
        applySwCamBtnState(false);
        initialized = true;
    }

    // Triggers the hold action once the button has stayed selected longer than the threshold.
    private void checkHold(lxBtn btnRef, long[] holdStartTicks, long holdThresholdMs) {
        // Returns without action when the button or the array is null.
        if (btnRef == null || holdStartTicks == null || holdStartTicks == null) {
            return;
        }
        long nowTick = System.currentTimeMillis();
        // While the button is not selected the start time keeps being reset to now, so elapsed
        // time counts from the moment selection began. Example with threshold 2000: last
        // unselected call at 10000 stores 10000; a selected call at 12001 gives 2001 > 2000 and
        // fires triggerHold. Every later selected call past the threshold fires it again.
        if (btnRef.getSel()) {
            if (nowTick - holdStartTicks[0] > holdThresholdMs) {
                triggerHold(btnRef);
            }
        } else {
            holdStartTicks[0] = nowTick;
        }
    }

    /**
     * For the roll button the roll direction is cleared first; post then queues the reset task on
     * the view's UI thread, so it runs there whatever thread called checkHold.
     */
    private void triggerHold(lxBtn btnRef) {
        if (btnRef == null) {
            return;
        }
        if (btnRef == rollBtn) {
            xyRollFlag = 0;
        }
        post(new ButtonResetTask(this, btnRef));
    }

    /**
     * Children of a FrameLayout draw in the order added, so sclSlider, added first, lies beneath
     * mainLayout; sliderLayout is added to mainLayout before the buttons, so the pads and path
     * view lie beneath the buttons.
     */
    private void initMainViews() {
        sclSlider = createSclSlider(context, this);
        // Makes slider changes arrive in onSclChanged.
        sclSlider.listener = this;
        sclSlider.setVisibility(View.GONE);
        mainLayout = createLayout(context, this, 0);
        sliderLayout = createLayout(context, mainLayout, 0);
        pathView = createPathView(context, sliderLayout, this);
        // Both pads use 0 to 100 on both axes, because createSlider applies the same range to X
        // and Y.
        trSlider = createSlider(context, sliderLayout, 0.0f, 100.0f, this);
        // 0.6 alpha leaves whatever is behind the pads partly visible.
        trSlider.setAlpha(0.6f);
        eaSlider = createSlider(context, sliderLayout, 0.0f, 100.0f, this);
        eaSlider.setAlpha(0.6f);
        // The third argument is passed to configure as its selectable flag: false for exit,
        // folder, speed, screenshot and mv, which onClick treats as one-shot actions; true for the
        // toggling buttons.
        exitBtn = createButton(context, mainLayout, false, this, R.drawable.btn_exit, R.drawable.btn_exit_pre);
        swCamBtn = createButton(context, mainLayout, true, this, R.drawable.btn_qiehuan, R.drawable.btn_qiehuan_pre);
        folderBtn = createButton(context, mainLayout, false, this, R.drawable.btn_folder, R.drawable.btn_folder_pre);
        // Normal image is rising and the selected image is landing, so selection swaps the
        // picture.
        upDownBtn = createButton(context, mainLayout, true, this, R.drawable.btn_rising, R.drawable.btn_landing);
        moreBtn = createButton(context, mainLayout, true, this, R.drawable.btn_menu, R.drawable.btn_menu_pre);
        // Starts with the level-0 image for both states; setSpeedLevel replaces both when the
        // level changes.
        speedBtn = createButton(context, mainLayout, false, this, R.drawable.btn_speed_30, R.drawable.btn_speed_30);
        screenshotBtn = createButton(context, mainLayout, false, this, R.drawable.btn_screenshots, R.drawable.btn_screenshots_pre);
        recordBtn = createButton(context, mainLayout, true, this, R.drawable.btn_video, R.drawable.btn_video_pre);
        onoffBtn = createButton(context, mainLayout, true, this, R.drawable.btn_flight_mode, R.drawable.btn_flight_mode_pre);
        stopBtn = createButton(context, mainLayout, true, this, R.drawable.btn_stop, R.drawable.btn_stop_pre);
        rollBtn = createButton(context, mainLayout, true, this, R.drawable.roll360_nor, R.drawable.roll360_sel);
        mvBtn = createButton(context, mainLayout, false, this, R.drawable.btn_mv, R.drawable.btn_mv_pre);
        // The path view stays hidden until path mode is turned on in setPathBtnState.
        pathView.setVisibility(View.GONE);
    }

    /**
     * Added directly to this view after mainLayout, so it draws above the buttons layer; starts
     * red at 00:00 and hidden until recording.
     */
    private void initTimeText() {
        timeText = new TextView(context);
        timeText.setText("00:00");
        timeText.setTextColor(Color.RED);
        timeText.setVisibility(View.GONE);
        addView(timeText);
    }

    /**
     * The extra button row is added last of all, so it draws above everything; it stays hidden
     * until the menu button is selected.
     */
    private void initMoreViews() {
        moreLayout = createLayout(context, this, 0);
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
        moreLayout.setVisibility(View.GONE);
        // Whether the hand follow button is shown comes from a preference that defaults to true;
        // layoutButtons reserves a slot only when it is visible.
        boolean handFlowVisb = (Boolean) PrefUtil.get(context, "eHandFlowVisbKey", true);
        handFlowBtn.setVisibility(handFlowVisb ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Size is recorded before the initialized check, so a later call can lay out using it.
        super.setLayoutParams(params);
        viewWidth = (float) params.width;
        viewHeight = (float) params.height;
        if (!initialized) {
            return;
        }
        // Reads the default display rotation through the window service and passes it to
        // layoutButtons.
        int rotation = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRotation();
        // loadUserData runs last because setCtrlUdrlRLmode places the pads using the size stored
        // above.
        layoutTimeText();
        layoutMainViews();
        layoutButtons(rotation);
        loadUserData();
    }

    /**
     * Example with viewHeight 1080: pad 21.6, btnSize 108, textH 54; x = 21.6 + 108 + 21.6 =
     * 151.2, just right of the exit button; y = (108 - 54) / 2 + 21.6 = 48.6, centred on that
     * button; width 189.
     */
    private void layoutTimeText() {
        float pad = viewHeight * 0.02f;
        // Button size is 10% of the height but capped at 120 pixels, so above a height of 1200
        // buttons stop growing while padding keeps growing.
        float btnSize = Math.min(viewHeight * 0.1f, 120.0f);
        float textH = viewHeight * 0.05f;
        LayoutUtil.setFrame((pad + btnSize) + pad, (btnSize - textH) / 2.0f + pad, 3.5f * textH, textH, timeText);
        // Unit 0 is pixels in setTextSize, so the text is 70% of the box height.
        timeText.setTextSize(0, textH * 0.7f);
    }

    private void layoutMainViews() {
        float pad = viewHeight * 0.02f;
        float btnSize = Math.min(viewHeight * 0.1f, 120.0f);
        float half = btnSize / 2.0f;
        // The slider is laid out horizontally, length 0.6 * viewHeight and thickness btnSize, then
        // rotated 270 degrees about its centre to stand vertically. Example 1920 x 1080: x = 1920
        // - 64.8 - 108 - 324 - 54 = 1369.2, width 648, centre x 1693.2; after rotation it spans y
        // 216 to 864, left of the right column at x 1790.4.
        LayoutUtil.setFrame(((viewWidth - (3.0f * pad)) - btnSize) - (0.6f * viewHeight * 0.5f) - half,
                (viewHeight - btnSize) / 2.0f, 0.6f * viewHeight, btnSize, sclSlider);
        sclSlider.setRotation(270.0f);
        // mainLayout, sliderLayout and the path view each cover the whole view.
        LayoutUtil.setFrame(0.0f, 0.0f, viewWidth, viewHeight, mainLayout);
        LayoutUtil.setFrame(0.0f, 0.0f, viewWidth, viewHeight, sliderLayout);
        LayoutUtil.setFrame(0.0f, 0.0f, viewWidth, viewHeight, pathView);
        LayoutUtil.setFrame(pad, pad, btnSize, btnSize, exitBtn);
        // Vertical spacing of the side columns is btnSize + 2.5 pad; with 108 and 21.6 that is
        // 162, giving left column y values 21.6, 183.6, 345.6 and 507.6.
        float step = (2.5f * pad) + btnSize;
        float xPos = 0.0f + pad;
        LayoutUtil.setFrame(xPos, pad + step, btnSize, btnSize, swCamBtn);
        LayoutUtil.setFrame(xPos, (pad + step) + step, btnSize, btnSize, folderBtn);
        LayoutUtil.setFrame(xPos, ((pad + step) + step) + step, btnSize, btnSize, mvBtn);
        // Bottom corners hold up/down on the left and on/off on the right, one pad from the edges.
        float bottomY = (viewHeight - pad) - btnSize;
        LayoutUtil.setFrame(pad, bottomY, btnSize, btnSize, upDownBtn);
        float rightX = (viewWidth - pad) - btnSize;
        LayoutUtil.setFrame(rightX, pad, btnSize, btnSize, moreBtn);
        // The right column shares x with the menu button; the roll button is fifth, at pad + 4
        // steps, 669.6 in the example.
        float rightOff = rightX - 0.0f;
        LayoutUtil.setFrame(rightOff, pad + step, btnSize, btnSize, speedBtn);
        LayoutUtil.setFrame(rightOff, (pad + step) + step, btnSize, btnSize, screenshotBtn);
        LayoutUtil.setFrame(rightOff, ((pad + step) + step) + step, btnSize, btnSize, recordBtn);
        LayoutUtil.setFrame(rightOff, (((pad + step) + step) + step) + step, btnSize, btnSize, rollBtn);
        LayoutUtil.setFrame(rightX, bottomY, btnSize, btnSize, onoffBtn);
        // Centred horizontally and placed 0.9 btnSize above the bottom, so a tenth of its height
        // lies beyond the bottom edge.
        LayoutUtil.setFrame((viewWidth - btnSize) / 2.0f, viewHeight - (0.9f * btnSize), btnSize, btnSize, stopBtn);
    }

    /**
     * Width of the extra row counts the seven fixed buttons, plus one each for a visible scale,
     * gesture and hand follow button. Example with all visible, 1920 x 1080: 10 buttons, width 10
     * * 108 + 9 * 21.6 = 1274.4, x = 1920 - 108 - 21.6 - 1274.4 - 21.6 = 494.4, so the row ends
     * one pad left of the menu button.
     */
    private void layoutButtons(int deviceRotation) {
        int btnCnt;
        float pad = viewHeight * 0.02f;
        float btnSize = Math.min(viewHeight * 0.1f, 120.0f);
        if (sclBtn.getVisibility() == View.GONE) {
            btnCnt = 7;
        } else {
            btnCnt = 8;
        }
        if (gestureBtn.getVisibility() != View.GONE) {
            btnCnt++;
        }
        if (handFlowBtn.getVisibility() == View.VISIBLE) {
            btnCnt++;
        }
        float containerW = (btnCnt * btnSize) + (1.0f * pad * (btnCnt - 1));
        LayoutUtil.setFrame(((viewWidth - btnSize) - (1.0f * pad)) - containerW - pad, pad, containerW, btnSize, moreLayout);
        // Positions are relative to moreLayout; each slot moves right by btnSize + pad.
        LayoutUtil.setFrame(0.0f, 0.0f, btnSize, btnSize, gestureBtn);
        float xOff = 0.0f + (btnSize + (1.0f * pad));
        LayoutUtil.setFrame(xOff, 0.0f, btnSize, btnSize, sclBtn);
        float xOff2 = xOff + (btnSize + (1.0f * pad));
        // Hand follow gets a slot only while visible; when hidden, the buttons after it shift left
        // by one slot.
        if (handFlowBtn.getVisibility() == View.VISIBLE) {
            LayoutUtil.setFrame(xOff2, 0.0f, btnSize, btnSize, handFlowBtn);
            xOff2 += btnSize + (1.0f * pad);
        }
        LayoutUtil.setFrame(xOff2, 0.0f, btnSize, btnSize, personFlowBtn);
        float xOff3 = xOff2 + (btnSize + (1.0f * pad));
        LayoutUtil.setFrame(xOff3, 0.0f, btnSize, btnSize, pathBtn);
        float xOff4 = xOff3 + (btnSize + (1.0f * pad));
        LayoutUtil.setFrame(xOff4, 0.0f, btnSize, btnSize, vr3DBtn);
        float xOff5 = xOff4 + (btnSize + (1.0f * pad));
        LayoutUtil.setFrame(xOff5, 0.0f, btnSize, btnSize, mirrorBtn);
        float xOff6 = xOff5 + (btnSize + (1.0f * pad));
        LayoutUtil.setFrame(xOff6, 0.0f, btnSize, btnSize, gyoBtn);
        float xOff7 = xOff6 + (btnSize + (1.0f * pad));
        LayoutUtil.setFrame(xOff7, 0.0f, btnSize, btnSize, gyoCheckBtn);
        LayoutUtil.setFrame(xOff7 + (btnSize + (1.0f * pad)), 0.0f, btnSize, btnSize, headlessBtn);
    }

    private void loadUserData() {
        ((Boolean) PrefUtil.get(context, "UserDataAudoSave", true)).booleanValue();
        ((Float) PrefUtil.get(context, "UserDataELEVTun", 32.0f)).floatValue();
        ((Float) PrefUtil.get(context, "UserDataAILETun", 32.0f)).floatValue();
        ((Float) PrefUtil.get(context, "UserDataRUDDTun", 32.0f)).floatValue();
        // UserDataRLHand chooses which pad goes on the left; UserDataUdrlMode is passed to
        // setbHidden on both pads.
        boolean rlHand = (Boolean) PrefUtil.get(context, "UserDataRLHand", false);
        boolean modeSel = (Boolean) PrefUtil.get(context, "UserDataUdrlMode", false);
        setCtrlUdrlRLmode(rlHand);
        trSlider.setbHidden(modeSel);
        eaSlider.setbHidden(modeSel);
    }

    /**
     * Moves state 1 to 2; 0 and any other value stay unchanged.
     */
    @Override
    public void advanceState() {
        if (this.state == 0) {
            return;
        }
        if (this.state == 1) {
            this.state = 2;
        }
    }

    @Override
    public ViewType getViewType() {
        return ViewType.elxCtrlViewTypeUav;
    }

    /**
     * Each pad gets half the width and the full height minus topOffset; since w is viewWidth / 2,
     * the x term (viewWidth / 2 - w) / 2 is 0, so one pad starts at 0 and the other at viewWidth /
     * 2. true puts eaSlider on the left, false puts trSlider there. Example 1920 x 1080: two 960 x
     * 1080 pads at x 0 and 960.
     */
    @Override
    public void setCtrlUdrlRLmode(boolean udrlSwap) {
        float w = viewWidth;
        float h = viewHeight - topOffset;
        mainWidth = w;
        mainHeight = h;
        h = mainHeight;
        w = mainWidth / 2.0f;
        Log.d(TAG, "setCtrlUdrlRLmode: " + udrlSwap);
        if (udrlSwap) {
            LayoutUtil.setFrame(((viewWidth / 2.0f) - w) / 2.0f, (viewHeight - topOffset - h) / 2.0f, w, h, eaSlider);
            LayoutUtil.setFrame((((viewWidth / 2.0f) - w) / 2.0f) + (viewWidth / 2.0f), (viewHeight - topOffset - h) / 2.0f, w, h, trSlider);
            // Both branches give both pads the same all-true edge flags; only the sides differ.
            eaSlider.setEnMg(new EdgeFlags(true, true, true, true));
            trSlider.setEnMg(new EdgeFlags(true, true, true, true));
        } else {
            LayoutUtil.setFrame(((viewWidth / 2.0f) - w) / 2.0f, (viewHeight - topOffset - h) / 2.0f, w, h, trSlider);
            LayoutUtil.setFrame((((viewWidth / 2.0f) - w) / 2.0f) + (viewWidth / 2.0f), (viewHeight - topOffset - h) / 2.0f, w, h, eaSlider);
            trSlider.setEnMg(new EdgeFlags(true, true, true, true));
            eaSlider.setEnMg(new EdgeFlags(true, true, true, true));
        }
    }

    /**
     * Re-lays out the extra button row with the given rotation.
     */
    @Override
    public void setDeviceOrientation(int deviceRotation) {
        layoutButtons(deviceRotation);
    }

    @Override
    public void setRecordText(String timeStr) {
        timeText.setText(timeStr);
    }

    /**
     * Moves the eaSlider knob from code rather than by touch.
     */
    @Override
    public void setEaSliderPercent(float xPercent, float yPercent) {
        eaSlider.setPosition(xPercent, yPercent);
    }

    @Override
    public int getXyRollFlag() {
        return xyRollFlag;
    }

    @Override
    public void setRollBtnState(boolean selected) {
        rollBtn.setSel(selected);
    }

    /**
     * Tuning getters return a fixed midpoint of 0.5.
     */
    @Override
    public float getATuningVpercent() {
        return 0.5f;
    }

    @Override
    public boolean getBackBtnState() {
        return false;
    }

    @Override
    public float getETuningVpercent() {
        return 0.5f;
    }

    @Override
    public boolean getHlBtnState() {
        return true;
    }

    @Override
    public float getRTuningVpercent() {
        return 0.5f;
    }

    @Override
    public float getTTuningVpercent() {
        return 0.5f;
    }

    @Override
    public void setHlBtnState(boolean z) {
    }

    /**
     * Always deselects upDownBtn, showing the rising image, whatever z is; setDownBtnState below
     * always selects it.
     */
    @Override
    public void setUpBtnState(boolean z) {
        upDownBtn.setSel(false);
    }

    @Override
    public void setDownBtnState(boolean z) {
        upDownBtn.setSel(true);
    }

    @Override
    public void setStopBtnState(boolean z) {
        stopBtn.setSel(z);
    }

    /**
     * The listener's onToggle may change the requested state; its return value drives both the
     * button and the timer visibility. The timer text resets to 00:00 on every call, start or
     * stop.
     */
    @Override
    public void setRecordBtnState(boolean z) {
        if (listener != null) {
            z = listener.onToggle(this, z);
        }
        recordBtn.setSel(z);
        timeText.setVisibility(z ? View.VISIBLE : View.GONE);
        timeText.setText("00:00");
    }

    /**
     * Negative input becomes 0, then the level wraps modulo 3, so clicks cycle 0, 1, 2, 0; both
     * button images become the chosen level's drawable.
     */
    public void setSpeedLevel(int v) {
        int s = v < 0 ? 0 : v;
        speedLevel = s % 3;
        int[] speedRes = {R.drawable.btn_speed_30, R.drawable.btn_speed_60, R.drawable.btn_speed_100};
        speedBtn.configure(false, false, speedRes[speedLevel], speedRes[speedLevel]);
        Log.d(TAG, "onSpeedBtnState: " + this.speedLevel);
    }

    /**
     * The UI changes only when a listener exists and onInterceptMove returns true, and that answer
     * is returned. Enabling hides the pad layer with INVISIBLE, which keeps its frame, and
     * disables person follow, gesture and scale.
     */
    private boolean applyHandFlow(boolean enable) {
        boolean accepted = listener != null && listener.onInterceptMove(this, enable);
        if (accepted) {
            handFlowBtn.setSel(enable);
            sliderLayout.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
            personFlowBtn.setEnable(!enable);
            gestureBtn.setEnable(!enable);
            sclBtn.setEnable(!enable);
        }
        return accepted;
    }

    /**
     * The listener is told through onInterceptEnd, but the UI is updated whatever happens there.
     */
    private void applyPersonFlow(boolean active) {
        if (listener != null) {
            listener.onInterceptEnd(this, active);
        }
        personFlowBtn.setSel(active);
        sliderLayout.setVisibility(active ? View.INVISIBLE : View.VISIBLE);
        gestureBtn.setEnable(!active);
        sclBtn.setEnable(!active);
        handFlowBtn.setEnable(!active);
    }

    /**
     * Gyro and path are cleared only when the listener accepted the change; the gesture and scale
     * reset depends on the actual selection afterwards, so a refused enable leaves them alone.
     */
    @Override
    public void setHandFlowBtnState(boolean z) {
        if (applyHandFlow(z)) {
            setGyoBtnState(false);
            setPathBtnState(false);
        }
        if (handFlowBtn.getSel()) {
            gestureBtn.setSel(false);
            setSclBtnState(false);
        }
        Log.d(TAG, "setHandFlowBtnState: " + z);
    }

    /**
     * Unlike hand follow, gyro and path are cleared on every call.
     */
    @Override
    public void setPersonFlowBtnState(boolean z) {
        applyPersonFlow(z);
        setGyoBtnState(false);
        setPathBtnState(false);
        if (z) {
            gestureBtn.setSel(false);
            setSclBtnState(false);
        }
    }

    /**
     * Each call resets the path view and offset, even when the state does not change; eaSlider is
     * hidden while path mode is on or while the on/off button is unselected.
     */
    @Override
    public void setPathBtnState(boolean z) {
        pathBtn.setSel(z);
        pathView.setVisibility(z ? View.VISIBLE : View.GONE);
        pathView.reset();
        this.pathPercent.x = 0.0f;
        this.pathPercent.y = 0.0f;
        eaSlider.setVisibility((pathBtn.getSel() || !onoffBtn.getSel()) ? View.GONE : View.VISIBLE);
    }

    /**
     * When the pad layer is not visible it jumps straight to the new position; otherwise it
     * animates over 200 ms. Translations are relative to the current left and top. Example height
     * 1080, top 0: selecting moves the layer from y 0 to y 1080.
     */
    public void setSclBtnState(boolean z) {
        sclBtn.setSel(z);
        sclSlider.setVisibility(sclBtn.getSel() ? View.VISIBLE : View.GONE);
        boolean isSel = sclBtn.getSel();
        float height = sliderLayout.getHeight();
        float left = sliderLayout.getLeft();
        float top = sliderLayout.getTop();
        if (sliderLayout.getVisibility() != View.VISIBLE) {
            LayoutUtil.setFrame(0.0f, isSel ? height : 0.0f, sliderLayout.getWidth(), sliderLayout.getHeight(), sliderLayout);
        } else {
            // Slides the slider layout down out of view when selected, back up otherwise.
            AnimUtil.translate(0.0f - left, 0.0f - left, isSel ? 0.0f - top : height - top, isSel ? height - top : 0.0f - top,
                    200L, sliderLayout, null, new AnimationLogListener(this));
        }
    }

    @Override
    public void setGyoBtnState(boolean z) {
        gyoBtn.setSel(z);
        // deferUpdate is set before clampPosition so the clamp runs with the new gyro state; the
        // listener hears the change through onSelectChanged.
        eaSlider.deferUpdate = z;
        eaSlider.clampPosition();
        if (listener != null) {
            listener.onSelectChanged(this, z);
        }
    }

    /**
     * Both follow modes are cancelled before the pad layer visibility is set from z, so z has the
     * last word; the roll button is hidden on each call, and turning off disables every flight
     * button in the list. Gyro is cleared last, after the path reset.
     */
    @Override
    public void setOnoffBtnState(boolean z) {
        onoffBtn.setSel(z);
        applyPersonFlow(false);
        applyHandFlow(false);
        sliderLayout.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
        rollBtn.setVisibility(View.GONE);
        upDownBtn.setEnable(z);
        speedBtn.setEnable(z);
        stopBtn.setEnable(z);
        gyoBtn.setEnable(z);
        gyoCheckBtn.setEnable(z);
        headlessBtn.setEnable(z);
        personFlowBtn.setEnable(z);
        handFlowBtn.setEnable(z);
        pathBtn.setEnable(z);
        this.pathPercent.x = 0.0f;
        this.pathPercent.y = 0.0f;
        pathView.reset();
        setGyoBtnState(false);
    }

    /**
     * The extra button row is visible exactly while the menu button is selected.
     */
    @Override
    public void setMoreBtnState(boolean z) {
        moreBtn.setSel(z);
        moreLayout.setVisibility(z ? View.VISIBLE : View.GONE);
    }

    /**
     * The mirror state goes to the listener through onVisibilityChanged.
     */
    @Override
    public void setMirrorBtnState(boolean z) {
        mirrorBtn.setSel(z);
        if (listener != null) {
            listener.onVisibilityChanged(this, z);
        }
    }

    @Override
    public void setVr3DBtnState(boolean z) {
        vr3DBtn.setSel(z);
        if (listener != null) {
            listener.onEnableChanged(this, z);
        }
    }

    /**
     * The camera switch needs the listener's consent through onInterceptStart; once accepted, the
     * mirror button takes the preference saved for the new camera.
     */
    @Override
    public void setSwCamBtnState(boolean z) {
        boolean accepted = listener != null && listener.onInterceptStart(this, z);
        if (accepted) {
            Log.e(TAG, "setSwCamBtnState 0: " + z);
            swCamBtn.setSel(z);
            setMirrorBtnState(getMirrorPref(z));
        }
    }

    /**
     * Same as setSwCamBtnState but without asking the listener.
     */
    @Override
    public void applySwCamBtnState(boolean z) {
        Log.e(TAG, "setSwCamBtnState 1: " + z);
        swCamBtn.setSel(z);
        setMirrorBtnState(getMirrorPref(z));
    }

    /**
     * Changes only the button, without notifying the listener as setVr3DBtnState does.
     */
    @Override
    public void setVr3DBtnOnly(boolean z) {
        vr3DBtn.setSel(z);
    }

    @Override
    public void setSclSliderValue(float f, int i) {
        sclSlider.setValueWithLabel(f, i);
    }

    @Override
    public boolean getSwCamBtnState() {
        return swCamBtn.getSel();
    }

    /**
     * Keeps a separate mirror preference for each camera selection, true and false; both default
     * to false.
     */
    @Override
    public boolean getMirrorPref(boolean z) {
        return (Boolean) PrefUtil.get(context, z ? "UserDataMirrorUavJc" : "UserDataMirrorUavMc", false);
    }

    @Override
    public boolean getGestureBtnState() {
        return gestureBtn.getSel();
    }

    @Override
    public boolean getRollBtnState() {
        return rollBtn.getSel();
    }

    /**
     * Both direction getters return the same click flag rather than the button selection.
     */
    @Override
    public boolean getUpBtnState() {
        return upDownFlag;
    }

    @Override
    public boolean getDownBtnState() {
        return upDownFlag;
    }

    @Override
    public boolean getStopBtnState() {
        return stopBtn.getSel();
    }

    @Override
    public boolean getRecordBtnState() {
        return recordBtn.getSel();
    }

    @Override
    public int getSpeedBtnState() {
        return speedLevel;
    }

    @Override
    public boolean getHandFlowState() {
        return handFlowBtn.getSel();
    }

    @Override
    public boolean getPathBtnState() {
        return pathBtn.getSel();
    }

    @Override
    public boolean getGyoBtnState() {
        return gyoBtn.getSel();
    }

    @Override
    public boolean getOnoffBtnState() {
        return onoffBtn.getSel();
    }

    /**
     * Re-lays out the extra row so the hand follow slot is added or removed.
     */
    @Override
    public void setHandFlowVisb(boolean visible) {
        handFlowBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        layoutButtons(0);
    }

    @Override
    public boolean getMoreBtnState() {
        return moreBtn.getSel();
    }

    @Override
    public boolean getMirrorBtnState() {
        return mirrorBtn.getSel();
    }

    @Override
    public boolean getVr3DBtnState() {
        return vr3DBtn.getSel();
    }

    @Override
    public boolean getHeadlessBtnState() {
        return headlessBtn.getSel();
    }

    @Override
    public boolean getGyoCheckBtnState() {
        return gyoCheckBtn.getSel();
    }

    @Override
    public float getTrSliderYpercent() {
        return trSlider.getYPercent();
    }

    @Override
    public float getTrSliderXpercent() {
        return trSlider.getXPercent();
    }

    @Override
    public float getEaSliderXpercent() {
        return eaSlider.getXPercent();
    }

    @Override
    public float getEaSliderYpercent() {
        return eaSlider.getYPercent();
    }

    @Override
    public float getPathPercentX() {
        return pathPercent.x;
    }

    @Override
    public float getPathPercentY() {
        return pathPercent.y;
    }

    // While roll mode is on, a stick deflection beyond a quarter picks the roll direction.
    @Override
    public void onTouchAction(lxHraeSlider slider, TouchAction action) {
        if (slider == null) {
            return;
        }
        // Runs only for eaSlider while roll mode is on and no direction is set yet. X is tested
        // first, so it wins when both axes pass. Example: x 0.8 gives 0.3 > 0.25, flag 1; x 0.6
        // and y 0.2 fails on X, then y - 0.5 = -0.3 gives -2.
        if (slider == eaSlider && rollBtn.getSel() && xyRollFlag == 0) {
            if (Math.abs(eaSlider.getXPercent() - 0.5f) > 0.25f) {
                xyRollFlag = eaSlider.getXPercent() - 0.5f > 0.0f ? 1 : -1;
            } else {
                if (Math.abs(eaSlider.getYPercent() - 0.5f) > 0.25f) {
                    xyRollFlag = eaSlider.getYPercent() - 0.5f > 0.0f ? 2 : -2;
                }
            }
        }
    }

    /**
     * Each coordinate is divided by 20, scaled by 0.8, clamped to -1..1 and scaled by 0.4, so the
     * result lies in -0.4..0.4. Example x 10: 0.4, then 0.16; any |x| of 25 or more saturates at
     * 0.4.
     */
    @Override
    public void onPathPoint(lxPathView view, PointF point) {
        pathPercent.set(clampUnit((point.x / 20.0f) * 0.8f) * 0.4f, clampUnit((point.y / 20.0f) * 0.8f) * 0.4f);
    }

    /**
     * Finds the button by identity. Exit, folder, screenshot and mv forward to listener callbacks;
     * toggling buttons pass the negation of their current selection to their setter. Views that
     * are not lxBtn are ignored.
     */
    @Override
    public void onClick(View view) {
        lxBtn btn;
        boolean hasBtn = view instanceof lxBtn;
        Log.d(TAG, "onClick: xxx " + hasBtn + "  " + listener);
        if (!hasBtn) {
            return;
        }
        btn = (lxBtn) view;
        if (btn == exitBtn) {
            if (listener != null) {
                listener.onClick(this);
            }
        } else {
            if (btn == swCamBtn) {
                setSwCamBtnState(!btn.getSel());
            } else {
                if (btn == folderBtn) {
                    if (listener != null) {
                        listener.onFocus(this);
                    }
                } else {
                    if (btn == upDownBtn) {
                        setUpDownBtnState(!btn.getSel());
                    } else {
                        if (btn == moreBtn) {
                            setMoreBtnState(!btn.getSel());
                        } else {
                            if (btn == speedBtn) {
                                // Each press moves to the next speed level, wrapping after the
                                // third.
                                setSpeedLevel(speedLevel + 1);
                            } else {
                                if (btn == screenshotBtn) {
                                    if (listener != null) {
                                        listener.onRelease(this);
                                    }
                                } else {
                                    if (btn == recordBtn) {
                                        setRecordBtnState(!btn.getSel());
                                    } else {
                                        if (btn == onoffBtn) {
                                            setOnoffBtnState(!btn.getSel());
                                        } else {
                                            if (btn == stopBtn) {
                                                // Stop, roll, gyro check, headless and gesture only
                                                // toggle here; other code reads their selection
                                                // through the getters.
                                                btn.toggle();
                                            } else {
                                                if (btn == rollBtn) {
                                                    btn.toggle();
                                                } else {
                                                    if (btn == handFlowBtn) {
                                                        setHandFlowBtnState(!btn.getSel());
                                                    } else {
                                                        if (btn == personFlowBtn) {
                                                            setPersonFlowBtnState(!btn.getSel());
                                                        } else {
                                                            if (btn == pathBtn) {
                                                                // Both follow modes are cancelled before path mode
                                                                // toggles, and gyro is cleared after.
                                                                applyHandFlow(false);
                                                                applyPersonFlow(false);
                                                                setPathBtnState(!btn.getSel());
                                                                setGyoBtnState(false);
                                                            } else {
                                                                if (btn == vr3DBtn) {
                                                                    setVr3DBtnState(!btn.getSel());
                                                                } else {
                                                                    if (btn == mirrorBtn) {
                                                                        // The new mirror state is saved under the key for
                                                                        // the current camera before it is applied, so each
                                                                        // camera keeps its own choice.
                                                                        boolean selState = !btn.getSel();
                                                                        boolean camSel = swCamBtn.getSel();
                                                                        PrefUtil.put(context, camSel ? "UserDataMirrorUavJc" : "UserDataMirrorUavMc", selState);
                                                                        setMirrorBtnState(selState);
                                                                    } else {
                                                                        if (btn == gyoBtn) {
                                                                            // Gyro is set first, then both follow modes and path
                                                                            // mode are cancelled.
                                                                            setGyoBtnState(!btn.getSel());
                                                                            applyHandFlow(false);
                                                                            applyPersonFlow(false);
                                                                            setPathBtnState(false);
                                                                        } else {
                                                                            if (btn == gyoCheckBtn) {
                                                                                btn.toggle();
                                                                            } else {
                                                                                if (btn == headlessBtn) {
                                                                                    btn.toggle();
                                                                                } else {
                                                                                    if (btn == sclBtn) {
                                                                                        setSclBtnState(!btn.getSel());
                                                                                    } else {
                                                                                        if (btn == gestureBtn) {
                                                                                            btn.toggle();
                                                                                        } else {
                                                                                            if (btn == mvBtn) {
                                                                                                // The scale slider is closed before the listener is
                                                                                                // told of the mv press.
                                                                                                setSclBtnState(false);
                                                                                                if (listener != null) {
                                                                                                    listener.onLongPress(this);
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The flag becomes true on every up/down click in either direction; the selection picks the
     * image.
     */
    private void setUpDownBtnState(boolean z) {
        this.upDownFlag = true;
        upDownBtn.setSel(z);
    }

    private lxSclSlider createSclSlider(Context ctx, FrameLayout parent) {
        lxSclSlider slider = new lxSclSlider(ctx);
        parent.addView(slider);
        return slider;
    }

    /**
     * A bgColor of 0 gives a transparent layer.
     */
    private FrameLayout createLayout(Context ctx, FrameLayout parent, int bgColor) {
        FrameLayout layout = new FrameLayout(ctx);
        layout.setBackgroundColor(bgColor);
        parent.addView(layout);
        return layout;
    }

    private lxPathView createPathView(Context ctx, FrameLayout parent, PathPointListener pathListener) {
        lxPathView pv = new lxPathView(ctx);
        pv.listener = pathListener;
        parent.addView(pv);
        return pv;
    }

    /**
     * The same min and max are applied to both axes; every pad gets offset 0, 0.35 and this view
     * as its listener.
     */
    private lxHraeSlider createSlider(Context ctx, FrameLayout parent, float xMin, float xMax, HraeSliderListener sliderListener) {
        lxHraeSlider slider = new lxHraeSlider(ctx);
        slider.setXRange(xMin, xMax);
        slider.setYRange(xMin, xMax);
        slider.setOfst(new Dimension(0.0f, 0.35f));
        slider.listener = sliderListener;
        parent.addView(slider);
        return slider;
    }

    /**
     * Each button gets the same click listener and is added to the given parent; selectable is
     * passed to configure.
     */
    private lxBtn createButton(Context ctx, FrameLayout parent, boolean selectable, View.OnClickListener clickListener, int normalRes, int pressRes) {
        lxBtn btn = new lxBtn(ctx);
        btn.configure(false, selectable, normalRes, pressRes);
        btn.setOnClickListener(clickListener);
        parent.addView(btn);
        return btn;
    }

    /**
     * Forwards the slider's current getValue to the listener through onProgress.
     */
    @Override
    public void onSclChanged(lxSclSlider sclSlider, int value) {
        if (listener != null) {
            listener.onProgress(this, sclSlider.getValue());
        }
    }

    /**
     * Limits value to the range -1 to 1.
     */
    private float clampUnit(float value) {
        if (value < -1.0f) {
            return -1.0f;
        }
        if (value > 1.0f) {
            return 1.0f;
        }
        return value;
    }
}
