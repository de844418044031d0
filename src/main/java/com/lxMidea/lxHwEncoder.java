/*
 * Builds a surface-fed H.264 encoder, an optional MP4 muxer and an optional audio decoder in the
 * constructor, then lets EncodeThread drain the codec while the decoder's thread calls
 * onFormatChanged and onBuffer. Both paths meet in handleFormat and writeSample, which lock this
 * object so track registration, muxer start and writes from the two threads do not interleave.
 * Samples arriving before the muxer starts are dropped, and timestamps are rebased so each track
 * starts at zero. release() signals end of input, stops the decoder, joins the encode thread and
 * only then frees the surface, codec and muxer.
 */
package com.lxMidea;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.SystemClock;
import androidx.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * H.264 encoder fed through its input surface. Output goes to an MP4 muxer and, when set, to
 * encoderCallback; audio samples arrive through FrameListener from Mp3Decoder. recState is 0 when
 * released, 1 while encoding before the muxer starts, 2 once the muxer has started.
 */
public class lxHwEncoder implements FrameListener {

    public interface HwEncoderCallback extends EncoderCallback {
    }

    public interface ErrCallback {
        void lxHwEncoderErrorCbk(lxHwEncoder encoder);
    }

    public ErrCallback errCallback;
    /**
     * Raised by addCount for each drawn frame and lowered by EncodeThread for each output buffer.
     */
    public int pendingFrames = 0;
    /**
     * Muxer track index, -1 until the video format arrives; EncodeThread passes it to writeSample.
     */
    int videoTrack;
    private int recState, audioTrack;
    MediaCodec codec;
    MediaCodec.BufferInfo bufferInfo;
    private Surface surface;
    private MediaMuxer muxer;
    private EncodeThread encodeThread;
    /**
     * First timestamp seen on each track after it is added; 0 means none captured yet, so the next
     * sample sets it.
     */
    private long videoPtsOffset = 0;
    private long audioPtsOffset = 0;
    public HwEncoderCallback encoderCallback;
    private Mp3Decoder audioDecoder;
    /**
     * True only once the audio source opened and started; it decides whether the muxer also waits
     * for an audio track.
     */
    private boolean hasAudioTrack;
    private long startTimeMs = 0;

    /**
     * Without a context, Mp3Decoder reads audio as a plain path.
     */
    public lxHwEncoder(int width, int height, String audio, String output) throws IOException {
        this(null, width, height, audio, output);
    }

    /**
     * audio is the background music as a content or file Uri, or null for none.
     */
    public lxHwEncoder(Context ctx, int width, int height, Uri audio, String output) throws IOException {
        this(ctx, width, height, audio == null ? null : audio.toString(), output);
    }

