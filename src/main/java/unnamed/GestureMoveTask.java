/*
 * UI-thread step of the main screen's sliding image strip, posted by UiRefreshThread at intervals
 * of more than 40 ms. Each step moves every item 5 px left and redraws it, then wraps one item
 * that has gone fully off screen to the far right.
 */
package unnamed;

import android.util.Log;

import com.renberio.camtechfpv.MainActivity;
import com.tools.lgUtil;

import java.util.List;
import java.util.Locale;

class GestureMoveTask implements Runnable {
    final UiRefreshThread thread;

    GestureMoveTask(UiRefreshThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        SlideItem leftmost = null;
        // This starts at 0, so if every item is left of 0, the wrapped item lands at its own size.
        int rightmostX = 0;
        for (SlideItem item : MainActivity.getBackgroundViewGroup(this.thread.activity)) {
            item.posX -= 5;
            if (rightmostX < item.posX) {
                rightmostX = item.posX;
            }
            lgUtil.setViewFrame((float) item.posX, 0.0f, item.size, item.gap, item.image);
            // If several items are fully off screen, only the last one found wraps in this step.
            if (item.posX <= (-item.size)) {
                leftmost = item;
            }
        }
        // An item that scrolled fully off the left edge wraps around behind the rightmost one
        if (leftmost != null) {
            // For example, a rightmost item at 600 and a size of 200 place this item at 800.
            leftmost.posX = rightmostX + leftmost.size;
            lgUtil.setViewFrame((float) leftmost.posX, 0.0f, leftmost.size, leftmost.gap, leftmost.image);
            Log.d("MainActivity", String.format(Locale.ENGLISH, "移到最后: %d", leftmost.index));
        }
    }
}
