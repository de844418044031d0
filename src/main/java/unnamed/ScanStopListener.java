/*
 * Dialog button handler that stops the scan activity's scanner and clears its scanning flag,
 * whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.renberio.camtechfpv.MyScanActivity;

public class ScanStopListener implements DialogInterface.OnClickListener {
    final MyScanActivity activity;

    public ScanStopListener(MyScanActivity myScanActivity) {
        this.activity = myScanActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        MyScanActivity.getScanner(this.activity).stop();
        MyScanActivity.setScanning(this.activity, false);
    }
}
