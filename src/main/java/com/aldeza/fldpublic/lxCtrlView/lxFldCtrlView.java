/*
 * Builds a full-screen flight-control overlay in code: a top bar of buttons, a pop-out menu, a
 * record timer with an SD label, and a container holding two touch pads, three trim sliders, a
 * path-drawing view and up/down/stop/roll buttons. Construction creates the children, sets this
 * view as the listener of its buttons and sliders, and starts a background thread that polls every
 * 5 ms and deselects buttons that stay selected past their time limit. Sizes are worked out only
 * once setLayoutParams supplies pixel width and height, in a fixed order because each layout step
 * reads values stored by the one before. Clicks and slider callbacks update button states, stored
 * preferences and the outer listener, and the many get methods let a caller poll the current
 * control state.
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
import com.aldeza.fldpublic.myview.lgCarSlider;
import com.aldeza.fldpublic.myview.lxBtn;
import com.aldeza.fldpublic.myview.lxHraeSlider;
import com.aldeza.fldpublic.myview.lxPathView;
import com.aldeza.fldpublic.myview.lxSclSlider;
import com.tools.lgUtil;

import java.util.Objects;

import unnamed.DeviceManager;
import unnamed.Dimension;
import unnamed.HraeSliderListener;
import unnamed.Log;
import unnamed.PathPointListener;
import unnamed.PrefStore;
import unnamed.SclSliderListener;
import unnamed.SlideAnimator;
import unnamed.TouchAction;

/*****************************************************
 * Fld 控制界面
 *****************************************************/

