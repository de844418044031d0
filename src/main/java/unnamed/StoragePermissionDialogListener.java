package unnamed;

import com.renberio.camtechfpv.MainActivity;

/**
 * The storage dialog's Yes button does what the location dialog's does: it opens the app's
 * settings page.
 */
public class StoragePermissionDialogListener extends LocationPermissionDialogListener {

    public StoragePermissionDialogListener(MainActivity mainActivity) {
        super(mainActivity);
    }
}
