/*
 * Runs the splash screen that gates entry to ActMain on privacy consent. When consent is required
 * and missing, checkPrivacy shows a prompt whose text carries tappable terms and policy links, and
 * agreeing stores PrivacyKey and jumps straight to ActMain. Otherwise a SplashWaitThread waits
 * until at least 1.5 s have passed since the activity object was built and the screen is in the
 * foreground, then switches to ActMain on the UI thread. onPause and onPostResume flip the
 * volatile isActive flag that the wait thread polls, and onDestroy interrupts the thread so it
 * doesn't start ActMain.
 */
package com.aldeza.fldpublic;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldeza.fldpublic.myview.lxPromitView;
import com.tools.lgUtil;

import java.util.Locale;

import unnamed.PrefStore;
import unnamed.ViewFactory;

public class ActStart extends ActBasic {
	//============================================================
	public SplashWaitThread waitThread = null;
	public volatile boolean isActive = true; // 从首页转到其他页面时，触发onPause()；从其他页面返回首页时，触发onPostResume()
	/**
	 * Set when the instance is constructed, so the splash time is measured from then, not from
	 * onCreate.
	 */
	private final long timeOfStart = System.currentTimeMillis();
	public ViewGroup contentLayout;

	public TextView tipView = null;
	public float tipPadding = 0f;
	public float viewWidth = 0f;
	public float viewTop = 0f;
	public float tipHeight = 0f;

	//============================================================
	// 用户隐私连接
	private void setupPrivacyTip(TextView tv) {
		final int privacyLinkColor = 0xFF63C8E6; // 隐私政策连接的颜色

		final String[] links = {
				getString(R.string.privacyTermsServicesTxt),
				getString(R.string.privacyPolicyTxt)
		};
		// Each link text must occur in the formatted sentence; indexOf takes its first occurrence,
		// and the spans cover exactly that range.
		final String contextText = String.format(Locale.ENGLISH, getString(R.string.privacyContent), (Object[]) links);

		int tmst = contextText.indexOf(links[0]);
		int tmen = tmst + links[0].length();

		int pyst = contextText.indexOf(links[1]);
		int pyen = pyst + links[1].length();

		SpannableStringBuilder styleText = new SpannableStringBuilder();
		styleText.append(contextText);

		String.format(Locale.ENGLISH, "onSetPrivacyTipView: tmst:%d, tmen:%d, pyst:%d, pyen:%d", tmst, tmen, pyst, pyen);

		// terms of services is the First one
		styleText.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				openPrivacy(ActStart.this, true);
			}

