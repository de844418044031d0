package unnamed;

import android.content.DialogInterface;

import com.renberio.camtechfpv.NewControlActivity;
import com.tools.lgUtil;

/**
 * Dialog button handler that opens settings through lgUtil.openAppDetailsSettings, whichever button was
 * pressed.
 */
public class ControlDialogListener implements DialogInterface.OnClickListener {
    final NewControlActivity activity;

    public ControlDialogListener(NewControlActivity newControlActivity) {
        this.activity = newControlActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        lgUtil.openAppDetailsSettings(this.activity);
    }
}
