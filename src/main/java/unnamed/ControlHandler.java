/*
 * Main-thread handler that re-enables gesture detection when message 200 arrives.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.renberio.camtechfpv.NewControlActivity;

public class ControlHandler extends Handler {
    final NewControlActivity activity;

    public ControlHandler(NewControlActivity newControlActivity) {
        this.activity = newControlActivity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // GestureDetectTask posts 200 after a delay of 300, 1000 or 2000 ms, which paces the next
        // detection.
        if (message.what == 200) {
            NewControlActivity.setGestureDetectReady(this.activity, true);
        }
    }
}
