package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.tools.NetworkType;
import com.tools.lgUtil;

/**
 * The phone's Wi-Fi: the SSID of the joined network, and a listener told on the main thread
 * whenever a read finds a different SSID than the one before. DeviceManager reads it every 500 ms.
 */
public class NetworkManager {

    public enum Mode {
        WIFI_PRIORITY
    }

    public interface OnWifiChangedListener {
        void onWifiChanged(boolean connected, String ssid);
    }

    private static final NetworkManager instance = new NetworkManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context appContext = null;
    private OnWifiChangedListener listener = null;
    private String lastSsid = null;

    public static NetworkManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    // WIFI_PRIORITY binds the app's sockets to the Wi-Fi network, where the devices are.
    public void setMode(Mode mode) {
        if (mode == Mode.WIFI_PRIORITY && appContext != null) {
            lgUtil.bindNetwork(appContext, NetworkType.WiFi);
        }
    }

    /**
     * A new listener hears the current SSID at once.
     */
    public void setOnWifiChangedListener(OnWifiChangedListener l) {
        listener = l;
        if (l != null) {
            post(getSsid());
        }
    }

    /**
     * Without quotes; "" when no Wi-Fi is joined, null before init.
     */
    public String getSsid() {
        if (appContext == null) {
            return null;
        }
        WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            ssid = "";
        } else if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        synchronized (this) {
            if (!ssid.equals(lastSsid)) {
                lastSsid = ssid;
                post(ssid);
            }
        }
        return ssid;
    }

    private void post(final String ssid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnWifiChangedListener l = listener;
                if (l != null) {
                    l.onWifiChanged(!ssid.isEmpty(), ssid);
                }
            }
        });
    }
}
