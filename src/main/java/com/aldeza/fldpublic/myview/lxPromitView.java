/*
 * Shows a modal prompt over a dimmed full-size backdrop. Inside is a rounded column with a title,
 * a scrollable message and a row of two label buttons separated by thin divider frames. show fills
 * the texts, lets the listener adjust the message view, optionally posts a timeout task on the
 * Handler, and makes the view visible. dismiss cancels the task and hides the view. Sizes are
 * derived in layoutTip from the layout params.
 */
package com.aldeza.fldpublic.myview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tools.lgUtil;

import unnamed.PromptTimeoutTask;

/*
 * 提示框视图
 *
 *         ___________________
 *        |_____titleView_____|
 *        |    messageView    |
 *        | leftButton | rightButton |
 *        |___________________|
 */
public class lxPromitView extends LinearLayout implements View.OnClickListener {
    /**
     * Replaced on every show and exposed through the static getListener.
     */
    private PromptListener listener = null;                     // 监听器
    private int frameColor = Color.WHITE;                       // 边框背景颜色
    private int textColor = 0xFF303030;                         // 文字颜色
    private int buttonColor = 0x80999999;                       // 按钮分隔线颜色
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view.
     */
    private Handler handler = new Handler();
    private Context context = null;

    private LinearLayout root = null;                    // total
    private TextView titleView = null;                   // title of view
    private TextView messageView = null;                 // main content view
    private FrameLayout buttonRow = null;                // bottom buttons (container)

    private TextView leftButton = null;                  // left (Cancel)
    private TextView rightButton = null;                 // right (Ok)
    private FrameLayout leftButtonBg = null;             // 横向分隔线
    private FrameLayout rightButtonBg = null;            // 纵向分隔线

    /**
     * Lets dismiss return early when the prompt is already hidden.
     */
    private boolean visible = false;                                // 是否显示中
    /**
     * Posted with a delay by show, and removed by both show and dismiss.
     */
    private Runnable hideTask = new PromptTimeoutTask(this);         // 超时任务

    private float layoutWidth = 0;
    private float layoutHeight = 0;


    public static PromptListener getListener(lxPromitView view) {
        return view.listener;
    }


    public lxPromitView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxPromitView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxPromitView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        // Children are added in display order. The dividers are added after the buttons, so they
        // draw above them in the FrameLayout.
        root = createColumn(0, true, this);
        /*弹窗的标题*/
        titleView = createLabel(null, textColor, 0, root);
        /*弹窗的消息*/
        messageView = createLabel(null, textColor, 0, root);

        buttonRow = createFrame(0, root);

        leftButton = createLabel(null, textColor, 0, buttonRow);
        leftButton.setOnClickListener(this);
        rightButton = createLabel(null, textColor, 0, buttonRow);
        rightButton.setOnClickListener(this);

        leftButtonBg = createFrame(buttonColor, buttonRow);
        rightButtonBg = createFrame(buttonColor, buttonRow);

        // Lets long messages scroll within the max height set in layoutTip.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());

        setLeftButtonColors(textColor, 0xFF999999);
        setRightButtonColors(0xFFDD5555, 0xFF999999);

