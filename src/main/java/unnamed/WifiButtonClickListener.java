package unnamed;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.renberio.camtechfpv.MainActivity;

/**
 * The Wi-Fi button: after the privacy consent and the location permission (needed to read the
 * Wi-Fi name), it opens the system Wi-Fi list.
 */
public class WifiButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    public WifiButtonClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        if (!MainActivity.checkPrivacy(this.activity, false)) {
            return;
        }
        if (MainActivity.isPermissionGranted(this.activity, Manifest.permission.ACCESS_FINE_LOCATION)
                || this.activity.requestLocationPermission(true) == 1) {
            this.activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }
}
