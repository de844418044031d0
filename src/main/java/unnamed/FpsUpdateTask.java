/*
 * UI-thread task posted by ControlLoopTask that writes the GL view's current frame rate into the
 * fps text.
 */
package unnamed;

import android.widget.TextView;

import com.renberio.camtechfpv.NewControlActivity;

class FpsUpdateTask implements Runnable {
    final ControlLoopTask task;

    FpsUpdateTask(ControlLoopTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        TextView fpsText = NewControlActivity.getFpsTextView(this.task.activity);
        StringBuilder stringBuilder = new StringBuilder();
        // Shows 0 until the device reports that it is prepared, giving "0 fps".
        long curFps = NewControlActivity.getDevice(this.task.activity).isPrepared() ? NewControlActivity.getGlView(this.task.activity).getCurFps() : 0;
        fpsText.setText(stringBuilder.append(curFps).append(" fps").toString());
    }
}
