/*
 * Declares the shared control-panel contract as an abstract FrameLayout: paired setters and
 * getters for button states, slider and tuning percentages, path percentages and panel mode flags,
 * all implemented by concrete panels. The one shared piece of behaviour is the SD label built by
 * createSdInfoText, whose tap and long-press handlers call the public listener field with this
 * panel and an event code. setSdInFoVsb does nothing in this class, so the label stays hidden
 * unless a concrete panel overrides it.
 */
package com.aldeza.fldpublic.lxCtrlView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.ViewFactory;

public abstract class lxBasicView extends FrameLayout {

    /**
     * Stays null until assigned from outside; the SD label handlers check for null, so taps made
     * before then are dropped.
     */
    public lxCtrlView.CtrlListener listener = null;
    public lxBasicView(@NonNull Context context) { super(context); }
    public lxBasicView(@NonNull Context context,
                       @Nullable AttributeSet attrs) {super(context, attrs);}
    public lxBasicView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Empty here, so calling it on a panel that does not override it has no effect.
     */
    public void setSdInFoVsb(boolean vsb) {}

    /**
     * The SD label of the panels that show it: a tap reports event 0 and a long press event 1 to
     * the listener. It is hidden until setSdInFoVsb shows it.
     */
    protected TextView createSdInfoText(Context context, ViewGroup parent) {
        // The click handler reads listener at tap time, not creation time, so a listener assigned
        // after the label is built still receives the events.
        TextView sd = ViewFactory.createTextView(context, parent, "SD", 0xFFFFFFFF, 0, new OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) listener.onSdInfoClick(lxBasicView.this, 0);
            }
        });
        sd.setOnLongClickListener(new OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                if (listener != null) listener.onSdInfoClick(lxBasicView.this, 1);
                // Returning true consumes the long press, so the same touch does not also fire
                // onClick and report event 0.
                return true;
            }
        });
        // GONE rather than INVISIBLE, so the hidden label takes no space in the panel layout.
        sd.setVisibility(GONE);
        return sd;
    }

    //设置设备方向
    public abstract void setDeviceOrientation(int orientation);
    // 设置使用的是lx协议栈还是第三方的
    public abstract void setIslxProtoSdk(boolean flag);
    //设置电源按钮状态
    public abstract void setOnoffBtnState(boolean state);
    //获取电源按钮状态
    public abstract boolean getOnoffBtnState();
    //设置录屏按钮状态
    public abstract void setRecordBtnState(boolean state);
    //获取录屏按钮状态
    public abstract boolean getRecordBtnState();
    //设置更多按钮状态
    public abstract void setMoreBtnState(boolean state);
    //获取更多按钮状态
    public abstract boolean getMoreBtnState();
    //设置方向上下键状态

    public abstract void setUpBtnState(boolean state);
    /**
     * The up and down states are set and read separately, so a panel can report both as true at
     * once.
     */
    public abstract void setDownBtnState(boolean state);
    //获取方向上下键状态
    public abstract boolean getUpBtnState();
    public abstract boolean getDownBtnState();

    //获取翻滚按钮状态
    public abstract boolean getRollBtnState();
    //获取返回按钮状态
    public abstract boolean getBackBtnState();


    //获取视角垂直和水平拖拽滑块百分比
    public abstract float getEaSliderXpercent();
    /**
     * These return percentages as floats; the range and origin are fixed by each implementing
     * panel.
     */
    public abstract float getEaSliderYpercent();

    public abstract void setRecordText(String text);

    public abstract void setTrSliderVisb(boolean visb);
    public abstract void setCtrlUdrlRLmode(boolean isUdrl2RL);
    public abstract void setRollBtnState(boolean state);

    public abstract void setBackBtnState(boolean state);

    public abstract void setSupFollow(boolean supfollow);

    //陀螺仪校准
        public abstract void setGyoCheckBtnState(boolean state);
        public abstract boolean getGyoCheckBtnState();

    //进制回正
    public abstract void setHeadlessBtnState(boolean state);
    public abstract boolean getHeadlessBtnState();
    //画面翻转
    public abstract void setMirrorBtnState(boolean state);
    public abstract boolean getMirrorBtnState();

    //切换摄像头
    public abstract void setSwCamBtnState(boolean state);
    public abstract boolean getSwCamBtnState();
    //setFbCamBtnState
    public abstract void setFbCamBtnState(boolean state);
    public abstract void setStopBtnState(boolean state);
    public abstract boolean getStopBtnState();

    //VR双目 3D 视频模式
    public abstract void setVr3DBtnState(boolean state);
    public abstract boolean getVr3DBtnState();

    //云台按钮显示状态
    public abstract void setPtzBtnVsbState(boolean vsb);
    //上仰下俯按钮状态
    public abstract int getPtzUpDnState();
    public abstract boolean getPtzBtnVsbState();

    //速度切换按钮的状态
    public abstract void setSpeedBtnState(int state);
    public abstract int getSpeedBtnState();
//    摇杆相关
    public abstract int getXyRollFlag();
    public abstract boolean getHvCamBtnState();
    public abstract void setHvCamBtnState(boolean state);
    public abstract void setHvCamBtnVisb(boolean state);

    public abstract boolean getSavedMirror(boolean enable);
    public abstract void setSceneCamState(int state);

    public abstract float getATuningVpercent();
    public abstract float getRTuningVpercent();
    public abstract float getTTuningVpercent();
    /**
     * Takes a change plus an axis selector, unlike the neighbouring setters that take absolute
     * states.
     */
    public abstract void setTuningValue(float deltaV, int axis);

    public abstract float getETuningVpercent();

    /**
     * Declared without arguments; what counts as the reset state is left to each implementing
     * panel.
     */
    public abstract void resetControls();

    public abstract void setPrsnFlowVisb(boolean flag);

    //场景摄像头按钮显示
    public abstract void setSceneCamVsb(boolean vsb);
/**
 * One of several setters here with no matching getter, so the state it sets can only be read back
 * through the implementing panel itself.
 */
public abstract void setSpkerBtnState(boolean state);
    public abstract void setHandFlowVisb(boolean vsb);
//人体跟随开关设置
    public abstract void setPersonFlowBtnState(boolean state);
    //手势跟随开关设置
    public abstract void setHandFlowBtnState(boolean state);
    public abstract boolean getHandFlowState();
    public abstract void setGestureBtnState(boolean state);
    public abstract boolean getGestureBtnState();
    // 开/关路径开关
    public abstract void setPathBtnState(boolean state);
    // 读取路径开关
    public abstract boolean getPathBtnState();
    // 设置路径百分比
    public abstract void setPathPercent(float pathPercentX,float pathPercentY);

    // 读取当前路径百分比
    public abstract float getPathPercentX();
    public abstract float getPathPercentY();
    public abstract float getTrSliderXpercent();
    public abstract float getTrSliderYpercent();
    public abstract boolean getHlBtnState();
    public abstract void setHlBtnState(boolean islp);
    /**
     * Both this type and the listener type come from lxCtrlView, which pairs this panel contract
     * with its event callbacks.
     */
    public abstract lxCtrlView.ViewType getViewType();
// 陀螺仪按钮
    public abstract void setGyoBtnState(boolean state);
    public abstract boolean getGyoBtnState();

}
