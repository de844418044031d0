package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.tools.NetworkType;
import com.tools.lgUtil;

/**
 * The phone's Wi-Fi: the SSID of the joined network, and a listener told on the main thread when
 * the system reports a Wi-Fi change that brings a different SSID.
 */
public class NetworkManager {

    public enum Mode {
        WIFI_PRIORITY
    }

    public interface OnWifiChangedListener {
        void onWifiChanged(boolean connected, String ssid);
    }

    private static final NetworkManager instance = new NetworkManager();
    private Context appContext = null;
    private OnWifiChangedListener listener = null;
    private String lastSsid = null;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String ssid = getSsid();
            if (ssid != null && !ssid.equals(lastSsid)) {
                lastSsid = ssid;
                if (listener != null) {
                    listener.onWifiChanged(!ssid.isEmpty(), ssid);
                }
            }
        }
    };

    public static NetworkManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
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
        String ssid = getSsid();
        if (l != null && ssid != null) {
            lastSsid = ssid;
            l.onWifiChanged(!ssid.isEmpty(), ssid);
        }
    }

    /**
     * Without quotes; "" when no Wi-Fi is joined, null before init.
     */
    public String getSsid() {
        Context ctx = appContext;
        if (ctx == null) {
            return null;
        }
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
