package com.briviLio.lxFilter;

import androidx.annotation.Keep;

/**
 * Java side of a filter object in liblxEglView. getNativePtr is the native object's address that
 * lxEglView.addFilter, setFilter and delFilter hand to the renderer.
 */
public abstract class lxFilter {

    static {
        try {
            System.loadLibrary("lxEglView");
        } catch (UnsatisfiedLinkError error) {
        }
    }

    protected long mPtr = 0L;

    public long getNativePtr() {
        return mPtr;
    }

    /**
     * A filter that is not in use is skipped by the renderer but stays attached.
     */
    public void setIsUse(boolean use) {
        ntvSetIsUse(mPtr, use);
    }

    @Keep
    private static native void ntvSetIsUse(long ptr, boolean use);
}
