/*
 * Background loop that runs the control screen's timed jobs while the activity's loop flag stays
 * set. Each pass sleeps about 1 ms, then runs each job whose interval has passed: a render tick
 * every 25 ms, the follow-loss timeout check, the record-time text every 330 ms while recording,
 * the fps text every 250 ms and updateControl every 50 ms. UI changes go through runOnUiThread
 * tasks, and these tasks reach the activity through this task.
 */
package unnamed;

import com.renberio.camtechfpv.NewControlActivity;

public class ControlLoopTask implements Runnable {
    final NewControlActivity activity;

    public ControlLoopTask(NewControlActivity newControlActivity) {
        this.activity = newControlActivity;
    }

    @Override
    public void run() {
        NewControlActivity.setLoopRunning(this.activity, true);
        String[] stateNames = new String[]{"断开", "连接中", "已经连接", "校验中", "校验错误", "校验成功", "未定义"};
        long lastRenderTime = 0;
        long lastRecTextTime = 0;
        long followLostStart = 0;
        long lastFpsTime = 0;
        long lastUpdateTime = 0;
        while (NewControlActivity.isLoopRunning(this.activity)) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                // An interrupt ends the loop without clearing the activity's loop flag.
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // Every timestamp starts at 0, so each interval job fires on the first pass.
            if (currentTimeMillis - lastRenderTime > 25) {
                if (!(NewControlActivity.getGlView(this.activity) == null || NewControlActivity.getFilterView(this.activity) == null)) {
                    boolean waterRippleFilter = NewControlActivity.getFilterView(this.activity).getWaterRippleFilter();
                    boolean bRoll = NewControlActivity.getFilterView(this.activity).getBRoll();
                    NewControlActivity.getGlView(this.activity).setbFollowContentMode(bRoll);
                    if (waterRippleFilter) {
                        NewControlActivity.getFilterView(this.activity).setWaterRippleAddSpeed(0.1f);
                    }
                    if (bRoll) {
                        NewControlActivity.getGlView(this.activity).setRotateDx(1.0f);
                    }
                    // A render is requested only while an animated effect is on, so frames are not
                    // redrawn while idle.
                    if (waterRippleFilter || bRoll) {
                        NewControlActivity.getGlView(this.activity).requestRender();
                    }
                }
                lastRenderTime = currentTimeMillis;
            }
            // Give up following once the follow state has stayed at 1 for more than 1.5 s
            if (NewControlActivity.getFollowState(this.activity) == 1) {
                if (currentTimeMillis - followLostStart > 1500) {
                    NewControlActivity.setFollowState(this.activity, 0);
                    NewControlActivity.setFollowing(this.activity, false);
                    this.activity.runOnUiThread(new LossFollowTimeoutTask(this));
                }
            } else {
                // followLostStart holds the last time the state was not 1, so the timeout measures
                // how long state 1 has lasted. For example, state 1 that begins after t=10000
                // times out on the first pass after t=11500.
                followLostStart = currentTimeMillis;
            }
            if (NewControlActivity.getGlView(this.activity) != null && NewControlActivity.getGlView(this.activity).getRecState() == 2) {
                if (currentTimeMillis - lastRecTextTime > 330) {
                    this.activity.runOnUiThread(new RecTimeUpdateTask(this));
                    lastRecTextTime = currentTimeMillis;
                }
            } else {
                // The stamp stays current while not recording, so the first text update comes
                // about 330 ms after recording starts.
                lastRecTextTime = currentTimeMillis;
            }
            if (currentTimeMillis - lastFpsTime > 250) {
                this.activity.runOnUiThread(new FpsUpdateTask(this));
                lastFpsTime = currentTimeMillis;
            }
            if (currentTimeMillis - lastUpdateTime > 50) {
                NewControlActivity.updateControl(this.activity);
                lastUpdateTime = currentTimeMillis;
            }
        }
    }
}