    /**
     * Throws ArithmeticException for a non-positive size and IOException from codec or muxer
     * creation. With a null output no muxer exists, audio is not opened, and encoded data reaches
     * only encoderCallback.
     */
    private lxHwEncoder(Context ctx, int width, int height, String audio, String output) throws IOException {
        surface = null;
        muxer = null;
        codec = null;
        this.encodeThread = null;
        this.recState = 0;
        this.videoPtsOffset = 0L;
        this.audioPtsOffset = 0L;
        this.encoderCallback = null;
        this.audioDecoder = new Mp3Decoder();
        this.audioDecoder.context = ctx;
        this.hasAudioTrack = false;
        this.videoTrack = -1;
        this.audioTrack = -1;
        this.errCallback = null;
        if (width <= 0 || height <= 0)
            throw new ArithmeticException("lxHwEncoder Error!");
        int maxBitrate;
        codec = MediaCodec.createEncoderByType("video/avc");
        // 80% of the codec's highest supported bitrate serves as a cap; a non-positive result
        // means no cap.
        maxBitrate = getMaxBitrate(codec, "video/avc");
        if (maxBitrate > 0)
            maxBitrate = (int) (maxBitrate * 0.8f);
        bufferInfo = new MediaCodec.BufferInfo();
        // Three bits per pixel with an 8 Mbps floor: 2560x1440 gives 11,059,200, and with a codec
        // maximum of 10,000,000 the cap of 8,000,000 applies.
        int bitsRate = Math.max(8000000, width * height * 3);
        if (maxBitrate > 0 && bitsRate > maxBitrate) {
            bitsRate = maxBitrate;
        }
        Log.d("VideoEncoderCore", "lxHwEncoder 硬编码 maxBitrate: " + maxBitrate
                + "  bitrate:" + bitsRate + "  w*h*3:" + width * height * 3 + "  WxH:" + width + "x" + height);
        MediaFormat vFormat = MediaFormat.createVideoFormat("video/avc", width, height);
        // Input is drawn into the surface, not queued as byte buffers.
        vFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        vFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitsRate);
        vFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // One key frame per second at the stated 30 fps.
        vFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec.configure(vFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be created after configure and before start.
        this.surface = codec.createInputSurface();
        codec.start();
        // 音频解码器
        this.hasAudioTrack = false;
        this.audioTrack = -1;
        this.videoTrack = -1;
        if (output != null) {
            File f = new File(output);
            try {
                this.muxer = new MediaMuxer(f.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException e) {
                // Surface and codec are freed before rethrowing, since the caller never gets an
                // object to release.
                this.surface.release();
                this.surface = null;
                this.codec.stop();
                this.codec.release();
                this.codec = null;
                throw e;
            }
            // If open fails, hasAudioTrack stays false and the muxer starts on video alone.
            if (!TextUtils.isEmpty(audio)) {
                if (this.audioDecoder.open(audio) == 0) {
                    this.audioDecoder.start(this);
                    this.hasAudioTrack = true;
                }
            }
        } else {
            this.muxer = null;
        }
        // The encode thread starts last, once the muxer and audio state it reads are in place.
        this.encodeThread = new EncodeThread(this);
        this.encodeThread.start();
        this.recState = 1;
    }


    @Override
    public void onFormatChanged(MediaFormat format) {
        handleFormat(format, false);
    }

    @Override
    public void onBuffer(ByteBuffer bb, MediaCodec.BufferInfo bfi) {
        // Until the audio format is added, audioTrack is -1 and writeSample drops the sample.
        writeSample(audioTrack, bb, bfi);
    }

    /**
     * Ignored when there is no muxer. Adding a track resets that track's timestamp offset, and the
     * muxer starts as soon as all expected tracks exist.
     */
    final synchronized void handleFormat(MediaFormat format, boolean video) {
        if ((this.muxer == null) || (format == null))
            return;

        if (video) {
            this.videoPtsOffset = 0;
            this.videoTrack = this.muxer.addTrack(format);
        } else {
            this.audioPtsOffset = 0;
            this.audioTrack = this.muxer.addTrack(format);
        }

        // With audio expected: the video format gives videoTrack 0 while audioTrack is still -1,
        // so nothing starts; the audio format then fills both and the muxer starts.
        boolean started = hasAudioTrack ?
                (videoTrack != -1 && audioTrack != -1) :
                (videoTrack != -1);
        if (started) {
            muxer.start();
            this.startTimeMs = SystemClock.elapsedRealtime();
            this.recState = 2;
        }
        Log.i("VideoEncoderCore", String.format(Locale.ENGLISH, "onFormatChanged[%d][%s][recState:%d]: %s",
                new Object[]{this.videoTrack, video ? "视频" : "音频", this.recState, format}));
    }

    /**
     * Drops samples when there is no muxer, the muxer has not started or the track is unknown. It
     * sets the buffer's position and limit and rewrites bfi.presentationTimeUs in place, so
     * callers see the rebased time.
     */
    final void writeSample(int trackIndex, ByteBuffer bb, MediaCodec.BufferInfo bfi) {
        synchronized (this) {
            if ((this.muxer == null) || (this.recState != 2) || (trackIndex < 0))
                return;
            bb.position(bfi.offset);
            bb.limit(bfi.offset + bfi.size);
            if (trackIndex == this.videoTrack) {
                // First video sample at 5,000,000 µs becomes 0; the next at 5,033,333 becomes
                // 33,333.
                if (this.videoPtsOffset == 0L)
                    this.videoPtsOffset = bfi.presentationTimeUs;
                bfi.presentationTimeUs -= this.videoPtsOffset;
            } else if (trackIndex == this.audioTrack) {
                if (this.audioPtsOffset == 0L)
                    this.audioPtsOffset = bfi.presentationTimeUs;
                bfi.presentationTimeUs -= this.audioPtsOffset;
            }
            // A sample timed before the track's first written sample would be negative and is
            // skipped.
            if (bfi.presentationTimeUs >= 0L)
                this.muxer.writeSampleData(trackIndex, bb, bfi);
        }
    }

    /**
     * Upper bound of the codec's bitrate range for the mime type, or -1 if any step of the lookup
     * throws.
     */
    @RequiresApi(api = 21)
    public static int getMaxBitrate(MediaCodec codec, String mime) {
        try {
            return codec.getCodecInfo()
                    .getCapabilitiesForType(mime)
                    .getVideoCapabilities()
                    .getBitrateRange()
                    .getUpper();
        } catch (Exception e) {
            Log.e("VideoEncoderCore", e.getMessage());
            return -1;
        }
    }

    public void release() {
        // Signalling end of input first lets EncodeThread leave on the end-of-stream buffer;
        // running, interrupt and join below cover the case where it does not.
        flushEncoder();
        audioDecoder.stop();
        if ((this.encodeThread != null) && (this.encodeThread.running > 0)) {
            Log.d("VideoEncoderCore", "destroy: lgEThread 开始退出");
            this.encodeThread.running = 0;
            this.encodeThread.interrupt();
            try {
                this.encodeThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("VideoEncoderCore", "destroy: lgEThread 等待退出结束");
        }

        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }

        if (this.codec != null) {
            this.codec.stop();
            this.codec.release();
            this.codec = null;
        }

        if (this.muxer != null) {
            // Stop is attempted only if a video track was added; a failure, such as one from a
            // muxer that never started, is printed and release continues.
            if (this.videoTrack != -1) {
                try {
                    this.muxer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.muxer.release();
            this.muxer = null;
        }

        this.recState = 0;
        this.encodeThread = null;
        Log.d("VideoEncoderCore", String.format(Locale.ENGLISH, "释放编码器!  mVTrackIndex:0x%02x", new Object[]{Integer.valueOf(this.videoTrack)}));
    }

    /**
     * Discards buffers still in the codec, then signals end of stream on the input surface;
     * exceptions are printed, not thrown.
     */
    public void flushEncoder() {
        try {
            if (codec != null) {
                codec.flush();
                codec.signalEndOfInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getRecState() {
        return recState;
    }

    /**
     * Time since the muxer started, 0 before.
     */
    public long getRecTimeMs() {
        return (recState == 2) ? SystemClock.elapsedRealtime() - startTimeMs : 0;
    }

    /**
     * Called once per frame the renderer draws into the input surface.
     */
    public int addCount() {
        // Returns the count after incrementing.
        return ++pendingFrames;
    }

    public int getCount() {
        return pendingFrames;
    }

    public Surface getInputSurface() {
        return surface;
    }
}
