/*
 * Hosts one control panel at a time, a drone or camera lxBasicView, over a centred "+" sight that
 * starts hidden. setViewType swaps the panel. relay turns each panel event into the matching
 * ControlListener call on whatever host callback is set. Every host-facing getter and setter below
 * forwards to the current panel. Size flows down: each setLayoutParams on this view resizes the
 * panel to match.
 */
package com.aldeza.fldpublic.lxCtrlView;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tools.lgUtil;

/**
 * Shows the panel for the device kind (lxUavCtrlView for drones, lxFldCtrlView for cameras),
 * passes the host's calls to it and its events on to the host's ControlListener.
 */
public class lxCtrlView extends FrameLayout {
    /**
     * setViewType treats Nil like Uav, so only Fld selects the camera panel.
     */
    public enum ViewType { elxCtrlViewTypeNil, elxCtrlViewTypeFld, elxCtrlViewTypeUav }

    /**
     * What the panels report; the first argument is the panel itself.
     */
    public interface CtrlListener {
        void onExit(lxBasicView v);
        void onFolder(lxBasicView v);
        void onScreenshot(lxBasicView v);
        boolean onRecord(lxBasicView v, boolean state);
        void onMv(lxBasicView v);
        void onVr3D(lxBasicView v, boolean state);
        void onSclValue(lxBasicView v, float value);
        void onGyo(lxBasicView v, boolean state);
        boolean onMirrorClick(lxBasicView v, boolean state);
        void onMirrorChanged(lxBasicView v, boolean state);
        boolean onGesture(lxBasicView v, boolean state);
        boolean onHandFlow(lxBasicView v, boolean state);
        void onPersonFlow(lxBasicView v, boolean state);
        boolean onSwCam(lxBasicView v, boolean state);
        boolean onSpeaker(lxBasicView v, boolean state);
        void onHvCam(lxBasicView v, boolean state);
        void onSceneCam(lxBasicView v, int state);
        void onFbCam(lxBasicView v, boolean state);
        void onSdInfoClick(lxBasicView v, int type);
    }

    /**
     * May stay null; relay then drops void events and answers false to every boolean one.
     */
    public ControlListener callback = null;
    public lxBasicView view = null;
    /**
     * Added before any panel, so in this FrameLayout it draws beneath the panel.
     */
    public TextView collimator;

