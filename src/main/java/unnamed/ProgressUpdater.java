/*
 * Runnable that reports update progress on the settings screen. A nonnegative code sets the
 * progress bar to the fraction times 100, and code 2 also shows the done message and hides the
 * bar. A negative code only shows a hex error toast.
 */
package unnamed;

import android.view.View;

import com.aldeza.fldpublic.R;
import com.renberio.camtechfpv.SetActivity;

import java.util.Locale;

public class ProgressUpdater implements Runnable
{
    final SetActivity activity;
    final int code;
    final float progress;
    public ProgressUpdater(SetActivity activity, int code, float progress)
    {
        this.activity = activity;
        this.code = code;
        this.progress = progress;
    }
    @Override public void run()
    {
        if( code >= 0 ) {
            // The cast truncates, e.g. 0.456 becomes 45.
            SetActivity.getProgressView( activity ).setProgess( (int)(progress * 100) );
            if( code == 2 ) { // < 升级完成
                LayoutUtil.showToast( activity, activity.getString( R.string.Update_UpEd ) );
                SetActivity.getProgressView( activity ).setVisibility( View.GONE );
            }
        }
        else {
            LayoutUtil.showToast( activity, String.format( Locale.ENGLISH, "error:0x%08x", code ) );
        }
    }
}
