/*
 * Builds a drone control overlay in code: a set of buttons, two stick sliders, a path-drawing view
 * and a scale slider, all placed by absolute margins computed from the pixel size passed to
 * setLayoutParams. Clicks go through onClick to setter methods that change selection, visibility
 * and enable state, then report to the inherited listener, which can veto or override some
 * changes. A background thread started in init clears momentary selections and flags after fixed
 * timeouts. The getters return button states and slider values to the caller, and several getters
 * read a button whose name differs from the getter's.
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
import com.aldeza.fldpublic.myview.lxSclSlider;
import com.tools.lgUtil;

import java.util.Objects;

import unnamed.PrefStore;
import unnamed.SlideAnimator;

public class lxUavCtrlView_20230723 extends lxBasicView implements lxSclSlider.SclListener, lxHraeSlider.HraeListener, lxPathView.PathListener, View.OnClickListener {

    public Context context = null;
    /**
     * Written by onPathChanged and set to zero whenever path mode or the flight view is toggled,
     * so each component stays within [-0.4, 0.4].
     */
    public final PointF pathPercent = new PointF(0, 0);

    public boolean initialized;
    public FrameLayout    pathView;
    public lxSclSlider   sclSlider;
    public lxPathView    trSlider;
    public lxHraeSlider  eaSlider;
    public lxHraeSlider  elevSlider;
    public lxBtn         exitBtn;
    public lxBtn         ruddSlider;
    public lxBtn         rollBtn;
    public lxBtn         upBtn;
    public lxBtn         downBtn;
    public lxBtn         stopBtn;
    public lxBtn         moreBtn;
    public FrameLayout   filesBtn;
    public lxBtn         onoffBtn;
    public lxBtn         sclBtn;
    public lxBtn         mvBtn;
    public lxBtn         gestureBtn;
    public lxBtn         mirrorBtn;
    public lxBtn         headlessBtn;
    public lxBtn         photoBtn;
    public lxBtn         recordBtn;
    public lxBtn         pathBtn;
    public lxBtn         gyroBtn;
    public lxBtn         speedBtn;
    public lxBtn         screenshotBtn;
    public lxBtn         returnBtn;
    /**
     * Direction chosen on elevSlider while pathBtn is selected: 0 for none, ±1 for the X axis and
     * ±2 for the Y axis. The watcher thread reads it, and resetBtnSel clears it.
     */
    public int           pathPoint;
    public lxBtn         hlBtn;
    public lxBtn         personFlowBtn;
    public FrameLayout   pathContainer;

    public TextView gyoCheckBtn;
    /**
     * Holds the width from the last setLayoutParams call, and heightPx holds the height. Every
     * layout method works from these two values.
     */
    public float speedLevel = 0;
    public float heightPx = 0;


    /**
     * Set by setUpDownBtnState and cleared by the watcher thread 1200 ms later. Both getUpBtnState
     * and getDownBtnState report it.
     */
    public boolean rollFlag;
    /**
     * Speed mode index in 0..2. It picks the stopBtn image and is returned by getSpeedBtnState.
     */
    public int     mode;

    /**
     * Run state of the watcher thread: 1 while it runs, 2 once resetControls asks it to stop, and
     * 0 after it exits. It is volatile because both the UI thread and the watcher thread write it.
     */
    public volatile int recordTimeText;

    /**
     * setCtrlUdrlRLmode subtracts this from heightPx to get the stick height. That method also
     * records the width and height it used in topBarHeight and trimSliderW.
     */
    public float viewHeight    = 0;
    public float topBarHeight  = 0;
    public float trimSliderW   = 0;




    /**
     * Passes sel and both drawables straight to setImages and routes clicks to the given listener.
     * Adding the button to parent means the later setViewMargins calls position it relative to
     * that parent.
     */
    private lxBtn createBtn(Context context, FrameLayout parent, boolean sel, View.OnClickListener onClickListener, int up, int down) {
        lxBtn btn = new lxBtn(context);
        btn.setImages(false, sel, up, down);
        btn.setOnClickListener(onClickListener);
        parent.addView(btn);
        return btn;
    }

    /**
     * Sets the listener field directly, so the view reports path changes to it from the moment it
     * is attached.
     */
    private lxPathView createPathView(Context context, FrameLayout parent, lxPathView.PathListener listener) {
        lxPathView view = new lxPathView(context);
        view.listener = listener;
        parent.addView(view);
        return view;
    }

    private lxSclSlider createSclSlider(Context context, FrameLayout parent) {
        lxSclSlider slider = new lxSclSlider(context);
        parent.addView(slider);
        return slider;
    }

    /**
     * Both range setters receive the same xPercent/yPercent pair, and every slider gets a fixed
     * offset of (0, 0.35).
     */
    private lxHraeSlider createHraeSlider(Context context, FrameLayout parent, float xPercent, float yPercent, lxHraeSlider.HraeListener listener) {
        lxHraeSlider slider = new lxHraeSlider(context);
        slider.setRangeX(xPercent, yPercent);
        slider.setRangeY(xPercent, yPercent);
        slider.setOfst(new lxHraeSlider.SliderOffset(0, 0.35f));
        slider.listener = listener;
        parent.addView(slider);
        return slider;
    }

    private FrameLayout createLayout(Context context, FrameLayout parent, int bgColor) {
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(bgColor);
        parent.addView(layout);
        return layout;
    }

    /**
     * Returns false and changes nothing when there is no listener or the listener rejects the
     * change. When the change is accepted and enabled, it hides pathView with INVISIBLE, so the
     * view keeps its layout space, and disables person flow, gesture and mirror.
     * setHandFlowBtnState uses the return value to decide whether to clear gyro and path mode.
     */
    private boolean applyHandFlow(boolean enable) {
        boolean shouldDo = listener != null && listener.onHandFlowChanged(this, enable);
        if (shouldDo) {
            hlBtn.setSel(enable);
            pathView.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
            personFlowBtn.setEnable(!enable);
            gestureBtn.setEnable(!enable);
            mirrorBtn.setEnable(!enable);
        }
        return shouldDo;
    }

    /**
     * Creation order sets nesting and drawing order. The three sliders sit inside pathView so
     * hiding pathView hides them together, while the buttons sit in pathContainer and stay
     * visible. trSlider starts GONE until setPathBtnState(true) shows it.
     */
    private void initLeftControls() {
        sclSlider = createSclSlider(context, this);
        sclSlider.listener = this;
        sclSlider.setVisibility(View.GONE);
        pathContainer = createLayout(context, this, Color.TRANSPARENT);
        pathView = createLayout(context, pathContainer, Color.TRANSPARENT);
        trSlider = createPathView(context, pathView, this);
        eaSlider = createHraeSlider(context, pathView, 0, 100, this);
        eaSlider.setAlpha(0.6f);
        elevSlider = createHraeSlider(context, pathView, 0, 100, this);
        elevSlider.setAlpha(0.6f);
        exitBtn     = createBtn(context, pathContainer, false,   this, R.drawable.btn_exit,     R.drawable.btn_exit_pre);
        ruddSlider  = createBtn(context, pathContainer, true,   this, R.drawable.btn_qiehuan,   R.drawable.btn_qiehuan_pre);
        rollBtn     = createBtn(context, pathContainer, false,  this, R.drawable.btn_folder,    R.drawable.btn_folder_pre);
        upBtn       = createBtn(context, pathContainer, true,   this, R.drawable.btn_rising,    R.drawable.btn_landing);
        downBtn     = createBtn(context, pathContainer, true,   this, R.drawable.btn_menu,      R.drawable.btn_menu_pre);
        stopBtn     = createBtn(context, pathContainer, false,  this, R.drawable.btn_speed_30,  R.drawable.btn_speed_30);
        screenshotBtn = createBtn(context, pathContainer, false,  this, R.drawable.btn_screenshots, R.drawable.btn_screenshots_pre);
        returnBtn   = createBtn(context, pathContainer, true,   this, R.drawable.btn_video,     R.drawable.btn_video_pre);
        photoBtn    = createBtn(context, pathContainer, true,   this, R.drawable.btn_flight_mode,  R.drawable.btn_flight_mode_pre);
        recordBtn   = createBtn(context, pathContainer, true,   this, R.drawable.btn_stop,      R.drawable.btn_stop_pre);
        pathBtn     = createBtn(context, pathContainer, true,   this, R.drawable.roll360_nor,     R.drawable.roll360_sel);
        speedBtn    = createBtn(context, pathContainer, false,   this, R.drawable.btn_mv,     R.drawable.btn_mv_pre);

        trSlider.setVisibility(View.GONE);
    }

    /**
     * filesBtn is the container for the row of optional buttons and stays hidden until
     * setMoreBtnState(true). hlBtn visibility comes from the eHandFlowVisbKey preference, which
     * defaults to true. The cast expects a Boolean to be stored under that key.
     */
    private void initRightControls() {
        filesBtn    = createLayout(context, this, Color.TRANSPARENT);
        hlBtn       = createBtn(context, filesBtn, true,  this, R.drawable.bg_palm,   R.drawable.bg_palm_pre);
        gyroBtn     = createBtn(context, filesBtn, true,  this, R.drawable.bg_trail,     R.drawable.bg_trail_pre);
        onoffBtn    = createBtn(context, filesBtn, true,  this, R.drawable.btn_vr,     R.drawable.btn_vr_pre);
        moreBtn     = createBtn(context, filesBtn, true,  this, R.drawable.btn_rev,      R.drawable.btn_rev_pre);
        sclBtn      = createBtn(context, filesBtn, true,  this, R.drawable.btn_inverted_image, R.drawable.btn_inverted_imagepre);
        mvBtn       = createBtn(context, filesBtn, true,  this, R.drawable.btn_gyocheck,      R.drawable.btn_gyocheck_pre);
        headlessBtn = createBtn(context, filesBtn, true,  this, R.drawable.btn_headless_mode,      R.drawable.btn_headless_mode_pre);
        personFlowBtn = createBtn(context, filesBtn, true,  this, R.drawable.bg_body, R.drawable.bg_body_press);
        mirrorBtn   = createBtn(context, filesBtn, true,  this, R.drawable.btn_scl,      R.drawable.btn_scl_pre);
        gestureBtn  = createBtn(context, filesBtn, true,  this, R.drawable.btn_gesture,      R.drawable.btn_gesture_pre);
        filesBtn.setVisibility(GONE);
        boolean eHandFlowVisbKey = (Boolean) PrefStore.get(context, "eHandFlowVisbKey", true);
        hlBtn.setVisibility(eHandFlowVisbKey ? VISIBLE : GONE);
    }

    /**
     * A red elapsed-time label that stays hidden until setRecordBtnState selects returnBtn.
     */
    private void initRecordText() {
        gyoCheckBtn = new TextView(context);
        gyoCheckBtn.setText("00:00");
        gyoCheckBtn.setTextColor(Color.RED);
        gyoCheckBtn.setVisibility(GONE);
        addView(gyoCheckBtn);
    }

    /**
     * Runs after every resize once the view is initialized, so these preferences are re-read each
     * time. UserDataRLHand decides which side each stick occupies, and UserDataUdrlMode is passed
     * to setbHidden on both sticks. The casts expect each stored value to have the type of its
     * default.
     */
    private void loadPrefs() {
        boolean UserDataAudoSave = (Boolean) PrefStore.get(context, "UserDataAudoSave", true);
        float   UserDataELEVTun  = (Float)   PrefStore.get(context, "UserDataELEVTun", 32f);
        float   UserDataAILETun  = (Float)   PrefStore.get(context, "UserDataAILETun", 32f);
        float   UserDataRUDDTun  = (Float)   PrefStore.get(context, "UserDataRUDDTun", 32f);
        boolean UserDataRLHand   = (Boolean) PrefStore.get(context, "UserDataRLHand",  false);
        boolean UserDataUdrlMode = (Boolean) PrefStore.get(context, "UserDataUdrlMode",  false);
        setCtrlUdrlRLmode(UserDataRLHand);
        eaSlider.setbHidden(UserDataUdrlMode);
        elevSlider.setbHidden(UserDataUdrlMode);
    }

    /**
     * Unlike applyHandFlow, the listener cannot veto here: its result is not checked and the state
     * is always applied.
     */
    private void setPersonFlow(boolean enable) {
        if (listener != null) listener.onPersonFlowChanged(this, enable);
        personFlowBtn.setSel(enable);
        pathView.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
        gestureBtn.setEnable(!enable);
        mirrorBtn.setEnable(!enable);
        hlBtn.setEnable(!enable);
    }

    /**
     * Called from the watcher thread, so deselection is posted to the UI thread. pathPoint is
     * cleared at once, and again right after the deselect, so no direction picked before the
     * post runs stays set.
     */
    private void resetBtnSel(final lxBtn btn) {
        // A null button is ignored, so no task is posted.
        if (btn == null) return;
        if (btn == pathBtn) {
            pathPoint = 0;
        }
        post(new Runnable() {
            @Override
            public void run() {
                btn.setSel(false);
                if (btn == pathBtn) {
                    pathPoint = 0;
                }
            }
        });
    }

    /**
     * Button side is 10% of the height, capped at 120 px, and the margin is 2% of the height. For
     * example, h=1080 gives btn=108 and margin=21.6, so each column row steps 2.5*21.6+108=162 and
     * the left column tops fall at 21.6, 183.6, 345.6 and 507.6. With h=1440 the side is capped at
     * 120.
     */
    private void layoutMainControls() {
        float w = speedLevel;
        float h = heightPx;
        float btn = Math.min(h * 0.1f, 120);
        float margin = h * 0.02f;

        // Sized 0.6h by btn and then rotated 270° about its centre, which makes it stand upright.
        // Its centre x is w-3m-1.5btn, so the rotated right edge sits two margins left of the
        // right button column, and the top (h-btn)/2 centres it vertically.
        lgUtil.setViewMargins(w - margin * 3 - btn - (h * 0.6f  / 2) - btn / 2, (h - btn) / 2, h * 0.6f,  btn, sclSlider);
        sclSlider.setRotation(270);
        // The container, pathView and trSlider each cover the whole view, so path coordinates
        // share one origin.
        lgUtil.setViewMargins(0, 0, w, h, pathContainer);
        lgUtil.setViewMargins(0, 0, w, h, pathView);
        lgUtil.setViewMargins(0, 0, w, h, trSlider);

        lgUtil.setViewMargins(margin,   margin,         btn, btn, exitBtn);
        lgUtil.setViewMargins(margin,   margin+(2.5f*margin+btn),    btn, btn, ruddSlider);
        lgUtil.setViewMargins(margin,   margin+2*(2.5f*margin+btn),  btn, btn, rollBtn);
        lgUtil.setViewMargins(margin,   margin+3*(2.5f*margin+btn),  btn, btn, speedBtn);
        lgUtil.setViewMargins(margin,   h-margin-btn,   btn, btn, upBtn);
        lgUtil.setViewMargins(w-margin-btn,   margin,           btn, btn, downBtn);
        lgUtil.setViewMargins(w-margin-btn,   margin+(2.5f*margin+btn),  btn, btn, stopBtn);
        lgUtil.setViewMargins(w-margin-btn,   margin+2*(2.5f*margin+btn), btn, btn, screenshotBtn);
        lgUtil.setViewMargins(w-margin-btn,   margin+3*(2.5f*margin+btn), btn, btn, returnBtn);
        lgUtil.setViewMargins(w-margin-btn,   margin+4*(2.5f*margin+btn), btn, btn, pathBtn);

        lgUtil.setViewMargins(w-margin-btn,   h-margin-btn, btn, btn, photoBtn);
        // Centred horizontally with its top 0.9·btn above the bottom edge, so a tenth of the
        // button extends past h.
        lgUtil.setViewMargins((w-btn)/2,   h- btn*0.9f, btn, btn, recordBtn);
    }

    /**
     * The row width counts 6 fixed buttons plus each optional one that is showing. With all four
     * optional buttons showing and h=1080, num=10 and w1=10*108+9*21.6=1274.4. The row is
     * right-aligned so that one margin separates it from the right button column.
     */
    private void layoutButtons(int orientation) {
        float w = speedLevel;
        float h = heightPx;
        float margin = h * 0.02f;
        float btn = Math.min(h * 0.1f, 120);
        int num = 6 + (mirrorBtn.getVisibility() == View.GONE ? 0 : 1)+ (gestureBtn.getVisibility() == View.GONE ? 0 : 1)+ (hlBtn.getVisibility() == View.VISIBLE ? 1 : 0)+ (personFlowBtn.getVisibility() == View.VISIBLE ? 1 : 0);
        float w1 = num * btn + margin * (num - 1);
        lgUtil.setViewMargins(w - btn - margin - w1 - margin, margin, w1, btn, filesBtn);

        // buttons are placed left to right, hidden optional buttons take no slot
        float mx = 0;
        float my = 0;
        // gestureBtn and mirrorBtn always take the first two slots. hlBtn and personFlowBtn take a
        // slot only when VISIBLE.
        lgUtil.setViewMargins(mx, my, btn, btn, gestureBtn);
        mx += btn + margin;
        lgUtil.setViewMargins(mx, my, btn, btn, mirrorBtn);
        mx += btn + margin;
        if (hlBtn.getVisibility() == View.VISIBLE) {
            lgUtil.setViewMargins(mx, my, btn, btn, hlBtn);
            mx += btn + margin;
        }
        if (personFlowBtn.getVisibility() == View.VISIBLE) {
            lgUtil.setViewMargins(mx, my, btn, btn, personFlowBtn);
            mx += btn + margin;
        }
        lgUtil.setViewMargins(mx, my, btn, btn, gyroBtn);
        mx += btn + margin;
        lgUtil.setViewMargins(mx, my, btn, btn, onoffBtn);
        mx += btn + margin;
        lgUtil.setViewMargins(mx, my, btn, btn, moreBtn);
        mx += btn + margin;
        lgUtil.setViewMargins(mx, my, btn, btn, sclBtn);
        mx += btn + margin;
        lgUtil.setViewMargins(mx, my, btn, btn, mvBtn);
        mx += btn + margin;
        lgUtil.setViewMargins(mx, my, btn, btn, headlessBtn);

    }



    /**
     * Places the label just right of exitBtn, vertically centred on it. Its height is 5% of h and
     * its width is 3.5 times that. Example: h=1080 gives a height of 54, width 189, top
     * 21.6+(108-54)/2=48.6, and text of 37.8 px.
     */
    private void layoutRecordText() {
        float h = heightPx;
        float margin = h * 0.02f;
        float btn = Math.min(h * 0.1f, 120);
        float w = h * 0.05f;
        lgUtil.setViewMargins(margin + btn + margin, margin + (btn-w)/2, w*3.5f, w, gyoCheckBtn);
        gyoCheckBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 0.7f);
    }

    /**
     * Limits v to [-1, 1]. NaN fails both comparisons and is returned unchanged.
     */
    private float clamp(float v) {
        if (v < -1) return -1;
        else if (v > 1) return 1;
        return v;
    }


    /**
     * Negative values become 0 and the mod 3 wraps larger values, so clicking cycles 0→1→2→0. For
     * example, from mode 2 a click calls setSpeedMode(3), which stores 0. The same drawable is
     * passed for both images.
     */
    public void setSpeedMode(int mode) {
        if (mode < 0) mode = 0;
        mode = mode % 3;
        this.mode = mode;
        int[] arr = {R.drawable.btn_speed_30, R.drawable.btn_speed_60, R.drawable.btn_speed_100};
        stopBtn.setImages(false, false, arr[mode], arr[mode]);
    }

    /**
     * Every constructor ends in init, which builds all child views.
     */
    public lxUavCtrlView_20230723(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxUavCtrlView_20230723(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxUavCtrlView_20230723(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Always sets rollFlag, whatever isSel is, and the watcher thread clears it 1200 ms later. The
     * two up/down getters therefore see a pulse of about that length.
     */
    private void setUpDownBtnState(boolean isSel){
        rollFlag = true;
        upBtn.setSel(isSel);
    }

    /**
     * The children must exist before setOnoffBtnState and setHeadlessBtnState touch them.
     * initialized is set last, so setLayoutParams lays out only once everything is built.
     */
    private void init(final Context context) {
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
        initLeftControls();
        initRecordText();
        initRightControls();
        setOnoffBtnState(true);

        // releases momentary buttons and flags once their hold time has passed
        Thread thread02 = new Thread(new Runnable() {
            @Override
            public void run() {
                // These timestamps are one-element arrays so checkAutoReset can update them in
                // place. upDownTime is a plain local because only this loop uses it.
                final long timeOutSlice = 1200;
                long upDownTime = 0;
                final long[] longs = {0};
                final long[] pathLongs = {0};
                final long[] gyroLongs = {0};
                final long[] gyoCheckLongs = {0};
                // The loop polls every 5 ms. Setting recordTimeText to 2 or interrupting the
                // thread ends it within one tick.
                while (recordTimeText == 1) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        break;
                    }
                    long now = System.currentTimeMillis();
                    // upDownTime follows the last tick on which rollFlag was false, so a flag set
                    // at time t clears on the first tick after t+1200.
                    if (rollFlag) {
                        if (now - upDownTime > timeOutSlice) {
                            rollFlag = false;
                        }
                    } else {
                        upDownTime = now;
                    }

                    // recordBtn is deselected once it has stayed selected for more than 1200 ms.
                    checkAutoReset(recordBtn, longs, timeOutSlice);
                    // pathBtn has two timers. After a direction is chosen it is released 500 ms
                    // later, while gyroLongs keeps being moved to now. With no direction the 500
                    // ms timer keeps restarting, so a selected pathBtn is released only after 3000
                    // ms.
                    if (pathPoint != 0) {
                        gyroLongs[0] = now;
                        checkAutoReset(pathBtn, pathLongs, 500);
                    } else {
                        pathLongs[0] = now;
                    }
                    checkAutoReset(pathBtn, gyroLongs, 3000);
                    // mvBtn uses the same 1200 ms hold as recordBtn.
                    checkAutoReset(mvBtn,  gyoCheckLongs, timeOutSlice);
                }
                // Marks the thread as finished, whatever state ended the loop.
                recordTimeText = 0;
            }
        });
        recordTimeText = 1;
        thread02.start();
        setHeadlessBtnState(false);
        initialized = true;
    }

    /**
     * ms[0] tracks the last time btn was seen unselected. Once btn has stayed selected longer than
     * timeOutSlice, the deselect is posted through resetBtnSel. It runs on the watcher thread and
     * reads the selection from there.
     */
    private void checkAutoReset(lxBtn btn, long[] ms, long timeOutSlice) {
        if (btn == null || ms == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (btn.getSel()) {
            if (now - ms[0] > timeOutSlice) {
                resetBtnSel(btn);
            }
        } else {
            ms[0] = now;
        }
    }

    /**
     * Only changes the onoffBtn selection and leaves trSlider untouched.
     */
    @Override
    public void setTrSliderVisb(boolean b) {
        onoffBtn.setSel(b);
    }

    @Override
    public void setIslxProtoSdk(boolean b) {

    }

    @Override
    public void setHardUdrlMode(boolean b) {

    }

    @Override
    public boolean getSwCamBtnState() {
        return ruddSlider.getSel();
    }

    /**
     * The headless flag picks one of two stored mirror settings, defaulting to false. The moreBtn
     * click writes the same two keys, chosen by the ruddSlider selection.
     */
    @Override
    public boolean getSavedMirror(boolean headless) {
        return (Boolean) PrefStore.get(context, headless ? "UserDataMirrorUavJc" : "UserDataMirrorUavMc", false);
    }

    @Override
    public boolean getHvCamBtnState() {
        return false;
    }

    /**
     * Reports recordBtn, which the watcher thread deselects 1200 ms after it is selected.
     */
    @Override
    public boolean getStopBtnState() {
        return recordBtn.getSel();
    }

    @Override
    public boolean getPathBtnState() {
        return gyroBtn.getSel();
    }

    @Override
    public boolean getGestureBtnState() {
        return gestureBtn.getSel();
    }

    /**
     * Reports pathBtn, which the watcher thread releases after 500 ms with a direction or 3000 ms
     * without one.
     */
    @Override
    public boolean getRollBtnState() {
        return pathBtn.getSel();
    }



    @Override
    public boolean getMoreBtnState() {
        return downBtn.getSel();
    }

    /**
     * The down and up getters both return the same rollFlag pulse.
     */
    @Override
    public boolean getDownBtnState() {
        return rollFlag;
    }

    @Override
    public boolean getMirrorBtnState() {
        return moreBtn.getSel();                       //翻转
    }

    @Override
    public boolean getUpBtnState() {
        return rollFlag;
    }

    @Override
    public boolean getGyoBtnState() {
        return sclBtn.getSel();
    }

    @Override
    public boolean getPtzBtnVsbState() {
        return false;
    }

    @Override
    public int getPtzUpDnState() {
        return 0;
    }

    @Override
    public boolean getRecordBtnState() {
        return returnBtn.getSel();
    }

    @Override
    public boolean getGyoCheckBtnState() {
        return mvBtn.getSel();
    }

    @Override
    public boolean getVr3DBtnState() {
        return onoffBtn.getSel();
    }

    @Override
    public boolean getHeadlessBtnState() {
        return headlessBtn.getSel();
    }

    @Override
    public boolean getOnoffBtnState() {
        return photoBtn.getSel();
    }

    @Override
    public boolean getHlBtnState() {
        return true;
    }

    /**
     * 0 means no direction, ±1 the X axis and ±2 the Y axis, as set in onHraeSliderChanged.
     */
    @Override
    public int getXyRollFlag() {
        return pathPoint;
    }

    @Override
    public boolean getHandFlowState() {
        return hlBtn.getSel();
    }

    /**
     * The "TrSlider" values come from eaSlider, and the "EaSlider" getters below read elevSlider.
     */
    @Override
    public float getTrSliderXpercent() {
        return eaSlider.getXPercent();
    }

    @Override
    public float getTrSliderYpercent() {
        return eaSlider.getYPercent();
    }

    @Override
    public float getEaSliderXpercent() {
        return elevSlider.getXPercent();
    }

    @Override
    public float getEaSliderYpercent() {
        return elevSlider.getYPercent();
    }

    @Override
    public float getPathPercentX() {
        return pathPercent.x;
    }

    @Override
    public float getPathPercentY() {
        return pathPercent.y;
    }

    /**
     * All four tuning getters return the fixed midpoint 0.5.
     */
    @Override
    public float getTTuningVpercent() {
        return 0.5f;
    }

    @Override
    public float getRTuningVpercent() {
        return 0.5f;
    }

    @Override
    public float getATuningVpercent() {
        return 0.5f;
    }

    @Override
    public float getETuningVpercent() {
        return 0.5f;
    }

    @Override
    public int getSpeedBtnState() {
        return mode;
    }

    /**
     * Acts only on elevSlider, only while pathBtn is selected and only while no direction is
     * stored yet. The X axis is checked first. Example: X=0.8 is 0.3 from centre, which exceeds
     * 0.25, so pathPoint becomes 1. X=0.6 with Y=0.1 fails the X check, then Y is 0.4 from centre,
     * so pathPoint becomes -2.
     */
    @Override
    public void onHraeSliderChanged(lxHraeSlider slider, lxHraeSlider.HraeEvent event) {
        if (null == slider)
            return;
        if (slider == elevSlider) {
            if ((pathBtn.getSel() == true) && pathPoint == 0) {
                if (Math.abs(elevSlider.getXPercent() - 0.5f) > 0.25f) {
                    pathPoint = ((elevSlider.getXPercent() - 0.5f > 0) ? 1 : -1);
                } else if (Math.abs(elevSlider.getYPercent() - 0.5f) > 0.25f) {
                    pathPoint = ((elevSlider.getYPercent() - 0.5f > 0) ? 2 : -2);
                }
            }
        }
    }

    /**
     * Orientation changes only redo the optional button row.
     */
    @Override
    public void setDeviceOrientation(int rotation) {
        layoutButtons(rotation);
    }

    /**
     * Stores the size before the initialized check, so a call made before init finishes is still
     * used later. The raw width and height are used as pixel sizes. loadPrefs runs last because
     * setCtrlUdrlRLmode needs the stored size.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        speedLevel = params.width;
        heightPx = params.height;
        if (!initialized) {
            return;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int k = wm.getDefaultDisplay().getRotation();

        // init params
        layoutRecordText();
        layoutMainControls();
        layoutButtons(k);
        loadPrefs();
    }

    @Override
    public lxCtrlView.ViewType getViewType() {
        return lxCtrlView.ViewType.elxCtrlViewTypeUav;
    }

    /**
     * The listener can veto the switch. When it is accepted, gesture is deselected and disabled
     * while s is true, and the saved mirror setting for the new mode is reapplied, which also goes
     * through onMirrorChanged.
     */
    @Override
    public void setSwCamBtnState(boolean s) {
        if (listener != null && listener.onSwCamChanged(this, s)) {
            if (s) gestureBtn.setSel(false);
            gestureBtn.setEnable(!s);
            ruddSlider.setSel(s);
            setMirrorBtnState(getSavedMirror(s));
        }
    }

    @Override
    public void setFbCamBtnState(boolean s) {

    }

    @Override
    public void setHvCamBtnState(boolean s) {

    }

    @Override
    public void setStopBtnState(boolean s) {
        recordBtn.setSel(s);
    }

    /**
     * trSlider is reset and pathPercent zeroed both when path mode turns on and when it turns off.
     * elevSlider is shown only outside path mode while the flight view (photoBtn) is on.
     */
    @Override
    public void setPathBtnState(boolean b) {
        gyroBtn.setSel(b);
        trSlider.setVisibility(b ? View.VISIBLE : View.GONE);
        trSlider.reset();
        pathPercent.x = 0;
        pathPercent.y = 0;
        elevSlider.setVisibility((!gyroBtn.getSel() && photoBtn.getSel()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setGestureBtnState(boolean s) {
        gestureBtn.setSel(s);
    }

    /**
     * Relayouts because hlBtn takes a slot in the row only when it is visible.
     */
    @Override
    public void setHandFlowVisb(boolean b) {
        hlBtn.setVisibility(b ? View.VISIBLE : View.GONE);
        layoutButtons(0);
    }

    @Override
    public void setHlBtnState(boolean s) {
    }

    @Override
    public void setHvCamBtnVisb(boolean b) {

    }
    @Override
    public void setPtzBtnVsbState(boolean s) {

    }

    @Override
    public void setRollBtnState(boolean s) {
        pathBtn.setSel(s);
    }

    @Override
    public void setMirrorBtnState(boolean s) {
        if (listener != null && listener.onMirrorChanged(this, s)) {
            moreBtn.setSel(s);
        }
    }

    /**
     * The listener's return value replaces the requested state, so it can refuse or force
     * recording. The label is reset to 00:00 in either case.
     */
    @Override
    public void setRecordBtnState(boolean s) {
        if (listener != null) {
            s = listener.onRecordChanged(this, s);
        }
        returnBtn.setSel(s);
        gyoCheckBtn.setVisibility(s ? View.VISIBLE : View.GONE);
        gyoCheckBtn.setText("00:00");
    }

    @Override
    public void setGyoCheckBtnState(boolean s) {

    }

    @Override
    public void setVr3DBtnState(boolean s) {
        onoffBtn.setSel(s);
        if (listener != null) listener.onVr3DChanged(this, s);
    }

    /**
     * Applies the same changes as the accepted branch of setSwCamBtnState, but without asking the
     * listener through onSwCamChanged.
     */
    @Override
    public void setHeadlessBtnState(boolean s) {
        if (s) gestureBtn.setSel(false);
        gestureBtn.setEnable(!s);
        ruddSlider.setSel(s);
        setMirrorBtnState(getSavedMirror(s));
    }

    /**
     * Person flow is applied first, then gyro and path mode are cleared. Gesture and scale are
     * cleared only when enabling.
     */
    @Override
    public void setPersonFlowBtnState(boolean b) {
        setPersonFlow(b);
        setGyoBtnState(false);
        setPathBtnState(false);
        if (b) {
            gestureBtn.setSel(false);
            setSclBtnState(false);
        }
    }

    /**
     * Gyro and path mode are cleared only if the listener accepts. Gesture and scale are cleared
     * whenever hlBtn ends up selected, even after a veto that leaves it selected.
     */
    @Override
    public void setHandFlowBtnState(boolean b) {
        if (applyHandFlow(b)) {
            setGyoBtnState(false);
            setPathBtnState(false);
        }
        if (hlBtn.getSel()) {
            gestureBtn.setSel(false);
            setSclBtnState(false);
        }
    }

    @Override
    public void setSceneCamState(int s) {

    }

    @Override
    public void setSceneCamVsb(boolean s) {

    }

    /**
     * sclBtn selection and elevSlider.gyroFlag are kept equal, and the listener is notified on
     * every call, even when nothing changes.
     */
    @Override
    public void setGyoBtnState(boolean b) {
        sclBtn.setSel(b);
        elevSlider.gyroFlag = (b);
        elevSlider.refresh();
        if (listener != null) {
            listener.onGyoChanged(this, b);
        }
    }

    /**
     * Writes to elevSlider; pathPercent is not changed here.
     */
    @Override
    public void setPathPercent(float x, float y) {
        elevSlider.setPercent(x, y);
    }
    /**
     * s is ignored: "up" always deselects upBtn and setDownBtnState always selects it.
     */
    @Override
    public void setUpBtnState(boolean s) {
        upBtn.setSel(false);
    }

    @Override
    public void setDownBtnState(boolean s) {
        upBtn.setSel(true);
    }
    /**
     * Only moves the watcher from running (1) to stop requested (2). When it is already 0 or 2,
     * nothing happens.
     */
    @Override
    public void resetControls() {
        if (recordTimeText != 0) {
            if (recordTimeText == 1) {
                recordTimeText = 2;
            }
        }
    }


    @Override
    public void setTuningValue(float v, int g) {
        sclSlider.setTuning(v, g);
    }


    /**
     * Each stick gets half the width and the height minus viewHeight. The (v1/2 - v1/2)/2 terms
     * evaluate to 0, so the lefts are 0 and v1/2. Example: w=1920 gives two 960-wide sticks at x=0
     * and x=960. b true puts elevSlider on the left, and all four mask flags are enabled in both
     * cases.
     */
    @Override
    public void setCtrlUdrlRLmode(boolean b) {
        float v1 = speedLevel;float v2 = heightPx - viewHeight;
        topBarHeight = v1;trimSliderW = v2;
        if (b) {
            lgUtil.setViewMargins((v1 / 2 - v1 / 2) / 2, (v2 - v2) / 2, v1 / 2, v2, elevSlider);
            lgUtil.setViewMargins(v1 / 2 + (v1 / 2 - v1 / 2) / 2, (v2 - v2) / 2, v1 / 2, v2, eaSlider);
            elevSlider.setEnMg(new lxHraeSlider.EnableMask(true, true, true, true));
            eaSlider.setEnMg(new lxHraeSlider.EnableMask(true, true, true, true));
        } else {
            lgUtil.setViewMargins((v1 / 2 - v1 / 2) / 2, (v2 - v2) / 2, v1 / 2, v2, eaSlider);
            lgUtil.setViewMargins(v1 / 2 + (v1 / 2 - v1 / 2) / 2, (v2 - v2) / 2, v1 / 2, v2, elevSlider);
            eaSlider.setEnMg(new lxHraeSlider.EnableMask(true, true, true, true));
            elevSlider.setEnMg(new lxHraeSlider.EnableMask(true, true, true, true));
        }
    }

    /**
     * Relayouts because personFlowBtn takes a slot in the row only when it is visible.
     */
    @Override
    public void setPrsnFlowVisb(boolean b) {
        personFlowBtn.setVisibility(b ? View.VISIBLE : View.GONE);
        layoutButtons(0);
    }

    @Override
    public void setRecordText(String str) {
        gyoCheckBtn.setText(str);
    }

    @Override
    public void setSpkerBtnState(boolean s) {

    }

    @Override
    public void setPtzUpDnState(int s) {

    }

    @Override
    public void setSupFollow(boolean s) {

    }
    /**
     * Forwards the current value whatever the touchReason is.
     */
    @Override
    public void onSclSliderChanged(lxSclSlider slider, int touchReason) {
        if (listener != null) listener.onSclValueChanged(this, slider.getValue());
    }

    @Override
    public boolean getBackBtnState() {
        return false;
    }

    /**
     * Dispatches by identity against the stored buttons, and views that are not lxBtn are ignored.
     * recordBtn, pathBtn, mvBtn, headlessBtn and gestureBtn only get pulse() here. The watcher
     * timeouts apply to recordBtn, pathBtn and mvBtn whenever they are selected.
     */
    @Override
    public void onClick(View v) {
        boolean isbtn = v instanceof lxBtn;
        Objects.toString(listener);
        if (isbtn) {
            final lxBtn btn = (lxBtn) v;
            if (btn == exitBtn) {
                if (listener != null) {
                    listener.onExitClick(this);
                }
            } else if (btn == ruddSlider) {
                setSwCamBtnState(!btn.getSel());
            } else if (btn == rollBtn) {
                if (listener != null) {
                    listener.onFolderClick(this);
                }
            } else if (btn == upBtn) {
                setUpDownBtnState(!btn.getSel());
            } else if (btn == downBtn) {
                setMoreBtnState(!btn.getSel());
            } else if (btn == stopBtn) {
                // Advances the speed mode, wrapping from 2 back to 0 inside setSpeedMode.
                setSpeedMode(mode + 1);
            } else if (btn == screenshotBtn) {
                if (listener != null) {
                    listener.onScreenshotClick(this);
                }
            } else if (btn == returnBtn) {
                setRecordBtnState(!btn.getSel());
            } else if (btn == photoBtn) {
                setOnoffBtnState(!btn.getSel());
            } else if (btn == recordBtn) {
                btn.pulse();
            } else if (btn == pathBtn) {
                btn.pulse();
            } else if (btn == hlBtn) {
                setHandFlowBtnState(!btn.getSel());
            } else if (btn == personFlowBtn) {
                setPersonFlowBtnState(!btn.getSel());
            } else if (btn == gyroBtn) {
                // Hand flow and person flow are cleared before path mode toggles, and gyro is
                // always turned off last.
                applyHandFlow(false);
                setPersonFlow(false);
                setPathBtnState(!btn.getSel());
                setGyoBtnState(false);
            } else if (btn == onoffBtn) {
                setVr3DBtnState(!btn.getSel());
            } else if (btn == moreBtn) {
                // The new mirror value is stored under the key for the current ruddSlider mode
                // before it is applied, so getSavedMirror returns it on the next mode switch. It
                // is stored even if the listener rejects the change.
                boolean sel = !btn.getSel();
                boolean ruddSel = ruddSlider.getSel();
                PrefStore.put(context, ruddSel ? "UserDataMirrorUavJc" : "UserDataMirrorUavMc", sel);
                setMirrorBtnState(sel);
            } else if (btn == sclBtn) {
                // Gyro toggles first, and then hand flow, person flow and path mode are all
                // switched off.
                setGyoBtnState(!btn.getSel());
                applyHandFlow(false);
                setPersonFlow(false);
                setPathBtnState(false);
            } else if (btn == mvBtn) {
                btn.pulse();
            } else if (btn == headlessBtn) {
                btn.pulse();
            } else if (btn == mirrorBtn) {
                setSclBtnState(!btn.getSel());
            } else if (btn == gestureBtn) {
                btn.pulse();
            } else if (btn == speedBtn) {
                // Closes the scale slider before reporting the click.
                setSclBtnState(false);
                if (listener != null) {
                    listener.onMvClick(this);
                }
            }
        }
    }


    /**
     * downBtn selection and the visibility of the optional button row always change together.
     */
    @Override
    public void setMoreBtnState(boolean b) {
        downBtn.setSel(b);
        filesBtn.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setOnoffBtnState(boolean b) {  //打开关闭飞行视图按钮
        // Whichever way it goes, person flow, hand flow, path values and gyro are reset, and the
        // listed buttons are enabled only while the flight view is on.
        photoBtn.setSel(b);

        setPersonFlow(false);
        applyHandFlow(false);

        pathView.setVisibility(b ? View.VISIBLE : View.INVISIBLE);      //pathView显示隐藏

        // pathBtn is hidden in both states.
        pathBtn.setVisibility(GONE);
        upBtn.setEnable(b);
        stopBtn.setEnable(b);
        recordBtn.setEnable(b);
        sclBtn.setEnable(b);
        mvBtn.setEnable(b);
        headlessBtn.setEnable(b);
        personFlowBtn.setEnable(b);
        hlBtn.setEnable(b);
        gyroBtn.setEnable(b);
        pathPercent.x = 0;
        pathPercent.y = 0;
        trSlider.reset();
        setGyoBtnState(false);
    }


    /**
     * The point is divided by 20, scaled by 0.8, clamped to [-1, 1] and multiplied by 0.4.
     * Example: p.x=15 gives 0.6, stored as 0.24. p.x=40 gives 1.6, clamped to 1 and stored as 0.4.
     */
    @Override
    public void onPathChanged(lxPathView v, PointF p) {
        float sx = clamp(p.x / 20 * 0.8f);
        float sy = clamp(p.y / 20 * 0.8f);
        pathPercent.set(sx * 0.4f, sy * 0.4f);
    }



    /**
     * Shows sclSlider when mirrorBtn is selected and moves pathView down by its own height, then
     * back when it is deselected. A hidden pathView is moved at once through margins. A visible
     * one slides over 200 ms through SlideAnimator, with offsets taken from its current left and
     * top.
     */
    public void setSclBtnState(boolean s) {
        mirrorBtn.setSel(s);
        sclSlider.setVisibility(mirrorBtn.getSel() ? View.VISIBLE : View.GONE);
        boolean show = mirrorBtn.getSel();
        float btnB = pathView.getHeight();
        float bw = pathView.getLeft();
        float y0 = pathView.getTop();
        if (pathView.getVisibility() != View.VISIBLE) {
            lgUtil.setViewMargins(0, show ? btnB : 0, pathView.getWidth(), pathView.getHeight(), pathView);
        } else {
            SlideAnimator.animate(0 - bw, 0 - bw, show ? (0 - y0) : btnB - y0, show ? (btnB - y0) : 0 - y0, 200, pathView, null, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    int lx = ((FrameLayout.LayoutParams) pathView.getLayoutParams()).leftMargin;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

}
