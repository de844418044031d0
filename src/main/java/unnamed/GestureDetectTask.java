/*
 * Runs one gesture detection pass on a frame and records the result in the activity's shared
 * gesture history. The frame's subclass picks the detector, and the class of the top result goes
 * into a ring buffer at the activity's gesture index. When the index reaches the last slot of the
 * window, a confirmed class 2 or 3 starts a UI action and the history is reset. Every run ends by
 * posting message 200 to the activity handler, and ControlHandler uses that message to allow the
 * next detection.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.ixviVan.lxGesture.lxBox;
import com.renberio.camtechfpv.NewControlActivity;

import java.util.List;
import java.util.Locale;

public class GestureDetectTask implements Runnable {
    final NewControlActivity activity;
    final FrameData frame;
    final int width;
    final int height;
    final int frameSkip;

    public GestureDetectTask(NewControlActivity newControlActivity, FrameData frameData, int width, int height, int frameSkip) {
        this.activity = newControlActivity;
        this.frame = frameData;
        this.width = width;
        this.height = height;
        this.frameSkip = frameSkip;
    }

    @Override
    public void run() {
        long currentTimeMillis = System.currentTimeMillis();
        // A frame of neither subclass leaves detect null, and class 0 is recorded for it.
        List detect = null;
        if (this.frame instanceof IntFrameData) {
            detect = NewControlActivity.getGestureDetector(this.activity).Detect(this.frame.getPixels(), this.width, this.height, this.frame.getFormat() == 1);
        } else if (this.frame instanceof ByteFrameData) {
            detect = NewControlActivity.getGestureDetector(this.activity).Detect(this.frame.getBytes(), this.width, this.height);
        }
        long endTimeMillis = System.currentTimeMillis();
        Log.w("NewControlActivity", String.format(Locale.ENGLISH, "手势检测结果:%2d个  手势:%-5s  分:%f  时间:%4dms  跳帧:%-3d   %d", Integer.valueOf(detect != null ? detect.size() : 0), (detect == null || detect.size() <= 0) ? "无" : ((lxBox) detect.get(0)).getClasName(), Float.valueOf((detect == null || detect.size() <= 0) ? 0.0f : ((lxBox) detect.get(0)).score), Long.valueOf(endTimeMillis - currentTimeMillis), Integer.valueOf(this.frameSkip), Integer.valueOf(NewControlActivity.getGestureView(this.activity).getVisibility() == View.VISIBLE ? 1 : 0)));
        // Record the detected class in a ring buffer of recent results
        NewControlActivity.setGestureIndex(this.activity, (NewControlActivity.getGestureIndex(this.activity) + 1) % Math.min(NewControlActivity.getGestureFrameCount(this.activity), NewControlActivity.getGestureHistory(this.activity).length));
        if (detect == null || detect.size() <= 0) {
            // When nothing is detected, class 0 is stored in the slot.
            NewControlActivity.getGestureHistory(this.activity)[NewControlActivity.getGestureIndex(this.activity)] = 0;
        } else {
            NewControlActivity.getGestureHistory(this.activity)[NewControlActivity.getGestureIndex(this.activity)] = ((lxBox) detect.get(0)).classname;
        }
        // Frames whose short side is 720 or more get scale 2. For example, 1280x720 gives 2 and
        // 640x480 gives 1.
        boolean smallFrame = Math.min(this.width, this.height) < 720;
        NewControlActivity.setDetectScaleX(this.activity, smallFrame ? 1 : 2);
        NewControlActivity.setDetectScaleY(this.activity, smallFrame ? 1 : 2);
        long delay = 0;
        // The check runs once the index reaches the last slot of the window, which is index 4 for
        // a window of 5.
        if (NewControlActivity.getGestureIndex(this.activity) >= Math.min(NewControlActivity.getGestureFrameCount(this.activity), NewControlActivity.getGestureHistory(this.activity).length) - 1) {
            // Class 2 is checked first, so it takes priority if both classes would be confirmed.
            if (NewControlActivity.isGestureConfirmed(this.activity, 2)) {
                delay = 2000;
                Log.d("NewControlActivity", String.format(Locale.ENGLISH, "执行手势[%d]: 手掌", NewControlActivity.getGestureFrameCount(this.activity)));
                this.activity.runOnUiThread(new RecordBtnUpdateTask(this));
            } else if (NewControlActivity.isGestureConfirmed(this.activity, 3)) {
                delay = 1000;
                Log.d("NewControlActivity", String.format(Locale.ENGLISH, "执行手势[%d]: YES", NewControlActivity.getGestureFrameCount(this.activity)));
                this.activity.runOnUiThread(new GestureYesTask(this));
            }
            // The history is reset after every full window, whether or not a gesture was
            // confirmed.
            NewControlActivity.resetGestureHistory(this.activity);
        }
        // A confirmed gesture holds off the next detection for 2000 or 1000 ms. Otherwise the next
        // detection is allowed after 300 ms.
        if (delay > 0) {
            this.activity.handler.sendEmptyMessageDelayed(200, delay);
        } else {
            this.activity.handler.sendEmptyMessageDelayed(200, 300);
        }
    }
}
