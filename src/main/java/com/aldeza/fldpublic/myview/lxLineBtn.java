/*
 * Draws a text button with an underline strip that is shown only while the button is selected.
 * setContent stores the off and on colors, then setText and setSel apply them. setLayoutParams
 * keeps an explicit size, and layoutLine sizes the label, the strip and the text from that size.
 * setSel also re-runs layoutLine, so a change of selection refreshes the layout. While the button
 * is disabled, setSel does nothing. The click listener is kept in a field so that setIsEnable can
 * detach it and later restore it.
 */
package com.aldeza.fldpublic.myview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tools.lgUtil;

/**
 * 带线下标的按钮
 */
public class lxLineBtn extends FrameLayout {

    private Context context = null;
    private TextView textView = null;
    private FrameLayout lineView = null;


    public Object tag = null;
    public int index = -1;
    /**
     * Text colors for the unselected and selected states. Both are 0 until setContent is called.
     */
    private int colorOff = 0;
    private int colorOn = 0;

    public boolean enabled = true;
    private View.OnClickListener clickListener = null;
    private boolean selected = false;

    /**
     * Gradient end colors for the underline. Both stay 0 until setLineColors is called.
     */
    private int lineStart = 0;
    private int lineEnd = 0;
    /**
     * Text pixel size as a fraction of the view height, applied in layoutLine.
     */
    public float sizeRatio = 0.33f;

    /**
     * The last explicit size from setLayoutParams. These stay 0 until then, so layoutLine does
     * nothing before the first explicit size arrives.
     */
    private float lineWidth = 0;
    private float lineHeight = 0;
    private float lineThickness = 0;

    public lxLineBtn(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxLineBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxLineBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        this.context = context;
        // The label is added before the line, so in FrameLayout drawing order the line is painted
        // over the label.
        textView = createLabel(this.context, this, null, Color.BLACK, 0, null);
        lineView = createLine(this.context, this, Color.BLACK);

        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setPadding(0, 0, 0, 0);
        // With selected still false, this hides the line and sets the off colors.
        setSel(selected);
        textView.setSingleLine(false);
    }


    public void setContent(String text, int colorOff, int colorOn) {
        // The colors must be stored before setSel, because setSel reads them.
        this.colorOff = colorOff;
        this.colorOn = colorOn;
        setText(text);
        setSel(selected);
    }

    /**
     * Builds a button, wires it and adds it to parent, so parent must not be null.
     */
    public static lxLineBtn create(Context context, ViewGroup parent, String text, int colorOff, int colorOn,
                                   View.OnClickListener listener) {
        lxLineBtn button = new lxLineBtn(context);
        button.setContent(text, colorOff, colorOn);
        button.setOnClickListener(listener);
        parent.addView(button);
        return button;
    }

    /**
     * setText does not re-run layout, so the underline width tracks new text only after refresh or
     * another layout call.
     */
    public void refresh() {
        layoutLine(lineWidth, lineHeight);
    }

    public void setText(String text) {
        textView.setText(text);
    }


    /**
     * When disabling, setSel would return early, so the text color is set directly. When enabling,
     * enabled is already true, so setSel runs normally.
     */
    public void setIsEnable(boolean enable) {
        enabled = enable;
        setAlpha(enabled ? 1 : 0.3f);

        if (enabled) {
            setSel(selected);
        } else {
            textView.setTextColor(selected ? colorOn : colorOff);
        }
        // This calls super directly so that clickListener keeps the stored listener instead of
        // being overwritten with null.
        super.setOnClickListener(enable ? clickListener : null);
    }


    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        super.setOnClickListener(l);
        clickListener = l;
    }

    public boolean isPicked() {
        return selected;
    }

    /**
     * Calls made while disabled are dropped, which freezes the selection. cc1 and cc2 are the on
     * and off colors, swapped according to the state.
     */
    public void setSel(boolean s) {
        if (!enabled) {
            return;
        }

        selected = s;
        int cc1 = selected ? colorOn : colorOff;
        int cc2 = selected ? colorOff : colorOn;
        lgUtil.setTextColorState(context, textView, cc1, cc2);
        lineView.setVisibility(selected ? VISIBLE : GONE);

        layoutLine(lineWidth, lineHeight);
    }


    public void setLineColors(int startColor, int endColor) {
        lineStart = startColor;
        lineEnd = endColor;
        applyGradient(lineStart, lineEnd);
    }

    private void applyGradient(int startColor, int endColor) {
        // A new drawable is built on each call, with a corner radius of one quarter of the current
        // line thickness.
        GradientDrawable frame = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
        frame.setCornerRadius(lineThickness * 0.25f);
        lineView.setBackground(frame);
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so the previous size is kept and
        // no layout runs.
        if (params.width < 0 || params.height < 0) {
            return;
        }

        lineWidth = params.width;
        lineHeight = params.height;
        layoutLine(lineWidth, lineHeight);
    }

    /**
     * Example: w=200, h=100 and a text width of 80 give padding 20, lineWidth min(100, 180)=100
     * and lineHeight 5. The line then sits at x=(200-100)/2=50, y=95, and the text size is 33.
     */
    private void layoutLine(float w, float h) {
        if (w <= 0 || h <= 0) {
            return;
        }


        float textWidth = lgUtil.measureTextWidth(textView);
        float textPadding = 0.2f * h;

        // The text-width-based underline is capped at 90% of the button width.
        float lineWidth = Math.min(textWidth + textPadding, w * 0.9f);
        float lineHeight = h * 0.05f;
        // Stored before setLineColors so the corner radius follows the current thickness: a
        // thickness of 5 gives a radius of 1.25.
        lineThickness = lineHeight;

        lgUtil.setViewMargins(0, 0, w, h, textView);
        lgUtil.setViewMargins((w - lineWidth) / 2, h - lineHeight, lineWidth, lineHeight, lineView);

        // Replaces the black background set by createLine. Until setLineColors is called both colors
        // are 0, which is fully transparent.
        setLineColors(lineStart, lineEnd);


        // The pixel size scales with height. A new sizeRatio takes effect on the next layout.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * sizeRatio);

    }


    /**
     * Create a linear line
     */
    public static FrameLayout createLine(@NonNull Context context, ViewGroup parent, int bgColor) {
        // With a null parent the line is returned without being attached.
        FrameLayout line = new FrameLayout(context);
        line.setBackgroundColor(bgColor);
        if (parent != null) {
            parent.addView(line);
        }
        return line;
    }


    public static TextView createLabel(@NonNull Context context, ViewGroup parent, String text,
                                       int textColor, int alignment, final View.OnClickListener listener) {
        // The sign of alignment picks the gravity: negative means start, positive means end and
        // zero means centered.
        int gravity = alignment < 0 ? (Gravity.START | Gravity.CENTER_VERTICAL)
                : (alignment > 0 ? (Gravity.END | Gravity.CENTER_VERTICAL) : Gravity.CENTER);

        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(textColor);
        label.setAllCaps(false);
        label.setGravity(gravity);

        // Only labels with a listener become clickable and get a two-color state list, using
        // 0x80999999 as the second color.
        if (listener != null) {
            lgUtil.setTextColorState(context, label, textColor, 0x80999999);
            label.setClickable(true);
            label.setOnClickListener(listener);
        }

        if (parent != null) {
            parent.addView(label);
        }

        return label;
    }
}
