/*
 * Turns horizontal drags into a value between minValue and maxValue. Each move converts the pixel
 * distance since the last event into a share of the width recorded by setLayoutParams and adds it
 * to the value. touchState records the gesture phase and is passed to the listener together with
 * the value on down, move and up.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.aldeza.fldpublic.R;

import unnamed.ValueListener;

/**
 * 定制可拖动控件
 * 宽度为参与控件宽度，高度由上级布局指定决定
 */
public class lgTouchView extends FrameLayout
{
    //==============================================================================================
    public ValueListener    listener    = null;                 //状态变化回调
    public boolean          enabled     = true;                 //启用
    /**
     * 1 after down, 2 while moving, 3 after up, and 0 after cancel or any other action.
     */
    public int              touchState  = 0;                    //当前状态
    public float            maxValue    = 1.0f;                 //值的最大值
    public float            minValue    = 0.0f;                 //值的最小值
    /**
     * Callers may preset it; it is clamped only during moves.
     */
    public float            value       = 0.0f;                 //当前值
    //----------------------------------------------------------------------------------------------
    private float           viewWidth   = 0.0f;                 //控件宽度
    private float           viewHeight  = 0.0f;                 //控件高度
    private FrameLayout     thumb       = null;                 //滚动滑条
    private float           downX       = 0.0f;                 //上次触摸的横坐标
    //==============================================================================================
    public lgTouchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        //加载组件
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView           = inflater.inflate(R.layout.view_touch, this, true);
        //寻找滑块
        thumb = rootView.findViewById(R.id.View_TouchLayout);
    }

    /**
     * 记录控件尺寸
     * @param params 控件参数
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        // Negative sizes (MATCH_PARENT, WRAP_CONTENT) are not stored, so width and height keep
        // their earlier values, which are 0 before any concrete size.
        if (params.width < 0 || params.height < 0)
            return;

        viewWidth = params.width;
        viewHeight= params.height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);
        if (!this.enabled)
            return true;

        float x = event.getX();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:   //按下
            {
                touchState = 1;
                // Only the start position is recorded here; the value changes on later moves.
                downX      = x;
                break;
            }
            case MotionEvent.ACTION_MOVE:   // 按住移动
            {
                touchState  = 2;
                // Converts the value to pixels, adds the finger's movement and converts back. With
                // range 0 to 1, width 200, value 0.5 and a 20 px move to the right: (0.5×200 + 20)
                // / 200 = 0.6.
                value = ((value - minValue) / (maxValue - minValue) * viewWidth + (x - downX)) / viewWidth * (maxValue - minValue) + minValue;
                if (value < minValue)
                    value = minValue;
                else if (value > maxValue)
                    value = maxValue;
                // Resetting downX makes each move add only the distance since the previous event.
                downX       = x;
                break;
            }
            case MotionEvent.ACTION_UP:     //手指抬起
            {
                touchState = 3;
                break;
            }
            case MotionEvent.ACTION_CANCEL: // 手指离开
            default:
            {
                touchState = 0;
                break;
            }
        }

        // Down, move and up reach the listener. Cancel and other actions set state 0 and are not
        // reported.
        if (listener != null && touchState > 0)
            listener.onValueChanged(value, touchState);

        return true;
    }
}
