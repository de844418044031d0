/*
 * A horizontal slider inflated from a layout with a thumb frame and a value label. The value is
 * always clamped to minValue..maxValue. The thumb's x position comes from the value and the track
 * geometry, which is set in setLayoutParams from the pixel width. In tap mode, each ACTION_DOWN
 * steps the value by step toward the touched half. In drag mode, the thumb follows the finger once
 * a gesture passes 12 moves, and a shorter gesture steps the value on release. Either mode
 * notifies listener on release or cancel.
 */
package com.aldeza.fldpublic.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldeza.fldpublic.R;
import com.aldeza.fldpublic.lxApplication;

import java.util.Locale;

public class lgCarSlider extends RelativeLayout {
    public Context context;
    public boolean enabled = true;
    /**
     * Geometry in pixels, all derived in setLayoutParams. Until then the track and thumb are 1 px
     * and the padding is 0, so the thumb stays near x 0.
     */
    public float thumbPadding = 0.f;
    public float trackWidth = 1.f, thumbWidth = 1.f;
    /**
     * value starts at the midpoint of the default range, 32, which is also what init first writes
     * to the label.
     */
    public float maxValue = 64.f, minValue = 0.f, value = (maxValue + minValue) / 2.f;
    public ValueChangeListener listener;
    public FrameLayout thumbLayout = null;
    public TextView valueText = null;

    /**
     * Chooses between drag handling and tap-to-step handling in onTouchEvent.
     */
    public boolean dragMode = false;


    public float step = 1.f;

    /**
     * 0 shows the value rounded to an integer, 1 floors it to tenths, 2 floors it to hundredths.
     * Example: 3.75 shows "4", "3.7" and "3.75".
     */
    public int decimalMode = 0;

    /**
     * Counts ACTION_MOVE events in drag mode, held at 101. Gestures with 12 or fewer moves count
     * as taps.
     */
    public int moveCount = 0;

    /**
     * The inverse of setValue: it maps a finger x, taken as the thumb centre, to a value. Example:
     * a track of 1000 px gives a thumb of 18.7, padding 113.9 and a travel (rolLen) of 753.4, with
     * x clamped to 123.25..876.75. Then x 500 gives actX 376.75 and percent 0.5, which is 32 for
     * the range 0..64.
     */
    private void setValueOffsetX(float offsetX) {
        final float rolLen = trackWidth - thumbWidth - thumbPadding * 2f;
        // A non-positive travel, for example before setLayoutParams, has no usable mapping, so the
        // value is left unchanged.
        if (rolLen <= 0f) return;
        final float maxOffsX = trackWidth - thumbWidth / 2f - thumbPadding;
        final float minOffsX = thumbWidth / 2f + thumbPadding;
        if(offsetX < minOffsX) offsetX = minOffsX;
        else if(offsetX > maxOffsX) offsetX = maxOffsX;

        float actX = offsetX - thumbWidth / 2f - thumbPadding;
        float percent = actX / rolLen;
        value = (maxValue - minValue) * percent + minValue;
        setValue(value);
    }

    public lgCarSlider(Context context) {
        super(context);
        init(context);  // 代码创建时调用
    }