			// Skipping super leaves out the default link colour and underline, so the
			// ForegroundColorSpan below supplies the colour.
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		}, tmst, tmen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// privacy policy is the Second one
		styleText.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				openPrivacy(ActStart.this, false); // policy page is the default
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		}, pyst, pyen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		styleText.setSpan(new ForegroundColorSpan(privacyLinkColor), tmst, tmen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styleText.setSpan(new ForegroundColorSpan(privacyLinkColor), pyst, pyen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(styleText);
		tv.setHighlightColor(Color.TRANSPARENT);
		// Without LinkMovementMethod the clickable spans would receive no taps; the transparent
		// highlight hides the tap background.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	// 等待至少1.5秒，并检测onPause()被调用否，如果onPause()被调用，则等待至onPostResume()被调用
	// 然后转到ActMain页面
	public class SplashWaitThread extends Thread {
		public boolean interrupted = false;

		@Override
		public void run() {
			final long SPLASH_TIME = 1500; // 没有测试好的情况下，不要把过场文字的显示时长设置得太长
			long elapsedTime = measureElapsed();
			// 等待至 SPLASH_TIME
			long waitTime = 0;
			// Example: 400 ms elapsed gives a 1100 ms sleep, while 2000 ms elapsed leaves waitTime
			// at 0 and skips the sleep.
			if (elapsedTime <= SPLASH_TIME) waitTime = SPLASH_TIME - elapsedTime;

			if (waitTime > 0) {
				try {
					Thread.sleep(waitTime); // 如果没有调用 wt.interrupt() 则不为中断状态
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}

			// 如果 onPause() 被调用（即不是主页在前台）则进入循环
			while (!isActive && !interrupted) {
				// Polls every 2 ms while the splash is paused, so ActMain is not started from the
				// background; an interrupt ends the wait without navigating.
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					interrupted = true;
					break;
				}
			}

			if (!interrupted) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gotoMainActivity(); // 跳转到主页
					}
				});
			}
		}
	} // end of class SplashWaitThread

	//============================================================
	private void startWaitThread() {
		// The null check keeps this to one wait thread per activity instance.
		if (this.waitThread == null) {
			this.waitThread = new SplashWaitThread();
			this.waitThread.start();
		}
	}

	public final long measureElapsed() {
		return System.currentTimeMillis() - this.timeOfStart;
	}

	public final void gotoMainActivity() {
		Intent intent = new Intent(ActStart.this, ActMain.class);
		// Clear-top with single-top reuses an ActMain already on the stack, and finishing the
		// splash keeps back from returning to it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		ActStart.this.finish();
	}

	public final void layoutTipView() {
		final float labelWidth = lgUtil.measureTextWidth(this.tipView) + this.tipPadding * 2f;
		lgUtil.setViewMargins((this.viewWidth - labelWidth) / 2f, this.viewTop, labelWidth, this.tipHeight, this.tipView);
	}

	//============================================================
	@Override
	public void onLayoutReady() {
		this.contentLayout = this.getMainView(0);
		this.contentLayout.setVisibility(View.VISIBLE);
		this.contentLayout.setBackgroundResource(R.drawable.startbg0);
		this.tipView = ViewFactory.createLabel(this, this.contentLayout, null, 0xFF000000, 0, null);
		lgUtil.setTextColorState(this, this.tipView, 0xFFFFFFFF, 0xFF333333);
		this.tipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tip re-shows the consent prompt while consent is missing, and opens
				// the policy page once it is given.
				if (isPrivacyConfirmed(ActStart.this)) {
					openPrivacy(ActStart.this, false);
				}
			}
		});

		this.tipView.setVisibility(ActMain.showPrivacy ? View.VISIBLE : View.GONE);

		if (this.checkPrivacy()) {
			this.startWaitThread();
		}
	}

	public final boolean checkPrivacy() {
		if (ActMain.showPrivacy) {
			// Returns true when no consent is needed or ActMain.isPrivacyAccepted reports true.
			// Returns false when the prompt is shown or no prompt view exists, and in that case
			// onLayoutReady starts no wait thread.
			if (ActMain.isPrivacyAccepted(this)) {
				return true;
			}
			lxPromitView pv = this.getPromitView();
			if (pv == null) {
				return false;
			}
			pv.show(this.getString(R.string.privacyTitle), null, this.getString(R.string.privacyDisagree),
					this.getString(R.string.privacyAgree), 0L, new com.aldeza.fldpublic.myview.PromptListener() {
						@Override
						public void onButtonClick(lxPromitView sender, com.aldeza.fldpublic.myview.PromptButton button) {
							sender.dismiss();
							// Disagree only closes the prompt and leaves the user on the splash
							// with no navigation; agree goes to ActMain at once, skipping the
							// minimum splash time.
							if (button == com.aldeza.fldpublic.myview.PromptButton.Ok) {
								PrefStore.put(ActStart.this, "PrivacyKey", true);
								gotoMain(ActStart.this); // privacy is agreed, enter ActMain
							}
						}

						@Override
						public void onContentView(lxPromitView sender, TextView tv) {
							tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
							setupPromptText(ActStart.this, tv);
						}
					});
			return false;
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		this.isActive = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (this.waitThread != null) {
			this.waitThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public void onPostResume() {
		super.onPostResume();

		this.tipView.setText(R.string.PrivacyText);
		this.layoutTipView();

		// 首页进入
		String s = this.getString(R.string.PrivacyText);
		this.tipView.setText(s);

		// Set after the label is laid out; this releases a wait thread that is looping on a paused
		// splash.
		this.isActive = true;
	}

	@Override
	public void onLayoutChanged(float dw, float dh) {
		this.tipPadding = Math.min(dw, dh) * 0.025f;

		final float MAX_TEXT_SIZE = 150f;
		// For 1080x1920: tipPadding = 27, textSize = min(153.6, 150) x 1.4 = 210, tipHeight = 252
		// and viewTop = 1920 - 252 - 27 = 1641. The font is 210 x 0.33 = 69.3 px, and the label is
		// its text width plus 54, centred.
		final float textSize = Math.min(0.08f * dh, MAX_TEXT_SIZE) * 1.4f;
		this.viewWidth = dw;
		this.tipHeight = textSize * 1.2f;
		this.viewTop = dh - this.tipHeight - this.tipPadding;
		this.tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.33f);

		final float labelWidth = lgUtil.measureTextWidth(this.tipView) + this.tipPadding * 2f;
		lgUtil.setViewMargins((dw - labelWidth) / 2f, this.viewTop, labelWidth, tipHeight, this.tipView);
	}

	//============================================================
	public static void gotoMain(ActStart a) {
		a.gotoMainActivity();
	}

	public static void setupPromptText(ActStart a, TextView tv) {
		a.setupPrivacyTip(tv);
	}

	public static long getElapsedMs(ActStart a) {
		return a.measureElapsed();
	}

	public static boolean isActiveFlag(ActStart a) {
		return a.isActive;
	}

	public static boolean isPrivacyConfirmed(ActStart a) {
		return a.checkPrivacy();
	}

	public static void openPrivacy(ActStart a, boolean isTermsConditions) {
		a.openPrivacyPage(isTermsConditions);
	}

	private void openPrivacyPage(boolean isTermsConditions) {
		Bundle bd = new Bundle();
		// The key has to match the extra ActPrivacy reads; true opens the terms page and false the
		// policy page.
		bd.putBoolean("eIsTemsKey", isTermsConditions);
		lgUtil.startActivityNewTask(this, ActPrivacy.class, bd);
	}

}
