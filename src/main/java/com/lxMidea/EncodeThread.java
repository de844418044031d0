/*
 * Drains encoded H.264 output from the owner's codec on its own thread until running drops to zero
 * or an end-of-stream buffer comes out. An output format change registers the video track with the
 * owner's muxer and, if a callback is set, passes csd-0, csd-1 and the frame size to it. Each data
 * buffer goes through owner.writeSample and, for flags 0 or 1, is copied to the callback. The
 * thread shares owner.codec, owner.bufferInfo and pendingFrames with lxHwEncoder, whose release()
 * sets running to 0 and joins it. On exit it notifies the callback, clears it and sets running to
 * -1.
 */
package com.lxMidea;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

public class EncodeThread extends Thread {

    /**
     * 0 before start, 1 while looping, -1 after exit; written by the releasing thread, hence
     * volatile, and lxHwEncoder only stops the thread while it is above 0.
     */
    public volatile int running = 0;
    final lxHwEncoder owner;
    private int lastIndex = 100;
    /**
     * Set after an exception so the error callback fires once per run of consecutive failures; any
     * iteration that completes without throwing clears it.
     */
    public boolean hadError = false;

    public EncodeThread(lxHwEncoder encoder) {
        this.owner = encoder;
    }

    @Override
    public void run() {
        Log.i("VideoEncoderCore", "开起编码线程");
        this.running = 1;

        ByteBuffer[] outputBuffers;
        // Fetched once here and refetched only on INFO_OUTPUT_BUFFERS_CHANGED, since indices from
        // dequeueOutputBuffer refer to this array.
        outputBuffers = owner.codec.getOutputBuffers();
        encodeLoop:
        while (this.running > 0) {
            // 开始 从端口获取编码好的视频片段
            try {
                // An interrupt from release() ends this sleep early and is swallowed; the loop
                // condition then sees running set to 0.
                Thread.sleep(1);
            } catch (InterruptedException ignored) {
            }
            try {
                // Waits up to 5000 µs (5 ms) and fills the owner's shared bufferInfo, which the
                // rest of this pass reads.
                int outputBufferIndex = this.owner.codec.dequeueOutputBuffer(this.owner.bufferInfo, 5000);

                if (lastIndex != outputBufferIndex) {
                    lastIndex = outputBufferIndex;
                }
                switch (outputBufferIndex) {
                    // The continue skips the hadError reset below, so an earlier error still
                    // suppresses repeat reports.
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        //no output available yet
                        continue;
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        outputBuffers = this.owner.codec.getOutputBuffers();
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                        Object outputFormat = this.owner.codec.getOutputFormat();
                        // Adds the video track to the muxer, which starts once every expected
                        // track is present.
                        this.owner.handleFormat((MediaFormat) outputFormat, true);
                        if (owner.encoderCallback != null) {
                            // csd-0 and csd-1 carry the codec-specific data that the callback
                            // receives as SPS and PPS.
                            ByteBuffer spsb = ((MediaFormat) outputFormat).getByteBuffer("csd-0");
                            ByteBuffer ppsb = ((MediaFormat) outputFormat).getByteBuffer("csd-1");

                            byte[] sps = new byte[spsb.remaining()];
                            spsb.get(sps, 0, sps.length);

                            byte[] pps = new byte[ppsb.remaining()];
                            ppsb.get(pps, 0, pps.length);

                            int width = ((MediaFormat) outputFormat).getInteger("width");
                            int height = ((MediaFormat) outputFormat).getInteger("height");

                            owner.encoderCallback.lgHwEncoderSpsPps(sps, pps, width, height);
                        }
                    }
                    break;
                    default:
                        // other negative status codes are ignored
                        if (outputBufferIndex < 0) {
                            break;
                        }
                        ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                        if (outputBuffer == null) {
                            continue;
                        }
                        // 0x2 is BUFFER_FLAG_CODEC_CONFIG; zeroing the size keeps config data out
                        // of the muxer and the callback, because it already arrived through the
                        // format change.
                        if ((this.owner.bufferInfo.flags & 0x2) != 0) {
                            this.owner.bufferInfo.size = 0;
                        }
                        if (this.owner.bufferInfo.size > 0) {
                            outputBuffer.position(this.owner.bufferInfo.offset);
                            outputBuffer.limit(this.owner.bufferInfo.offset + this.owner.bufferInfo.size);
                            // writeSample rebases presentationTimeUs in the shared bufferInfo
                            // while the muxer runs, so the callback below gets the rebased time.
                            this.owner.writeSample(this.owner.videoTrack, outputBuffer, this.owner.bufferInfo);

                            // Flags 0 (plain frame) and 1 (key frame) only; a buffer with any
                            // other flag combination, such as one carrying end of stream, is not
                            // passed on.
                            if (owner.encoderCallback != null &&
                                    (owner.bufferInfo.flags == 1 || owner.bufferInfo.flags == 0)) {
                                // The position is reset because the muxer write above may have
                                // moved it; the limit stays at offset plus size.
                                outputBuffer.position(owner.bufferInfo.offset);
                                byte[] data = new byte[outputBuffer.remaining()];
                                outputBuffer.get(data);
                                owner.encoderCallback.lgHwEncoderH264(data, owner.bufferInfo.presentationTimeUs, owner.bufferInfo.flags);
                            }

                        }
                        // Every real index is handed back to the codec; false means nothing is
                        // rendered.
                        this.owner.codec.releaseOutputBuffer(outputBufferIndex, false);
                        // One decrement per output buffer, matching addCount's one increment per
                        // drawn frame, never going below zero.
                        if (this.owner.pendingFrames > 0) {
                            --(this.owner.pendingFrames);
                        }
                        // End of stream comes out after flushEncoder signals it, so this exit
                        // leads straight to the stop callback.
                        if ((this.owner.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            break encodeLoop;
                        }
                    break;
                }
                this.hadError = false;

            } catch (Exception e) {
                // Reports only the first exception of a run, then keeps looping.
                if ((!this.hadError) && (this.owner.errCallback != null)) {
                    this.owner.errCallback.lxHwEncoderErrorCbk(owner);
                }
                hadError = true;
            }
        }
        if (owner.encoderCallback != null) {
            owner.encoderCallback.lgHwEncoderStop();
        }
        // Cleared so that no further output can reach the callback after the stop notice.
        owner.encoderCallback = null;
        this.running = -1;
        Log.i("VideoEncoderCore", "退出编码线程");
    }
}
