/*
 * Builds a flight-control overlay in code, lays its children out in proportion to the size given
 * to setLayoutParams, and exposes button selections and slider percentages through getters. Clicks
 * arrive in onClick, which either toggles a button directly or calls a setXxxState method that
 * also updates dependent views and notifies ctrlListener. Slider and path callbacks write shared
 * fields (xyRollFlag, pathPercent) and the tuning values kept in preferences. Layout order
 * matters: layoutTopBar sets topBarHeight, and layoutSliders then sets areaWidth and areaHeight,
 * before setCtrlUdrlRLmode reads them through loadUserData. A background thread running
 * CtrlPollLoop is started with a reference to this view.
 */
package com.renberio.camtechfpv.lxCtrlView;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldeza.fldpublic.R;
import com.renberio.camtechfpv.myview.lgCarSlider;
import com.renberio.camtechfpv.myview.lxBtn;
import com.aldeza.fldpublic.myview.lxHraeSlider;
import com.aldeza.fldpublic.myview.lxPathView;
import com.aldeza.fldpublic.myview.lxSclSlider;

import unnamed.ButtonDeselector;
import unnamed.CtrlPollLoop;
import unnamed.EdgeFlags;
import unnamed.Dimension;
import unnamed.HraeSliderListener;
import unnamed.LayoutAnimationListener;
import unnamed.LogUtil;
import unnamed.PathPointListener;
import unnamed.PrefUtil;
import unnamed.LayoutUtil;
import unnamed.AnimUtil;
import unnamed.SliderMoveListener;
import unnamed.SclSliderListener;
import unnamed.TouchAction;
import unnamed.ViewType;

/**
 * Registers itself as the listener of every slider, path view and button it creates, so all child
 * events come back to this class. onClick and the slider callbacks tell the sources apart by
 * reference comparison against the fields.
 */
