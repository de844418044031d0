/*
 * Shows the privacy policy or the terms of service from bundled HTML assets in a WebView and
 * records the user's choice. onLayoutReady builds the web view, two tab buttons, the agree and
 * disagree buttons and the top bar. onCreate then picks the starting page from the eIsTemsKey
 * extra, and loadDocument highlights the matching tab and loads its file. Agree or disagree writes
 * PrivacyKey to PrefStore and finishes with RESULT_OK or 0. Back first walks the web history,
 * keeping the tabs in step, before leaving with 0.
 */
package com.aldeza.fldpublic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.aldeza.fldpublic.myview.lxLineBtn;
import com.aldeza.fldpublic.myview.lxTopView;
import com.tools.lgUtil;

import unnamed.PrefStore;
import unnamed.ViewFactory;

public class ActPrivacy extends ActBasic implements com.aldeza.fldpublic.myview.OnTopViewClickListener, View.OnClickListener {
	//============================================================
	public ViewGroup contentLayout = null;
	public lxTopView topView = null;
	public lxLineBtn policyButton = null;
	public lxLineBtn termsButton = null;
	public WebView webView = null;

	public TextView agreeButton = null;
	public TextView disagreeButton = null;

	public boolean termsPage = false;

	//============================================================
	@Override
	public void onTopViewClick(lxTopView sender, com.aldeza.fldpublic.myview.TopViewButton button) {
		switch (button) {
			case Left:
				// The left top-bar button acts as a cancel: result 0 is RESULT_CANCELED, and
				// PrivacyKey is left untouched.
				this.setResult(0);
				this.finish();
				break;
		}
	}

