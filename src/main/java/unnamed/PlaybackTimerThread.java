/*
 * Background loop that wakes every 50 ms and posts messages to the player's handler. It sends
 * message 3 at most every 200 ms for progress, and message 1 once no touch has been recorded for
 * over 4 seconds. Setting stopped ends the loop.
 */
package unnamed;

import com.torsavik.ActPlayer;

public class PlaybackTimerThread extends Thread {

    final ActPlayer player;

    public long lastTouchTime = System.currentTimeMillis();//超时计时的起始时间，-1表示已超时
    public boolean stopped = false;//控制是否继续计时运行
    public long lastProgressTime = 0;

    private PlaybackTimerThread(ActPlayer player) {
        this.player = player;
    }

    public PlaybackTimerThread(ActPlayer player, StartPlayRunnable unused) {
        this(player);
    }

    public void run() {
        while (!stopped) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;//不容易发生，可以忽略
            }

            long now = System.currentTimeMillis();
            if (now - lastProgressTime > 200) {
                lastProgressTime = now;
                ActPlayer.getHandler(player).sendEmptyMessage(3);
            }

            // After message 1 is sent, -1 disables the timeout until lastTouchTime is set to a
            // time again; a clock that jumps backwards restarts the count from now.
            if (lastTouchTime > 0) {
                if (now < lastTouchTime)
                    lastTouchTime = now;
                if (now - lastTouchTime > 4000L) {
                    lastTouchTime = -1;
                    ActPlayer.getHandler(player).sendEmptyMessage(1);
                }
            }
        }
    }
}
