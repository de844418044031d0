/*
 * Watchdog thread that polls the controller's connection fields every 5 ms. While frames arrive,
 * it calls onIdle to request the version at most once a second until one is received. After 2 s
 * without a frame, it clears the controller's connection state.
 */
package unnamed;

class HeartbeatThread extends Thread {
    final UavController controller;
    /**
     * Set false by the controller's stopHeartbeat, which also interrupts the sleep so the loop
     * returns at once.
     */
    public volatile boolean running = true;
    public boolean active = true;
    private int pendingCmd = -1;
    private long lastPingTime = 0L;
    private long lastStatusTime = 0L;

    HeartbeatThread(UavController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(5L);
            } catch (Exception e) {
                return;
            }
            long now = System.currentTimeMillis();
            // Zero means no frame since the last reset, so nothing is checked until handleJpeg
            // stamps a time.
            if (controller.lastFrameTime != 0L) {
                // no frame for 2 s: treat the device as disconnected
                if (now - controller.lastFrameTime > 2000L) {
                    controller.lastFrameTime = 0L;
                    controller.versionInfo.clearInput();
                    controller.connected = false;
                    controller.waitingVersion = true;
                } else if (controller.waitingVersion && now - lastPingTime > 1000L) {
                    lastPingTime = now;
                    controller.onIdle();
                }
            }
        }
    }
}
