package unnamed;

import android.app.Activity;
import android.view.View;

import com.renberio.camtechfpv.ActivityPrivacy;

/**
 * Agree: stores "PrivacyKey" true and returns RESULT_OK, which MainActivity takes as consent.
 */
public class AgreeClickListener implements View.OnClickListener {
    final ActivityPrivacy activity;

    public AgreeClickListener(ActivityPrivacy activityPrivacy) {
        this.activity = activityPrivacy;
    }

    @Override
    public void onClick(View view) {
        PrefStore.put(this.activity, "PrivacyKey", true);
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }
}
