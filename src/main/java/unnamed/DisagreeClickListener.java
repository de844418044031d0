/*
 * Click listener for the privacy screen's refusal. It closes the screen with result 0, which is
 * Activity.RESULT_CANCELED.
 */
package unnamed;

import android.view.View;

import com.renberio.camtechfpv.ActivityPrivacy;

/**
 * Disagree: stores "PrivacyKey" false and returns 0.
 */
public class DisagreeClickListener implements View.OnClickListener {
    final ActivityPrivacy activity;

    public DisagreeClickListener(ActivityPrivacy activityPrivacy) {
        this.activity = activityPrivacy;
    }

    @Override
    public void onClick(View view) {
        // The refusal is stored too, so a later read of "PrivacyKey" sees false.
        PrefStore.put(this.activity, "PrivacyKey", false);
        this.activity.setResult(0);
        this.activity.finish();
    }
}