    public lgCarSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context); // 布局中声明时调用
    }

    public lgCarSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called by every constructor. The inflated layout must contain both ids, because setValue and
     * setLayoutParams use thumbLayout and valueText without null checks.
     */
    public void init(Context context) {
        this.context = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        View thisView = mInflater.inflate(R.layout.lg_car_slider, this, true);
        thumbLayout = thisView.findViewById(R.id.sliderth_layout);
        valueText = thisView.findViewById(R.id.slidertext);
        valueText.setText(String.format(Locale.ENGLISH, "%.0f", value));
    }

    /**
     * The listener and range are applied after the view is added. setRange clamps the initial 32
     * into the new range.
     */
    public static lgCarSlider create(Context context, ViewGroup parentView, float min, float max, ValueChangeListener listener) {
        lgCarSlider view = new lgCarSlider(context);
        // 将视图添加到父布局中
        if (parentView != null) {
            parentView.addView(view);
        }
        view.listener = listener;
        view.setRange(min, max);
        return view;
    }

    /**
     * min must differ from max, because setValue and getSeekPercent divide by their difference.
     */
    public void setRange(float min, float max) {
        minValue = min;
        maxValue = max;
        setValue(value);
    }

    /**
     * Fraction of the range covered by value, e.g. 48 in 0..64 gives 0.75.
     */
    public float getSeekPercent() {
        return (value - minValue) / (maxValue - minValue);
    }

    public float getValue() {
        return value;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // When disabled, events are still consumed but change nothing and reach no listener.
        if(!enabled) return true;//不能拖动
        final float x = event.getX(); //当前X点
        if(dragMode) {// 拖动逻辑
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moveCount = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (moveCount <= 100) {
                        moveCount++;
                    }
                    // The first 12 moves only count. After that each move drags the thumb, so a
                    // slightly shaky tap does not jump the value.
                    if (moveCount > 12) {
                        setValueOffsetX(event.getX());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A short gesture acts as a tap on release: the left half of the track steps
                    // down and the right half steps up, with clamping in setValue.
                    if (moveCount <= 12) {
                        if (x < trackWidth / 2f) {
                            setValue(value - step);
                        } else {
                            setValue(value + step);
                        }
                        // Sound 3 plays when the integer part of the value equals that of the
                        // range midpoint, e.g. 32.0..32.99 for 0..64; sound 2 plays otherwise.
                        if ((int) value == (int) ((maxValue - minValue) / 2f + minValue)) {
                            lxApplication.playSound(3,0);
                        } else {
                            lxApplication.playSound(2,0);
                        }
                    }
                    // listener
                    if (listener != null) {
                        // Reported on every release or cancel, even when the value did not change.
                        listener.onValueChanged(this, getValue());
                    }
                    break;
            }
        } else { //点击逻辑
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Tap mode steps on ACTION_DOWN, so the label updates as soon as the finger
                    // lands. The listener waits for the release.
                    if (x < trackWidth / 2f) {
                        setValue(value - step);
                    } else {
                        setValue(value + step);
                    }
                    if ((int) value == (int) ((maxValue - minValue) / 2f + minValue)) {
                        lxApplication.playSound(3,0);
                    } else {
                        lxApplication.playSound(2,0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // listener
                    if (listener != null) {
                        listener.onValueChanged(this, getValue());
                    }
                    break;
            }
        }


        return true; // 消费本次事件
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams param) {
        super.setLayoutParams(param);
        final int boxWidth = param.width;
        final int boxHeight = param.height;
        trackWidth = boxWidth;
        thumbWidth = 0.018707482f * trackWidth;
        thumbPadding = trackWidth * 0.11394558f;
        // The label text is 40% of the box's smaller side, in pixels.
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(boxWidth, boxHeight) * 0.4f);

        // The thumb frame gets the computed width and full height. Its x is set afterwards by
        // setValue, which re-places it for the new geometry.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)thumbWidth, param.height);
        layoutParams.setMargins(0, 0, 0, 0);
        thumbLayout.setLayoutParams(layoutParams);
        setValue(value);
    }

    public void setTextVsb(boolean show) {
        valueText.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Clamps, stores and places the thumb at its left edge: padding + percent × (track − thumb −
     * 2·padding). Example: 32 of 0..64 on a 1000 px track gives 113.9 + 0.5 × 753.4 ≈ 490.6.
     * Finally it formats the label.
     */
    public void setValue(float _value) {
        if (_value < minValue) _value = minValue;
        else if (_value > maxValue) _value = maxValue;

        value = _value;
        float percent = (value - minValue) / (maxValue - minValue);

        float rolLen = trackWidth - thumbWidth;
        // At percent 0 the thumb's left edge sits at padding, and at percent 1 its right edge sits
        // at track − padding.
        float actX = percent * (rolLen - thumbPadding * 2f) + thumbPadding;
        this.thumbLayout.setX(actX);

        String strPro = String.format(Locale.ENGLISH, "%.0f", value);
        switch (decimalMode) {
            case 1:
                double showValue1 = Math.floor(value * 10) / 10;
                strPro = String.format(Locale.ENGLISH, "%.1f", showValue1);
                break;
            case 2:
                double showValue2 = Math.floor(value * 100) / 100;
                strPro = String.format(Locale.ENGLISH, "%.2f", showValue2);
                break;
        }
        valueText.setText(strPro);
    }
}// end class
