/*
 * Keeps the application context and preloads five short UI sounds into a SoundPool when the
 * process starts. playSound then plays one of them by its key, 1 to 5. On API 21 and above the
 * pool is built with music-stream attributes, and older versions use the legacy constructor. Both
 * variants allow four streams at once.
 */
package com.renberio.camtechfpv;

import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.aldeza.fldpublic.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * Process-wide setup: preloads the UI sounds. The launch screen creates the native SDK.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        loadSounds();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static int designWidth = 960;
    public static int designHeight = 540;
    public static String filePath;

    private static SimpleDateFormat fileTimeFormat = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.ENGLISH);
    private static SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    public static String currentLogName = null;

    private static SoundPool soundPool;
    private static HashMap<Integer, Integer> soundIds = new HashMap<>();

    private static Context appContext = null;
    // 加载音频到SoundPool
    public void loadSounds() {
        // Both branches allow four simultaneous streams.
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder spb = new SoundPool.Builder();
            final int MAX_STREAMS = 4;
            spb.setMaxStreams(MAX_STREAMS);
            AudioAttributes.Builder AudioAttributesBuilder = new AudioAttributes.Builder();

            AudioAttributes AudioAttributes1 = AudioAttributesBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC).build();

            spb.setAudioAttributes(AudioAttributes1);
            soundPool = spb.build();
        }
        else {
            soundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM,5);
        }

        // SoundPool.load works asynchronously, so a sound played before its loading finishes may
        // not be heard.
        soundIds.put(1, soundPool.load(this, R.raw.takephoto,1));
        soundIds.put(2, soundPool.load(this, R.raw.button, 1));
        soundIds.put(3, soundPool.load(this, R.raw.btn_middle, 1));
        soundIds.put(4, soundPool.load(this, R.raw.recode_start, 1));
        soundIds.put(5, soundPool.load(this, R.raw.recode_stop, 1));
    }

    /**
     * The key must be 1 to 5; any other key makes get return null, and unboxing it throws
     * NullPointerException. Playback is at full volume on both channels, priority 0 and normal
     * rate; loop 0 plays once and −1 repeats until stopped.
     */
    public static int playSound(int key, int loop){
        return soundPool.play(soundIds.get(key), 1,1,0, loop,1);
    }
}
