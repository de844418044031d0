/*
 * Click listener that switches the privacy screen to selection 1, the second tab (the privacy tab
 * uses 0).
 */
package unnamed;

import android.view.View;

import com.renberio.camtechfpv.ActivityPrivacy;

/**
 * Tab button: shows the terms of service.
 */
public class TermsTabClickListener implements View.OnClickListener {
    final ActivityPrivacy activity;

    public TermsTabClickListener(ActivityPrivacy activityPrivacy) {
        this.activity = activityPrivacy;
    }

    @Override
    public void onClick(View view) {
        ActivityPrivacy.applySelection(this.activity, 1);
    }
}
