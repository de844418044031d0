/*
 * A horizontal 0 to 64 stepper: a thumb view is placed along the track and a label shows the
 * whole-number value. setLayoutParams, or onSizeChanged when the parameters carry no concrete
 * size, derives the track, thumb and margin sizes from the width and re-applies the stored value.
 * setValue therefore places the thumb correctly only once a size is known. A tap on the left or
 * right half steps the value by one and plays a sound. The listener hears the value only when the
 * finger lifts or the gesture is cancelled.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldeza.fldpublic.R;
import com.renberio.camtechfpv.MyApplication;

import java.util.Locale;

import unnamed.SliderMoveListener;

public class lgCarSlider extends RelativeLayout
{
    //==============================================================================================
    public SliderMoveListener listener  = null;         //滑动回调
    /**
     * When false, onTouchEvent still consumes touches but ignores them.
     */
    public boolean            enabled   = true;         //是否可用
    //----------------------------------------------------------------------------------------------
    private Context         context     = null;         //环境参数
    private float           sideMargin  = 0.0f;         //边距，滑块左滑/右滑到头都需要该距离
    private float           trackWidth  = 1;            //滑条宽度
    private float           thumbWidth  = 1;            //滑块宽度
    /**
     * Starts at 32, the midpoint of the 0 to 64 range.
     */
    private float           value       = 0.5f * 64;    //滑条当前对应的值
    private FrameLayout     thumbLayout = null;         //滑块组件
    private TextView        valueText   = null;         //数值显示文本框
    //==============================================================================================

    /**
     * 按独立控件使用
     */
    public lgCarSlider(Context context)
    {
        super(context);
        init(context);
    }

    public lgCarSlider(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public lgCarSlider(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context c)
    {
        context = c;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.lg_car_slider, this, true);

        thumbLayout = (FrameLayout)view.findViewById(R.id.sliderth_layout);
        valueText   = (TextView)view.findViewById(R.id.slidertext);
        valueText.setText(String.format(Locale.ENGLISH,"%d",(int)value));
    }

    /**
     * 布局的改变会引起控件尺寸的变化
     * @param params 新的布局参数
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);

        // Each size falls back to the measured size when its parameter is MATCH_PARENT,
        // WRAP_CONTENT or 0, so this also works when called from onSizeChanged. windowHeight
        // receives the horizontal size and windowWidth the vertical size.
        int windowHeight = params.width > 0 ? params.width : getWidth();
        int windowWidth  = params.height > 0 ? params.height : getHeight();
        if (windowHeight <= 0 || windowWidth <= 0)
            return;
        trackWidth = windowHeight;
        // The thumb and margins scale with the track. For a 1000 px track the thumb is about 18.7
        // px wide and each side margin about 113.9 px.
        thumbWidth = trackWidth * 0.018707482f;
        sideMargin = trackWidth * 0.11394558f;
        // The label text is 40% of the smaller side.
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(windowHeight,windowWidth)  * 0.4f);
        //按滑条宽度重设滑块尺寸
        RelativeLayout.LayoutParams tP = new RelativeLayout.LayoutParams((int)thumbWidth,params.height);
        tP.setMargins(0,0,0,0);
        this.thumbLayout.setLayoutParams(tP);
        //当前值
        setValue(this.value);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Non-positive parameters leave the size to the parent's layout. Once the real size is
        // known, setLayoutParams is run again so it can use getWidth and getHeight.
        if (params != null && (params.width <= 0 || params.height <= 0))
            setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The superclass result is ignored. Always returning true below keeps this view receiving
        // the rest of the gesture, including UP and CANCEL.
        super.onTouchEvent(event);
        if (!this.enabled)
            return true;

        float x = event.getX();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:   //按下
            {
                // Each press moves the value by exactly one toward the touched half. setValue
                // clamps, so pressing left at 0 stays at 0.
                if (x < this.trackWidth / 2)
                    setValue(this.value - 1);
                else
                    setValue(this.value + 1);
                // The midpoint 32 gets its own sound. Because the cast truncates, any value from
                // 32 up to but not including 33 counts as the midpoint.
                if ((int)value == 32)
                {
                    MyApplication.playSound(3, 0);
                }
                else
                {
                    MyApplication.playSound(2, 0);
                }
                break;
            }
            case MotionEvent.ACTION_UP:     //手指抬起
            case MotionEvent.ACTION_CANCEL: // 手指离开
            {
                // Reported once per gesture, after the press has already changed the value.
                if (this.listener != null)
                    this.listener.onSliderMove(this, getValue());
                break;
            }
            default:
                break;
        }

        return true;
    }

    /**
     * 获取滑条值
     */
    public float getValue() { return this.value; }

    /**
     * 按最大尺寸和要求恢复设定值
     * @param v 设定值 (0~64)
     */
    public void setValue(float v)
    {
        // Clamps to 0 to 64 before storing, which keeps getValue in that range and getSeekPercent
        // in 0 to 1.
        if (v < 0)
        {
            v = 0;
        }
        else if (v > 64)
        {
            v = 64;
        }
        // The thumb's left edge maps 0 to 64 linearly across trackWidth − thumbWidth −
        // 2·sideMargin, shifted by sideMargin. With a 1000 px track, value 32 gives 32/64 × 753.4
        // + 113.9 ≈ 490.6.
        this.value = v;
        //滑条值显示
        float pX = (this.value - 0) / 64f * (trackWidth - thumbWidth - sideMargin * 2) + sideMargin;
        thumbLayout.setX(pX);
        //文本框显示
        valueText.setText(String.format(Locale.ENGLISH,"%.0f",value));
    }

    /**
     * 获取当前位置相对于前进最大位置的比例 0~1
     */
    public float getSeekPercent(){ return (this.value - 0) / 64f; }

    //==============================================================================================
    private void setValueOffsetX(float offsetx)
    {
        // The inverse of setValue's mapping: it treats the x coordinate as the thumb's centre and
        // turns it into a value.
        float offsetWidth = trackWidth - thumbWidth - sideMargin * 2;
        if (offsetWidth <= 0)
        {
            Log.e("setValueOffsetX()", "OffsetWidth 异常: " + offsetWidth);
            return;
        }
        // Clamps x to the range the thumb centre can reach, so the result stays within 0 to 64.
        // With a 1000 px track, x = 500 gives (500 − 9.35 − 113.95) / 753.4 × 64 ≈ 32.
        if (offsetx < thumbWidth / 2 + sideMargin)
            offsetx = thumbWidth / 2 + sideMargin;
        else if (offsetx > trackWidth - thumbWidth / 2 - sideMargin)
            offsetx = trackWidth - thumbWidth / 2 - sideMargin;

        float maxValue = 64f;
        float minValue = 0f;
        this.value =(offsetx - thumbWidth / 2 - sideMargin) / offsetWidth * (maxValue - minValue) + minValue;

        setValue(value);
    }
}
