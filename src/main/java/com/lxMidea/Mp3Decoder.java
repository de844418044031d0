/*
 * Opens the first track of a media source as audio, decodes it with MediaCodec on a worker thread
 * and plays the PCM through an AudioTrack, while handing each compressed input sample to a
 * FrameListener. Calls go open, then start, then stop: open builds the extractor and a configured,
 * started codec; start launches DecodeRunnable, which runs decodeLoop; stop sets stopRequested and
 * joins the worker. decodeLoop releases the codec and extractor when it ends, so another start
 * needs a fresh open. state goes to 1 on start, 2 inside the loop and back to 0 at the end.
 */
package com.lxMidea;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Mp3Decoder {

    public FrameListener listener = null;
    /**
     * When set, url is read as a Uri through it, so content Uris open too.
     */
    public Context context = null;
    /**
     * sampleRate and channelCount are filled by logFormat from the opened track and size the
     * AudioTrack in decodeLoop.
     */
    private int sampleRate = 0;
    private int channelCount = 0;
    private long durationUs = 0;
    private MediaFormat trackFormat;
    private MediaExtractor extractor;
    private MediaCodec decoder;
    private int state = 0;
    private Thread worker = null;
    /**
     * Written by stop() from another thread and reset by DecodeRunnable before each loop.
     */
    volatile boolean stopRequested = false;


    /**
     * Copies sample rate, channel count and duration from an audio format into the fields; any
     * other format is only logged.
     */
    private void logFormat(MediaFormat format) {
        if (format == null) {
            return;
        }

        Log.d("jdoe lxMp3ToPcm", "format:" + format);

        String mime = format.getString(MediaFormat.KEY_MIME);
        if (!mime.startsWith("audio/")) {
            return;
        }

        this.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        this.channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        this.durationUs = format.getLong(MediaFormat.KEY_DURATION);
        Log.d("jdoe lxMp3ToPcm", "MIME:" + mime + "  采样率:" + sampleRate
                + "  通道:" + channelCount + "  时间:" + durationUs / 1000000 + "s");
    }

    /**
     * Returns 0 when ready, -1 for a null url, -2 when track 0 is not audio, and -3 on
     * IOException, after releasing the extractor. Only track 0 is ever examined.
     */
    public int open(String url) {

        if (url == null) {
            return -1;
        }

        Log.w("jdoe lxMp3ToPcm", "url: " + url);

        try {
            extractor = new MediaExtractor();

            // With a context the url is parsed as a Uri, so content Uris work; without one it is
            // passed as a path.
            if (context != null) {
                extractor.setDataSource(context, Uri.parse(url), null);
            } else {
                extractor.setDataSource(url);
            }
            trackFormat = extractor.getTrackFormat(0);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            if ((mime == null) || (!mime.startsWith("audio/"))) {
                extractor.release();
                extractor = null;
                return -2;
            }
            // Selecting the track makes readSampleData and advance operate on it.
            extractor.selectTrack(0);

            logFormat(trackFormat);

            decoder = MediaCodec.createDecoderByType(mime);

            // No surface is given, so decoded PCM comes back in ByteBuffers.
            decoder.configure(trackFormat, null, null, 0);
            decoder.start();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
        }

        return -3;
    }

    /**
     * Returns -1 unless open succeeded and the codec has not yet been released by a finished loop;
     * otherwise it launches the worker and returns 0.
     */
    public int start(FrameListener listener) {
        if (decoder == null) {
            return -1;
        }

        this.listener = listener;
        this.state = 1;

        worker = new Thread(new DecodeRunnable(this));
        worker.start();
        return 0;
    }

    /**
     * The interrupt cuts short the loop's 5 ms sleep, and join waits until the loop has released
     * the AudioTrack, codec and extractor.
     */
    public void stop() {
        stopRequested = true;
        if (worker != null) {
            worker.interrupt();
            try {
                worker.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        listener = null;
    }

    final void decodeLoop() {
        state = 2;
        // Exactly two channels map to stereo; any other count plays as mono.
        int channel = channelCount == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int bufSize = AudioTrack.getMinBufferSize(sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT);

        AudioTrack audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRate,
                channel,
                AudioFormat.ENCODING_PCM_16BIT,
                bufSize,
                AudioTrack.MODE_STREAM
        );

        audioTrack.play();
        // Reused copy buffer for the listener; each sample must fit in its 1 MiB.
        ByteBuffer sampledata = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        // The listener gets the track format before any sample; for lxHwEncoder this registers the
        // audio track.
        if (listener != null) {
            listener.onFormatChanged(trackFormat);
        }

        ByteBuffer[] inputBuffers = decoder.getInputBuffers();
        ByteBuffer[] outputBuffers = decoder.getOutputBuffers();

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        long presentationTimeUs = 0;

        // Each pass feeds at most one input buffer and drains at most one output buffer.
        while (!stopRequested) {
            int inputIndex;
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
            // 5000 µs timeout; a negative index means no free input buffer, so feeding is skipped
            // this pass.
            inputIndex = decoder.dequeueInputBuffer(5000L);
            if (inputIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputIndex];
            int sampleSize = extractor.readSampleData(inputBuffer, 0);

            // A negative size means the extractor has no more samples; an empty buffer flagged end
            // of stream later comes out of the codec and ends the loop below.
            if (sampleSize < 0) {
                Log.d("jdoe lxMp3ToPcm", "InputBuffer BUFFER_FLAG_END_OF_STREAM  " + inputBuffer.capacity());
                decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                presentationTimeUs = extractor.getSampleTime();

                if (listener != null) {
                    // The sample is copied so the listener gets its own buffer with offset 0, the
                    // same size and the same time; the copy advances inputBuffer's position, but
                    // the queue call passes offset and size explicitly.
                    sampledata.clear();
                    byte[] bytes = new byte[sampleSize];
                    inputBuffer.get(bytes);
                    sampledata.put(bytes);
                    bufferInfo.set(0, sampleSize, presentationTimeUs, 0);
                    listener.onBuffer(sampledata, bufferInfo);
                }

                decoder.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, 0);
                // Moves to the next sample only after this one is queued.
                extractor.advance();
            }
            }


            // 取出解码数据
            int outputIndex = decoder.dequeueOutputBuffer(info, 5000L);
            switch (outputIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    outputBuffers = decoder.getOutputBuffers();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    MediaFormat format = decoder.getOutputFormat();
                    int v = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    // Makes the track play at the decoder's reported output sample rate.
                    audioTrack.setPlaybackRate(v);
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    break;
                default:
                    ByteBuffer outputBuffer = outputBuffers[outputIndex];
                    byte[] outData = new byte[info.size];
                    outputBuffer.get(outData);

                    // In stream mode this write blocks until the track takes the data, which paces
                    // decoding at playback speed.
                    audioTrack.write(outData, 0, info.size);

                    outputBuffer.clear();
                    decoder.releaseOutputBuffer(outputIndex, false);
                    break;
            }

            // info keeps the flags of the last returned buffer, so this catches the end-of-stream
            // buffer queued above.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.i("jdoe lxMp3ToPcm", "转码成功++++++++++++++");
                break;
            }

        }

        // Reached on end of stream or stop request; both paths release everything, so the decoder
        // must be opened again before reuse.
        audioTrack.stop();
        audioTrack.release();

        Log.i("jdoe lxMp3ToPcm", "转码结束");
        if (decoder != null) {
            decoder.stop();
            decoder.release();
            decoder = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }

        state = 0;
    }
}
