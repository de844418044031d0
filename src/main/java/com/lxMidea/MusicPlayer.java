package com.lxMidea;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * Plays one track for preview. setSource prepares the track, play starts it, stop releases it.
 */
public class MusicPlayer {

    private MediaPlayer player = null;

    public MusicPlayer() {
    }

    /**
     * Returns 0 when the track is prepared, -1 for a null uri, -2 when it cannot be opened.
     */
    public int setSource(Context ctx, Uri uri) {
        stop();
        if (uri == null) return -1;
        try {
            player = new MediaPlayer();
            player.setDataSource(ctx, uri);
            player.prepare();
            return 0;
        } catch (Exception e) {
            Log.e("MusicPlayer", "setSource: " + e.getMessage());
            stop();
            return -2;
        }
    }

    /**
     * listener, when not null, hears the end of the track.
     */
    public boolean play(MediaPlayer.OnCompletionListener listener) {
        if (player == null) return false;
        player.setOnCompletionListener(listener);
        player.start();
        return true;
    }

    public void stop() {
        if (player == null) return;
        try {
            if (player.isPlaying()) player.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        player.release();
        player = null;
    }
}
