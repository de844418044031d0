package com.briviLio.lxFilter;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

/**
 * Colour lookup filter: the bitmap is a 512x512 lookup table, vl its intensity.
 */
public class lxFilterLookup extends lxFilter {

    public lxFilterLookup() {
        mPtr = ntvCreate();
    }

    public void setVl(float vl) {
        ntvSetVl(mPtr, vl);
    }

    public void setBitmap(Bitmap bmp) {
        ntvSetBitmap(mPtr, bmp);
    }

    @Keep
    private static native long ntvCreate();

    @Keep
    private static native void ntvSetVl(long ptr, float vl);

    @Keep
    private static native void ntvSetBitmap(long ptr, Bitmap bmp);
}
