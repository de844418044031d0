/*
 * Runs the activity's YES gesture action on the UI thread after GestureDetectTask confirms class
 * 3.
 */
package unnamed;

import com.renberio.camtechfpv.NewControlActivity;

class GestureYesTask implements Runnable {
    final GestureDetectTask task;

    GestureYesTask(GestureDetectTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        NewControlActivity.performYesGesture(this.task.activity);
    }
}
