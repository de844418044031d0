/*
 * Receives SPS/PPS with frame size, then H.264 frames, then a final stop notice.
 */
package com.lxMidea;

public interface EncoderCallback {
    void lgHwEncoderSpsPps(byte[] sps, byte[] pps, int width, int height);
    void lgHwEncoderH264(byte[] data, long presentationTimeUs, int flags);
    void lgHwEncoderStop();
}
