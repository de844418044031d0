/*
 * Counts down with a tick that reruns every 100 ms on the view's own message queue until the end
 * time passes. startCountdown sets the end and shows the view, and the last tick hides it and
 * tells the listener before running the end action.
 */
package com.aldeza.fldpublic.myview;

import android.content.Context;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

/**
 * Full-screen countdown: shows the whole seconds left ("3", "2", "1"), then hides itself and runs
 * the end action. A listener, when set, supplies the text and is told the end.
 */
public class lxDelayTimsView extends TextView {
    public interface OnDelayListener {
        void onDelayEnd(lxDelayTimsView view);
        String getDelayText(lxDelayTimsView view, long timeMs);
    }

    public OnDelayListener listener = null;
    private long endMs = 0;
    private boolean running = false;
    private Runnable endAction = null;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endMs - SystemClock.uptimeMillis();
            // Zero left still shows one last tick; only a negative remainder ends the count.
            if (left < 0) {
                running = false;
                setVisibility(GONE);
                if (listener != null) listener.onDelayEnd(lxDelayTimsView.this);
                if (endAction != null) endAction.run();
                return;
            }
            setText(listener != null ? listener.getDelayText(lxDelayTimsView.this, left)
                    : String.format(Locale.ENGLISH, "%d", (left - 1) / 1000 + 1));
            postDelayed(this, 100);
        }
    };

    public lxDelayTimsView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    public void startCountdown(int timeMs, int color, Runnable onEnd) {
        // Drops a pending tick so that restarting does not run two loops at once.
        removeCallbacks(tick);
        setTextColor(color);
        endMs = SystemClock.uptimeMillis() + timeMs;
        endAction = onEnd;
        running = true;
        setVisibility(VISIBLE);
        // Runs the first tick at once so the text is set before the view draws.
        tick.run();
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width > 0 && params.height > 0) {
            // Text height is 30% of the shorter side.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(params.width, params.height) * 0.3f);
        }
    }
}
