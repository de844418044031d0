/*
 * Base class for every camera or drone device. Each first-group method forwards its arguments
 * unchanged to a second-group method, whose defaults are -1, 0, false or null. A subclass can
 * therefore hook in at either level. A few first-group methods return a fixed value with nothing
 * behind them, and init is the one method each device must supply.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Device contract. DeviceManager calls every device by the first group of names below; each of
 * those answers through the name UavSdkController implements (the second group), and without an
 * override it gives the value DeviceManager reports when no device is selected. FldDevice
 * overrides the first group directly.
 */
public abstract class Device {
    public long captureTime = 0;
    public int captureState = 0;
    public long lastFrameTime = 0;
    private final List<Object> pending = new ArrayList<>();

    public enum ConnState {
        Nil,
        Dis,
        Ing,
        Ed
    }

    public static class Info {
    }

    /**
     * This is the only abstract method, so each device must supply its own start-up; FldDevice's
     * version returns 0.
     */
    public abstract int init(Context context);

    public void flush() {
    }

    public boolean isBusy() {
        return false;
    }

    /**
     * This calls requestVersion, which is empty here, so start2 has an effect only when a subclass
     * overrides one of the two.
     */
    public void start2() {
        requestVersion();
    }

    public void close() {
    }

    public boolean isActive() {
        return isFlow();
    }

    public boolean isPrepared() {
        return isFrameFresh();
    }

    /**
     * By default this returns startSession's 0; FldDevice overrides release itself to connect.
     */
    public int release() {
        return startSession();
    }

    public void setVolume(int volume) {
        setRotation180(volume);
    }

    /**
     * This returns -1 with no second-group method behind it. The same holds for stopLiveStream,
     * sdRecord, applyParam and setState (-1), for formatSdCard and getScale (0), and for isReady,
     * isSupported, isAvailable and isOpen (false).
     */
    public int stop() {
        return -1;
    }

    public int getFps() {
        return getSdkType();
    }

    public int setPath(String path) {
        return updateMcu(path);
    }

    public void stopUpdateFw() {
    }

    public int getPixelFormat() {
        return resetCamera();
    }

    public int stopLiveStream() {
        return -1;
    }

    public void setRegion(int x, int y, int width, int height) {
    }

    /**
     * The third argument reaches getResolution as qualityIdx. The default Point is null, so
     * callers must check it before use.
     */
    public Point getBestSize(int width, int height, int ext) {
        return getResolution(width, height, ext);
    }

    /**
     * Returns 0 unless overridden.
     */
    public int getParam(boolean def) {
        return getCameraId(def);
    }

    public boolean focusAt(float x, float y) {
        return startPersonTrack(x, y);
    }

    /**
     * The buffer goes to sendCtlMsg, which reports -1 unless overridden.
     */
    public int sendData(byte[] buffer) {
        return sendCtlMsg(buffer);
    }

    public int setName(String name) {
        return sendCustomMsg(name);
    }

    public String getInfo(int id) {
        return getErrorString(id);
    }

    public int getTimeout(boolean send2) {
        return setCameraIndex(send2);
    }

    public int sdCapture(int id) {
        return getStatus(id);
    }

    public void resume() {
    }

    public void pause() {
    }

    public int sdRecord(boolean stop) {
        return -1;
    }

    /**
     * The bundle is handed to onCreate, which is empty by default.
     */
    public void saveState(Bundle bundle) {
        onCreate(bundle);
    }

    public boolean isEnabled() {
        return isTrackActive();
    }

    /**
     * False unless the device holds DIY info, so no custom size is used otherwise.
     */
    public boolean isCustomResolution() {
        return hasDiyInfo();
    }

    /**
     * isSdReady reads this method too, so an override here changes both. On FldDevice both return
     * true.
     */
    public boolean isReady() {
        return false;
    }

    /**
     * Defaults to null; callers must handle a device without an owner.
     */
    public UavSdkController.DiyInfo getConfig() {
        return getDiyInfo();
    }

    public void stopStream() {
        stopPersonTrack();
    }

    public void reset() {
    }

    public boolean startStream(boolean start) {
        return setPalmTrack(start);
    }

    public boolean isStreaming() {
        return isFlowMode();
    }

    public boolean isPlaying() {
        return isBicam();
    }

    public boolean isPaused() {
        return isNewCamera();
    }

    public int getFlags() {
        return getCameraMode();
    }

    public boolean isSupported() {
        return false;
    }

    public boolean isAvailable() {
        return false;
    }

    public boolean isOpen() {
        return false;
    }

    public boolean hasFeature() {
        return isRecording();
    }

