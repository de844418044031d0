/*
 * Stand-in for libopencv_java4 and liblxGesture, the native hand-gesture detector behind
 * com.ixviVan.lxGesture, as a Robolectric shadow (test scope). It creates a handle and finds no
 * gesture in any frame. Natives not listed return Robolectric's defaults.
 */
package com.ixviVan;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.List;

// Not instrumented itself, so its timing runs on the real clock.
@DoNotInstrument
@Implements(value = lxGesture.class)
public class ShadowlxGesture {

    // Replaces the block that loads the two libraries.
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long ntvCreate(String pPnetModelPath, String pPnetParmPath, String pRnetModelPath, String pRnetParmPath, String sig) {
        return 1L;
    }

    @Implementation
    protected List<lxGesture.lxBox> ntvDetectRgba(long cntx, int[] rgba, int imgw, int imgh) {
        return new ArrayList<>();
    }

    @Implementation
    protected List<lxGesture.lxBox> ntvDetectBgra(long cntx, int[] bgra, int imgw, int imgh) {
        return new ArrayList<>();
    }

    @Implementation
    protected List<lxGesture.lxBox> ntvDetectYuv420P(long cntx, byte[] yuv, int imgw, int imgh) {
        return new ArrayList<>();
    }
}
