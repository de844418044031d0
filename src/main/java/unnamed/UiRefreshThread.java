/*
 * Background loop for the main screen that posts two UI-thread jobs, each on its own interval,
 * while running is true. One refreshes the Wi-Fi name about every second and the other scrolls the
 * strip one step about every 40 ms. Setting paused skips both jobs without ending the thread, and
 * clearing running ends it after the current sleep.
 */
package unnamed;

import com.renberio.camtechfpv.MainActivity;

public class UiRefreshThread extends Thread {
    final MainActivity activity;
    public volatile boolean running = true;
    public volatile boolean paused = false;
    private long lastTextUpdate = 0;
    private long lastGestureUpdate = 0;

    public UiRefreshThread(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        while (this.running) {
            try {
                // The 10 ms sleep sets the timing granularity, so the actual intervals run a
                // little past their thresholds.
                Thread.sleep(10);
            } catch (Exception e) {
                // An interrupt during the sleep ends the thread.
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            if (!this.paused) {
                if (currentTimeMillis - this.lastTextUpdate > 1000) {
                    this.lastTextUpdate = currentTimeMillis;
                    this.activity.runOnUiThread(new TextRefreshTask(this));
                }
                if (currentTimeMillis - this.lastGestureUpdate > 40) {
                    this.lastGestureUpdate = currentTimeMillis;
                    this.activity.runOnUiThread(new GestureMoveTask(this));
                }
            }
        }
    }
}
