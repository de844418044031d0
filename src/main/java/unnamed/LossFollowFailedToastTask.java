/*
 * Runnable that shows the lossFollowfailed string resource as a toast over the control activity.
 */
package unnamed;

import com.aldeza.fldpublic.R;
import com.renberio.camtechfpv.NewControlActivity;
import com.tools.lgUtil;

public class LossFollowFailedToastTask implements Runnable {
    final NewControlActivity activity;

    public LossFollowFailedToastTask(NewControlActivity newControlActivity) {
        this.activity = newControlActivity;
    }

    @Override
    public void run() {
        lgUtil.showToast(this.activity, this.activity.getString(R.string.lossFollowfailed));
    }
}