public class lxFldCtrlView extends lxBasicView implements
        View.OnClickListener,
        SliderMoveListener,
        HraeSliderListener,
        PathPointListener,
        SclSliderListener
{
    private Context context = null;
    /**
     * Set only as the last step of init. Until then setLayoutParams stores the size but skips the
     * layout pass, whose code dereferences child views that may not exist yet.
     */
    boolean initialized;
    /**
     * Only advanceState changes it. A value of 1 becomes 2, and 0 or any other value is left as it
     * is.
     */
    private int state;


    /**
     * Static, so one value is shared by every instance. It scales the vertical offset given to the
     * stick sliders at creation and the y shift of eTuningSlider (eaSliderH * ofstScale).
     */
    private static float ofstScale;


    /**
     * Written by onPathPoint and read by getPathPercentX/Y. It is reset to (0,0) whenever path
     * mode or the on/off state changes. It is final, so mutation happens on this one object.
     */
    private final PointF pathPercent = new PointF(0, 0);
    /**
     * After setSpeedLevel this always holds 0, 1 or 2, which indexes the speed icon array.
     */
    private int speedLevel;

    /**
     * 0 means no roll direction is latched. ±1 marks an x direction and ±2 a y direction, set in
     * onTouchAction. It returns to 0 only when dispatchBtnClick fires for rollBtn.
     */
    private int xyRollFlag;

    /**
     * Copied from the layout params in setLayoutParams. Every size and position below is a
     * fraction of these two values.
     */
    private float viewWidth = 0, viewHeight = 0;
    /**
     * The area under the top bar, filled in by layoutSliders. setCtrlUdrlRLmode sizes the sticks
     * from it, so before layoutSliders runs they are 0 and give zero-sized sliders.
     */
    private float areaWidth = 0, areaHeight = 0;
    /**
     * Equals 12% of the view height once layoutTopBar has run. It is the y offset of sliderLayout.
     */
    private float topBarHeight = 0;

    private lxSclSlider sclSlider;
    private lxPathView pathView;
    private lgCarSlider rTuningSlider;
    private lgCarSlider aTuningSlider;
    private lgCarSlider eTuningSlider;
    private lxBtn rollBtn, upBtn, downBtn, stopBtn;

    private lxHraeSlider trSlider;
    private lxHraeSlider eaSlider;

    private FrameLayout sliderLayout;
    private FrameLayout topBar;
    private FrameLayout rightPanel;

    private lxBtn onoffBtn;
    private lxBtn moreBtn;

    private lxBtn returnBtn, photoBtn, recordBtn, pathBtn,
            speedBtn, filesBtn, hlBtn, gyoBtn,sclBtn,closeBtn;

    private lxBtn mirrorBtn, vr3dBtn, headlessBtn, gyoCheckBtn,gestureBtn;
    private TextView recordText;


    public lxFldCtrlView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxFldCtrlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxFldCtrlView(@NonNull Context context, @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The order of steps is required. setHlBtnState touches views built by initSliders, and
     * setOnoffBtnState touches right-panel buttons, so both panels must exist first. The addView
     * order also sets drawing order, since a FrameLayout draws later children on top: sclSlider
     * sits beneath sliderLayout, and the top bar, record text and right panel sit above it.
     */
    private void init(Context context) {
        this.context = context;
        setBackgroundColor(0);
        initSliders();
        initTopBar();
        initRecordText();
        initRightPanel();
        // Starts with the up/down/stop/roll buttons shown and the controls off. Off means
        // sliderLayout is invisible and the control buttons are disabled.
        setHlBtnState(true);
        setOnoffBtnState(false);
        // The thread is started before initialized becomes true and holds this view for its whole
        // run.
        new Thread(new CtrlPollLoop(this)).start();
        initialized = true;
    }

    /**
     * sclSlider is added straight to this view rather than to sliderLayout, so hiding or moving
     * sliderLayout does not affect it. sliderLayout has a transparent background. pathView is
     * added to it first, so the sticks and buttons draw over the path view.
     */
    private void initSliders() {
        sclSlider = createSclSlider(context, this);
        sclSlider.listener = this;
        sclSlider.setVisibility(View.GONE);
        // Color 0 gives a fully transparent panel that only groups and moves its children.
        sliderLayout = createPanel(context, this, 0);
        pathView = createPathView(context, sliderLayout, this);
        trSlider = createHraeSlider(context, sliderLayout, 0f, 100f, this);
        trSlider.setAlpha(0.6f);
        eaSlider = createHraeSlider(context, sliderLayout, 0f, 100f, this);
        eaSlider.setAlpha(0.6f);
        eTuningSlider = createCarSlider(context, sliderLayout, this);
        aTuningSlider = createCarSlider(context, sliderLayout, this);
        rTuningSlider = createCarSlider(context, sliderLayout, this);
        rollBtn = createIconBtn(context, sliderLayout, true, this,
                R.drawable.roll360_nor, R.drawable.roll360_sel);
        upBtn = createIconBtn(context, sliderLayout, true, this,
                R.drawable.takeoff_nor, R.drawable.takeoff_sel);
        downBtn = createIconBtn(context, sliderLayout, true, this,
                R.drawable.landing_nor, R.drawable.landing_sel);
        stopBtn = createTextBtn(context, sliderLayout, true, this, "Stop", 0xFFFFFFFF, 0xFFFF0000);
        // Hidden until setPathBtnState turns path mode on.
        pathView.setVisibility(View.GONE);
    }

    /**
     * A semi-transparent black bar. Buttons are created here in one order, but layoutTopBar places
     * them by slot, so moreBtn ends up in the last slot.
     */
    private void initTopBar() {
        topBar = createPanel(context, this, 0x80000000);
        returnBtn = createIconBtn(context, topBar, false, this,
                R.drawable.return_btn, R.drawable.return_btn_sel);
        photoBtn = createIconBtn(context, topBar, false, this,
                R.drawable.photo_nor, R.drawable.photo_sel);
        recordBtn = createIconBtn(context, topBar, true, this,
                R.drawable.record_off, R.drawable.record_press);
        pathBtn = createIconBtn(context, topBar, true, this,
                R.drawable.path_off, R.drawable.path_on);
        // Both images are the same because the icon shows the speed level, not a selection.
        // setSpeedLevel swaps both images each time the level changes.
        speedBtn = createIconBtn(context, topBar, false, this,
                R.drawable.ctrl_speed_30, R.drawable.ctrl_speed_30);
        filesBtn = createIconBtn(context, topBar, false, this,
                R.drawable.files_off, R.drawable.files_press);
        hlBtn = createIconBtn(context, topBar, true, this,
                R.drawable.hl_nor, R.drawable.hl_sel);
        gyoBtn = createIconBtn(context, topBar, true, this,
                R.drawable.gravity_nor, R.drawable.gravity_sel);
        onoffBtn = createIconBtn(context, topBar, true, this,
                R.drawable.ctrl_off_btn_1, R.drawable.ctrl_on_btn_1);
        moreBtn = createIconBtn(context, topBar, true, this,
                R.drawable.ctrl_menu_btn_0, R.drawable.ctrl_menu_btn_1);
        sclBtn = createIconBtn(context, topBar, true, this,
                R.drawable.btn_scl1, R.drawable.btn_scl_pre1);
        closeBtn = createIconBtn(context, topBar, false, this,
                R.drawable.mv_nor, R.drawable.mv_sel);
    }

    /**
     * Hidden until setRecordBtnState turns recording on. setRecordText updates its text while
     * recording.
     */
    private void initRecordText() {
        recordText = new TextView(context);
        recordText.setText("00:00");
        recordText.setTextColor(0xFFFF0000);
        recordText.setVisibility(View.GONE);
        addView(recordText);
    }

    /**
     * Hidden until moreBtn is selected, via setMoreBtnState.
     */
    private void initRightPanel() {
        rightPanel = createPanel(context, this, 0xFF333333);
        rightPanel.setVisibility(View.GONE);
        mirrorBtn = createIconBtn(context, rightPanel, true, this,
                R.drawable.rev_nor, R.drawable.rev_sel);
        vr3dBtn = createIconBtn(context, rightPanel, true, this,
                R.drawable.d3_nor, R.drawable.d3_sel);
        headlessBtn = createIconBtn(context, rightPanel, true, this,
                R.drawable.nohead_nor, R.drawable.nohead_sel);
        gyoCheckBtn = createIconBtn(context, rightPanel, true, this,
                R.drawable.checkout_nor, R.drawable.checkout_sel);
        gestureBtn = createIconBtn(context, rightPanel, true, this,
                R.drawable.gesture_off, R.drawable.gesture_on);
        gestureBtn.setSel(false);
    }

    /**
     * The size is always stored, but the layout pass runs only after init has finished.
     * layoutTopBar must precede layoutSliders, because layoutSliders reads topBarHeight.
     * loadUserData comes last, because it calls setCtrlUdrlRLmode, which needs the area size and
     * the tuning sliders already placed.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        viewWidth = params.width;
        viewHeight = params.height;

        if (!initialized) return;
        int deviceOrientation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        layoutTopBar();
        layoutRecordText();
        layoutSliders();
        layoutRightPanel(deviceOrientation);
        loadUserData();
    }

    @Override
    public void advanceState() {
        if (state == 0) return;
        if (state == 1) state = 2;
    }

    @Override
    public ViewType getViewType() {
        return ViewType.elxCtrlViewTypeFld;
    }

    /**
     * Divides the width into 12 equal slots and centres a square button, 12% of the view height,
     * in each. Example: w=1200, h=600 gives btnWidth=72, step=100 and offset=14, so returnBtn sits
     * at x=14 and moreBtn at x=1114. Only the last four corner radii are non-zero, at 0.4 × 72 =
     * 28.8.
     */
    private void layoutTopBar() {
        float w = viewWidth;
        float btnWidth = viewHeight * 0.12f;
        topBarHeight = btnWidth;
        float step = w / 12f;
        float offset = (step - btnWidth) / 2f;
        LayoutUtil.layoutView(0, 0, w, topBarHeight, topBar);
        LayoutUtil.setRoundBg(0x80000000, 0, 0, new float[]{
                0, 0, 0, 0, topBarHeight * 0.4f, topBarHeight * 0.4f,
                topBarHeight * 0.4f, topBarHeight * 0.4f}, topBar);
        float pw = step;
        LayoutUtil.layoutView(pw * 0 + offset, 0, btnWidth, btnWidth, returnBtn);
        LayoutUtil.layoutView(pw * 1 + offset, 0, btnWidth, btnWidth, photoBtn);
        LayoutUtil.layoutView(pw * 2 + offset, 0, btnWidth, btnWidth, recordBtn);

        LayoutUtil.layoutView(pw * 3 + offset, 0, btnWidth, btnWidth, pathBtn);
        LayoutUtil.layoutView(pw * 4 + offset, 0, btnWidth, btnWidth, speedBtn);
        LayoutUtil.layoutView(pw * 5 + offset, 0, btnWidth, btnWidth, filesBtn);
        LayoutUtil.layoutView(pw * 6 + offset, 0, btnWidth, btnWidth, hlBtn);
        LayoutUtil.layoutView(pw * 7 + offset, 0, btnWidth, btnWidth, gyoBtn);
        LayoutUtil.layoutView(pw * 8 + offset, 0, btnWidth, btnWidth, onoffBtn);
        LayoutUtil.layoutView(pw * 9 + offset, 0, btnWidth, btnWidth, sclBtn);
        LayoutUtil.layoutView(pw * 10 + offset, 0, btnWidth, btnWidth, closeBtn);
        LayoutUtil.layoutView(pw * 11 + offset, 0, btnWidth, btnWidth, moreBtn);
    }

    /**
     * Places the text from a cell of 5% of the height. Example: h=600 gives cell=30, so the box is
     * at (15, 81), 105×30, with 21px text.
     */
    private void layoutRecordText() {
        float vh = viewHeight;
        float cell = vh * 0.05f;
        LayoutUtil.layoutView(cell / 2, vh * 0.135f, 3.5f * cell, cell, recordText);
        recordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, cell * 0.70f);
    }

    /**
     * Places sclSlider 0.6h long and btnSize thick, then rotates it 270° about its centre to make
     * it vertical. The x formula subtracts sclW/2 - sclH/2 to make up for the rotation. Example:
     * h=600, w=1200 gives margin=12, btnSize=78 and sclW=360. Layout x is 867, so after rotation
     * it covers x 1008..1086 and y 120..480. Children of sliderLayout use coordinates relative to
     * sliderLayout, not to this view.
     */
    private void layoutSliders() {
        float w = viewWidth;
        float h = viewHeight;
        float margin = h * 0.02f;
        float btnSize = 0.13f * h;
        float top0 = topBarHeight;
        float sliderBottom = h;
        float areaH = h - top0;
        areaWidth = viewWidth;
        areaHeight = areaH;
        float sclW = h * 0.6f;
        float sclH = btnSize;
        LayoutUtil.layoutView(w - margin * 3 - btnSize - sclW / 2 - sclH / 2,
                (sliderBottom - btnSize) / 2, sclW, sclH, sclSlider);
        sclSlider.setRotation(270);
        LayoutUtil.layoutView(0, top0, w, areaH, sliderLayout);
        LayoutUtil.layoutView(0, 0, w, areaH, pathView);
        LayoutUtil.layoutView(margin, areaH - margin - btnSize, btnSize, btnSize, upBtn);
        LayoutUtil.layoutView(w - btnSize - margin, areaH - margin - btnSize, btnSize,
                btnSize, downBtn);
        // The top of stopBtn is at areaH - 0.9 × btnSize, so a tenth of the button extends past
        // the bottom of the area. Only its first four radii are rounded, to half its size.
        LayoutUtil.layoutView((w - btnSize) / 2, areaH - 0.9f * btnSize, btnSize, btnSize,
                stopBtn);
        LayoutUtil.layoutView((w - btnSize) / 2, margin / 2, btnSize, btnSize,
                rollBtn);
        stopBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSize * 0.3f);
        LayoutUtil.setRoundBg(0xFFFF6666, 0, 0, new float[]{
                btnSize / 2, btnSize / 2, btnSize / 2, btnSize / 2, 0, 0, 0, 0}, stopBtn);

    }

    /**
     * Stacks the five buttons in one column of 12%-of-height cells. The column is centred in the
     * last tenth of the width and starts 13.5% down. Example: w=1200, h=600 gives cell=72 and a
     * panel at x=1104, y=81, 72×360, with corner radius 14.4.
     */
    private void layoutRightPanel(int deviceOrientation) {
        float vw = viewWidth;
        float vh = viewHeight;
        float cellSize = vh * 0.12f;
        float preW = vw / 10f;
        float right = (preW - cellSize) / 2;
        float rw = cellSize;
        float rh = cellSize * 5;
        LayoutUtil.layoutView(vw - preW + right - 0, vh * 0.135f, rw, rh, rightPanel);
        LayoutUtil.layoutView(0, 0 * cellSize, cellSize, cellSize, mirrorBtn);
        LayoutUtil.layoutView(0, 1 * cellSize, cellSize, cellSize, gestureBtn);
        LayoutUtil.layoutView(0, 2 * cellSize, cellSize, cellSize, vr3dBtn);
        LayoutUtil.layoutView(0, 3 * cellSize, cellSize, cellSize, headlessBtn);
        LayoutUtil.layoutView(0, 4 * cellSize, cellSize, cellSize, gyoCheckBtn);
        float smallR = cellSize / 5;
        LayoutUtil.setRoundBg(0xFF333333, 0, 0, new float[]{
                smallR, smallR, smallR, smallR, smallR, smallR, smallR, smallR}, rightPanel);
    }

    /**
     * Each cast assumes the key was stored with the same type as its default; the tuning keys are
     * written as floats elsewhere in this class. The saved tuning values are applied only when
     * auto-save is on, and otherwise every slider returns to 32. udrlMode hides both sticks, and
     * rlHand picks which side each stick goes on.
     */
    private void loadUserData() {
        boolean autoSave = (Boolean) PrefUtil.get(context,"UserDataAudoSave",true);
        float elevVal = (Float) PrefUtil.get(context,"UserDataELEVTun",32f);
        float aileVal = (Float) PrefUtil.get(context,"UserDataAILETun",32f);
        float ruddVal = (Float) PrefUtil.get(context,"UserDataRUDDTun",32f);
        boolean rlHand = (Boolean) PrefUtil.get(context,"UserDataRLHand",false);
        boolean udrlMode = (Boolean) PrefUtil.get(context,"UserDataUdrlMode",false);
        boolean mirrorFld = (Boolean) PrefUtil.get(context,"UserDataMirrorFldMc",false);
        setCtrlUdrlRLmode(rlHand);
        eTuningSlider.setValue(autoSave?elevVal:32);
        aTuningSlider.setValue(autoSave?aileVal:32);
        rTuningSlider.setValue(autoSave?ruddVal:32);
        trSlider.setbHidden(udrlMode);
        eaSlider.setbHidden(udrlMode);
        setMirrorBtnState(mirrorFld);
    }

    /**
     * Only the right panel is laid out again; the other parts keep their positions.
     */
    @Override
    public void setDeviceOrientation(int deviceOrientation) {
        layoutRightPanel(deviceOrientation);
    }

    /**
     * The flag swaps the sides: true puts eaSlider and aTuningSlider on the left and trSlider and
     * rTuningSlider on the right, and false mirrors that. Example: h=600, w=1200, top bar 72 gives
     * areaHeight=528 and eaSliderH=min(528,600)×0.7=369.6. That makes sclW=369.6×0.74≈273.5 and
     * sclH=88×273.5/588≈40.9. Each stick fills one half, 600×528.
     */
    @Override
    public void setCtrlUdrlRLmode(boolean udrl) {
        float withd = viewWidth;
        float height = viewHeight;
        float margin = height * 0.02f;  // 边距
        float btnSize = height * 0.13f;
        float top0 = topBarHeight;
        float h = height - top0;
        float eaSliderH = Math.min(areaHeight, areaWidth / 2f) * 0.70f;
        float sliderH = areaHeight;
        float sliderW = areaWidth / 2;

        float sclW = eaSliderH - eaSliderH * 0.13f * 2;
        float sclH = 88 * sclW / 588f;

        // eTuningSlider is rotated 270° about its centre, so its visual centre x is layoutX +
        // sclW/2. That is 0.7×sclH+40 from the left edge, or from the right edge when false. With
        // sclH≈40.9 this puts the centre about 68.6px in from that edge. The y value centres it
        // vertically in the area, plus the ofstScale shift.
        LayoutUtil.layoutView(udrl ?
                        -sclW / 2 + 0.7f * sclH + 40 :
                        withd - sclW / 2 - 0.7f * sclH - 40
                , (h - sclH) / 2 + eaSliderH * ofstScale,
                sclW, sclH, eTuningSlider);
        eTuningSlider.setRotation(270f);

        if (udrl) {
            // Centres a half-width stick in its half of the view. Because layoutSliders sets
            // areaWidth to viewWidth, xm is 0, and ym is 0 because sliderH equals the area height.
            float xm = (withd / 2f - sliderW) / 2f;
            float ym = (h - sliderH) / 2f;
            LayoutUtil.layoutView(xm, ym, sliderW, sliderH, eaSlider);
            LayoutUtil.layoutView(xm + withd / 2, ym, sliderW, sliderH, trSlider);
            // movY, a quarter of the width, is the horizontal centre of each half. y1 centres the
            // thin tuning bar on the row of the up/down buttons. Example: 528-12-78+(78-40.9)/2 ≈
            // 456.5.
            float movY = withd / 4;
            float y1 = h - margin - btnSize + (btnSize - sclH) / 2;
            LayoutUtil.layoutView(movY - sclW / 2, y1,
                    sclW, sclH, aTuningSlider);
            LayoutUtil.layoutView(movY + withd / 2 - sclW / 2, y1,
                    sclW, sclH, rTuningSlider);
            eaSlider.setEnMg(new EdgeFlags(true, true, true, true));
            trSlider.setEnMg(new EdgeFlags(true, true, true, true));
        } else {
            float xm = (withd / 2f - sliderW) / 2f;
            float ym = (h - sliderH) / 2f;
            LayoutUtil.layoutView(xm, ym, sliderW, sliderH, trSlider);
            LayoutUtil.layoutView(xm + withd / 2, ym, sliderW, sliderH, eaSlider);

            float movY = withd / 4;
            float y1 = h - margin - btnSize + (btnSize - sclH) / 2;
            LayoutUtil.layoutView(movY - sclW / 2, y1, sclW, sclH,
                    rTuningSlider);
            LayoutUtil.layoutView(movY + withd / 2 - sclW / 2,y1, sclW, sclH,
                    aTuningSlider);

            trSlider.setEnMg(new EdgeFlags(true, true, true, true));
            eaSlider.setEnMg(new EdgeFlags(true, true, true, true));
        }
        Log.d("lxFldCtrlView", "setCtrlUdrlRLmode: "+(btnSize-sclH)/2);
    }

    @Override
    public void setRecordText(String recText) {
        recordText.setText(recText);
    }

    @Override
    public void setEaSliderPosition(float x, float y) {
        eaSlider.setPosition(x, y);
    }

    @Override
    public int getXyRollFlag() {
        return xyRollFlag;
    }

    @Override
    public void setRollBtnState(boolean on) {
        rollBtn.setSel(on);
    }

    @Override
    public void setUpBtnState(boolean on) {
        upBtn.setSel(on);
    }

    @Override
    public void setDownBtnState(boolean on) {
        downBtn.setSel(on);
    }

    @Override
    public void setStopBtnState(boolean on) {
        stopBtn.setSel(on);
    }

    /**
     * The listener may replace the requested state, and its return value is what the button and
     * the timer text show. The text is reset to 00:00 on both start and stop.
     */
    @Override
    public void setRecordBtnState(boolean on) {
        on = (ctrlListener != null) ? ctrlListener.onRecordBtnState(this, on) : on;
        recordBtn.setSel(on);
        recordText.setVisibility(on ? View.VISIBLE : View.GONE);
        recordText.setText("00:00");
    }

    @Override
    public void setAuxState(boolean on) {

    }

    /**
     * Negative levels become 0, and the rest wrap modulo 3, so each click cycles 0→1→2→0 and level
     * 5 becomes 2.
     */
    public void setSpeedLevel(int level) {
        level = level < 0 ? 0 : level;
        speedLevel = level % 3;
        int[] resIds = {R.drawable.ctrl_speed_30,
                R.drawable.ctrl_speed_60, R.drawable.ctrl_speed_100};
        speedBtn.setImages(false, false, resIds[speedLevel], resIds[speedLevel]);
        Log.d("lxFldCtrlView", "onSpeedBtnState: " + speedLevel);
    }

    /**
     * Turning path mode on or off always clears the drawn path and zeroes pathPercent. eaSlider is
     * shown only when path mode is off and the controls are on. That line reads pathBtn after
     * setSel, so it must stay last.
     */
    @Override
    public void setPathBtnState(boolean on) {
        pathBtn.setSel(on);
        pathView.setVisibility(on ? View.VISIBLE : View.GONE);
        pathView.reset();
        pathPercent.x = 0;
        pathPercent.y = 0;
        eaSlider.setVisibility((!pathBtn.getSel() && onoffBtn.getSel()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Also changes trSlider's middle behaviour. clampPosition is then called so the slider's
     * current position follows the new rule at once.
     */
    @Override
    public void setHlBtnState(boolean on) {
        hlBtn.setSel(on);
        upBtn.setVisibility(on ? View.VISIBLE : View.GONE);
        downBtn.setVisibility(on ? View.VISIBLE : View.GONE);
        stopBtn.setVisibility(on ? View.VISIBLE : View.GONE);
        rollBtn.setVisibility(on ? View.VISIBLE : View.GONE);
        trSlider.setKeepCenterY(on);
        trSlider.clampPosition();
    }

    /**
     * Uses the measured sizes of the views, so it gives useful positions only after layout. When
     * on, sliderLayout moves down to the window height, out of view; when off, it returns to just
     * under the top bar. Example: winH=600, barH=72 gives a top of 600 when on and 72 when off.
     * The change jumps while sliderLayout is not visible and otherwise animates over 200 ms, using
     * deltas from its current left and top.
     */
    public void setSclBtnState(boolean on) {
        sclBtn.setSel(on);
        sclSlider.setVisibility(sclBtn.getSel() ? View.VISIBLE : View.GONE);
        boolean ll = sclBtn.getSel();
        float barH = topBar.getHeight();
        float winH = getHeight();
        float sx = (float) sliderLayout.getLeft();
        float sy = (float) sliderLayout.getTop();
        if (sliderLayout.getVisibility() != View.VISIBLE) {
            LayoutUtil.layoutView(0, ll ? winH : barH,
                    sliderLayout.getWidth(), sliderLayout.getHeight(),
                    sliderLayout);
        } else {
            AnimUtil.animateLayout(0 - sx, 0 - sx,
                    ll ? barH - sy : winH - sy,
                    ll ? winH - sy : barH - sy,
                    200L, sliderLayout, null, new LayoutAnimationListener(this));
        }
    }

    /**
     * Sets eaSlider's deferUpdate flag and clamps its current position before the listener is
     * told.
     */
    @Override
    public void setGyoBtnState(boolean on) {
        gyoBtn.setSel(on);
        eaSlider.deferUpdate = on;
        eaSlider.clampPosition();
        if (ctrlListener != null) ctrlListener.onGyoBtnState(this, on);
    }

    /**
     * Uses INVISIBLE rather than GONE so sliderLayout keeps its measured size, which
     * setSclBtnState reads. Both turning on and turning off clear the path and force gyro mode
     * off, which also notifies the listener.
     */
    @Override
    public void setOnoffBtnState(boolean on) {
        onoffBtn.setSel(on);
        sliderLayout.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
        speedBtn.setEnable(on);
        hlBtn.setEnable(on);
        gyoBtn.setEnable(on);
        headlessBtn.setEnable(on);
        gyoCheckBtn.setEnable(on);
        pathBtn.setEnable(on);
        pathPercent.x = 0;
        pathPercent.y = 0;
        pathView.reset();
        setGyoBtnState(false);
    }

    @Override
    public void setMoreBtnState(boolean on) {
        moreBtn.setSel(on);
        rightPanel.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    /**
     * Does not persist the state. onClick saves it, and loadUserData restores it through this
     * method, so the listener is told on load as well.
     */
    @Override
    public void setMirrorBtnState(boolean on) {
        mirrorBtn.setSel(on);
        if (ctrlListener != null) ctrlListener.onMirrorBtnState(this, on);
    }

    @Override
    public void setVr3DBtnState(boolean on) {
        vr3dBtn.setSel(on);
        if (ctrlListener != null) ctrlListener.onVr3DBtnState(this, on);
    }

    /**
     * Changes only the button. Unlike setVr3DBtnState, no listener is notified.
     */
    @Override
    public void setVr3DSel(boolean sel) {
        vr3dBtn.setSel(sel);
    }

    @Override
    public void setSclValue(float fValue, int level) {
        sclSlider.setValue(fValue,level);
    }

    @Override
    public void setHandFlowBtnState(boolean b) {

    }

    @Override
    public void setPersonFlowBtnState(boolean b) {

    }

    @Override
    public void setHandFlowVisb(boolean b) {

    }

    @Override
    public void setSwCamBtnState(boolean on) {

    }

    @Override
    public boolean getGestureBtnState() {
        return gestureBtn.getSel();
    }

    @Override
    public boolean getRollBtnState() {
        return rollBtn.getSel();
    }

    @Override
    public boolean getUpBtnState() {
        return upBtn.getSel();
    }

    @Override
    public boolean getDownBtnState() {
        return downBtn.getSel();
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
    public boolean getPathBtnState() {
        return pathBtn.getSel();
    }

    @Override
    public boolean getHlBtnState() {
        return hlBtn.getSel();
    }

    @Override
    public boolean getGyoBtnState() {
        return gyoBtn.getSel();
    }

    @Override
    public boolean getOnoffBtnState() {
        return onoffBtn.getSel();
    }

    @Override
    public boolean getMoreBtnState() {
        return moreBtn.getSel();
    }

    /**
     * Returns the mirror button state whatever the value of handFlow.
     */
    @Override
    public boolean getMirrorFlag(boolean handFlow) {
        return getMirrorBtnState();
    }

    @Override
    public boolean getMirrorBtnState() {
        return mirrorBtn.getSel();
    }

    @Override
    public boolean getVr3DBtnState() {
        return vr3dBtn.getSel();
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
    public boolean getBackBtnState() {
        return false;
    }

    @Override
    public boolean getHandFlowState() {
        return false;
    }

    @Override
    public boolean getSwCamBtnState() {
        return false;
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

    @Override
    public float getRTuningVpercent() {
        return rTuningSlider.getSeekPercent();
    }

    /**
     * This view has no throttle tuning slider, so a fixed 0.5 is reported.
     */
    @Override
    public float getTTuningVpercent() {
        return 0.5f;
    }

    @Override
    public float getATuningVpercent() {
        return aTuningSlider.getSeekPercent();
    }

    @Override
    public float getETuningVpercent() {
        return eTuningSlider.getSeekPercent();
    }

    /**
     * Writes 32 under all three tuning keys and moves the three sliders to 32. It runs when
     * gyoCheckBtn is clicked.
     */
    public void resetTuning() {
        float def = 32;
        PrefUtil.put(context,"UserDataELEVTun", def);
        PrefUtil.put(context,"UserDataAILETun", def);
        PrefUtil.put(context,"UserDataRUDDTun", def);
        eTuningSlider.setValue(def);
        aTuningSlider.setValue(def);
        rTuningSlider.setValue(def);
    }

    /**
     * Latches one roll direction while rollBtn is selected and no direction is set yet. x is
     * tested first, so a diagonal past 25% on both axes picks x. Example: x=0.9 deviates by 0.4,
     * giving 1. x=0.6 with y=0.1 deviates by 0.1 on x and 0.4 on y, giving -2. Small moves within
     * ±0.25 of centre latch nothing.
     */
    @Override
    public void onTouchAction(lxHraeSlider lxSlider, TouchAction action) {
        if (lxSlider == null) return;
        if (lxSlider == eaSlider && rollBtn.getSel() && xyRollFlag == 0) {
            if (Math.abs(eaSlider.getXPercent() - .5f) > 0.25f) {
                xyRollFlag = eaSlider.getXPercent() - .5f > 0 ? 1 : -1;
            } else if (Math.abs(eaSlider.getYPercent() - .5f) > 0.25f) {
                xyRollFlag = eaSlider.getYPercent() - .5f > 0 ? 2 : -2;
            }
        }
    }

    /**
     * x becomes clamp(px/20×0.8)×0.4, always within ±0.4, and y is scaled by the same factors.
     * Example: point (30, 10) gives x: 30/20×0.8=1.2, clamped to 1, so 0.4; and y:
     * 10/20×0.8×0.4=0.16.
     */
    @Override
    public void onPathPoint(lxPathView lxPathView, PointF point) {
        pathPercent.set(
                clamp(point.x / 20f * 0.80f) * 0.4f,
                clamp(point.y / 20f * 0.80f) * 0.4f
        );
        LogUtil.logDebug("lxFldCtrlView", "onlxPathViewCmdCbk: %8.2f  %8.2f  %8.2f  %8.2f   ",
                point.x, point.y,
                pathPercent.x, pathPercent.y
        );
    }

    /**
     * The auto-save flag is read again on every move, so a change elsewhere takes effect at once.
     * The value is stored under the key of whichever tuning slider moved, and loadUserData reads
     * those keys back.
     */
    @Override
    public void onSliderMove(lgCarSlider carSlider, float currentVaule) {
        if (carSlider == null || context == null)
            return;

        boolean autoSave = (Boolean) PrefUtil.get(context,"UserDataAudoSave",true);
        if (autoSave) {
            if (carSlider == eTuningSlider) {
                PrefUtil.put(context,"UserDataELEVTun", currentVaule);
            } else if (carSlider == aTuningSlider) {
                PrefUtil.put(context,"UserDataAILETun", currentVaule);
            } else if (carSlider == rTuningSlider) {
                PrefUtil.put(context,"UserDataRUDDTun", currentVaule);
            }
        }
        Log.d("lxFldCtrlView", "currentVaule: "+ autoSave);
    }

    // Fires the button once it has stayed selected longer than timeout
    private void checkLongPress(lxBtn btn, long[] firePress, long timeout) {
        // firePress is a one-element array used as a mutable timestamp shared between calls.
        if (btn == null || firePress == null || firePress == null) return;
        long now = System.currentTimeMillis();
        if (btn.getSel()) {
            // While the button stays selected past the timeout, every call fires again until the
            // button is deselected.
            if (now - firePress[0] > timeout) {
                dispatchBtnClick(btn);
            }
        } else {
            // Restarting the clock while unselected makes the elapsed time count from the moment
            // the button became selected.
            firePress[0] = now;
        }
    }

    /**
     * Clears the latched roll direction when the roll button fires. The deselect is posted, so it
     * runs on the UI thread even when this is reached from another thread.
     */
    private void dispatchBtnClick(lxBtn btn) {
        if (btn == null) return;
        if (btn == rollBtn) xyRollFlag = 0;
        post(new ButtonDeselector(this, btn));
    }

    /**
     * Views that are not lxBtn are ignored. The four flight buttons and headless/gesture only
     * toggle, and their states are read through the getters. Path and gyro modes exclude each
     * other: enabling one turns the other off. The mirror state is saved after the toggle, so the
     * stored value is the new one. closeBtn collapses the more panel and the scale slider before
     * telling the listener.
     */
    @Override
    public void onClick(View v) {
        boolean is = v instanceof lxBtn;
        Log.d("lxFldCtrlView", "onClick: xxx "+is + "  "+ctrlListener);
        if (!is) return;
        lxBtn btn = (lxBtn) v;
        if (btn == rollBtn) {
            btn.toggleSel();
        } else if (btn == upBtn) {
            btn.toggleSel();
        } else if (btn == downBtn) {
            btn.toggleSel();
        } else if (btn == stopBtn) {
            btn.toggleSel();
        } else if (btn == returnBtn) {
            if (ctrlListener != null) ctrlListener.onReturnBtnClick(this);
        } else if (btn == photoBtn) {
            if (ctrlListener != null) ctrlListener.onPhotoBtnClick(this);
        } else if (btn == recordBtn) {
            setRecordBtnState(!btn.getSel());
        } else if (btn == pathBtn) {
            setPathBtnState(!btn.getSel());
            setGyoBtnState(false);
        } else if (btn == speedBtn) {
            setSpeedLevel(speedLevel + 1);
        } else if (btn == filesBtn) {
            if (ctrlListener != null) ctrlListener.onFilesBtnClick(this);
        } else if (btn == hlBtn) {
            setHlBtnState(!btn.getSel());
        } else if (btn == gyoBtn) {
            setGyoBtnState(!btn.getSel());
            setPathBtnState(false);
        } else if (btn == onoffBtn) {
            setOnoffBtnState(!btn.getSel());
        } else if (btn == moreBtn) {
            setMoreBtnState(!btn.getSel());
        } else if (btn == mirrorBtn) {
            setMirrorBtnState(!btn.getSel());
            PrefUtil.put(context,"UserDataMirrorFldMc", mirrorBtn.getSel());
        } else if (btn == vr3dBtn) {
            setVr3DBtnState(!btn.getSel());
        } else if (btn == headlessBtn) {
            btn.toggleSel();
        } else if (btn == gyoCheckBtn) {
            btn.toggleSel();
            resetTuning();
        } else if (btn == sclBtn) {
           setSclBtnState(!btn.getSel());
        }else if (btn == gestureBtn){
            btn.toggleSel();
        }else if (btn == closeBtn){
            setMoreBtnState(false);
            setSclBtnState(false);
            if (ctrlListener!= null) ctrlListener.onCloseBtnClick(this);
        }

    }



    /**
     * Each helper adds the new view to the given parent at once, so the order of calls to them
     * sets the drawing order.
     */
    private lxSclSlider createSclSlider(Context context, FrameLayout parent) {
        lxSclSlider sclSlider = new lxSclSlider(context);
        parent.addView(sclSlider);
        return sclSlider;
    }

    private FrameLayout createPanel(Context context, FrameLayout parent, int color) {
        FrameLayout panel = new FrameLayout(context);
        panel.setBackgroundColor(color);
        parent.addView(panel);
        return panel;
    }

    private lxPathView createPathView(Context context, FrameLayout parent,
                                      PathPointListener listener) {
        lxPathView pathView = new lxPathView(context);
        pathView.listener = listener;
        parent.addView(pathView);
        return pathView;
    }

    /**
     * Both axes get the same range. The offset uses ofstScale as it is at creation time, so later
     * changes do not reach existing sliders.
     */
    private lxHraeSlider createHraeSlider(Context context, FrameLayout parent,
                                          float min, float max,
                                          HraeSliderListener listener) {
        lxHraeSlider slider = new lxHraeSlider(context);
        slider.setXRange(min, max);
        slider.setYRange(min, max);
        slider.setOfst(new Dimension(0, ofstScale));
        slider.listener = listener;
        parent.addView(slider);
        return slider;
    }

    private lgCarSlider createCarSlider(Context context, FrameLayout parent,
                                        SliderMoveListener listener) {
        lgCarSlider slider = new lgCarSlider(context);
        slider.listener = listener;
        parent.addView(slider);
        return slider;
    }

    private lxBtn createIconBtn(Context context, FrameLayout parent, boolean clickable,
                                View.OnClickListener listener,
                                int onResId, int offResId) {
        lxBtn btn = new lxBtn(context);
        btn.setImages(false, clickable, onResId, offResId);
        btn.setOnClickListener(listener);
        parent.addView(btn);
        return btn;
    }



    private lxBtn createTextBtn(Context context, FrameLayout parent, boolean clickable,
                                View.OnClickListener listener,
                                String text, int textColor, int bgColor) {
        lxBtn btn = new lxBtn(context);
        btn.setText(text);
        btn.setPadding(0, 0, 0,0);
        btn.setTextColors(false, clickable, textColor, bgColor);
        btn.setOnClickListener(listener);
        parent.addView(btn);
        return btn;
    }

    /**
     * Forwards the slider's current value rather than the level argument.
     */
    @Override
    public void onSclChanged(lxSclSlider lxSclSlider, int level) {
        if (ctrlListener!=null)
        ctrlListener.onSclValueChanged(this,lxSclSlider.getValue());
    }

    /**
     * Limits the value to [-1, 1]: 1.2 gives 1, -3 gives -1 and 0.5 stays 0.5. NaN passes through
     * unchanged, because both comparisons are false.
     */
    private float clamp(float value) {
        return value < -1f ? -1f : (value > 1f ? 1f : value);
    }
}
