/*
 * Shows the privacy policy or the terms of service in a WebView, with two tab buttons to switch
 * between them, agree and disagree buttons, and a top bar with a back button. onCreate inflates
 * the layout, wires views and listeners in initViews, sizes them from the screen in layoutViews,
 * then opens the tab chosen by the intent extra "eIsTemsKey". applySelection marks the chosen tab
 * and loads the matching local asset page. The static helpers let the separate listener classes
 * reach the WebView and switch tabs. Back press and the top-bar left button both set result 0 and
 * finish; onDestroy removes and destroys the WebView.
 */
package com.renberio.camtechfpv;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldeza.fldpublic.R;
import com.aldeza.fldpublic.myview.OnTopViewClickListener;
import com.aldeza.fldpublic.myview.TopViewButton;
import com.aldeza.fldpublic.myview.lxLineBtn;
import com.aldeza.fldpublic.myview.lxTopView;
import com.tools.lgUtil;

import unnamed.AgreeClickListener;
import unnamed.DisagreeClickListener;
import unnamed.LocaleWrapper;
import unnamed.PrivacyTabClickListener;
import unnamed.TermsTabClickListener;
import unnamed.WebLoadListener;
import unnamed.WebViewTouchListener;

public class ActivityPrivacy extends Activity implements OnTopViewClickListener {

    //region properties
    private FrameLayout rootLayout = null;
    private lxTopView topView = null;
    private lxLineBtn privacyBtn = null, termsBtn = null;
    private WebView webView = null;
    private TextView agreeBtn = null, disagreeBtn = null;
    private boolean showTerms = false;
    //endregion

    public static WebView getWebView(ActivityPrivacy privacy) {
        return privacy.webView;
    }

    /**
     * Static bridge to the private applySelection, used by the tab click listeners.
     */
    public static void applySelection(ActivityPrivacy privacy, int idx) {
        privacy.applySelection(idx);
    }

    /**
     * Must run after setContentView, since every findViewById depends on the inflated layout. It
     * must also run before layoutViews, which positions topView, a view this method creates in
     * code and adds to rootLayout.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.ActPrivacyMainView);
        webView = findViewById(R.id.ActPrivacyWebView);
        agreeBtn = findViewById(R.id.acptbtn);
        disagreeBtn = findViewById(R.id.caclbtn);
        privacyBtn = findViewById(R.id.privacybtn);
        termsBtn = findViewById(R.id.termsbtn);
        disagreeBtn.setText(getString(R.string.privacyDisagree));
        agreeBtn.setText(getString(R.string.privacyAgree));
        privacyBtn.setOnClickListener(new PrivacyTabClickListener(this));
        termsBtn.setOnClickListener(new TermsTabClickListener(this));
        privacyBtn.setContent(getString(R.string.privacyPolicyTxt), 0xff999999, 0xffffffff);
        termsBtn.setContent(getString(R.string.privacyTermsServicesTxt), 0xff999999, 0xffffffff);
        privacyBtn.setLineColors(0xff4136f1, 0xff8743ff);
        privacyBtn.sizeRatio = 0.33f;
        termsBtn.setLineColors(0xff4136f1, 0xff8743ff);
        termsBtn.sizeRatio = 0.33f;
        agreeBtn.setOnClickListener(new AgreeClickListener(this));
        disagreeBtn.setOnClickListener(new DisagreeClickListener(this));
        topView = new lxTopView(this);
        topView.setTitle(getString(R.string.PrivacyText));
        topView.getLeftButton().setBackgroundResource(R.drawable.top_icon_return);
        topView.getLeftButton().setVisibility(View.VISIBLE);
        topView.getRightButton().setVisibility(View.GONE);
        // Routes top-bar button clicks to onTopViewClick below.
        topView.listener = this;
        rootLayout.addView(topView);
        webView.setOnTouchListener(new WebViewTouchListener(this));
        lgUtil.setTextColorState(this, agreeBtn, 0xffffffff, 0xff999999);
        lgUtil.setTextColorState(this, disagreeBtn, 0xffffffff, 0xff999999);
    }

    //region functions
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the locale, then recomputes positions, because rotation swaps the display
        // width and height that layoutViews reads.
        LocaleWrapper.wrap(this);
        layoutViews();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_privacy);
        LocaleWrapper.wrap(this);
        initViews();
        layoutViews();
        // A missing extra defaults to false, which opens the privacy tab (index 0); true opens the
        // terms tab (index 1).
        showTerms = getIntent().getBooleanExtra("eIsTemsKey", false);
        applySelection(showTerms ? 1 : 0);
    }

    @Override
    protected void onDestroy() {
        lgUtil.release();
        releaseWebView(webView);
        super.onDestroy();
    }

    /**
     * Index 0 selects privacy and any other value selects terms, so exactly one tab is marked. If
     * setupWebView throws, the exception is printed and the WebView keeps its previous page.
     */
    private void applySelection(int idx) {
        privacyBtn.setSel(idx == 0);
        termsBtn.setSel(idx != 0);
        Log.d(ActivityPrivacy.class.getSimpleName(),
                "onClick: " + privacyBtn.isPicked() + "  " + termsBtn.isPicked() + "   " + idx);
        try {
            lgUtil.setupWebView(webView, (idx == 0) ? "file:///android_asset/Privacy_zh_all.html" :
                            "file:///android_asset/Terms_zh.html",
                    new WebLoadListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped when either the WebView or its parent is null. The view is detached from rootLayout
     * and cleared before destroy is called.
     */
    private void releaseWebView(WebView webView) {
        if (webView != null && rootLayout != null) {
            rootLayout.removeView(webView);
            webView.removeAllViews();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.clearSslPreferences();
            webView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(0);
        finish();
    }

    //endregion

    private void layoutViews() {
        // Sizes come from the current display. For 1920x1080: margin 27, x0 13.5, btnw 946.5, btnh
        // min(79.3, 110) = 79.3. That puts the tab row at y 92.8 and the WebView top at 13.5 +
        // 2*79.3 + 8.1 = 180.3, with a height of 1080 - 180.3 - 79.3 = 820.4. The agree and
        // disagree row sits in the last btnh pixels of the screen.
        DisplayMetrics display = getResources().getDisplayMetrics();
        float sw = display.widthPixels, sh = display.heightPixels;
        float margin = sh * 0.025f, x0 = margin / 2;
        float btnw = (sw - margin) / 2, btnh = Math.min(sh * 49 / 667, 110);
        lgUtil.setViewMargins(0, x0, sw, btnh, topView);
        lgUtil.setViewMargins(x0, x0 + btnh, btnw, btnh, privacyBtn);
        lgUtil.setViewMargins(x0 + btnw, x0 + btnh, btnw, btnh, termsBtn);
        lgUtil.setViewMargins(x0, x0 + btnh + margin * .3f + btnh, sw - margin, sh - (x0 + btnh + margin * .3f + btnh) - btnh, webView);
        lgUtil.setViewMargins(x0, sh - btnh, btnw, btnh, disagreeBtn);
        lgUtil.setViewMargins(x0 + btnw, sh - btnh, btnw, btnh, agreeBtn);
        // Button text is 40% of the button height, in pixels, so it scales with the layout.
        agreeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnh * 0.4f);
        disagreeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnh * 0.4f);
    }

    @Override
    public void onTopViewClick(lxTopView topview, TopViewButton side) {
        // Only the left (return) button acts; any other side is ignored.
        switch (side) {
            case Left:
                setResult(0);
                finish();
                break;
            default:
                break;
        }
    }
}