public class lxFldCtrlView extends lxBasicView
        implements View.OnClickListener, SclSliderListener, HraeSliderListener,
        PathPointListener, com.aldeza.fldpublic.myview.ValueChangeListener{

    /**
     * Static, so every instance shares it; createHraeSlider reads it when each pad is built and
     * setCtrlUdrlRLmode multiplies it by the pad height to shift elevSlider vertically, so it must
     * be set before construction and layout to affect them.
     */
    public static float offsetScale;

    public lxFldCtrlView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxFldCtrlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxFldCtrlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /*******************************************
     * private memeber
     *******************************************/
    public Context context = null;

    public FrameLayout topBarLayout;   //顶部主布局
    public lxBtn returnBtn;            //返回按钮
    public lxBtn photoBtn;             //拍照按钮
    public lxBtn recordBtn;            //录制按钮
    public lxBtn pathBtn;              //路径按钮
    public lxBtn speedBtn;             //速度按钮
    public lxBtn filesBtn;             //文件按钮
    public lxBtn hlBtn;                //高低按钮
    public lxBtn gyroBtn;              //陀螺仪按钮
    public lxBtn onoffBtn;             //开关按钮
    public lxBtn mvBtn;                //视频服按钮

    public FrameLayout moreMenuLayout; //更多菜单选项
    public lxBtn moreBtn;              //更多按钮
    public lxBtn mirrorBtn;            //镜头反向按钮
    public lxBtn vr3DBtn;              //VR3D分屏按钮
    public lxBtn headlessBtn;          //无头模式按钮
    public lxBtn gyoCheckBtn;          //陀螺校准按钮
    public lxBtn gestureBtn;           //手势识别按钮
    public lxBtn sclBtn;               //多通道按钮
    public TextView recordTimeText;    //记录时间文本
    public TextView sdInfoText;        //SD卡标签

    public FrameLayout pathContainer;              //控制容器
    public lxSclSlider sclSlider;      //多通道遥控栏
    public lxPathView pathView;        //路径视图
    public lgCarSlider elevSlider;     //升降微调栏
    public lgCarSlider ailSlider;      //左移微调栏
    public lgCarSlider ruddSlider;     //旋转微调栏
    public lxHraeSlider eaSlider;      //平移控制栏
    public lxHraeSlider trSlider;      //升降/旋转控制栏
    public lxBtn upBtn;               //上升按钮
    public lxBtn downBtn;          //下降按钮
    public lxBtn rollBtn;              //翻滚按钮
    public lxBtn stopBtn;              //停止按钮

    /**
     * Roll direction: 0 for none, ±1 from the ea pad's X axis, ±2 from its Y axis; onTouchAction
     * writes it, and clearBtnSel resets it from the polling thread and the UI thread.
     */
    public int rollFlag;
    /**
     * Index 0..2 into the speed icons, kept in range by setSpeedLevel.
     */
    public int speedLevel;

    /**
     * Polling-thread state: 1 running, 2 asked to stop by resetControls, 0 exited; volatile
     * because both the UI thread and the polling thread read and write it.
     */
    public volatile int mode;
    /**
     * Set at the end of init; until then setLayoutParams only stores sizes, because the child
     * views it would place do not exist yet.
     */
    public boolean initialized;

    /**
     * Updated in place with set, holding the scaled path input in the range ±0.4.
     */
    public final PointF pathPoint = new PointF(0, 0);


    /*******************************************
     * configure fld control view
     *******************************************/
    public float viewWidth = 0;
    public float viewHeight = 0;
    public float topBarHeight = 0;
    /**
     * Trim-area size set by layoutSideControls and read by setCtrlUdrlRLmode; both stay 0 until
     * layout has run.
     */
    public float trimSliderW = 0;
    public float trimSliderH = 0;

    /**
     * The pad container is created first, so it is added first and the top bar, record text and
     * menu added later draw over it; setHlBtnState and setOnoffBtnState then need all those
     * children to exist, so they come after the init calls.
     */
    public final void init(Context context) {
        this.context = context;
        this.setBackgroundColor(Color.TRANSPARENT);

        initPathViews();
        initTopBar();
        initRecordText();
        initMoreMenu();

        setHlBtnState(true);
        setOnoffBtnState(false);

        mode = 1;
        //创建长按线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One-element arrays let checkLongPress update each timestamp in place; each holds
                // the last time its button was seen unselected, or for the roll pair the time
                // reset below.
                long[] tsUpBtn = new long[]{0};
                long[] tsDownBtn = new long[]{0};
                long[] tsStopBtn = new long[]{0};
                long[] tsRollPreBtn = new long[]{0};
                long[] tsRollBtn = new long[]{0};
                long[] tsGyoCheckBtn = new long[]{0};

                // mode is set to 1 before this thread starts. resetControls sets it to 2 to end
                // the loop, and it returns to 0 on exit.
                while(mode == 1) {
                    try  {
                        Thread.sleep(5);
                    } catch (InterruptedException ie) {
                        break;
                    }

                    long ts = System.currentTimeMillis();
                    checkLongPress(upBtn, tsUpBtn, 1200);
                    checkLongPress(downBtn, tsDownBtn, 1200);
                    checkLongPress(stopBtn, tsStopBtn, 1200);

                    // While no roll direction is set, tsRollBtn follows the clock so the 500 ms
                    // limit never trips, and the 3000 ms check below clears a roll button held
                    // selected 3 s with no direction. Once rollFlag is set, tsRollPreBtn follows
                    // the clock instead and rollBtn is cleared 500 ms after the direction was
                    // picked; a direction set at t=1000 clears at about t=1500.
                    if (rollFlag != 0) {
                        tsRollPreBtn[0] = ts;
                        checkLongPress(rollBtn, tsRollBtn, 500);
                    } else {
                        tsRollBtn[0] = ts;
                    }
                    checkLongPress(rollBtn, tsRollPreBtn, 3000);

                    checkLongPress(gyoCheckBtn, tsGyoCheckBtn, 1200);
                }
                // Reached when resetControls has set mode to 2 or the sleep was interrupted;
                // writing 0 marks the thread as gone, so later resetControls calls change nothing.
                mode = 0;
            }
        }).start();

        initialized = true;
    }

    /**
     * sclSlider goes straight into this view before pathContainer, so the container draws over it;
     * every pad control goes into pathContainer so setSclBtnState and setOnoffBtnState can move or
     * hide them together. Both pads get the range 0..100 on each axis.
     */
    public final void initPathViews() {
        sclSlider = createSclSlider(context, this);
        sclSlider.listener = this;
        sclSlider.setVisibility(GONE);

        pathContainer = createLayout(context, this, Color.TRANSPARENT);
        pathView = createPathView(context, pathContainer, this);

        trSlider = createHraeSlider(context, pathContainer, 0, 100, this);
        trSlider.setAlpha(0.6f);
        eaSlider = createHraeSlider(context, pathContainer, 0, 100, this);
        eaSlider.setAlpha(0.6f);

        elevSlider = createCarSlider(context, pathContainer, this);
        ailSlider = createCarSlider(context, pathContainer, this);
        ruddSlider = createCarSlider(context, pathContainer, this);

        rollBtn = createBtn(context, pathContainer, true, this,
                R.drawable.roll360_nor, R.drawable.roll360_sel);
        upBtn = createBtn(context, pathContainer, true, this,
                R.drawable.takeoff_nor, R.drawable.takeoff_sel);
        downBtn = createBtn(context, pathContainer, true, this,
                R.drawable.landing_nor, R.drawable.landing_sel);
        stopBtn = createTextBtn(context, pathContainer, true, this,
                "Stop", 0xffffffff, 0xffff0000);

        // The path view stays hidden until setPathBtnState turns it on.
        pathView.setVisibility(View.GONE);

    }

    /**
     * The menu buttons live inside moreMenuLayout, which starts hidden and is shown as a whole by
     * setMoreBtnState. gestureBtn starts unselected and afterwards changes only when onGesture
     * accepts the toggle or through setGestureBtnState.
     */
    public final void initMoreMenu() {
        moreMenuLayout = createLayout(context, this,0xff333333);
        moreMenuLayout.setVisibility(View.GONE);

        mirrorBtn = createBtn(context, moreMenuLayout, true, this,
                R.drawable.rev_nor, R.drawable.rev_sel);
        vr3DBtn   = createBtn(context, moreMenuLayout, true, this,
                R.drawable.d3_nor, R.drawable.d3_sel);
        headlessBtn = createBtn(context, moreMenuLayout, true, this,
                R.drawable.nohead_nor, R.drawable.nohead_sel);
        gyoCheckBtn = createBtn(context, moreMenuLayout, true, this,
                R.drawable.checkout_nor, R.drawable.checkout_sel);

        gestureBtn = createBtn(context, moreMenuLayout, true, this,
                R.drawable.gesture_off, R.drawable.gesture_on);
        gestureBtn.setSel(false);
    }

    /**
     * The timer starts hidden and is shown by setRecordBtnState when recording is selected; here,
     * sdInfoText's visibility is changed only by setSdInFoVsb.
     */
    public final void initRecordText() {
        recordTimeText = new TextView(context);
        recordTimeText.setText("00:00");
        recordTimeText.setTextColor(Color.RED);
        recordTimeText.setVisibility(GONE);

        addView(recordTimeText);

        sdInfoText = createSdInfoText(context, this);
    }

    /**
     * Twelve top-bar buttons are created here in one order and placed by layoutTopBar in another;
     * creation order only decides drawing order. speedBtn uses the same icon for both states
     * because setSpeedLevel swaps its icons.
     */
    public final void initTopBar() {
        topBarLayout = createLayout(context, this, 0x80000000);

        returnBtn = createBtn(context, topBarLayout, false, this,
                R.drawable.return_btn, R.drawable.return_btn_sel);
        photoBtn = createBtn(context, topBarLayout, false, this,
                R.drawable.photo_nor, R.drawable.photo_sel);
        recordBtn = createBtn(context, topBarLayout, true, this,
                R.drawable.record_off, R.drawable.record_press);
        pathBtn = createBtn(context, topBarLayout, true, this,
                R.drawable.path_off, R.drawable.path_on);
        speedBtn = createBtn(context, topBarLayout, false, this,
                R.drawable.ctrl_speed_30, R.drawable.ctrl_speed_30);
        filesBtn = createBtn(context, topBarLayout, false, this,
                R.drawable.files_off, R.drawable.files_press);

        hlBtn = createBtn(context, topBarLayout, true, this,
                R.drawable.hl_nor, R.drawable.hl_sel);
        gyroBtn = createBtn(context, topBarLayout, true, this,
                R.drawable.gravity_nor, R.drawable.gravity_sel);
        onoffBtn  = createBtn(context, topBarLayout, true, this,
                R.drawable.ctrl_off_btn_1, R.drawable.ctrl_on_btn_1);
        moreBtn   = createBtn(context, topBarLayout, true, this,
                R.drawable.ctrl_menu_btn_0, R.drawable.ctrl_menu_btn_1);

        sclBtn = createBtn(context, topBarLayout, true, this,
                R.drawable.btn_scl1, R.drawable.btn_scl_pre1);
        mvBtn   = createBtn(context, topBarLayout, false, this,
                R.drawable.mv_nor, R.drawable.mv_sel);
    }

    /**
     * Runs at the end of setLayoutParams, after sizes are known, because setCtrlUdrlRLmode places
     * the pads from the stored sizes. With auto-save off the stored trims are ignored and all
     * three sliders go to 32; without stored values, trims default to 32, auto-save to on and
     * right-hand mode to off.
     */
    public final void loadSettings() {
        //读配置
        boolean isFldMC = (boolean) PrefStore.get(
                context, "UserDataAudoSave", true);
        float elev = (float) PrefStore.get(
                context, "UserDataELEVTun", 32.0f);
        float aile = (float) PrefStore.get(
                context, "UserDataAILETun", 32.0f);
        float rudd = (float) PrefStore.get(
                context, "UserDataRUDDTun", 32.0f);

        boolean rlHand = (boolean) PrefStore.get(
                context, "UserDataRLHand", false);
        boolean udrlMode = (boolean) PrefStore.get(
                context, "UserDataUdrlMode", false);
        boolean mirrorFldMc = (boolean) PrefStore.get(
                context, "UserDataMirrorFldMc", false);

        setCtrlUdrlRLmode(rlHand);
        elevSlider.setValue(isFldMC ? elev : 32.0f);
        ailSlider .setValue(isFldMC ? aile : 32.0f);
        ruddSlider.setValue(isFldMC ? rudd : 32.0f);
        trSlider  .setbHidden(udrlMode);
        eaSlider  .setbHidden(udrlMode);
        setHeadlessBtnState(false);
    }

    /**
     * A null button is ignored. Deselecting the roll button also clears rollFlag, so getXyRollFlag
     * stops reporting a direction.
     */
    public final void clearBtnSel(final lxBtn b) {
        if (b == null) { return; }

        if (b == rollBtn) {
            rollFlag = 0;
        }

        // Selection is cleared on the UI thread because the long-press thread calls this. rollFlag
        // is reset at once on the calling thread, and again right after the deselect. Until the
        // posted change runs, getSel stays true, so later polls may call this again for the same
        // button.
        post(new Runnable() {
            @Override
            public void run() {
                b.setSel(false);
                if (b == rollBtn) {
                    rollFlag = 0;
                }
            }
        });
    }

    /**
     * With period 1200, a button last seen unselected at t=0 keeps ts at 0; once it is selected,
     * the first poll after t=1200 calls clearBtnSel. Because ts moves only while the button is
     * unselected, the time counts from the last poll before selection.
     */
    public final void checkLongPress(lxBtn b, long[] ts, long period) {
        if (b != null && ts != null) {
            long ts0 = System.currentTimeMillis();
            if (b.getSel()) {
                if (ts0 - ts[0] > period) {
                    clearBtnSel(b);
                }
            } else {
                ts[0] = ts0;
            }
        }
    }

    /**
     * While the device manager reports paused, the result comes from its mode query, called with
     * checkVr3D inverted and compared against 3; otherwise it falls back to getSavedMirror, which
     * reads the stored mirror preference.
     */
    public final boolean resolveMirrorState(boolean checkVr3D) {
        boolean ret;
        if (DeviceManager.getInstance().isPaused()) {
            ret = DeviceManager.getInstance().getMode(!checkVr3D) == 3;
        } else {
            ret = getSavedMirror(checkVr3D);
        }

        return ret;
    }

    /*******************************************
     * tools
     *******************************************/


    public final lxBtn createBtn(Context context, FrameLayout layout, boolean autoPress, View.OnClickListener listener, int srcNor, int srcPre) {
        // Each factory below adds the new view to the given layout before returning it, so the
        // order of these calls decides which views draw on top.
        lxBtn ret = new lxBtn(context);
        ret.setIcons(false, autoPress, srcNor, srcPre);
        ret.setOnClickListener(listener);
        layout.addView(ret);
        return ret;
    }

    public final lxPathView createPathView(Context context, FrameLayout layout, PathPointListener listener) {
        lxPathView ret = new lxPathView(context);
        ret.listener = listener;
        layout.addView(ret);
        return ret;
    }

    public final lxSclSlider createSclSlider(Context context, FrameLayout layout) {
        lxSclSlider ret = new lxSclSlider(context);
        layout.addView(ret);
        return ret;
    }

    public final lxBtn createTextBtn(Context context, FrameLayout layout, boolean autoPress, View.OnClickListener listener, String text, int textNor, int textPre) {
        lxBtn ret = new lxBtn(context);
        ret.setText(text);
        ret.setPadding(0, 0, 0, 0);
        ret.setIconsAlt(false, autoPress, textNor, textPre);
        ret.setOnClickListener(listener);
        layout.addView(ret);
        return ret;
    }

    public final FrameLayout createLayout(Context context, FrameLayout layout, int bckColor) {
        // The new layout is added as a child of the given one; callers pass this view or an
        // existing container.
        FrameLayout ret = new FrameLayout(context);
        ret.setBackgroundColor(bckColor);
        layout.addView(ret);
        return ret;
    }

    public final lgCarSlider createCarSlider(Context context, FrameLayout layout, com.aldeza.fldpublic.myview.ValueChangeListener listener) {
        lgCarSlider ret = new lgCarSlider(context);
        ret.listener = listener;
        layout.addView(ret);
        return ret;
    }

    public final lxHraeSlider createHraeSlider(Context context, FrameLayout layout, float min, float max, HraeSliderListener listener) {
        // Both axes get the same min..max range, and the offset copies offsetScale as it stands
        // now, so a later change to offsetScale leaves existing pads as they are.
        lxHraeSlider ret = new lxHraeSlider(context);
        ret.setRangeX(min, max);
        ret.setRangeY(min, max);
        ret.setOfst(new Dimension(0, offsetScale));
        ret.listener = listener;
        layout.addView(ret);
        return ret;
    }

    /*******************************************
     * override button event
     *******************************************/
    @Override
    public void onClick(View v) {
        // Views that are not lxBtn are ignored; the button is matched by identity against each
        // field and the first match wins.
        boolean isLxBtn = v instanceof lxBtn;
        Objects.toString(listener);

        if (isLxBtn) {
            lxBtn b = (lxBtn)v;
            if (b == rollBtn) {
                b.press();
            } else if (b == upBtn) {
                b.press();
            } else if (b == downBtn) {
                b.press();
            } else if (b == stopBtn) {
                b.press();
            }

            else if (b == returnBtn) {
                if (listener != null) {
                    listener.onExit(this);
                }
            } else if (b == photoBtn) {
                if (listener != null) {
                    listener.onScreenshot(this);
                }
            } else if (b == recordBtn) {
                setRecordBtnState(!b.getSel());
            } else if (b == pathBtn) {
                setPathBtnState(!b.getSel());
                setGyoBtnState(false);
            } else if (b == speedBtn) {
                // setSpeedLevel wraps: from level 2 the next click asks for 3, and 3 % 3 gives 0.
                setSpeedLevel(speedLevel + 1);
            } else if (b == filesBtn) {
                if (listener != null) {
                    listener.onFolder(this);
                }
            }

            else if (b == hlBtn) {
                setHlBtnState(!b.getSel());
            } else if (b == gyroBtn) {
                setGyoBtnState(!b.getSel());
                setPathBtnState(false);
            } else if (b == onoffBtn) {
                setOnoffBtnState(!b.getSel());
            } else if (b == moreBtn) {
                setMoreBtnState(!b.getSel());
            } else if (b == mirrorBtn) {
                // The new mirror choice is saved before the listener is asked, but the button
                // shows it only when onMirrorClick returns true.
                boolean flag = !b.getSel();
                PrefStore.put(context, "UserDataMirrorFldMc", flag);
                if (listener != null && listener.onMirrorClick(this, flag)) {
                    mirrorBtn.setSel(flag);
                }
            } else if (b == vr3DBtn) {
                setVr3DBtnState(!b.getSel());
            } else if (b == headlessBtn) {
                b.press();
            } else if (b == gyoCheckBtn) {
                // Calibration also puts all three trims back to 32 and saves them.
                b.press();
                resetTuning();
            } else if (b == sclBtn){
                setSclBtnState(!b.getSel());
            } else if (b == gestureBtn){
                // The button toggles only when onGesture accepts the new state.
                if (listener != null && listener.onGesture(this, !b.getSel())) b.press();
            }


            else if (b == mvBtn) {
                // Opening this closes the more menu and the scl panel first, which may slide
                // pathContainer back under the top bar through setSclBtnState.
                setMoreBtnState(false);
                setSclBtnState(false);
                if (listener != null) {
                    listener.onMv(this);
                }
            }

        }
    }


    /**
     * Limits v to [-1, 1]; NaN fails both comparisons and comes back unchanged.
     */
    public final float clamp(float v) {
        if (v < -1) { v = -1; }
        if (v > 1) { v = 1; }
        return v;
    }


    /*******************************************
     * override control view
     *******************************************/
    @Override
    public void onValueChanged(lgCarSlider slider, float value) {
        // Trim changes are saved only while auto-save (default on) is true, so loadSettings can
        // restore them; sliders other than the three trims are ignored.
        if (slider != null && context != null) {
            if ((boolean) PrefStore.get(context, "UserDataAudoSave", true)) {
                if (slider == elevSlider) {
                    PrefStore.put(context, "UserDataELEVTun", value);
                } else if (slider == ailSlider) {
                    PrefStore.put(context, "UserDataAILETun", value);
                } else if (slider == ruddSlider) {
                    PrefStore.put(context, "UserDataRUDDTun", value);
                }
            }
        }
    }


    @Override
    public void onTouchAction(lxHraeSlider hs, TouchAction event) {
        // Only the first direction counts: while roll is selected and rollFlag is 0, the ea pad
        // more than 0.25 from centre on X gives ±1, otherwise on Y gives ±2, with X tested first.
        // X 0.8 gives 1 because 0.3 > 0.25; X 0.6 with Y 0.1 gives -2. The value holds until
        // clearBtnSel resets it.
        if (hs != null) {
            if (hs == eaSlider && rollBtn.getSel() && rollFlag == 0) {
                if (Math.abs(eaSlider.getXPercent() - 0.5f) > 0.25f) {
                    rollFlag = eaSlider.getXPercent() - 0.5f > 0 ? 1 : -1;
                } else if (Math.abs(eaSlider.getYPercent() - 0.5f) > 0.25f) {
                    rollFlag = eaSlider.getYPercent() - 0.5f > 0 ? 2 : -2;
                }
            }
        }
    }

    @Override
    public void onSclChanged(lxSclSlider sc, int value) {
        // The value sent is read from the slider itself, not taken from the value argument.
        if (listener != null) {
            listener.onSclValue(this, sc.getValue());
        }
    }

    @Override
    public void onPathPoint(lxPathView pather, PointF point) {
        // Scales the path input to ±0.4: x/20×0.8 is clamped to ±1 and then multiplied by 0.4. For
        // example, x = 10 gives 0.4 and then 0.16, and any |x| of 25 or more reaches the limit
        // 0.4.
        this.pathPoint.set(
                clamp(point.x / 20.0f * 0.8f) * 0.4f,
                clamp(point.y / 20.0f * 0.8f) * 0.4f);

        Log.print("lxFldCtrlView", "onlxPathViewCmdCbk: %8.2f  %8.2f  %8.2f  %8.2f   ",
                point.x, point.y, pathPoint.x, pathPoint.y);
    }

    @Override
    public boolean getSavedMirror(boolean checkVr3D) {
        // Reads only the stored preference; checkVr3D plays no part.
        return (boolean) PrefStore.get(context, "UserDataMirrorFldMc", false);
    }


    /*******************************************
     * override control view
     *******************************************/
    @Override
    public lxCtrlView.ViewType getViewType() {
        return lxCtrlView.ViewType.elxCtrlViewTypeFld;
    }

    @Override
    public float getTTuningVpercent() {
        // No slider in this view feeds this value, so it always reports the centre, 0.5.
        return 0.5f;
    }

    @Override
    public float getATuningVpercent() {
        return ailSlider.getSeekPercent();
    }

    @Override
    public float getETuningVpercent() {
        return elevSlider.getSeekPercent();
    }

    @Override
    public float getRTuningVpercent() {
        return ruddSlider.getSeekPercent();
    }

    @Override
    public void setTuningValue(float percent, int bar) {
        sclSlider.setValueWithLabel(percent, bar);
    }

    @Override
    public int getXyRollFlag() {
        // 0 means no roll direction; ±1 and ±2 come from onTouchAction's X and Y tests.
        return rollFlag;
    }

    @Override
    public float getTrSliderXpercent() {
        return trSlider.getXPercent();
    }

    @Override
    public float getTrSliderYpercent() {
        return trSlider.getYPercent();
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
    public boolean getPtzBtnVsbState() {
        return false;
    }

    @Override
    public int getPtzUpDnState() {
        return 0;
    }

    @Override
    public boolean getHvCamBtnState() {
        return false;
    }

    @Override
    public boolean getSwCamBtnState() {
        return false;
    }

    @Override
    public boolean getVr3DBtnState() {
        return vr3DBtn.getSel();
    }

    @Override
    public boolean getRecordBtnState() {
        return recordBtn.getSel();
    }

    @Override
    public boolean getHandFlowState() {
        return false;
    }

    @Override
    public boolean getPathBtnState() {
        return pathBtn.getSel();
    }

    @Override
    public float getPathPercentX() {
        // In ±0.4 from onPathPoint; setPathBtnState and setOnoffBtnState reset it to 0.
        return pathPoint.x;
    }

    @Override
    public float getPathPercentY() {
        return pathPoint.y;
    }

    @Override
    public boolean getMirrorBtnState() {
        return mirrorBtn.getSel();
    }

    @Override
    public int getSpeedBtnState() {
        // Always 0..2, as kept by setSpeedLevel.
        return this.speedLevel;
    }

    @Override
    public boolean getHeadlessBtnState() {
        return headlessBtn.getSel();
    }

    @Override
    public boolean getGyoBtnState() {
        return gyroBtn.getSel();
    }

    @Override
    public boolean getGyoCheckBtnState() {
        return gyoCheckBtn.getSel();
    }

    @Override
    public boolean getHlBtnState() {
        return hlBtn.getSel();
    }

    @Override
    public boolean getOnoffBtnState() {
        return  onoffBtn.getSel();
    }

    @Override
    public boolean getMoreBtnState() {
        return moreBtn.getSel();
    }

    @Override
    public boolean getBackBtnState() {
        return false;
    }

    @Override
    public boolean getGestureBtnState() {
        return gestureBtn.getSel();
    }

    @Override
    public void setGestureBtnState(boolean selected) {
        gestureBtn.setSel(selected);
    }


    /*******************************************
     * override control view
     *******************************************/
    @Override
    public void setBackBtnState(boolean selected) {}

    @Override
    public void setGyoCheckBtnState(boolean selected) {
    }

    @Override
    public void setSpeedBtnState(int flag) {}


    @Override
    public void setPtzBtnVsbState(boolean visible) {}

    @Override
    public void setSceneCamState(int flag) {}

    @Override
    public void setSceneCamVsb(boolean visible) {}

    @Override
    public void setHvCamBtnState(boolean selected) {}

    @Override
    public void setFbCamBtnState(boolean selected) {}

    @Override
    public void setSwCamBtnState(boolean selected) {}

    @Override
    public void setSupFollow(boolean state) {}


    @Override
    public void setUpBtnState(boolean selected) { upBtn.setSel(selected); }

    @Override
    public void setDownBtnState(boolean selected) { downBtn.setSel(selected); }

    @Override
    public void setStopBtnState(boolean selected) {
        stopBtn.setSel(selected);
    }

    @Override
    public void setRollBtnState(boolean selected) {
        rollBtn.setSel(selected);
    }


    @Override
    public void setVr3DBtnState(boolean selected) {
        vr3DBtn.setSel(selected);
        if (listener != null) {
            listener.onVr3D(this, selected);
        }
    }

    @Override
    public void setRecordBtnState(boolean press) {
        // The listener's answer replaces the requested state, and both the button and the timer
        // follow that answer; the timer text restarts from 00:00 on every call.
        if (listener != null) {
            press = listener.onRecord(this, press);
        }
        recordBtn.setSel(press);
        recordTimeText.setVisibility(press ? VISIBLE : GONE);
        recordTimeText.setText("00:00");
    }

    @Override
    public void setRecordText(String text) {
        recordTimeText.setText(text);
    }

    @Override public void setSdInFoVsb(boolean visible) { sdInfoText.setVisibility(visible ? VISIBLE : GONE); }

    @Override
    public void setHandFlowBtnState(boolean selected) {}

    @Override
    public void setPersonFlowBtnState(boolean selected) {}


    @Override
    public void setMirrorBtnState(boolean selected) {
        mirrorBtn.setSel(selected);
        if (listener != null) {
            listener.onMirrorChanged(this, selected);
        }
    }

    @Override
    public void setHeadlessBtnState(boolean selected) {
        selected = resolveMirrorState(false);
        setMirrorBtnState(selected);
    }


    @Override
    public void setTrSliderVisb(boolean visible) {
        // Changes only vr3DBtn's selection; unlike setVr3DBtnState it does not notify the
        // listener.
        vr3DBtn.setSel(visible);
    }


    @Override
    public void setHlBtnState(boolean selected) {

        // With hl selected, the up, down, stop and roll buttons are shown, and the same flag goes
        // to trSlider's keep-centre-Y setting before it refreshes.
        hlBtn.setSel(selected);
        upBtn.setVisibility(selected ? VISIBLE : GONE);
        downBtn.setVisibility(selected ? VISIBLE : GONE);
        stopBtn.setVisibility(selected ? VISIBLE : GONE);
        rollBtn.setVisibility(selected ? VISIBLE : GONE);

        trSlider.setKeepCenterY(selected);
        trSlider.refresh();
    }

    @Override
    public void setSpkerBtnState(boolean selected) {

    }


    /*******************************************
     * Public components
     *******************************************/
    @Override
    public void setHandFlowVisb(boolean visible) {

    }

    @Override
    public void setPrsnFlowVisb(boolean visible) {

    }


    @Override
    public void setHvCamBtnVisb(boolean visible) {

    }


    public void setSclBtnState(boolean selected) {
        sclBtn.setSel(selected);
        sclSlider.setVisibility(
                sclBtn.getSel() ? View.VISIBLE : View.GONE);

        // Slides pathContainer vertically over 200 ms with no horizontal change. With scl on it
        // moves from below the top bar to the view's bottom edge, out of sight, and comes back
        // when off. Offsets are relative to its current top: for example, top 120, bottom 1000 and
        // startTop 120 give 0 to 880.
        boolean sclOn = sclBtn.getSel();
        float top = topBarLayout.getHeight();
        float bottom = getHeight();
        float left = pathContainer.getLeft();
        float startTop = pathContainer.getTop();
        boolean pathVisible = pathContainer.getVisibility() == VISIBLE;

        // A container that is not VISIBLE, including the INVISIBLE state power-off leaves it in,
        // is moved at once with no animation: to the bottom edge with scl on, or just below the
        // top bar with scl off.
        if (!pathVisible) {
            lgUtil.setViewMargins(
                    0, sclOn ? bottom : top,
                    pathContainer.getWidth(), pathContainer.getHeight(),
                    pathContainer);
            return;
        }


        SlideAnimator.animate(
                0 - left, 0 - left,
                sclOn ? top - startTop : bottom - startTop,
                sclOn ? bottom - startTop : top - startTop,
                200, pathContainer, null, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams)pathContainer.getLayoutParams();
                        int left = llp.leftMargin;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
    }


    public void setSpeedLevel(int s) {
        // Negative input becomes 0 and larger values wrap modulo 3, so 4 gives 1; the level picks
        // one of three icons, used for both the normal and the selected image.
        s = s < 0 ? 0 : s;
        s = s % 3;
        int[] srcIds = new int[]{
                R.drawable.ctrl_speed_30,
                R.drawable.ctrl_speed_60,
                R.drawable.ctrl_speed_100,
        };

        speedLevel = s;
        speedBtn.setIcons(false, false, srcIds[speedLevel], srcIds[speedLevel]);
    }

    @Override
    public void resetControls() {
        // Only mode 1 changes, to 2; mode 2 means a stop is already requested and 0 that the
        // thread has ended. Because mode is volatile, the thread sees the change at its next loop
        // test, within about 5 ms.
        if (mode != 0) {
            if (mode == 1) { mode = 2; }           //通知线程退出
        }
    }

    public void resetTuning() {
        // Saves and applies the centre value 32 whatever the auto-save setting.
        PrefStore.put(context, "UserDataELEVTun", 32.0f);
        PrefStore.put(context, "UserDataAILETun", 32.0f);
        PrefStore.put(context, "UserDataRUDDTun", 32.0f);

        elevSlider.setValue(32.0f);
        ailSlider.setValue(32.0f);
        ruddSlider.setValue(32.0f);
    }

    @Override
    public void setIslxProtoSdk(boolean sdk) {

    }

    @Override
    public void setPathPercent(float x, float y) {
        // Moves the ea pad only; pathPoint and therefore getPathPercentX/Y are left as they were.
        eaSlider.setPosition(x, y);
    }


    /*******************************************
     * Page: top bar
     *******************************************/
    public final void layoutTopBar() {
        // The bar is 12% of the view height, and the width is split into 12 slots of w/12, each
        // holding a square button toph wide centred in its slot. For w 1200 and h 600: toph 72,
        // slot 100, mgn 14, so returnBtn sits at x 14 and moreBtn, placed last, at 1114. If toph
        // is wider than a slot, mgn goes negative and the buttons overlap.
        float w = this.viewWidth;
        float h = this.viewHeight;

        float toph = h * 0.12f;
        // layoutSideControls and setCtrlUdrlRLmode read topBarHeight later, so this method must
        // run before them.
        this.topBarHeight = toph;
        lgUtil.setViewMargins(0, 0, w, toph, topBarLayout);

        // Only the last four of the eight radius values get rad; the first four stay 0.
        float rad = topBarHeight * 0.4f;
        float[] radius = new float[]{
                0,0,0,0,
                rad,rad,rad,rad};
        lgUtil.setRoundedBackgroundRadii(0x80000000, 0, 0, radius, topBarLayout);


        float wbtn = w / 12.0f;
        float mgn = (wbtn - toph) / 2.0f;
        float lftm = 0;
        lgUtil.setViewMargins(lftm + mgn, 0, toph, toph, returnBtn);
        lftm += wbtn;
        lgUtil.setViewMargins(lftm + mgn, 0, toph, toph, photoBtn);
        lftm += wbtn;
        lgUtil.setViewMargins(lftm + mgn, 0, toph, toph, recordBtn);
        lftm += wbtn;
        lgUtil.setViewMargins(lftm + mgn, 0, toph, toph, pathBtn);
        lftm += wbtn;
        lgUtil.setViewMargins(lftm + mgn, 0, toph, toph, speedBtn);
        lftm += wbtn;
        lgUtil.setViewMargins(lftm + mgn, 0, toph, toph, filesBtn);

        lftm += wbtn;
        lgUtil.setViewMargins(lftm + mgn, 0, toph, toph, hlBtn);
        lftm += wbtn;
        lgUtil.setViewMargins(lftm + mgn, 0, toph, toph, gyroBtn);
        lftm += wbtn;
        lgUtil.setViewMargins(lftm + mgn, 0, toph, toph, onoffBtn);
        lftm += wbtn;
        lgUtil.setViewMargins(lftm + mgn, 0, toph, toph, sclBtn);
        lftm += wbtn;
        lgUtil.setViewMargins(lftm + mgn, 0, toph, toph, mvBtn);
        lftm += wbtn;
        lgUtil.setViewMargins(lftm + mgn, 0, toph, toph, moreBtn);
    }

    /*******************************************
     * Page: ctrl layout
     *******************************************/


    public final void layoutMoreMenu(int orientation) {
        // Places five square buttons, each 12% of the height, in a column centred in a strip w/10
        // wide at the right edge, starting 13.5% down, just under the top bar. For w 1200 and h
        // 600: button 72, strip 120, x 1080 + 24 = 1104, menu 72 × 360.
        float w = this.viewWidth;
        float h = this.viewHeight;
        float btnSize = 0.12f * h;
        float columnWidth = w / 10;
        float x = w - columnWidth;
        x += (columnWidth - btnSize) / 2 - 0;
        lgUtil.setViewMargins(x, h * 0.135f, btnSize, btnSize * 5, moreMenuLayout);

        float y = 0;
        //more menu
        {
            lgUtil.setViewMargins(0, y, btnSize, btnSize, mirrorBtn);

            y += btnSize;
            lgUtil.setViewMargins(0, y, btnSize, btnSize, gestureBtn);
            y += btnSize;
            lgUtil.setViewMargins(0, y, btnSize, btnSize, vr3DBtn);

            y += btnSize;
            lgUtil.setViewMargins(0, y, btnSize, btnSize, headlessBtn);
            y += btnSize;
            lgUtil.setViewMargins(0, y, btnSize, btnSize, gyoCheckBtn);

            float rad = btnSize / 5;
            float[] radius = new float[]{
                    rad,rad,rad,rad,
                    rad,rad,rad,rad};
            lgUtil.setRoundedBackgroundRadii(0xff333333, 0, 0, radius, moreMenuLayout);
        }
    }


    public final void layoutRecordText() {
        // Sizes come from a box 5% of the view height. For h 600 that is 30: the timer sits at
        // (15, 81), size 105 × 30, with 21 px text, and the SD label at x 135, size 60 × 30.
        float h = this.viewHeight;
        float fontSize = 0.05f * h;

        lgUtil.setViewMargins(fontSize / 2, h * 0.135f,
                fontSize * 3.5f, fontSize, recordTimeText);
        recordTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * 0.7f);
        // The SD label sits right of the record time, half a box height apart.
        lgUtil.setViewMargins(fontSize * 4.5f, h * 0.135f, fontSize * 2, fontSize, sdInfoText);
        sdInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * 0.7f);
        lgUtil.setRoundedBackground(0x80FF0000, 0, 0, fontSize / 2, sdInfoText);
    }



    public final void layoutSideControls() {
        // Stores the full width and the height below the bar as the trim area for
        // setCtrlUdrlRLmode, then sizes the pad container to that area.
        float w = this.viewWidth;
        float h = this.viewHeight;
        float mgn = h * 0.02f;
        float cyBtns = h * 0.13f;
        float fontSize = h * 0.13f;
        float ctrlHeight = h - this.topBarHeight;
        float cCtrlHeight = ctrlHeight;

        //trim slider
        {
            this.trimSliderW = w;
            this.trimSliderH = ctrlHeight;
        }


        //top ctrl: scl
        {
            // The slider is rotated by 270 about its centre so it stands upright; x puts that
            // centre at w − 3·mgn − 1.5·cyBtns, and y centres it in the whole view. For w 1200 and
            // h 600: mgn 12, cyBtns 78, length 360, centre at (1047, 300).
            float ctrlWidth = h * 0.6f;
            float x = w - 3 * mgn - cyBtns
                    - ctrlWidth / 2
                    - cyBtns / 2;
            float y = (h - cyBtns) / 2;
            lgUtil.setViewMargins(x,y,ctrlWidth, cyBtns, sclSlider);
            sclSlider.setRotation(270);
        }

        //page0 ctrl
        {
            // The container starts just below the top bar, and pathView fills it from the
            // container's own origin.
            lgUtil.setViewMargins(0, topBarHeight,
                    w, cCtrlHeight, pathContainer);
            lgUtil.setViewMargins(0, 0,
                    w, cCtrlHeight, pathView);
        }

        //page0 ctrl btn
        {
            // Up sits at the bottom-left and down at the bottom-right of the container, each mgn
            // from the edges.
            lgUtil.setViewMargins(mgn, cCtrlHeight - mgn - cyBtns, cyBtns, cyBtns, upBtn);
            lgUtil.setViewMargins(w - cyBtns - mgn, cCtrlHeight - mgn - cyBtns, cyBtns, cyBtns, downBtn);

            //停止按钮
            float stW = fontSize, stH = cyBtns;
            // Stop is fontSize wide, equal to cyBtns, centred horizontally, with its top 0.9 ×
            // cyBtns above the container bottom.
            float lft = (w - stW) / 2;
            float top = cCtrlHeight - cyBtns * 0.9f;
            lgUtil.setViewMargins(lft, top, stW, stH, stopBtn);

            //翻滚按钮
            lgUtil.setViewMargins((w - stW) / 2, mgn / 2, cyBtns, cyBtns, rollBtn);

            // Text is 30% of the stop width; only the first four of the eight radius values get
            // half that width.
            stopBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, stW * 0.3f);
            float rad = stW / 2;
            float[] radius = new float[]{
                    rad,rad,rad,rad,
                    0,0,0,0};
            lgUtil.setRoundedBackgroundRadii(0xffff6666, 0,0, radius, stopBtn);
        }
    }



    @Override
    public void setCtrlUdrlRLmode(boolean rlHand) {
        // Depends on topBarHeight and the trim area stored by layoutTopBar and layoutSideControls;
        // while those are still 0, every control here gets zero size.
        float w = this.viewWidth;
        float h = this.viewHeight;
        float mgn = h * 0.02f;
        float cyBtns = h * 0.13f;
        float ctrlHeight = h - this.topBarHeight;
        // The trim length comes from the smaller of the control height and half the width, times
        // 0.7. For w 1200, h 600 and bar 72: trimSliderH 528 gives 369.6, trimW = 369.6 × 0.74 ≈
        // 273.5, and trimH = 88/588 of that ≈ 40.9.
        float trSliderH = Math.min(this.trimSliderH, this.trimSliderW / 2);
        trSliderH *= 0.7f;
        float padH = this.trimSliderH;
        float padW = this.trimSliderW / 2;

        //trim slider
        {
            float trimW = trSliderH - 0.13f * trSliderH * 2;
            float trimH = 88.0f * trimW / 588.0f;
            float inset = 40;
            float arrow = 0.7f * trimH;
            // elevSlider is rotated about its centre, so this x puts the centre arrow + inset from
            // the left edge when rlHand is set (about 68.6 in the example) or the same distance
            // from the right edge otherwise; vertically it is centred and then shifted by
            // trSliderH × offsetScale.
            lgUtil.setViewMargins(rlHand ? -trimW / 2 + arrow + inset : w - trimW / 2 - arrow - inset,
                    (ctrlHeight - trimH) / 2 + trSliderH * offsetScale,
                    trimW, trimH, elevSlider);
            elevSlider.setRotation(270);

            float halfW = w / 2;
            // Because layoutSideControls sets trimSliderW to w and trimSliderH to ctrlHeight, x
            // and y come out 0 and the two pads fill the left and right halves.
            float x = (halfW - padW) / 2;
            float y = (ctrlHeight - padH) / 2;
            float quarterW = w / 4;
            float trimX = trimW / 2;
            // ail and rudd are centred at w/4 and 3w/4 and centred vertically on the row of
            // up/down buttons.
            float trimY = ctrlHeight - mgn - cyBtns + (cyBtns - trimH) / 2;

            // rlHand puts ea on the left with ail below it and tr on the right with rudd below it;
            // the else branch swaps the sides. Both branches enable all four directions on each
            // pad.
            if (rlHand) {
                lgUtil.setViewMargins(x, y, padW, padH, eaSlider);
                lgUtil.setViewMargins(x + halfW, y, padW, padH, trSlider);
                lgUtil.setViewMargins(quarterW - trimX, trimY, trimW, trimH, ailSlider);
                lgUtil.setViewMargins(halfW + quarterW - trimX, trimY, trimW, trimH, ruddSlider);
                eaSlider.setEnMg(new lxHraeSlider.EnableMask(true, true, true, true));
                trSlider.setEnMg(new lxHraeSlider.EnableMask(true, true, true, true));
            } else {
                lgUtil.setViewMargins(x, y, padW, padH, trSlider);
                lgUtil.setViewMargins(x + halfW, y, padW, padH, eaSlider);
                lgUtil.setViewMargins(quarterW - trimX, trimY, trimW, trimH, ruddSlider);
                lgUtil.setViewMargins(halfW + quarterW - trimX, trimY, trimW, trimH, ailSlider);
                trSlider.setEnMg(new lxHraeSlider.EnableMask(true, true, true, true));
                eaSlider.setEnMg(new lxHraeSlider.EnableMask(true, true, true, true));
            }
        }
    }

    @Override
    public void setDeviceOrientation(int oriate) {
        // The orientation value is passed straight to layoutMoreMenu.
        layoutMoreMenu(oriate);
    }

    @Override
    public void setGyoBtnState(boolean selected) {
        // The gyro state also sets eaSlider's deferUpdate flag and refreshes the pad before the
        // listener hears of it.
        gyroBtn.setSel(selected);
        eaSlider.deferUpdate = selected;
        eaSlider.refresh();

        if (listener != null) {
            listener.onGyo(this, selected);
        }
    }

    @Override
    public void setPathBtnState(boolean selected) {
        pathBtn.setSel(selected);
        // Every call resets the path view and pathPoint, even when the state does not change; the
        // ea pad shows only while path is off and power is on.
        pathView.setVisibility(selected ? VISIBLE : GONE);
        pathView.reset();
        pathPoint.set(0, 0);

        eaSlider.setVisibility((pathBtn.getSel() || !onoffBtn.getSel()) ? GONE : VISIBLE);
    }

    @Override
    public void setMoreBtnState(boolean selected) {
        moreBtn.setSel(selected);
        moreMenuLayout.setVisibility(selected ? VISIBLE : GONE);
    }

    @Override
    public void setOnoffBtnState(boolean selected) {
        onoffBtn.setSel(selected);
        // Power off hides the container with INVISIBLE, so it keeps its layout; it also disables
        // six buttons, clears the path input and turns gyro off on every call, which notifies the
        // listener through setGyoBtnState.
        pathContainer.setVisibility(selected ? VISIBLE : INVISIBLE);

        speedBtn.setEnable(selected);
        hlBtn.setEnable(selected);
        gyroBtn.setEnable(selected);
        headlessBtn.setEnable(selected);
        gyoCheckBtn.setEnable(selected);
        pathBtn.setEnable(selected);

        pathPoint.set(0, 0);
        pathView.reset();

        setGyoBtnState(false);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // All layout math uses these two values as pixel sizes, so the params must carry real
        // pixel dimensions.
        this.viewWidth = params.width;
        this.viewHeight = params.height;

        if (!initialized) {
            return;
        }

        // The display rotation is only passed on to layoutMoreMenu.
        int orientation = ((WindowManager)  context
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();

        // The order is required: layoutTopBar sets topBarHeight, layoutSideControls reads it and
        // stores the trim area, and loadSettings then calls setCtrlUdrlRLmode, which reads both.
        // Each call also reloads preferences, so the trims return to their stored values.
        layoutTopBar();

        layoutRecordText();

        layoutSideControls();

        layoutMoreMenu(orientation);


        //初始化配置
        loadSettings();
    }
}
