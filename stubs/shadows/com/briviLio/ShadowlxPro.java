/*
 * Stand-in for liblxPro and liblxffmpeg, the native side of com.briviLio.lxPro, as a Robolectric
 * shadow (test scope). It plays a plain Wi-Fi camera: Connect makes CntState report 5 (connected)
 * and calls back as the library does; StPlay sends a JPEG frame made from a drawn image every 40 ms
 * to the stream callback; DataForward keeps every packet it is sent; SdFormat counts the formats it
 * is asked for; GetCfg/SetCfg keep a JSON config per config id; the key names and ids the library
 * would supply are plain names here.
 * Natives not listed return Robolectric's defaults. Robolectric already makes System.loadLibrary
 * a no-op, so lxPro's own static initializer (paths, decoder handler) runs unchanged.
 */
package com.briviLio;

import com.example.sdk.UAVSDK;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Not instrumented itself, so its timing runs on the real clock.
@DoNotInstrument
@Implements(value = lxPro.class)
public class ShadowlxPro {
    /** False: no camera answers on this network (out of range, or the phone is on another Wi-Fi). */
    public static volatile boolean inRange = true;

    public final List<byte[]> forwarded = new ArrayList<>();
    public final Map<Integer, JSONObject> config = new HashMap<>();
    public volatile int formats = 0;

    @RealObject
    private lxPro realPro;
    private volatile int cntState = lxPro.eCntSteCntDis;
    private Thread streamer = null;

    @Implementation
    protected long ntvCreate(String uid) {
        return 1L;
    }

    @Implementation
    protected int ntvConnectInt(long cntx, int iCnt) {
        return connect();
    }

    @Implementation
    protected int ntvConnectStr(long cntx, String svrUid) {
        return connect();
    }

    @Implementation
    protected int ntvConnectStr1(long cntx, String svrUid, char ipAdd) {
        return connect();
    }

    @Implementation
    protected int ntvDisConnect(long cntx) {
        ntvStStop(cntx);
        setState(lxPro.eCntSteCntDis);
        return 0;
    }

    @Implementation
    protected int ntvCntState(long cntx) {
        return cntState;
    }

    @Implementation
    protected int ntvAppCtrlSt(long cntx) {
        return cntState == lxPro.eCntSteCekEd ? 1 : 0;
    }

    @Implementation
    protected synchronized int ntvStPlay(long cntx, int stIndex) {
        if (cntState != lxPro.eCntSteCekEd) {
            return -1;
        }
        if (streamer == null) {
            streamer = new Thread(this::stream);
            streamer.start();
        }
        return 0;
    }

    /** Returns once the last frame has been handed over. */
    @Implementation
    protected int ntvStStop(long cntx) {
        Thread t;
        synchronized (this) {
            t = streamer;
            streamer = null;
        }
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return 0;
    }

    @Implementation
    protected synchronized int ntvStState(long cntx) {
        return streamer != null ? 1 : 0;
    }

    @Implementation
    protected int ntvDataForward(long cntx, byte[] dataBuf, int len) {
        if (cntState != lxPro.eCntSteCekEd || dataBuf == null || len <= 0) {
            return -1;
        }
        byte[] copy = new byte[Math.min(len, dataBuf.length)];
        System.arraycopy(dataBuf, 0, copy, 0, copy.length);
        synchronized (forwarded) {
            forwarded.add(copy);
        }
        return copy.length;
    }

    @Implementation
    protected int ntvSdFormat(long cntx) {
        formats++;
        return 1;
    }

    /** Answers through the config callback with what SetCfg stored for that id. */
    @Implementation
    protected int ntvGetCfg(long cntx, int keyId) {
        String json;
        synchronized (config) {
            JSONObject cfg = config.get(keyId);
            json = cfg == null ? "{}" : cfg.toString();
        }
        callback("lgCfgCbk", ClassParameter.from(int.class, keyId), ClassParameter.from(String.class, json));
        return 0;
    }

    /** Takes {"cmd": id, key: value, ...} and merges the keys into that id's config. */
    @Implementation
    protected int ntvSetCfg(long cntx, String json) {
        try {
            JSONObject in = new JSONObject(json);
            int keyId = in.getInt(ntvkeyCmd());
            synchronized (config) {
                JSONObject cfg = config.get(keyId);
                if (cfg == null) {
                    cfg = new JSONObject();
                    config.put(keyId, cfg);
                }
                for (Iterator<String> it = in.keys(); it.hasNext(); ) {
                    String key = it.next();
                    cfg.put(key, in.get(key));
                }
            }
            return 0;
        } catch (JSONException e) {
            return -1;
        }
    }

    @Implementation
    protected static String ntvGetEidInFo(int eID) {
        return eID == 0 ? "ok" : "error";
    }

    @Implementation
    protected static int ntvSerialCfgId() {
        return 0;
    }

    @Implementation
    protected static int ntvStCfgId() {
        return 1;
    }

    @Implementation
    protected static int ntvSdCarCfgId() {
        return 2;
    }

    @Implementation
    protected static int ntvWiFiCfgId() {
        return 3;
    }

    @Implementation
    protected static int ntvDevCbkId() {
        return 4;
    }

    @Implementation
    protected static String ntvkeyCmd() {
        return "cmd";
    }

    @Implementation
    protected static String ntvkeyDevCbkPic() {
        return "pic";
    }

    @Implementation
    protected static String ntvkeyDevCbkRec() {
        return "rec";
    }

    @Implementation
    protected static String ntvkeyWiFiApSsid() {
        return "apssid";
    }

    private int connect() {
        setState(inRange ? lxPro.eCntSteCekEd : lxPro.eCntSteCntIng);
        return 0;
    }

    private void setState(int state) {
        if (cntState != state) {
            cntState = state;
            callback("lgCntStateCbk", ClassParameter.from(int.class, state));
        }
    }

    private void callback(String name, ClassParameter<?>... args) {
        ReflectionHelpers.callInstanceMethod(realPro, name, args);
    }

    // Out of range, frames stop; after the library's receive timeout the link is reported lost.
    private void stream() {
        long lastFrame = System.currentTimeMillis();
        for (int n = 0; !Thread.currentThread().isInterrupted(); n++) {
            long now = System.currentTimeMillis();
            if (inRange) {
                lastFrame = now;
                lxPro.lgFrameInFo frame = new lxPro.lgFrameInFo();
                frame.W = 640;
                frame.H = 480;
                frame.FrameType = 1;
                frame.FrameBuf = UAVSDK.frame(n, "CAM");
                frame.FrameNum = n;
                frame.FrameRate = 25;
                frame.Pts = n * 40L;
                callback("lgStreamCbk", ClassParameter.from(lxPro.lgFrameInFo.class, frame));
            } else if (now - lastFrame > realPro.RecvOutTms) {
                synchronized (this) {
                    streamer = null;
                }
                setState(lxPro.eCntSteCntDis);
                return;
            }
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
