/*
 * Toast posted by ControlLoopTask after follow state 1 lasts over 1.5 s and following has been
 * turned off.
 */
package unnamed;

import com.aldeza.fldpublic.R;
import com.tools.lgUtil;

class LossFollowTimeoutTask implements Runnable {
    final ControlLoopTask task;

    LossFollowTimeoutTask(ControlLoopTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        lgUtil.showToast(this.task.activity, this.task.activity.getString(R.string.lossFollowTimeOut));
    }
}
