/*
 * Singleton adapter between the native UAV SDK and the DeviceBase interface. init starts the SDK,
 * registers this object as its data listener and starts a HeartbeatThread. The handle methods
 * update connection fields that thread also reads and writes, and forward frames, control messages
 * and tracking boxes to the UavCallback by posting Runnables to a Handler. The device counts as
 * connected only after a version control message, and the parsed VersionInfo answers the
 * capability queries.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.example.sdk.UAVSDK;

import java.util.Locale;

public class UavController extends DeviceBase implements UAVSDK.DataListener {

    private static final UavController instance = new UavController();
    UavCallback listener = null;
    private UAVSDK sdk = UAVSDK.getInstance();
    final VersionInfo versionInfo = new VersionInfo();
    /**
     * A no-argument Handler binds to the Looper of the thread that runs this class's static
     * initializer, where the singleton is built; listener calls are posted here, so they run on
     * that thread in post order.
     */
    private final Handler handler = new Handler();
    private boolean enabled = true;
    private HeartbeatThread heartbeat = null;
    private boolean mcuBusy = false;
    /**
     * connected, waitingVersion and lastFrameTime are shared with HeartbeatThread, which reads and
     * resets them from its own thread.
     */
    boolean connected = false;
    boolean waitingVersion = true;
    long lastFrameTime = 0L;
    final TrackBox track = new TrackBox();

    private UavController() {
    }

    public static UavController getInstance() {
        return instance;
    }

    @Override
    public boolean isReady() {
        return versionInfo.isFlowSupported();
    }

    @Override
    public boolean needsRestart() {
        return versionInfo.hasDiyInfo();
    }

    @Override
    public DiyInfo getOwner() {
        return versionInfo.info;
    }

    @Override
    public int rotate(boolean first) {
        if (needsRestart()) {
            return first ? versionInfo.info.resolutionIndex : versionInfo.info.frameRateIndex;
        }
        return 0;
    }

    public void applyVersionInfo(String verInfo) {
        versionInfo.parse(verInfo);
    }

    @Override
    public int startUpdateFw(String param) {
        return -1;
    }

    @Override
    public void stopUpdateFw() {
    }

    @Override
    public String getEidInfo(int regionId) {
        return "";
    }

    @Override
    public void onIdle() {
        sdk.nativeGetVersion();
    }

    @Override
    public boolean isReadyToStart() {
        // mcuBusy is set by control message 105 and cleared by the next JPEG frame received while
        // connected.
        return mcuBusy;
    }

    @Override
    public int init(Context context) {
        // A repeated init replaces the heartbeat thread, since startHeartbeat stops the old one
        // first.
        sdk.nativeInit();
        sdk.setDataListener(this);
        startHeartbeat();
        Log.d("lxUavSdk", "InitSdk: xxxxx");
        return 0;
    }

    public void setListener(UavCallback cb) {
        listener = cb;
    }

    @Override
    public void flush() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void close() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    protected Point getSize(int contentW, int contentH, int format) {
        return versionInfo.getResolution(contentW, contentH, format);
    }

    @Override
    public int getConnState() {
        sdk.nativeStart();
        return 0;
    }

    @Override
    public void applyBundle(Bundle bundle) {
    }

    @Override
    public int getCtrlState() {
        return 1;
    }

    @Override
    public boolean canRecord() {
        return false;
    }

    @Override
    public int getSignal() {
        // Clears the same fields as the heartbeat timeout, so a version message is needed again
        // before frames are forwarded, then stops the native side.
        lastFrameTime = 0L;
        versionInfo.clearInput();
        connected = false;
        waitingVersion = true;
        sdk.nativeStop();
        return 0;
    }

    @Override
    public boolean isConnected() {
        // Requires a frame within the last 1500 ms, tighter than the 2000 ms after which
        // HeartbeatThread clears connected; between the two, this returns false while connected
        // stays true.
        return connected && System.currentTimeMillis() - lastFrameTime < 1500L;
    }

    @Override
    public int startPlay() {
        sdk.nativeSetCameraIndex(0);
        return 0;
    }

    @Override
    public void handleJpeg(byte[] data, long pts, byte cmd, int param) {
        // The frame time is stamped even before connection, which keeps HeartbeatThread requesting
        // the version; frames are only forwarded once a version message has set connected.
        lastFrameTime = System.currentTimeMillis();
        this.timeoutMs = lastFrameTime;
        mode = 0;
        if (connected) {
            mcuBusy = false;
            handler.post(new JpegPostTask(this, data));
        }
    }

    @Override
    public void handleUpdateMsg(int code, int state) {
    }

    @Override
    public void handleCtlMsg(byte[] data, long timestamp) {
        // data[0] == 1 marks an MCU message; data[1] is its type code
        if (data != null && data.length >= 2 && data[0] == 1) {
            // Code 101 carries the version text after the two header bytes. ConnectedNotifier is
            // posted before the raw message below, so the listener sees the connection change
            // first.
            if (data[1] == 101) {
                waitingVersion = false;
                connected = true;
                String ver = new String(data, 2, data.length - 2);
                applyVersionInfo(ver);
                Log.d("lxUavSdk", "MCU Version : " + ver);
                Log.i("lxUavSdk", "bRollCamera: " + isBusy() + "  isFlowDev:" + isReady());
                handler.post(new ConnectedNotifier(this));
            } else if (data[1] == 103) {
                Log.d("lxUavSdk", " Set SSID info : " + new String(data, 2, data.length - 2));
            } else if (data[1] == 105) {
                Log.d("lxUavSdk", " MCU BUSY!!");
                mcuBusy = true;
            } else if (data[1] == 106) {
                Log.d("lxUavSdk", " MCU DISCONNECTED!!");
                versionInfo.clearInput();
                connected = false;
                waitingVersion = true;
                handler.post(new DisconnectNotifier(this));
                return;
            }
        }
        handler.post(new CtlMsgPostTask(this, data));
    }

    @Override
    public boolean onTouch(float x, float y) {
        sdk.nativeStartPersonTrack(x, y);
        return true;
    }

    @Override
    public int forwardData(byte[] ctrlData) {
        // ctrlData must not be null, since its length is read here.
        sdk.nativeSendCtlMsg(ctrlData, ctrlData.length);
        return 0;
    }

    @Override
    public void releaseDevice() {
        sdk.nativeStopPersonTrack();
    }

    @Override
    public boolean setCapturing(boolean flowDev) {
        if (flowDev) {
            sdk.nativeStartPalmTrack();
        } else {
            sdk.nativeStopPalmTrack();
        }
        return true;
    }

    @Override
    public boolean isBusy() {
        return versionInfo.meetsVersion(0x10100);
    }

    @Override
    public int setWifiConfig(String command) {
        if (TextUtils.isEmpty(command)) {
            return -1;
        }
        // getBytes uses the platform default charset. With command "abc" the formatted text is 17
        // bytes, so 19 bytes are sent and returned; text over 126 bytes returns -1 and sends
        // nothing.
        byte[] buf = String.format(Locale.ENGLISH, "<i=2^bf_ssid=%s>", command).getBytes();
        byte[] data = new byte[128];
        if (buf.length + 2 > data.length) {
            return -1;
        }
        // two-byte header: MCU message marker and the SSID message code
        data[0] = 1;
        data[1] = 103;
        for (int i = 0; i < buf.length; i++) {
            data[i + 2] = buf[i];
        }
        sdk.nativeSendCustomMsg(data, buf.length + 2);
        return buf.length + 2;
    }

    @Override
    public int startCapture(int clientId) {
        return -1;
    }

    @Override
    public int setFlag(boolean front) {
        // Camera index 1 is chosen when front is true and 0 otherwise, the same index startPlay
        // sets back to 0.
        sdk.nativeSetCameraIndex(front ? 1 : 0);
        Log.i("lxUavSdk", "SwitchCamera: " + (front ? "光流镜头" : "主镜头"));
        return 0;
    }

    @Override
    public int setFeatureEnabled(boolean front) {
        return -1;
    }

    @Override
    public void setRegion(int color, int region, int boost, int flowFlag) {
        sdk.nativeSetQPara(color, region, boost, flowFlag);
    }

    @Override
    public void setSlot(int slot) {
        sdk.nativeSetCameraRotate180(slot);
    }

    @Override
    public int getStatus() {
        return 0;
    }

    private void startHeartbeat() {
        // Stopping first leaves heartbeat null, so a new thread is always started here.
        stopHeartbeat();
        if (heartbeat == null) {
            heartbeat = new HeartbeatThread(this);
            heartbeat.start();
        }
    }

    private void stopHeartbeat() {
        if (heartbeat != null) {
            heartbeat.running = false;
            heartbeat.interrupt();
            heartbeat = null;
        }
    }

    @Override
    public void handleTrack(int valCount, float[] values) {
        // The shared box is overwritten before the task runs, and TrackPostTask reads it only when
        // run, so a later call before then replaces what the listener sees.
        track.setValues(values);
        handler.post(new TrackPostTask(this, valCount));
    }
}
