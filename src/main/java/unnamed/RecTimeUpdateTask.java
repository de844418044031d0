/*
 * UI-thread task from ControlLoopTask that formats the GL view's recording time with
 * NewControlActivity.formatTime and shows it as the record text.
 */
package unnamed;

import com.renberio.camtechfpv.NewControlActivity;

class RecTimeUpdateTask implements Runnable {
    final ControlLoopTask task;

    RecTimeUpdateTask(ControlLoopTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        String recTime = NewControlActivity.formatTime(NewControlActivity.getGlView(this.task.activity).getRecTimeMs());
        NewControlActivity.getControlView(this.task.activity).setRecordText(recTime);
    }
}
