package com.briviLio.lxFilter;

import androidx.annotation.Keep;

/**
 * Water ripple filter; each addSpeed advances the ripple's phase.
 */
public class lxFilterWaterRipple extends lxFilter {

    public lxFilterWaterRipple() {
        mPtr = ntvCreate();
    }

    public void addSpeed(float offset) {
        ntvAddSpeed(mPtr, offset);
    }

    @Keep
    private static native long ntvCreate();

    @Keep
    private static native void ntvAddSpeed(long ptr, float offset);
}
