/*
 * Background loop that wakes every 10 ms and, when not paused, lets at most one pass per second
 * through its time gate.
 */
package unnamed;

public class WatchdogThread extends Thread {
    final DeviceManager manager;
    public boolean running = true;
    public boolean paused = false;
    private long lastTime = 0, lastCheck = 0;

    public WatchdogThread(DeviceManager deviceManager) {
        super();
        this.manager = deviceManager;
    }

    @Override
    public void run() {
        while (running) {
            try {
                sleep(10);
            } catch (Exception e) {
                // Any exception from sleep, interruption included, ends the thread instead of
                // continuing the loop.
                return;
            }
            long cur = System.currentTimeMillis();
            // Gate example: lastTime 1000, cur 1800 is skipped; cur 2001 passes and becomes
            // lastTime.
            if (paused || cur - lastTime <= 1000) continue;
            lastTime = cur;
        }
    }
}
