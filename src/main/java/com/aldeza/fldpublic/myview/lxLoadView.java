/*
 * Half-transparent overlay with a centred spinner and text. show brings it to the front and may
 * schedule a timeout on the main thread, and either dismiss or the timeout hides it again.
 */
package com.aldeza.fldpublic.myview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tools.lgUtil;

/**
 * 加载中视图: 覆盖整个界面, 挡住触摸, 超时后自动隐藏并通知监听器
 */
public class lxLoadView extends FrameLayout {

    public interface TimeoutListener {
        void onTimeout(lxLoadView view);
    }

    /**
     * Tied to the main looper, so the timeout runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ProgressBar progressBar;
    private final TextView textView;
    private TimeoutListener listener = null;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Hides first, so a listener that calls show again stays visible and keeps its new
            // timeout.
            dismiss();
            if (listener != null) {
                listener.onTimeout(lxLoadView.this);
            }
        }
    };

    public lxLoadView(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        addView(progressBar);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        addView(textView);

        // Clickable, so touches on the overlay do not reach the views beneath it.
        setClickable(true);
        setBackgroundColor(0x80000000);
        setVisibility(GONE);
    }

    /**
     * A timeout of 0 or less keeps the view shown until dismiss is called.
     */
    public void show(String text, long timeoutMs, TimeoutListener listener) {
        this.listener = listener;
        textView.setText(text);
        // Cancels any earlier timeout, so a second show restarts the timer from now.
        handler.removeCallbacks(timeoutTask);
        if (timeoutMs > 0) {
            handler.postDelayed(timeoutTask, timeoutMs);
        }
        // Raises the overlay above its siblings in the parent.
        bringToFront();
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        handler.removeCallbacks(timeoutTask);
        setVisibility(GONE);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Until real sizes arrive, the children are left unplaced.
        if (params.width <= 0 || params.height <= 0) {
            return;
        }
        // The spinner sits in the centre with the text below it, both sized from the shorter side.
        float size = Math.min(params.width, params.height) * 0.12f;
        // For 1920 by 1080: size is 129.6, the spinner sits at 895.2, 475.2, and the text starts
        // at y 604.8 with a text size of about 45.
        lgUtil.setViewMargins((params.width - size) / 2, (params.height - size) / 2, size, size, progressBar);
        lgUtil.setViewMargins(0, (params.height + size) / 2, params.width, size, textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.35f);
    }
}
