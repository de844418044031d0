package com.aldeza.fldpublic.myview;

/**
 * Told the slider's value when a touch on it ends.
 */
public interface ValueChangeListener {
    void onValueChanged(lgCarSlider view, float value);
}
