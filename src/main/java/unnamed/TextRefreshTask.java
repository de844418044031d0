package unnamed;

import com.renberio.camtechfpv.MainActivity;

/**
 * Runs on the UI thread and replaces the status text with LayoutUtil.getStatusText for the
 * activity.
 */
class TextRefreshTask implements Runnable {
    final UiRefreshThread thread;

    TextRefreshTask(UiRefreshThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        MainActivity.getStatusTextView(this.thread.activity).setText(LayoutUtil.getStatusText(this.thread.activity));
    }
}
