/*
 * Sets a window's display-cutout mode, and does nothing below API 28.
 */
package unnamed;

import android.os.Build;
import android.view.WindowManager;

public class DisplayCutoutHelper {

    // mode: WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_*, API 28 and later
    public static void setCutoutMode(WindowManager.LayoutParams lp, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The field exists only from Android P on.
            lp.layoutInDisplayCutoutMode = mode;
        }
    }
}
