package unnamed;

import android.content.DialogInterface;

import com.renberio.camtechfpv.MainActivity;
import com.tools.lgUtil;

/**
 * The dialog's Yes button opens the app's settings page, where the permission can be granted.
 */
public class LocationPermissionDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    public LocationPermissionDialogListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        lgUtil.openAppDetailsSettings(this.activity);
    }
}