    public DeviceManager.DeviceType getType() {
        return getDeviceType();
    }

    public int getWidth() {
        return sendCommandF();
    }

    public int getHeight() {
        return sendCommandG();
    }

    public int getFrameRate() {
        return getCameraCount();
    }

    public boolean isConnected() {
        return isDeviceOnline();
    }

    public int getChannel() {
        return sendCommandH();
    }

    public int applyParam(int param) {
        return -1;
    }

    public int getMode(boolean currentOnly) {
        return getCameraRotation(currentOnly);
    }

    public int formatSdCard() {
        return 0;
    }

    public int getLevel(int id) {
        return getNextCamera(id);
    }

    public int getExposure(int id) {
        return setMode(id);
    }

    public int getStatus() {
        return getFirmwareState();
    }

    public float getScale() {
        return 0.0F;
    }

    public int setQuality(boolean high, int brightness) {
        return setCameraParam(high, brightness);
    }

    public int setBrightness(boolean tempOnly, int brightness) {
        return setLightParam(tempOnly, brightness);
    }

    /**
     * This uses the runtime class, so FldDevice reports "FldDevice" without an override.
     */
    public String getName() {
        return getClass().getSimpleName();
    }

    public boolean isInverted() {
        return isNewFirmware();
    }

    /**
     * This goes through getPixelFormat rather than resetCamera, so overriding getPixelFormat also
     * changes this method. On FldDevice both end in sdk.StPlay(0).
     */
    public int clearCache() {
        return getPixelFormat();
    }

    public boolean isSdReady() {
        return isReady();
    }

    public int setState(int state) {
        return -1;
    }

    // The names UavSdkController implements.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    /**
     * Null is what getType reports for any device that overrides neither getType nor this method.
     */
    public DeviceManager.DeviceType getDeviceType() {
        return DeviceManager.DeviceType.Null;
    }

    public int getSdkType() {
        return 0;
    }

    /**
     * This overloads getStatus(). sdCapture reaches this one, while the no-argument getStatus
     * reads getFirmwareState.
     */
    public int getStatus(int index) {
        return -1;
    }

    public String getErrorString(int code) {
        return null;
    }

    public int getFirmwareState() {
        return -1;
    }

    public int updateMcu(String filepath) {
        return -1;
    }

    public boolean isNewFirmware() {
        return false;
    }

    public boolean isDeviceOnline() {
        return false;
    }

    public boolean isBicam() {
        return false;
    }

    public boolean isRecording() {
        return false;
    }

    public boolean isNewCamera() {
        return false;
    }

    public int getCameraCount() {
        return 0;
    }

    public int getNextCamera(int curIndex) {
        return -1;
    }

    public int resetCamera() {
        return -1;
    }

    public int setCameraIndex(boolean next) {
        return -1;
    }

    public int getCameraId(boolean exposure) {
        return 0;
    }

    public int getCameraMode() {
        return 0;
    }

    public int getCameraRotation(boolean level) {
        return 0;
    }

    public int setCameraParam(boolean id, int value) {
        return -1;
    }

    /**
     * Unlike setCameraParam's -1, this default is 0, so setBrightness returns 0 on a device
     * without an override.
     */
    public int setLightParam(boolean mode, int level) {
        return 0;
    }

    public int setMode(int mode) {
        return -1;
    }

    public boolean isFlow() {
        return false;
    }

    public boolean setPalmTrack(boolean enableTrack) {
        return false;
    }

    public boolean startPersonTrack(float x, float y) {
        return false;
    }

    public void stopPersonTrack() {
    }

    public boolean isTrackActive() {
        return false;
    }

    public int sendCommandF() {
        return -1;
    }

    public int sendCommandG() {
        return -1;
    }

    public int sendCommandH() {
        return -1;
    }

    public int sendCustomMsg(String msg) {
        return -1;
    }

    public int sendCtlMsg(byte[] msg) {
        return -1;
    }

    public void setRotation180(int rotation) {
    }

    public boolean hasDiyInfo() {
        return false;
    }

    public UavSdkController.DiyInfo getDiyInfo() {
        return null;
    }

    public Point getResolution(int width, int height, int qualityIdx) {
        return null;
    }

    /**
     * isPrepared reads this by default. FldDevice overrides isPrepared itself and checks the SDK
     * connection state instead.
     */
    public boolean isFrameFresh() {
        return false;
    }

    public boolean isFlowMode() {
        return false;
    }

    /**
     * start2 is the caller of this method in the code shown here.
     */
    public void requestVersion() {
    }

    public int startSession() {
        return 0;
    }

    public void startStreaming() {
    }

    public void stopStreaming() {
    }
}
