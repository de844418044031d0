/*
 * Gets a track's format first, then each compressed sample with its buffer info.
 */
package com.lxMidea;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface FrameListener {
    void onFormatChanged(MediaFormat format);

    void onBuffer(ByteBuffer bb, MediaCodec.BufferInfo bfi);
}
