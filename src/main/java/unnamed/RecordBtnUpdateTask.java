/*
 * Posted when gesture class 2 is confirmed. It sets the record button state to whether the GL
 * view's record state is 0.
 */
package unnamed;

import com.renberio.camtechfpv.NewControlActivity;

class RecordBtnUpdateTask implements Runnable {
    final GestureDetectTask task;

    RecordBtnUpdateTask(GestureDetectTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        NewControlActivity.getControlView(this.task.activity).setRecordBtnState(NewControlActivity.getGlView(this.task.activity).getRecState() == 0);
    }
}
