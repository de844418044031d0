/*
 * Click listener for the help screen's back arrow. Finishing the activity returns to the screen
 * beneath it on the back stack.
 */
package unnamed;

import android.view.View;

import com.renberio.camtechfpv.HelpActivity;

/**
 * The back arrow closes the help screen.
 */
public class HelpBackClickListener implements View.OnClickListener {
    final HelpActivity activity;

    public HelpBackClickListener(HelpActivity helpActivity) {
        this.activity = helpActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
