/*
 * Runs the fling animation for an lxGlView on its own thread, waking about every 20 ms. While
 * state is 1, each axis enabled in scrollFlags (bit 0 for x, bit 1 for y) decelerates and moves
 * the view. When no axis can go on, state returns to 0 and refreshes stop. Velocity and next
 * velocity live on the view and are rewritten every pass. Clearing running or interrupting the
 * thread ends the loop.
 */
package unnamed;

import android.util.Log;

import com.lxGlView.lxGlView;

import java.util.Date;

public class FlingThread extends Thread {
    final lxGlView view;
    public volatile int state;
    public volatile boolean running;
    private Long lastTime = 0L;

    public FlingThread(lxGlView glView) {
        super();
        state = 0;
        running = true;
        view = glView;
    }

    @Override
    public void run() {
        while (running) {
            Long now = new Date().getTime();
            // On the first pass, elapsed time is forced to 1 ms, avoiding a division by zero.
            if (lastTime == 0)
                lastTime = now - 1;
            // time is the reciprocal of the elapsed milliseconds: a 20 ms gap gives 0.05.
            float time = 1 / (float) (now - lastTime);
            lastTime = now;
            if (state == 1) {
                boolean canScrollX = (view.scrollFlags & 1) == 1;
                boolean canScrollY = (view.scrollFlags & 2) == 2;
                if (canScrollX) {
                    canScrollX = advanceAxis(0, time);
                }
                if (canScrollY) {
                    canScrollY = advanceAxis(1, time);
                }
                if (!canScrollX && !canScrollY) {
                    state = 0;
                }

            } else {
                state = 0;
            }
            if (state != 0)
                view.refresh();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }

        }
        Log.d("lxGLView", "onDrawFrame run: 退出");

    }

    private float computeDisplacement(int x, float time) {
        float acc = 1500;
        float disp = 0;
        // A deceleration of 1500 opposes the velocity: positive velocity gets -1500, zero or
        // negative gets +1500.
        acc *= x == 0 ? lxGlView.getVelocity(view).x > 0 ? -1 : 1 : lxGlView.getVelocity(view).y > 0 ? -1 : 1;
        if (x == 0) {
            lxGlView.getNextVelocity(view).x = lxGlView.getVelocity(view).x + acc * time;
            // Displacement is (v'² − v²) / 2a; with v = 1000 and time 0.05, v' = 925 and the
            // displacement is 48.125.
            disp = (float) ((Math.pow(lxGlView.getNextVelocity(view).x, 2) - Math.pow(lxGlView.getVelocity(view).x, 2)) / (2 * acc));
        } else {
            lxGlView.getNextVelocity(view).y = lxGlView.getVelocity(view).y + acc * time;
            disp = (float) ((Math.pow(lxGlView.getNextVelocity(view).y, 2) - Math.pow(lxGlView.getVelocity(view).y, 2)) / (2 * acc));
        }
        return disp;
    }

    private boolean advanceAxis(int x, float time) {
        boolean isScrolling = false;
        if (x == 0) {
            // An axis stops once the stored next velocity has crossed zero relative to the current
            // one; otherwise it advances, and moveBy's result decides whether it goes on.
            isScrolling = sameSign(lxGlView.getNextVelocity(view).x, lxGlView.getVelocity(view).x);
            if (isScrolling) {
                lxGlView.getVelocity(view).x = lxGlView.getNextVelocity(view).x;
                float disp = computeDisplacement(x, time);
                // Displacement is scaled by 0.05/200 first, so 48.125 moves the view by about
                // 0.012.
                isScrolling = view.moveBy(disp * 0.05f / 200, 0);
            }
        } else {
            isScrolling = sameSign(lxGlView.getNextVelocity(view).y, lxGlView.getVelocity(view).y);
            if (isScrolling) {
                lxGlView.getVelocity(view).y = lxGlView.getNextVelocity(view).y;
                float disp = computeDisplacement(x, time);
                isScrolling = view.moveBy(0, disp * 0.05f / 200);
            }
        }
        return isScrolling;
    }

    private boolean sameSign(float a, float b) {
        return (a > 0.0 && b > 0.0) || (a < 0.0 && b < 0.0) || (a == 0.0 && b == 0.0);
    }
}
