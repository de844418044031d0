/*
 * Handles the content and buttons of the privacy prompt. The content text is aligned to the start
 * and centred vertically before MainActivity fills it in.
 */
package unnamed;

import android.view.Gravity;
import android.widget.TextView;

import com.renberio.camtechfpv.MainActivity;
import com.aldeza.fldpublic.myview.PromptButton;
import com.aldeza.fldpublic.myview.PromptListener;
import com.aldeza.fldpublic.myview.lxPromitView;

/**
 * Listener for the privacy prompt. On accept it stores "PrivacyKey" as true, and it calls
 * MainActivity.launchNewControl only when navigateOnAccept is set.
 */
public class PrivacyOkListener implements PromptListener {
    final MainActivity activity;
    final boolean navigateOnAccept;

    public PrivacyOkListener(MainActivity mainActivity, boolean goPage) {
        this.activity = mainActivity;
        this.navigateOnAccept = goPage;
    }

    @Override
    public void onContentView(lxPromitView lxpromitview, TextView textView) {
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        MainActivity.applyPrivacyTipView(this.activity, textView);
    }

    @Override
    public void onButtonClick(lxPromitView lxpromitview, PromptButton promptResult) {
        // The prompt closes for every button, unlike in LogDeleteListener, so declining only
        // dismisses it and stores nothing.
        lxpromitview.dismiss();
        if (promptResult == PromptButton.Ok) {
            // The acceptance is saved whether or not navigateOnAccept is set.
            PrefStore.put(this.activity, "PrivacyKey", true);
            if (this.navigateOnAccept) {
                MainActivity.launchNewControl(this.activity);
            }
        }
    }
}