	@Override
	public void onLayoutReady() {
		this.contentLayout = this.getMainView(0);
		this.contentLayout.setVisibility(View.VISIBLE);
		this.contentLayout.setBackgroundColor(0xFF333333);

		this.webView = new WebView(this);
		this.contentLayout.addView(this.webView);

		this.agreeButton = ViewFactory.createTextButton(this, this.contentLayout, getString(R.string.privacyAgree), 0xFFFFFFFF, 0xFF999999, 0, this);
		this.disagreeButton = ViewFactory.createTextButton(this, this.contentLayout, getString(R.string.privacyDisagree), 0xFFFFFFFF, 0xFF999999, 0, this);
		this.policyButton = lxLineBtn.create(this, this.contentLayout, getString(R.string.privacyPolicyTxt), 0xFF999999, 0xFFFFFFFF, this);
		this.termsButton = lxLineBtn.create(this, this.contentLayout, getString(R.string.privacyTermsServicesTxt), 0xFF999999, 0xFFFFFFFF, this);

		this.policyButton.setLineColors(0xFF4136F1, 0xFF8743FF);
		this.policyButton.sizeRatio = 0.33f;

		this.termsButton.setLineColors(0xFF4136F1, 0xFF8743FF);
		this.termsButton.sizeRatio = 0.33f;

		this.topView = new lxTopView(this);
		this.topView.setTitle(getString(R.string.PrivacyText));
		this.topView.getLeftButton().setBackgroundResource(R.drawable.top_icon_return);
		this.topView.getLeftButton().setVisibility(View.VISIBLE);
		this.topView.getRightButton().setVisibility(View.GONE);
		this.topView.listener = this;
		this.contentLayout.addView(this.topView);

		// Holds the parent back from intercepting touches from press through drag and releases it
		// on lift, so a scrolling container above can't take the web view's scroll gestures;
		// returning false still lets the web view handle each event.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			WebBackForwardList history = webView.copyBackForwardList();
			// Highlights the tab for the page being returned to: an entry counts as terms only if
			// its URL names the terms file, and any other entry counts as policy.
			boolean terms = history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl().contains("Terms_zh.html");
			policyButton.setSel(!terms);
			termsButton.setSel(terms);
			policyButton.refresh();
			termsButton.refresh();
			webView.goBack();
			return;
		}
		this.setResult(0);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		if (v == agreeButton) {
			PrefStore.put(this, "PrivacyKey", true);
			setResult(RESULT_OK);
			this.finish();
		} else if (v == disagreeButton) {
			PrefStore.put(this, "PrivacyKey", false);
			setResult(0);
			this.finish();
		} else if (v == policyButton) {
			loadDocument(0);
		} else if (v == termsButton) {
			loadDocument(1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.termsPage = getIntent().getBooleanExtra("eIsTemsKey", false); // 默认显示使用政策页面
		// loadDocument dereferences the buttons and web view that onLayoutReady creates, so they
		// have to exist by this point.
		this.loadDocument(termsPage ? 1 : 0); // 默认显示使用政策页面
	}

	@Override
	public void onDestroy() {
		lgUtil.cancelToast();
		this.destroyWebView(webView);
		super.onDestroy();
	}

	//============================================================
	@Override
	public void onLayoutChanged(float dw, float dh) {
		final float OFFSET_A = 25f / 1000f; // offset
		final float BUTTON_H = 49f; // button height
		final float OFFSET_Y = dh * OFFSET_A;
		final float VIEW_W = dw - OFFSET_Y;
		final float HALF_LENGTH = VIEW_W / 2f;
		final float OFFSET_X = OFFSET_Y / 2f;
		// For a 1080x1920 layout: OFFSET_Y = 48, VIEW_W = 1032, HALF_LENGTH = 516, OFFSET_X = 24,
		// BUTTON_Y = min(141.1, 110) = 110 and WEB_Y = 24 + 110 + 124.4 = 258.4. The web view is
		// then 1551.6 tall and the bottom buttons start at 1810. Button height is 49 per 667 of
		// height, capped at 110.
		final float BUTTON_Y = Math.min(BUTTON_H * dh / 667f, 110f);
		final float WEB_Y = OFFSET_Y / 2f + BUTTON_Y + (OFFSET_Y * 0.3f + BUTTON_Y);

		lgUtil.setViewMargins(0, OFFSET_Y / 2f, dw, BUTTON_Y, this.topView);
		lgUtil.setViewMargins(OFFSET_X, OFFSET_Y / 2f + BUTTON_Y, HALF_LENGTH, BUTTON_Y, this.policyButton);
		lgUtil.setViewMargins(OFFSET_X + HALF_LENGTH, OFFSET_Y / 2f + BUTTON_Y, HALF_LENGTH, BUTTON_Y, this.termsButton);

		// The horizontal inset reuses the vertical offset, so the tabs, web view and bottom
		// buttons sit with half of OFFSET_Y on each side.
		lgUtil.setViewMargins(OFFSET_X, WEB_Y, VIEW_W, dh - WEB_Y - BUTTON_Y, this.webView);
		lgUtil.setViewMargins(OFFSET_X, dh - BUTTON_Y, HALF_LENGTH, BUTTON_Y, this.disagreeButton);
		lgUtil.setViewMargins(OFFSET_X + HALF_LENGTH, dh - BUTTON_Y, HALF_LENGTH, BUTTON_Y, this.agreeButton);
		this.agreeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, BUTTON_Y * 0.4f);
		this.disagreeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, BUTTON_Y * 0.4f);
	}

	//============================================================
	public final void loadDocument(int n) {
		// pageIndex -> 0:policy, 1:terms
		policyButton.setSel(n == 0);
		// Any non-zero n selects the terms page; all exceptions from setting up the web view are
		// printed and swallowed.
		termsButton.setSel(n != 0);
		policyButton.refresh();
		termsButton.refresh();
		try {
			String url = n == 0 ? "file:///android_asset/Privacy_zh_all.html" : "file:///android_asset/Terms_zh.html";
			lgUtil.setupWebView(this.webView, url, new WebViewClient() {
				@Override
				public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
					super.onPageStarted(webView, url, bitmap);
				}

				@Override
				public void onPageFinished(WebView webView, String url) {
					super.onPageFinished(webView, url);
					ActPrivacy.this.getWebView();
				}

				// Mail links go to a chooser of e-mail apps and every other link goes to the
				// external browser. Returning true keeps the web view on the current page, and the
				// default handling runs only if the launch throws.
				@Override
				public boolean shouldOverrideUrlLoading(WebView webView, String url) {
					// new page URL
					if (!TextUtils.isEmpty(url) && url.startsWith("mailto:")) {
						try {
							// open E-Mail
							Intent intent = new Intent(Intent.ACTION_SENDTO);
							intent.setData(Uri.parse(url)); // email
							ActPrivacy.this.startActivity(Intent.createChooser(intent, "E-Mail"));
							return true;
						} catch (Exception ex) {
						}
					} else {
						try {
							// open browser
							lgUtil.openBrowser(ActPrivacy.this, url);
							return true;
						} catch (Exception ex) {
						}
					}
					return super.shouldOverrideUrlLoading(webView, url);
				}

			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public WebView getWebView() {
		return this.webView;
	}

	public final void destroyWebView(WebView webView) {
		if (webView != null && this.contentLayout != null) {
			// Detaches the web view before destroying it, and destroy comes last because the view
			// can't be used afterwards; with no content layout nothing is cleaned up.
			this.contentLayout.removeView(webView);
			webView.removeAllViews();
			webView.clearCache(true);
			webView.clearHistory();
			webView.clearFormData();
			webView.clearSslPreferences();
			webView.destroy(); // cleanup at last
		}
	}

}
