package unnamed;

import com.renberio.camtechfpv.MainActivity;

/**
 * MainActivity's optional worker (started only when MainActivity.startWorker is set): it lives as
 * long as the activity runs and marks it stopped when interrupted.
 */
public class WorkerTask implements Runnable {
    final MainActivity activity;

    public WorkerTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        while (MainActivity.isRunning(this.activity)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                MainActivity.setRunning(this.activity, false);
            }
        }
    }
}
