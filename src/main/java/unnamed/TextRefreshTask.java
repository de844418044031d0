package unnamed;

import com.renberio.camtechfpv.MainActivity;

/**
 * Runs on the UI thread and replaces the Wi-Fi button's text with the current Wi-Fi name.
 */
class TextRefreshTask implements Runnable {
    final UiRefreshThread thread;

    TextRefreshTask(UiRefreshThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        MainActivity.getWifiActionButton(this.thread.activity).setText(NetworkManager.getInstance().getSsid());
    }
}
