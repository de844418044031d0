/*
 * Sets up process-wide state when the application starts. onCreate stores the static instance and
 * context, builds a SoundPool holding five raw sounds keyed 1 to 5, calls
 * lxGeture.getInstance().initRecognizer and sets up NetworkManager in WIFI_PRIORITY mode.
 * playSound relies on that setup, and activities can register themselves in a shared list.
 */
package com.aldeza.fldpublic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import unnamed.NetworkManager;

public class lxApplication extends Application {

    public static lxApplication instance;

    public static lxApplication getInstance() {
        return instance;
    }
    public static SimpleDateFormat fileNameFormat =new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.ENGLISH);
    public static SimpleDateFormat logFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);


    public ArrayList<Activity> activities = new ArrayList<>();

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
        }
    }
    public static String lastPath=null;
    public static String logFilePath=null;
    public static String lastName =null;

    public static SoundPool soundPool;
    public static HashMap soundIds = new HashMap();

    /**
     * id must be a key put by loadSounds; any other id makes the lookup null, which fails when
     * unboxed. Volume is 1 on both sides, priority 0 and rate 1, and loop follows SoundPool (0
     * plays once, -1 repeats). The returned stream id is 0 if playback fails, for example when the
     * sample has not finished loading.
     */
    public static int playSound(int id, int loop) {
        int sd=0;
        sd=(Integer) soundIds.get(id);
        return soundPool.play(sd, 1, 1, 0, loop, 1);
    }
    public static Context appContext = null;

    /**
     * At most 4 sounds play at once. SoundPool.load returns a sample id at once but decodes in the
     * background, so a sound played right after loading may stay silent.
     */
    public void loadSounds() {
        SoundPool.Builder builder=new SoundPool.Builder();
        builder.setMaxStreams(4);
        AudioAttributes.Builder audioAttributes=new AudioAttributes.Builder();
        audioAttributes.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        builder.setAudioAttributes(audioAttributes.build());
        soundPool=builder.build();

        soundIds.clear();
        soundIds.put(1, soundPool.load(this, R.raw.takephoto, 1));
        soundIds.put(2, soundPool.load(this, R.raw.button, 1));
        soundIds.put(3, soundPool.load(this, R.raw.btn_middle, 1));
        soundIds.put(4, soundPool.load(this, R.raw.recode_start, 1));
        soundIds.put(5, soundPool.load(this, R.raw.recode_stop, 1));

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The statics are set before any other setup, so code run from the calls below can already
        // use getInstance and appContext.
        instance = this;

        appContext = this;

        loadSounds();

        lxGeture.getInstance().initRecognizer(this);

        NetworkManager.getInstance().init(this);
        NetworkManager.getInstance().setMode(NetworkManager.Mode.WIFI_PRIORITY);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
