/*
 * Draws a button with an image stacked above a text label, swapping the image and text colour
 * between normal and selected styles. Sizes come from setLayoutParams, or from setImgSel changing
 * the image share. Both feed layoutViews, which fits a square into the shorter side. onTouchEvent
 * tracks one gesture at a time through downPoint and touchState. It reports a click to the public
 * listener only when the finger stays within 18 px and the click timeout has passed. setIsEnable
 * greys the button out and makes onTouchEvent skip this handling.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.fldpublic.R;

import unnamed.VTextBtnListener;
import com.tools.lgUtil;

/**
 * 正方形按钮
 */

public class lxVTextBtn extends FrameLayout {

    private Context context = null;

    private View mainView = null;

    private ImageView imageView = null;
    private TextView textView = null;

    private boolean selected = false;
    private int normalImageRes = 0;
    private int selectedImageRes = 0;

    private int normalTextColor = 0;
    private int selectedTextColor = 0;

    /**
     * Called from ACTION_UP when a tap is accepted; when null, taps are still debounced but
     * reported to no one.
     */
    public VTextBtnListener listener = null;

    private float topInset = 0;
    private float bottomInset = 0;

    /**
     * Share of the square given to the image; the text gets the rest.
     */
    private float imageRatio = 0.6f;

    /**
     * Last explicit size from setLayoutParams; zero until then, which makes layoutViews do
     * nothing.
     */
    private float viewWidth = 0;
    private float viewHeight = 0;

    private long lastClickTime = 0;
    /**
     * Minimum milliseconds between two reported clicks.
     */
    private long clickTimeOut = 10;

    private boolean enabled = true;
    private final PointF downPoint = new PointF();
    private int touchState = 0; //0, click; 1, scroll
    private boolean clicked = false;

    public lxVTextBtn(@NonNull Context context) {
        super(context);
        this.initViews(context);
    }

    public lxVTextBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    public lxVTextBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews(context);
    }

    private void initViews(Context context)
    {
        this.context = context;

        View containerView = LayoutInflater.from(context).inflate(R.layout.lx_v_text_btn, this, true);

        this.mainView = containerView.findViewById(R.id.lxVTextBtn_mainView);
        this.imageView = containerView.findViewById(R.id.lxVTextBtn_img);
        this.textView = containerView.findViewById(R.id.lxVTextBtn_text);

        this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.textView.setSingleLine(false);
    }

    public void setText(String text)
    {
        if(this.textView != null)
        {
            this.textView.setText(text);
        }
    }

    public void setStyles(int imgNor, int imgSel, String text, int textColorNor, int textColorSel)
    {
        if(this.imageView == null || this.textView == null)
        {
            return;
        }

        this.normalImageRes = imgNor;
        this.selectedImageRes = imgSel;
        this.normalTextColor = textColorNor;
        this.selectedTextColor = textColorSel;
        this.textView.setText(text);

        // Reapplies the current state, so the new resources show at once, whether the button is
        // selected or not.
        this.setSelectState(this.selected);
    }

    public void setSelectState(boolean val)
    {
        this.selected = val;

        this.imageView.setImageResource(this.selected ? this.selectedImageRes : this.normalImageRes);
        this.textView.setTextColor(this.selected ? this.selectedTextColor : this.normalTextColor);
    }

    public void setImgSel(float wRatio)
    {
        this.imageRatio = wRatio;
        // If no explicit size has been set yet, layoutViews returns early and the new ratio is
        // used at the next setLayoutParams.
        this.layoutViews(viewWidth, viewHeight);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        if(params.width < 0 || params.height < 0)
        {
            return;
        }

        this.viewWidth = params.width;
        this.viewHeight = params.height;

        this.layoutViews(viewWidth, viewHeight);
    }

    private void layoutViews(float viewWidth, float viewHeight)
    {
        // A square fitted inside the shorter side, minus the insets, is split vertically into
        // image and text. For 200x100 with ratio 0.6: square 100, image 60, text 40, startY 0,
        // label at y 60, text size 26.7 px.
        if(viewWidth <= 0 || viewHeight <= 0)
        {
            return;
        }

        //方形部分
        float squareLength = Math.min(viewWidth, viewHeight) - (this.topInset + this.bottomInset);

        //图片部分
        float imageLength = squareLength * this.imageRatio;
        float textLength = squareLength - imageLength;

        //起始点
        float startY = (viewHeight - squareLength ) / 2f;

        //图片
        lgUtil.setViewBounds(0,
                startY,
                viewWidth,
                imageLength,
                this.imageView);

        //文字
        lgUtil.setViewBounds(0,
                startY + imageLength,
                viewWidth,
                textLength,
                this.textView);

        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLength / 1.5f);
    }

    public void setClickTimeOut(long timeout)
    {
        this.clickTimeOut = timeout;
    }

    public void setIsEnable(boolean val)
    {
        this.enabled = val;
        this.setAlpha(this.enabled ? 1f : 0.3f);
        this.setClickable(this.enabled);
    }

    /**
     * Compares the straight-line distance in pixels against 18. For example, dx 12 and dy 15 give
     * a distance of about 19.2, which counts as a scroll.
     */
    private boolean isMoveBeyondThreshold(PointF downEvent, float moveX, float moveY) {

        float deltaX = Math.abs(downEvent.x - moveX);
        float deltaY = Math.abs(downEvent.y - moveY);

        double deltaDst = Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));

        Log.d("lxVTextBtn", "checkIsMove: " + deltaDst);

        return deltaDst > 18;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The superclass handler still runs first, but its result is returned only while disabled.
        boolean result = super.onTouchEvent(event);

        if(this.enabled == false)
        {
            return result;
        }

        int evAction = event.getAction();

        float evX = event.getX();
        float evY = event.getY();

        switch(evAction)
        {
            case MotionEvent.ACTION_DOWN:
                this.downPoint.set(evX, evY);

                // Each new gesture starts as a possible click and dims the button as pressed
                // feedback.
                this.touchState = 0;
                this.setAlpha(0.3f);
                break;
            case MotionEvent.ACTION_MOVE:

                // Once a move has crossed the threshold, the gesture stays a scroll until the next
                // ACTION_DOWN.
                if(this.touchState == 0)
                {
                    if(this.isMoveBeyondThreshold(this.downPoint, evX, evY))
                    {
                        this.touchState = 1;
                    }
                }

                break;
            case MotionEvent.ACTION_UP:

                if(this.touchState == 0)
                {
                    long clickTimestamp = System.currentTimeMillis();

                    // The timestamp is stored only for accepted clicks. With the default of 10 ms,
                    // taps at 1000 and 1005 report only the first, while a tap at 1010 is
                    // reported.
                    if(clickTimestamp - this.lastClickTime >= this.clickTimeOut)
                    {
                        this.lastClickTime = clickTimestamp;

                        if(this.listener != null)
                        {
                            this.listener.onVTextBtnClick(this);
                        }
                    }
                }

                this.setAlpha(1f);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture restores the alpha but never reports a click.
                this.setAlpha(1f);
                break;
            default:
                break;
        }

        Log.i("lxVTextBtn", "onTouchEvent evAction : "+ evAction);

        // Returning true keeps this view receiving the MOVE and UP events that follow a DOWN.
        return true;
    }
}
