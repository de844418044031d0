/*
 * Click handler that reads the four target edit fields, logs their raw text and sends them to the
 * device as a region. Each field goes through NewControlActivity.parseEditValue, and the four
 * values are passed to setRegion in order from first to fourth.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.renberio.camtechfpv.NewControlActivity;

public class SendTargetsClickListener implements View.OnClickListener {
    final NewControlActivity activity;

    public SendTargetsClickListener(NewControlActivity newControlActivity) {
        this.activity = newControlActivity;
    }

    @Override
    public void onClick(View view) {
        // The log shows the text as typed, before parsing.
        Log.d("NewControlActivity", "onClick: " + NewControlActivity.getFirstTargetEdit(this.activity).getText() + " " + NewControlActivity.getSecondTargetEdit(this.activity).getText() + " " + NewControlActivity.getThirdTargetEdit(this.activity).getText() + " " + NewControlActivity.getFourthTargetEdit(this.activity).getText());
        NewControlActivity.getDevice(this.activity).setRegion(NewControlActivity.parseEditValue(this.activity, NewControlActivity.getFirstTargetEdit(this.activity)), NewControlActivity.parseEditValue(this.activity, NewControlActivity.getSecondTargetEdit(this.activity)), NewControlActivity.parseEditValue(this.activity, NewControlActivity.getThirdTargetEdit(this.activity)), NewControlActivity.parseEditValue(this.activity, NewControlActivity.getFourthTargetEdit(this.activity)));
    }
}
