/*
 * Dialog button handler that shows a toast with the lossFollowSelectTheTarget string for any
 * button. It changes nothing else in the activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.aldeza.fldpublic.R;
import com.renberio.camtechfpv.NewControlActivity;
import com.tools.lgUtil;

public class SelectTargetDialogListener implements DialogInterface.OnClickListener {
    final NewControlActivity activity;

    public SelectTargetDialogListener(NewControlActivity newControlActivity) {
        this.activity = newControlActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        lgUtil.showToast(this.activity, this.activity.getString(R.string.lossFollowSelectTheTarget));
    }
}
