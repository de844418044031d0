/*
 * Watches device orientation and calls the activity when the display rotation changes to a
 * landscape value. The last rotation seen is stored on the activity, so repeated sensor events
 * with an unchanged rotation do nothing.
 */
package unnamed;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.renberio.camtechfpv.NewControlActivity;

public class ControlOrientationListener extends OrientationEventListener {
    final NewControlActivity activity;

    public ControlOrientationListener(NewControlActivity newControlActivity, Context context, int rate) {
        super(context, rate);
        this.activity = newControlActivity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        int rotation = ((WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (NewControlActivity.getLastRotation(this.activity) != rotation) {
            NewControlActivity.setLastRotation(this.activity, rotation);
            // Portrait rotations update the stored value but make no callback. The flag passed is
            // true only for 270 degrees.
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                this.activity.onOrientationChange(rotation == Surface.ROTATION_270);
            }
        }
    }
}