    public lxCtrlView(Context context) {
        super(context);
        collimator = new TextView(context);
        collimator.setText("+");
        collimator.setTextColor(Color.WHITE);
        collimator.setGravity(Gravity.CENTER);
        collimator.setVisibility(GONE);
        addView(collimator, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The constructor always ends with a drone panel in place, so view is non-null from here
        // on and the forwarding methods can use it without checks.
        setViewType(ViewType.elxCtrlViewTypeUav);
    }

    public void setCallback(ControlListener cb) { callback = cb; }
    public void setCollimatorVsib(boolean vsb) { collimator.setVisibility(vsb ? VISIBLE : GONE); }

    /**
     * A new kind replaces the panel: the old one's hold-check thread is stopped, the new one takes
     * this view's size.
     */
    public void setViewType(ViewType type) {
        // Any type but Fld, including Nil, becomes Uav here.
        ViewType want = type == ViewType.elxCtrlViewTypeFld ? ViewType.elxCtrlViewTypeFld : ViewType.elxCtrlViewTypeUav;
        // Asking again for the current kind keeps the existing panel and its button states.
        if (view != null && view.getViewType() == want) return;
        if (view != null) {
            view.resetControls();
            // Detaching the listener keeps any late event from the old panel away from the host.
            view.listener = null;
            removeView(view);
        }
        view = want == ViewType.elxCtrlViewTypeFld ? new lxFldCtrlView(getContext()) : new lxUavCtrlView(getContext());
        // The listener is set before the panel is added, so its first event already reaches relay.
        view.listener = relay;
        addView(view);
        // Null while this view has no layout params, as during the constructor; the panel is then
        // sized by the first setLayoutParams call.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) lgUtil.setViewMargins(0, 0, lp.width, lp.height, view);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // The panel always fills this view from its top-left corner, with the same width and
        // height as the new params.
        lgUtil.setViewMargins(0, 0, params.width, params.height, view);
    }

    /* voice commands act only while the drone panel's speaker button is on */
    public boolean isVoiceEnabled() { return view instanceof lxUavCtrlView && ((lxUavCtrlView) view).speakerBtn.getSel(); }
    /* only the drone panel also lays out for portrait */
    public boolean isAutoRotateAllowed() { return view instanceof lxUavCtrlView; }

    // panel -> host
    public final CtrlListener relay = new CtrlListener() {
        // Each void event is passed on only when a host callback is set; the names differ between
        // the two interfaces, so onFolder becomes onAlbumOpen and onScreenshot becomes onCapture.
        @Override public void onExit(lxBasicView v) { if (callback != null) callback.onExit(v); }
        @Override public void onFolder(lxBasicView v) { if (callback != null) callback.onAlbumOpen(v); }
        @Override public void onScreenshot(lxBasicView v) { if (callback != null) callback.onCapture(v); }
        // With no host callback the short-circuit returns false, so the record button stays off.
        @Override public boolean onRecord(lxBasicView v, boolean state) { return callback != null && callback.onRecordToggle(v, state); }
        @Override public void onMv(lxBasicView v) { if (callback != null) callback.onSlideOut(v); }
        @Override public void onVr3D(lxBasicView v, boolean state) { if (callback != null) callback.onVr3dChanged(v, state); }
        @Override public void onSclValue(lxBasicView v, float value) { if (callback != null) callback.onScaleChanged(v, value); }
        // onGyo is reported as onOrientationToggle.
        @Override public void onGyo(lxBasicView v, boolean state) { if (callback != null) callback.onOrientationToggle(v, state); }
        // The mirror button drives tracking: a click asks onTrackToggle, and a change is reported
        // as onTrackTouch.
        @Override public boolean onMirrorClick(lxBasicView v, boolean state) { return callback != null && callback.onTrackToggle(v, state); }
        @Override public void onMirrorChanged(lxBasicView v, boolean state) { if (callback != null) callback.onTrackTouch(v, state); }
        @Override public boolean onGesture(lxBasicView v, boolean state) { return callback != null && callback.onGestureToggle(v, state); }
        // Hand flow is reported as a zoom toggle.
        @Override public boolean onHandFlow(lxBasicView v, boolean state) { return callback != null && callback.onZoomToggle(v, state); }
        // Person flow is reported as the safe-distance toggle.
        @Override public void onPersonFlow(lxBasicView v, boolean state) { if (callback != null) callback.onSafeDistanceToggle(v, state); }
        // The onSwCam button is reported as the power toggle, and the speaker button below as the
        // mic toggle.
        @Override public boolean onSwCam(lxBasicView v, boolean state) { return callback != null && callback.onPowerToggle(v, state); }
        @Override public boolean onSpeaker(lxBasicView v, boolean state) { return callback != null && callback.onMicToggle(v, state); }
        @Override public void onHvCam(lxBasicView v, boolean state) { if (callback != null) callback.onHvCamToggle(v, state); }
        // The scene index passes through unchanged as the int argument.
        @Override public void onSceneCam(lxBasicView v, int state) { if (callback != null) callback.onSceneSet(v, state); }
        // onFbCam is reported as onFlowToggle.
        @Override public void onFbCam(lxBasicView v, boolean state) { if (callback != null) callback.onFlowToggle(v, state); }
        // The int type from the SD info button becomes the parameter of the format request.
        @Override public void onSdInfoClick(lxBasicView v, int type) { if (callback != null) callback.onFormatSdRequested(v, type); }
    };

    // host -> panel
    public float getATuningVpercent() { return view.getATuningVpercent(); }
    public float getETuningVpercent() { return view.getETuningVpercent(); }
    public float getRTuningVpercent() { return view.getRTuningVpercent(); }
    public float getTTuningVpercent() { return view.getTTuningVpercent(); }
    public float getEaSliderXpercent() { return view.getEaSliderXpercent(); }
    public float getEaSliderYpercent() { return view.getEaSliderYpercent(); }
    public float getTrSliderXpercent() { return view.getTrSliderXpercent(); }
    public float getTrSliderYpercent() { return view.getTrSliderYpercent(); }
    public float getPathPercentX() { return view.getPathPercentX(); }
    public float getPathPercentY() { return view.getPathPercentY(); }
    public boolean getBackBtnState() { return view.getBackBtnState(); }
    public boolean getUpBtnState() { return view.getUpBtnState(); }
    public boolean getDownBtnState() { return view.getDownBtnState(); }
    public boolean getGestureBtnState() { return view.getGestureBtnState(); }
    public boolean getGyoBtnState() { return view.getGyoBtnState(); }
    public boolean getGyoCheckBtnState() { return view.getGyoCheckBtnState(); }
    public boolean getHandFlowState() { return view.getHandFlowState(); }
    public boolean getHeadlessBtnState() { return view.getHeadlessBtnState(); }
    public boolean getHlBtnState() { return view.getHlBtnState(); }
    public boolean getHvCamBtnState() { return view.getHvCamBtnState(); }
    public boolean getMirrorBtnState() { return view.getMirrorBtnState(); }
    public boolean getOnoffBtnState() { return view.getOnoffBtnState(); }
    public boolean getPtzBtnVsbState() { return view.getPtzBtnVsbState(); }
    /**
     * Int results here and in getSpeedBtnState and getXyRollFlag come straight from the panel;
     * their ranges are the panel's.
     */
    public int getPtzUpDnState() { return view.getPtzUpDnState(); }
    public boolean getRecordBtnState() { return view.getRecordBtnState(); }
    public boolean getRollBtnState() { return view.getRollBtnState(); }
    public int getSpeedBtnState() { return view.getSpeedBtnState(); }
    public boolean getStopBtnState() { return view.getStopBtnState(); }
    public boolean getSwCamBtnState() { return view.getSwCamBtnState(); }
    public boolean getVr3DBtnState() { return view.getVr3DBtnState(); }
    public int getXyRollFlag() { return view.getXyRollFlag(); }
    public boolean getSavedMirror(boolean enable) { return view.getSavedMirror(enable); }
    /**
     * Clears the current panel's controls; setViewType calls the same method on a panel it
     * replaces.
     */
    public void resetControls() { view.resetControls(); }
    public void setBackBtnState(boolean state) { view.setBackBtnState(state); }
    public void setUpBtnState(boolean state) { view.setUpBtnState(state); }
    public void setDownBtnState(boolean state) { view.setDownBtnState(state); }
    public void setGyoCheckBtnState(boolean state) { view.setGyoCheckBtnState(state); }
    public void setHandFlowVisb(boolean vsb) { view.setHandFlowVisb(vsb); }
    public void setPrsnFlowVisb(boolean vsb) { view.setPrsnFlowVisb(vsb); }
    public void setHeadlessBtnState(boolean state) { view.setHeadlessBtnState(state); }
    public void setHvCamBtnVisb(boolean vsb) { view.setHvCamBtnVisb(vsb); }
    public void setIslxProtoSdk(boolean flag) { view.setIslxProtoSdk(flag); }
    public void setMirrorBtnState(boolean state) { view.setMirrorBtnState(state); }
    public void setOnoffBtnState(boolean state) { view.setOnoffBtnState(state); }
    public void setPathPercent(float x, float y) { view.setPathPercent(x, y); }
    public void setPtzBtnVsbState(boolean vsb) { view.setPtzBtnVsbState(vsb); }
    public void setRecordBtnState(boolean state) { view.setRecordBtnState(state); }
    public void setRecordText(String text) { view.setRecordText(text); }
    public void setSceneCamVsb(boolean vsb) { view.setSceneCamVsb(vsb); }
    public void setSdInFoVsb(boolean vsb) { view.setSdInFoVsb(vsb); }
    public void setSpeedBtnState(int state) { view.setSpeedBtnState(state); }
    public void setSpkerBtnState(boolean state) { view.setSpkerBtnState(state); }
    public void setSupFollow(boolean enable) { view.setSupFollow(enable); }
    public void setTrSliderVisb(boolean vsb) { view.setTrSliderVisb(vsb); }
    /**
     * Value and axis pass through unchanged; which axis an int names is up to the panel.
     */
    public void setTuningValue(float value, int axis) { view.setTuningValue(value, axis); }
}