        // A clickable view consumes touches, so the backdrop blocks input to views beneath it
        // while it is shown.
        setClickable(true);
        setBackgroundColor(0x80000000);
        setVisibility(View.GONE);
        setGravity(Gravity.CENTER);
    }

    /**
     * Set left button colors
     */
    public void setLeftButtonColors(int textColor, int bgColor) {
        lgUtil.setTextColorState(context, leftButton, textColor, bgColor);
    }

    /**
     * Set right button colors
     */
    public void setRightButtonColors(int textColor, int bgColor) {
        lgUtil.setTextColorState(context, rightButton, textColor, bgColor);
    }

    /**
     * Show prompt window
     */
    public void show(String title, String message, String leftButton, String rightButton,
                     long maxDuration, PromptListener listener) {
        // Uses the default text color for the title.
        show(textColor, title, message, leftButton, rightButton, maxDuration, listener);
    }


    /**
     * Show prompt window
     */
    public void show(int titleColor, String title, String message, String leftButton, String rightButton,
                     long maxDuration, PromptListener listener) {
        // 提示接收监听
        this.listener = listener;

        titleView.setText(title); //标题
        titleView.setTextColor(titleColor);

        messageView.setText(message); //消息
        this.leftButton.setText(leftButton); //取消
        this.rightButton.setText(rightButton); //确认


        // Cancels the timeout from an earlier show so it cannot hide this new prompt.
        handler.removeCallbacks(hideTask);
        // Gravity is reset before onContentView, so a listener or a later setTextGy can change it.
        messageView.setGravity(Gravity.CENTER);

        if (listener != null) {
            listener.onContentView(this, messageView);
        }

        // maxDuration is in milliseconds. A value of 0 or less keeps the prompt shown until
        // dismiss is called.
        if (maxDuration > 0) {
            // 超过 maxDuration 后执行超时任务
            handler.postDelayed(hideTask, maxDuration);
        }

        visible = true;
        bringToFront();

        // The check runs after onContentView, so text set by the listener counts. An empty message
        // hides the view.
        messageView.setVisibility(TextUtils.isEmpty(messageView.getText()) ? GONE : VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        if (!visible) {
            return;
        }

        handler.removeCallbacks(hideTask);
        visible = false;
        setVisibility(View.GONE);
    }


    /**
     * Set content gravity
     */
    public void setTextGy(int alignment) {
        int gravity = alignment < 0 ? (Gravity.START | Gravity.CENTER_VERTICAL)
                : (alignment > 0 ? (Gravity.END | Gravity.CENTER_VERTICAL) : Gravity.CENTER);
        messageView.setGravity(gravity);
    }

    public TextView getTipV() {
        return messageView;
    }

    @Override
    public void onClick(View view) {
        // The left button dismisses before reporting No. The right button only reports Ok, so the
        // listener must call dismiss. With no listener, clicks do nothing.
        if (view == leftButton) {
            if (listener != null) {
                dismiss();

                listener.onButtonClick(this, PromptButton.No);
            }
        } else if (view == rightButton) {
            if (listener != null) {
                listener.onButtonClick(this, PromptButton.Ok);
            }
        }
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // Negative values such as WRAP_CONTENT are stored too, but layoutTip ignores sizes of 0 or
        // less.
        layoutWidth = params.width;
        layoutHeight = params.height;
        layoutTip(layoutWidth, layoutHeight);
    }

    /**
     * 视图布局
     */
    private void layoutTip(float w, float h) {
        if (w <= 0 || h <= 0) {
            return;
        }

        float width = Math.min(w, h) * 0.7f;
        float height = Math.min(Math.max(w, h) * 0.075f, 120.0f);
        float padding = width / 2;

        messageView.setMinHeight((int) (height * 2));
        messageView.setMaxHeight((int) Math.min(height * 5, (h - height - height) * 0.8f));
        lgUtil.setViewSize(width, ViewGroup.LayoutParams.WRAP_CONTENT, root);
        lgUtil.setViewSize(width, height, titleView);
        lgUtil.setViewSize(width, ViewGroup.LayoutParams.WRAP_CONTENT, messageView);
        lgUtil.setViewSize(width, height, buttonRow);

        /* 按钮*/
        lgUtil.setViewMargins(0, 0, padding, height, leftButton);
        // Each button takes half the row width: the left one starts at 0 and the right one at
        // padding.
        lgUtil.setViewMargins(padding, 0, padding, height, rightButton);
        // A 1 px horizontal divider across the top of the button row, and a 1 px vertical divider
        // at its middle.
        lgUtil.setViewMargins(0, 0, width, 1, leftButtonBg);
        lgUtil.setViewMargins(padding, 0, 1, height, rightButtonBg);

        int dpi = (int)(height / 4);
        titleView.setPadding(dpi, 0, dpi, 0);
        messageView.setPadding(dpi, 0, dpi, dpi);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.45f); //标题尺寸
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.38f);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.38f);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.38f);

        lgUtil.setRoundedBackground(frameColor, 2, 0x80FFFFFF, height / 4, root); //整个大视图
    }

    /**
     * 创建一个文本标签
     */
    private TextView createLabel(String text, int color, int alignment, ViewGroup vg) {
        // The sign of alignment picks the gravity, the same way as in setTextGy.
        int gravity = alignment < 0 ? (Gravity.START | Gravity.CENTER_VERTICAL)
                : (alignment > 0 ? (Gravity.END | Gravity.CENTER_VERTICAL) : Gravity.CENTER);

        TextView label = new TextView(context);
        label.setBackgroundColor(Color.TRANSPARENT);
        label.setPadding(0, 0, 0, 0);
        label.setAllCaps(false);
        label.setSingleLine(false);
        label.setText(text);
        label.setTextColor(color);
        label.setGravity(gravity);
        label.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);

        vg.addView(label);
        return label;
    }

    /*创建一个frame*/
    private FrameLayout createFrame(int color, ViewGroup vg) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(color);
        vg.addView(frame);
        return frame;
    }

    /*创建一列*/
    private LinearLayout createColumn(int color, boolean isVertical, ViewGroup vg) {
        LinearLayout column = new LinearLayout(context);
        column.setBackgroundColor(color);
        column.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        vg.addView(column);
        return column;
    }

}
