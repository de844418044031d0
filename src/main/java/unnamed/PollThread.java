/*
 * Thread that sleeps in 5 ms steps while running is true and ends on any exception. running starts
 * false, so run returns at once unless the flag is set first.
 */
package unnamed;

public class PollThread extends Thread {
    public boolean running = false;

    @Override
    public void run() {
        while (this.running) {
            try {
                Thread.sleep(5);
                System.currentTimeMillis();
            } catch (Exception e) {
                return;
            }
        }
    }
}
