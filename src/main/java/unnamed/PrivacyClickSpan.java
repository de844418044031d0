/*
 * Clickable span for the privacy link. It is drawn without an underline, and a click opens a page
 * through MainActivity.launchPrivacyPage with false.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.renberio.camtechfpv.MainActivity;

public class PrivacyClickSpan extends ClickableSpan {
    final MainActivity activity;

    public PrivacyClickSpan(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setUnderlineText(false);
    }

    @Override
    public void onClick(View view) {
        Log.d("MainActivity", "onClick: 隐私条款");
        // UserAgreementClickSpan makes the same call with true.
        MainActivity.launchPrivacyPage(this.activity, false);
    }
}
