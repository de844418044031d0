/*
 * Clickable span for the user agreement link, drawn without an underline. A click opens a page
 * through MainActivity.launchPrivacyPage with true, where PrivacyClickSpan passes false.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.renberio.camtechfpv.MainActivity;

public class UserAgreementClickSpan extends ClickableSpan {
    final MainActivity activity;

    public UserAgreementClickSpan(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // Turning off the underline replaces ClickableSpan's default underlined link style.
        textPaint.setUnderlineText(false);
    }

    @Override
    public void onClick(View view) {
        Log.d("MainActivity", "onClick: 用户协议");
        MainActivity.launchPrivacyPage(this.activity, true);
    }
}
