package unnamed;

import android.view.Gravity;
import android.widget.TextView;

import com.renberio.camtechfpv.MainActivity;
import com.renberio.camtechfpv.myview.lxPromitView;

/**
 * Listener for the privacy prompt. On accept it stores "PrivacyKey" as true, and it calls
 * MainActivity.navigateNext only when navigateOnAccept is set.
 */
public class PrivacyOkListener implements PromptListener {
    final MainActivity activity;
    final boolean navigateOnAccept;

    public PrivacyOkListener(MainActivity mainActivity, boolean goPage) {
        this.activity = mainActivity;
        this.navigateOnAccept = goPage;
    }

    @Override
    public void onPromptShown(lxPromitView lxpromitview, TextView textView) {
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        MainActivity.initPrivacyText(this.activity, textView);
    }

    @Override
    public void onPromptResult(lxPromitView lxpromitview, PromptResult promptResult) {
        // The prompt closes on every result, but only Ok records consent.
        lxpromitview.dismiss();
        if (promptResult == PromptResult.Ok) {
            PrefsUtil.putBoolean(this.activity, "PrivacyKey", true);
            if (this.navigateOnAccept) {
                MainActivity.navigateNext(this.activity);
            }
        }
    }
}
