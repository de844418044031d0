package com.briviLio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays a saved recording. The native player (liblgAVPlayer) opens the file, decodes it on its own
 * thread and calls back with each picture as one I420 (YUV420P) frame at its time stamp; state
 * changes and frames are handed to Interface on the main thread.
 */
public class lgAVPlayer {

    public enum Ste {
        Null,
        Open,
        Start,
        Pause,
        Stop,
        Error
    }

    public interface AVPlayerInterface {
        void lgAVPlayerSateCallback(lgAVPlayer player, Ste ste);

        void lgAVPlayerStreamCallback(lgAVPlayer player, long time, byte[] videoData, int videoDataLen, int width, int height);

        // Data the file carries after its last frame.
        void lgAVPlayerTailDataCbk(lgAVPlayer player, byte[] tailData);
    }

    public AVPlayerInterface Interface = null;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // The native player handle; 0 once released.
    private long mPlayer;

    public lgAVPlayer(Context context) {
        mPlayer = ntvCreate();
    }

    /**
     * Opens path and starts playing; index picks the stream, -1 the first video stream. Returns a
     * negative value when the file cannot be opened.
     */
    public int StartPlay(int index, String path) {
        if (mPlayer == 0 || path == null) return -1;
        return ntvStartPlay(mPlayer, index, path);
    }

    public int ContinuePlay() {
        return mPlayer == 0 ? -1 : ntvContinuePlay(mPlayer);
    }

    public int PausePlay() {
        return mPlayer == 0 ? -1 : ntvPausePlay(mPlayer);
    }

    public int StopPlay() {
        return mPlayer == 0 ? -1 : ntvStopPlay(mPlayer);
    }

    // Moves the play position; playing goes on from there.
    public int SetCurTimeMs(long timeMs) {
        return mPlayer == 0 ? -1 : ntvSeek(mPlayer, timeMs);
    }

    public long GetCurTimeMs() {
        return mPlayer == 0 ? 0 : ntvCurTimeMs(mPlayer);
    }

    public long GetDurTimeMs() {
        return mPlayer == 0 ? 0 : ntvDurTimeMs(mPlayer);
    }

    public void lgAvRelease() {
        if (mPlayer != 0) {
            ntvDestroy(mPlayer);
            mPlayer = 0;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    // Called by the native player, from its own thread.
    @SuppressWarnings("unused")
    private void lgStateCbk(int state) {
        final Ste ste = Ste.values()[state];
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Interface != null) Interface.lgAVPlayerSateCallback(lgAVPlayer.this, ste);
            }
        });
    }

    @SuppressWarnings("unused")
    private void lgStreamCbk(final long time, final byte[] data, final int len, final int width, final int height) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Interface != null) Interface.lgAVPlayerStreamCallback(lgAVPlayer.this, time, data, len, width, height);
            }
        });
    }

    private native long ntvCreate();
    private native int ntvDestroy(long player);
    private native int ntvStartPlay(long player, int index, String path);
    private native int ntvContinuePlay(long player);
    private native int ntvPausePlay(long player);
    private native int ntvStopPlay(long player);
    private native int ntvSeek(long player, long timeMs);
    private native long ntvCurTimeMs(long player);
    private native long ntvDurTimeMs(long player);

    static {
        System.loadLibrary("lgAVPlayer");
    }
}
