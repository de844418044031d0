/*
 * Routes Device calls to the shared lxSigPro object. Connection, live stream, SD card, firmware
 * update and access point name each become one SDK call, and that call's return code is passed
 * back unchanged. init and setCallbacks only set fields on the SDK and make no connection.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.briviLio.lxPro;
import com.briviLio.lxSigPro;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton adapter over lxSigPro. Many overrides do nothing and return fixed values: isActive,
 * isEnabled and isInverted are false, while isReady is true.
 */
public class FldDevice extends Device {

    /**
     * Created when the class loads; sdk is the lxSigPro singleton, so every FldDevice call reaches
     * the same SDK object.
     */
    private static final FldDevice INSTANCE = new FldDevice();
    private lxSigPro sdk = lxSigPro.getInstance();

    private FldDevice() {
    }

    public static FldDevice getInstance() {
        return INSTANCE;
    }

    /**
     * Passes 1 to SetMid, registers one uid of 0 and sets AStRecType to 0; returns 0 whatever
     * those SDK calls did.
     */
    @Override
    public int init(Context ctx) {
        sdk.SetMid(1);
        int[] blUids = new int[1];
        blUids[0] = 0;
        sdk.UidsInit(blUids);
        sdk.AStRecType = 0;
        Log.d("lxFldSdk", "InitSdk: xxxxx");
        return 0;
    }

    /**
     * Stores both callbacks on the shared SDK object, replacing any that were set before.
     */
    public void setCallbacks(lxPro.Callback cbk, lxPro.UpdateFwCbk fwCbk) {
        sdk.Interface = cbk;
        sdk.mUpdateFwCbk = fwCbk;
    }

    @Override
    public int release() {
        return sdk.Connect(0);
    }

    @Override
    public int stop() {
        return sdk.DisConnect();
    }

    /**
     * True only for the eCntSteCekEd connection state; every other state from CntState gives
     * false.
     */
    @Override
    public boolean isPrepared() {
        switch (sdk.CntState()) {
            case lxPro.eCntSteCekEd:
                return true;
        }
        return false;

    }

    @Override
    public int getPixelFormat() {
        return sdk.StPlay(0);
    }

    @Override
    public int stopLiveStream() {
        return sdk.StStop();
    }

    /**
     * data.length is read first, so a null array throws NullPointerException before the SDK is
     * reached.
     */
    @Override
    public int sendData(byte[] data) {
        return sdk.DataForward(data, data.length);
    }

    @Override
    public int sdRecord(boolean stop) {
        return sdk.SdRecord(stop);
    }

    @Override
    public int sdCapture(int subCmd) {
        return sdk.SdCapture(subCmd);
    }

    @Override
    public int getFps() {
        return sdk.AppCtrlSt();
    }

    // Formats the camera's SD card; the control screen's format prompt calls this.
    @Override
    public int formatSdCard() {
        return sdk.SdFormat();
    }

    /**
     * Hands filePath to the SDK's firmware update; stopUpdateFw ends it.
     */
    @Override
    public int setPath(String filePath) {
        return sdk.StartUpdateFw(filePath);
    }

    @Override
    public void stopUpdateFw() {
        sdk.StopUpdateFw();
    }

    /**
     * Returns -1 for a null or empty name and -2 when the hardware info does not support Wi-Fi
     * config. Otherwise it sends a JSON object holding the Wi-Fi command id and the new SSID
     * through SetCfg.
     */
    @Override
    public int setName(String apLName) {
        if (TextUtils.isEmpty(apLName))
            return -1;
        if (!sdk.mHwInFo.bSupWiFiCfig())
            return -2;
        JSONObject json = new JSONObject();
        try {
            json.put(lxPro.lxCmd.keyCmd(), lxPro.lgWiFi.getKId());
            json.put(lxPro.lgWiFi.keyApSsid(), apLName);
        } catch (JSONException e) {
            // On a JSON error the partly filled object is still sent.
            e.printStackTrace();
        }
        String cfgStr = json.toString();
        return sdk.SetCfg(cfgStr);
    }

    @Override
    public String getInfo(int index) {
        return lxPro.GetEidInFo(index);
    }

    @Override
    public int getTimeout(boolean flag) {
        return -1;
    }

    /**
     * Always null, so callers must check it before using the size.
     */
    @Override
    public Point getBestSize(int dir, int w, int h) {
        return null;
    }

    @Override
    public void setRegion(int x, int y, int width, int height) {
    }

    @Override
    public void saveState(Bundle bundle) {

    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean focusAt(float x, float y) {
        return false;
    }

    @Override
    public void flush() {

    }

    @Override
    public void close() {

    }

    @Override
    public void setVolume(int slot) {

    }

    @Override
    public boolean startStream(boolean capture) {
        return false;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void stopStream() {

    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isInverted() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
