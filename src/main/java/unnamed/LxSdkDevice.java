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
 * Singleton adapter over lxSigPro. Many overrides do nothing and return fixed values: isReady,
 * isReadyToStart and isBusy are false, while canRecord is true.
 */
public class LxSdkDevice extends DeviceBase {

    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final LxSdkDevice INSTANCE = new LxSdkDevice();
    private lxSigPro sdk = lxSigPro.getInstance();

    private LxSdkDevice() {
    }

    public static LxSdkDevice getInstance() {
        return INSTANCE;
    }

    @Override
    public int init(Context ctx) {
        // Returns 0 no matter what the SDK calls report. The uid list holds one entry, 0.
        sdk.SetMid(1);
        int[] blUids = new int[1];
        blUids[0] = 0;
        sdk.UidsInit(blUids);
        sdk.AStRecType = 0;
        Log.d("lxFldSdk", "InitSdk: xxxxx");
        return 0;
    }

    /**
     * Stored on the shared SDK instance; a later call replaces earlier callbacks.
     */
    public void setCallbacks(lxPro.Callback cbk, lxPro.UpdateFwCbk fwCbk) {
        sdk.Interface = cbk;
        sdk.mUpdateFwCbk = fwCbk;
    }

    @Override
    public int getConnState() {
        return sdk.Connect(0);
    }

    @Override
    public int getSignal() {
        return sdk.DisConnect();
    }

    @Override
    public boolean isConnected() {
        // Only SDK state 5 counts as connected.
        switch (sdk.CntState()) {
            case 5:
                return true;
        }
        return false;

    }

    @Override
    public int startPlay() {
        return sdk.StPlay(0);
    }

    @Override
    public int stopPlay() {
        return sdk.StStop();
    }

    @Override
    public int forwardData(byte[] data) {
        return sdk.DataForward(data, 0);
    }

    @Override
    public int setRecord(boolean stop) {
        return sdk.SdRecord(stop);
    }

    @Override
    public int startCapture(int subCmd) {
        return sdk.SdCapture(subCmd);
    }

    @Override
    public int getCtrlState() {
        return sdk.AppCtrlSt();
    }

    @Override
    public int startUpdateFw(String filePath) {
        return sdk.StartUpdateFw(filePath);
    }

    @Override
    public void stopUpdateFw() {
        sdk.StopUpdateFw();
    }

    @Override
    public int setWifiConfig(String apLName) {
        // Returns -1 for a null or empty name and -2 when the hardware lacks WiFi config;
        // otherwise returns SetCfg's result.
        if (TextUtils.isEmpty(apLName))
            return -1;
        if (!sdk.mHwInFo.bSupWiFiCfig())
            return -2;
        JSONObject json = new JSONObject();
        // A JSONException is only logged; whatever JSON was built is still sent.
        try {
            json.put(lxPro.lxCmd.keyCmd(), lxPro.lgWiFi.getKId());
            json.put(lxPro.lgWiFi.keyApSsid(), apLName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cfgStr = json.toString();
        return sdk.SetCfg(cfgStr);
    }

    @Override
    public String getEidInfo(int index) {
        // Static lookup; it does not go through the sdk instance.
        return lxPro.GetEidInFo(index);
    }

    @Override
    public int setFlag(boolean flag) {
        // Always -1.
        return -1;
    }

    @Override
    protected Point getSize(int dir, int w, int h) {
        // Always null; callers must handle it.
        return null;
    }

    @Override
    public void setRegion(int x, int y, int width, int height) {
    }

    @Override
    public void applyBundle(Bundle bundle) {

    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean onTouch(float x, float y) {
        return false;
    }

    @Override
    public void flush() {

    }

    @Override
    public void close() {

    }

    @Override
    public void setSlot(int slot) {

    }

    @Override
    public boolean setCapturing(boolean capture) {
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
    public void releaseDevice() {

    }

    @Override
    public boolean canRecord() {
        return true;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public boolean isReadyToStart() {
        return false;
    }
}
