/*
 * Runnable that opens the main screen and then finishes the splash activity, so back navigation
 * does not return to the splash.
 */
package unnamed;

import android.content.Intent;

import com.renberio.camtechfpv.MainActivity;
import com.renberio.camtechfpv.SplashActivity;

public class SplashJumper implements Runnable {
    final SplashActivity activity;
    public SplashJumper( SplashActivity activity )
    {
        this.activity = activity;
    }
    @Override public void run()
    {
        // 跳转主界面
        activity.startActivity( new Intent( activity, MainActivity.class ) );
        activity.finish();
    }
}
