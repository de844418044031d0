/*
 * Implements a horizontal slider whose thumb position is a percent from 0 to 1. That percent maps
 * to a value from 1.0 to 5.9 and a zoom label such as "x25.5". setLayoutParams derives the track,
 * thumb and label geometry from the width and height, then re-applies the current percent.
 * Dragging moves the thumb through setValue and reports phase codes to the listener. The label is
 * shown only while the thumb is being dragged or when requested by setValueWithLabel.
 */
package com.aldeza.fldpublic.myview;

import android.content.Context;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldeza.fldpublic.R;

import java.util.Locale;

import com.tools.lgUtil;
import unnamed.SclSliderListener;

/**
 * slider
 */
public class lxSclSlider extends FrameLayout {


    private Context context = null;
    private View rootView = null;
    private FrameLayout trackView = null;           // 底部（跑道）
    private FrameLayout thumbView = null;           // 滑块绘制区域（指示值）
    private TextView valueLabel = null;             // 滑块上面指示滑块值（文字）

    public SclSliderListener listener = null;       // 监听

    public float height = 0;

    /**
     * The range of the thumb's left edge, from 0 to trackLength.
     */
    public float trackLength = 0;                   // 视图宽度-滑块宽度
    public float thumbWidth = 40;                   // 滑块宽度
    public float thumbHeight = 40;                  // 滑块高度
    public float width = 40;                        // 视图宽度
    public float labelHeight = 15;                  // 数值文字高度

    /**
     * Value range. zoomFor maps 1.0 to 1.0 and 5.9 to 50.0.
     */
    private float maxValue = 5.9f;
    private float minValue = 1.0f;
    /**
     * Kept within [0, 1] by setValue.
     */
    private float percent = 0.0f;                   // 百分比
    public boolean enabled = true;                  // 是否有效

    private float layoutWidth = 0;
    private float layoutHeight = 0;



    public lxSclSlider(@NonNull Context context) {
        super(context);

        init(context);
    }

    public lxSclSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public lxSclSlider(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /*获取视图并且加载*/
    private void init(Context context) {
        this.context = context;
        this.rootView = LayoutInflater.from(context).inflate(R.layout.lx_sclslder, this, true);

        trackView = rootView.findViewById(R.id.lxSclSliderBgView);
        thumbView = rootView.findViewById(R.id.lxSclSliderThView);
        valueLabel = rootView.findViewById(R.id.lxSclSliderText);

        // The label stays hidden until a touch begins.
        valueLabel.setVisibility(GONE);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so no geometry is computed for them.
        if (params.width < 0 || params.height < 0) {
            return;
        }

        float w = params.width;
        float h = params.height;
        float minSide = Math.min(w, h);

        /*视图尺寸相关参数定义*/
        float trackHeight = 0.057416268f * w;
        // Example: w=418 gives a track height of about 24 and a thumb of 37.5, so trackLength is
        // 380.5 and the track is inset by about 15.94 on each side.
        thumbWidth = thumbHeight = 1.5625f * trackHeight;
        height = h;
        trackLength = w - thumbWidth;
        labelHeight = h * 0.4f;
        width = w;

        float trackInset = thumbWidth * 0.85f;
        // The thumb sits on the bottom edge, and the track is centered vertically within it. With
        // h=100, that puts the track top at 62.5+6.75=69.25.
        float trackTop = height - thumbHeight + (thumbHeight - trackHeight) / 2;
        float trackLeft = trackInset / 2;

        /*轨迹*/
        lgUtil.setViewMargins(trackLeft, trackTop, w - trackInset, trackHeight, trackView);
        /*滑块上方数字*/
        lgUtil.setViewMargins(0, 0, w, labelHeight, valueLabel);
        valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelHeight * 0.8f);

        // Re-applies the stored percent so the thumb moves to the new geometry.
        setValue(percent);
    }


    /*滑块滑动条的事件监听*/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (!enabled) {
            // Returning false on ACTION_DOWN stops the rest of that gesture from reaching this
            // view.
            return  false;
        }

        // Subtracting half the thumb centers the thumb under the finger. Example: a touch at 200
        // with thumb 37.5 and trackLength 380.5 gives 181.25, or about 0.476.
        float x = event.getX() - (thumbWidth / 2);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    // Phase codes: 1 on down, 2 on each move and 0 on up or cancel. Down does not
                    // move the thumb.
                    listener.onSclChanged(this, 1);
                }
                valueLabel.setVisibility(VISIBLE);
                break;

            case MotionEvent.ACTION_MOVE:
                setValue(x / trackLength);
                if (listener != null) {
                    listener.onSclChanged(this, 2);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onSclChanged(this, 0);
                }
                valueLabel.setVisibility(GONE);
                break;
        }

        return true;
    }


    /**
     * Set enabled state
     */
    public void setEnable(boolean enable) {
        enabled = enable;
        setAlpha(enabled ? 1f : 0.3f);
        // Touches are refused while disabled by the enabled check in onTouchEvent.
        setClickable(enabled);
    }

    /**
     * Get current value
     */
    public float getValue() {
        // Example: percent 0.5 gives 0.5*4.9+1=3.45.
        return percent * (maxValue - minValue) + minValue;
    }

    /**
     * Get value percent
     */
    public float getPercent() {
        return percent;
    }


    /**
     * Set track value
     */
    public void setValueWithLabel(float value, int visible) {
        // Values outside the range are clamped by setValue. Any nonzero visible shows the label.
        setValue((value - minValue) / (maxValue - minValue));
        valueLabel.setVisibility(visible == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Set value percent
     */
    public void setValue(float p) {
        if (p <= 0) {
            p = 0;
        } else if (p >= 1) {
            p = 1;
        }

        percent = p;
        // The thumb's left edge is placed trackLength*percent from the left, on the bottom edge.
        lgUtil.setViewMargins(trackLength * percent, height - thumbHeight, thumbWidth, thumbHeight, thumbView);

        float curValue = getValue();
        float curZoom = zoomFor(curValue); //视图移动，显示数值切换

        // Locale.ENGLISH keeps '.' as the decimal separator in every locale.
        String zoomLabel = String.format(Locale.ENGLISH,"x%.1f", curZoom);
        valueLabel.setText(zoomLabel);
    }

    public float zoomFor(float value) {
        if (value < minValue) {
            value = minValue;
        } else if (value > maxValue) {
            value = maxValue;
        }

        // Example: 3.45 gives 2.45*10+1=25.5, which is shown as "x25.5".
        return (value - 1.0f) * 10.0f + 1.0f;
    }
    
}
