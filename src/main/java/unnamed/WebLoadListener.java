package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renberio.camtechfpv.ActivityPrivacy;
import com.tools.lgUtil;

/**
 * Links in the page: mailto opens the mail chooser, anything else the browser; the bundled page
 * itself stays in the WebView.
 */
public class WebLoadListener extends WebViewClient {
    final ActivityPrivacy activity;

    public WebLoadListener(ActivityPrivacy activityPrivacy) {
        this.activity = activityPrivacy;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        try {
            if (!TextUtils.isEmpty(url) && url.startsWith("mailto:")) {
                this.activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)), "E-Mail"));
            } else {
                lgUtil.openBrowser(this.activity, url);
            }
            return true;
        } catch (Exception e) {
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }
}
