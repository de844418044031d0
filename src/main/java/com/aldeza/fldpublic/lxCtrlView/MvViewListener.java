package com.aldeza.fldpublic.lxCtrlView;

/**
 * Told when the MV panel asks to close and when it asks for a music scan.
 */
public interface MvViewListener {
    public void onExitRequested(lxMvView sender);
    public void onScanRequested(lxMvView sender);
}
