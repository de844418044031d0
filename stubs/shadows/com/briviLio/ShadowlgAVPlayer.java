/*
 * Stand-in for liblgAVPlayer, the native side of com.briviLio.lgAVPlayer, as a Robolectric shadow
 * (test scope). Android's MediaMetadataRetriever opens the recording and gives its length and its
 * pictures; a player thread takes the picture every 40 ms of play time, turns it into one I420
 * frame and calls back as the library does: Open and Start when playing begins, Pause and Start,
 * Stop at the end of the file or on StopPlay while playing, Error when the file cannot be opened.
 */
package com.briviLio;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

// Not instrumented itself, so its timing runs on the real clock.
@DoNotInstrument
@Implements(value = lgAVPlayer.class)
public class ShadowlgAVPlayer {
    private static final long FRAME_MS = 40;

    @RealObject
    private lgAVPlayer realPlayer;
    private MediaMetadataRetriever retriever = null;
    private Thread player = null;
    private volatile long durMs = 0;
    private volatile long curMs = 0;
    private volatile boolean paused = false;

    // Replaces the block that loads liblgAVPlayer.
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long ntvCreate() {
        return 1L;
    }

    @Implementation
    protected int ntvDestroy(long p) {
        ntvStopPlay(p);
        return 0;
    }

    @Implementation
    protected synchronized int ntvStartPlay(long p, int index, String path) {
        ntvStopPlay(p);
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            durMs = Long.parseLong(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            state(lgAVPlayer.Ste.Error);
            return -1;
        }
        retriever = r;
        curMs = 0;
        paused = false;
        state(lgAVPlayer.Ste.Open);
        state(lgAVPlayer.Ste.Start);
        player = new Thread(this::play);
        player.start();
        return 0;
    }

    @Implementation
    protected int ntvContinuePlay(long p) {
        if (player == null || !paused) return -1;
        paused = false;
        state(lgAVPlayer.Ste.Start);
        return 0;
    }

    @Implementation
    protected int ntvPausePlay(long p) {
        if (player == null || paused) return -1;
        paused = true;
        state(lgAVPlayer.Ste.Pause);
        return 0;
    }

    @Implementation
    protected synchronized int ntvStopPlay(long p) {
        if (player == null) return -1;
        player.interrupt();
        player = null;
        state(lgAVPlayer.Ste.Stop);
        return 0;
    }

    @Implementation
    protected int ntvSeek(long p, long timeMs) {
        curMs = Math.max(0, Math.min(durMs, timeMs));
        return 0;
    }

    @Implementation
    protected long ntvCurTimeMs(long p) {
        return curMs;
    }

    @Implementation
    protected long ntvDurTimeMs(long p) {
        return durMs;
    }

    private void play() {
        Thread self = Thread.currentThread();
        while (!self.isInterrupted()) {
            if (!paused) {
                long t = curMs;
                Bitmap picture = retriever.getFrameAtTime(t * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                if (picture != null) {
                    int w = picture.getWidth() & ~1, h = picture.getHeight() & ~1;
                    byte[] frame = i420(picture, w, h);
                    callback("lgStreamCbk", ClassParameter.from(long.class, t), ClassParameter.from(byte[].class, frame),
                            ClassParameter.from(int.class, frame.length), ClassParameter.from(int.class, w), ClassParameter.from(int.class, h));
                }
                if (t >= durMs) {
                    synchronized (this) {
                        if (player == self) {
                            player = null;
                            state(lgAVPlayer.Ste.Stop);
                        }
                    }
                    return;
                }
                curMs = Math.min(durMs, t + FRAME_MS);
            }
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // BT.601 video range; U and V from the top-left pixel of each 2x2 block.
    private static byte[] i420(Bitmap picture, int w, int h) {
        int[] argb = new int[w * h];
        picture.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] out = new byte[w * h * 3 / 2];
        int u = w * h, v = u + u / 4;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = argb[j * w + i], r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                out[j * w + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((j & 1) == 0 && (i & 1) == 0) {
                    int k = (j / 2) * (w / 2) + i / 2;
                    out[u + k] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    out[v + k] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    private void state(lgAVPlayer.Ste ste) {
        callback("lgStateCbk", ClassParameter.from(int.class, ste.ordinal()));
    }

    private void callback(String name, ClassParameter<?>... args) {
        ReflectionHelpers.callInstanceMethod(realPlayer, name, args);
    }
}
