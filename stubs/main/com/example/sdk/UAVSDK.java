/*
 * Stand-in for com.example.sdk.UAVSDK, the drone SDK (Java over a native library that no registry
 * serves). It plays a plain drone on the phone's Wi-Fi, speaking the app's own protocol: started,
 * it sends a JPEG frame made from a drawn image every 40 ms to DataListener.handleJpeg; it answers
 * each version request with a 0x01 0x65 version message (which marks the drone connected) and each
 * custom message with a 0x01 0x67 "<e=0>" reply; image settings sent as "imgfunc=" are kept and
 * reported after I= in the next version message; with a second camera (camera set), "cmd=4"
 * switches camera and "cmd=3" is answered "<e=0,bicam=1,cam=N>"; it keeps every control frame and
 * custom message it is sent, in order, so that a run or a test can read them. Only the members the
 * app calls.
 */
package com.example.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UAVSDK {

    public interface DataListener {
        void handleCtlMsg(byte[] buffer, long len);

        void handleJpeg(byte[] buffer, long time, byte flag, int photo);

        void handleTrack(int layoutId, float[] track);

        void handleUpdateMsg(int msg, int percent);
    }

    /** The version message: model_resolution_version_date, then the image settings after I=. */
    public static String version = "FLOW_720P_V1.2.0_20250801,I=0";
    /** False: no drone answers on this network (out of range, or the phone is on another Wi-Fi). */
    public static volatile boolean inRange = true;
    /** The camera in use of a drone with two cameras (0 or 1); -1: a drone with one camera. */
    public static volatile int camera = -1;

    public final List<byte[]> ctlMsgs = new ArrayList<>();
    public final List<byte[]> customMsgs = new ArrayList<>();

    private static final UAVSDK instance = new UAVSDK();
    private volatile DataListener listener = null;
    private volatile float[] personTrack = null;
    private Thread sender = null;

    public static UAVSDK getInstance() {
        return instance;
    }

    public void nativeCreate() {
    }

    public void nativeDestroy() {
        nativeStop();
    }

    public void nativeInit() {
    }

    public void setDataListener(DataListener l) {
        listener = l;
    }

    public synchronized void nativeStart() {
        if (sender != null) {
            return;
        }
        sender = new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                for (int n = 0; !Thread.currentThread().isInterrupted(); n++) {
                    DataListener l = listener;
                    if (inRange && l != null) {
                        l.handleJpeg(frame(n, "UAV"), System.currentTimeMillis() - start, (byte) 0, 0);
                        float[] track = personTrack;
                        if (track != null) {
                            l.handleTrack(301, track);
                        }
                    }
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        });
        sender.start();
    }

    /** Returns once the last frame has been delivered. */
    public void nativeStop() {
        Thread t;
        synchronized (this) {
            t = sender;
            sender = null;
        }
        if (t != null) {
            t.interrupt();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A null version: the drone sends frames but leaves version requests unanswered. */
    public void nativeGetVersion() {
        if (version != null) {
            reply(0x65, version);
        }
    }

    public void nativeSetCtlMsgInterval(int ms) {
    }

    public void nativeSendCtlMsg(byte[] msg, int len) {
        synchronized (ctlMsgs) {
            ctlMsgs.add(Arrays.copyOf(msg, len));
        }
    }

    public void nativeSendCustomMsg(byte[] msg, int len) {
        synchronized (customMsgs) {
            customMsgs.add(Arrays.copyOf(msg, len));
        }
        String text = new String(msg, 2, len - 2);
        int img = text.indexOf("imgfunc=");
        if (img >= 0 && version != null) {
            version = version.split(",")[0] + ",I=" + text.substring(img + 8, text.length() - 1);
        }
        if (camera >= 0 && text.endsWith("=cmd=4>")) {
            camera ^= 1;
        }
        reply(0x67, camera >= 0 && text.endsWith("=cmd=3>") ? "<e=0,bicam=1,cam=" + camera + ">" : "<e=0>");
    }

    public void nativeSetCameraIndex(int index) {
    }

    public void nativeSetCameraRotate180(int rotate) {
    }

    public void nativeMcuUpdate(String file) {
    }

    public void nativeStartPalmTrack() {
    }

    public void nativeStopPalmTrack() {
    }

    /** Reports (as track 301, person box) a box of a fifth of the picture around the point (fractions of the picture). */
    public void nativeStartPersonTrack(float x, float y) {
        personTrack = new float[]{x - 0.1f, y - 0.1f, x + 0.1f, y + 0.1f};
    }

    public void nativeStopPersonTrack() {
        personTrack = null;
    }

    private void reply(int type, String text) {
        DataListener l = listener;
        if (!inRange || l == null) {
            return;
        }
        byte[] body = text.getBytes();
        byte[] msg = new byte[body.length + 2];
        msg[0] = 0x01;
        msg[1] = (byte) type;
        System.arraycopy(body, 0, msg, 2, body.length);
        l.handleCtlMsg(msg, msg.length);
    }

    // A sky over ground with a bar that moves with the frame number, named with the sender
    // (ShadowlxPro's camera sends it too).
    public static byte[] frame(int n, String sender) {
        Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        canvas.drawColor(Color.rgb(90, 150, 220));
        paint.setColor(Color.rgb(70, 130, 60));
        canvas.drawRect(0, 300, 640, 480, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect((n * 8) % 640, 200, (n * 8) % 640 + 40, 260, paint);
        paint.setTextSize(32);
        canvas.drawText(sender + " " + n, 20, 50, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bmp.recycle();
        return out.toByteArray();
    }
}
