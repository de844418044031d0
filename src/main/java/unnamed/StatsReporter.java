/*
 * Keeps one app-wide instance whose context is used only for the package name in log lines. Each
 * Session holds a running frame count plus a checkpoint of the time and count at the last report.
 * recordFrame updates both under the session's lock.
 */
package unnamed;

import android.content.Context;

/**
 * Counts the frames of each connection session and logs the session's frame rate once a second.
 */
public class StatsReporter {

    public static class Session {
        public final long startTime = System.currentTimeMillis();
        public long frames = 0;
        /**
         * Starts at startTime, so the first report comes at least 1000 ms after the session is
         * created.
         */
        public long reportTime = startTime;
        public long reportFrames = 0;
    }

    private static final StatsReporter instance = new StatsReporter();
    private Context appContext = null;

    public static StatsReporter getInstance() {
        return instance;
    }

    public void attach(Context context) {
        appContext = context.getApplicationContext();
    }

    public Session newSession() {
        return new Session();
    }

    /**
     * A null session (no connection yet) counts nothing.
     */
    public void recordFrame(Context context, Session session, long time) {
        if (session == null) {
            return;
        }
        // Locks the session so callers on different threads cannot race on the counter and the
        // checkpoint.
        synchronized (session) {
            session.frames++;
            // Example: 45 frames counted over 1500 ms gives 45 * 1000 / 1500 = 30 fps. The divisor
            // is at least 1000 here, so it is never zero.
            if (time - session.reportTime >= 1000) {
                LogUtil.logInfo("StatsReporter", "%s: %d frames, %d fps",
                        appContext == null ? "-" : appContext.getPackageName(), session.frames,
                        (session.frames - session.reportFrames) * 1000 / (time - session.reportTime));
                session.reportTime = time;
                session.reportFrames = session.frames;
            }
        }
    }
}
