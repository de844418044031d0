package com.aldeza.fldpublic.lxCtrlView;

/**
 * The control screen's side of the panel events; lxCtrlView passes each panel event to one of
 * these. A boolean result is the state the panel takes.
 */
public interface ControlListener {
    void onExit(lxBasicView view);
    void onAlbumOpen(lxBasicView view);
    void onCapture(lxBasicView view);
    boolean onRecordToggle(lxBasicView view, boolean isOn);
    void onSlideOut(lxBasicView view);
    void onVr3dChanged(lxBasicView view, boolean isOn);
    void onScaleChanged(lxBasicView view, float scale);
    void onOrientationToggle(lxBasicView view, boolean isOn);
    boolean onTrackToggle(lxBasicView view, boolean isOn);
    void onTrackTouch(lxBasicView view, boolean isOn);
    boolean onGestureToggle(lxBasicView view, boolean isOn);
    boolean onZoomToggle(lxBasicView view, boolean isOn);
    boolean onSafeDistanceToggle(lxBasicView view, boolean isSet);
    boolean onPowerToggle(lxBasicView view, boolean isOn);
    boolean onMicToggle(lxBasicView view, boolean isOn);
    void onHvCamToggle(lxBasicView view, boolean set);
    void onSceneSet(lxBasicView view, int index);
    void onFlowToggle(lxBasicView view, boolean isOn);
    void onFormatSdRequested(lxBasicView view, int param);
}
