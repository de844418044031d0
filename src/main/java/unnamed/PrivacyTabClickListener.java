/*
 * Click listener that switches the privacy screen to selection 0, the first of its two tabs (the
 * terms tab uses 1).
 */
package unnamed;

import android.view.View;

import com.renberio.camtechfpv.ActivityPrivacy;

/**
 * Tab button: shows the privacy policy.
 */
public class PrivacyTabClickListener implements View.OnClickListener {
    final ActivityPrivacy activity;

    public PrivacyTabClickListener(ActivityPrivacy activityPrivacy) {
        this.activity = activityPrivacy;
    }

    @Override
    public void onClick(View view) {
        ActivityPrivacy.applySelection(this.activity, 0);
    }
}
