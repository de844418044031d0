/*
 * Builds a top bar from an inflated layout with a left button, a centered title, a right button
 * and a thin status strip. setLayoutParams stores the size, subtracts the status bar height when
 * useStatusBar is set, and calls layoutBar to place the parts. buttonType switches between square
 * centered buttons and double-width buttons with edge alignment. Button clicks are mapped to
 * TopViewButton values for the listener.
 */
package com.aldeza.fldpublic.myview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldeza.fldpublic.R;
import com.tools.lgUtil;

public class lxTopView extends FrameLayout implements View.OnClickListener {

    private Context context = null;
    private View contentView = null;
    private View statusView = null;

    private Button leftButton = null;               /*左键*/
    private TextView titleView = null;              /*标题*/
    private Button rightButton = null;              /*右键*/

    public OnTopViewClickListener listener = null;

    private float width = 0;
    private float height = 0;
    private float statusBarHeight = 0;
    private float barHeight = 0;
    /**
     * Read only in setLayoutParams, so it must be set before the size is applied.
     */
    public boolean useStatusBar = false;
    /**
     * 0 gives square centered buttons. Any other value gives double-width buttons aligned to the
     * bar edges.
     */
    private int buttonType = 0;

    public lxTopView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxTopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxTopView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.lx_top_view, this, true);

        this.statusView = contentView.findViewById(R.id.lxTopViewStv);
        this.leftButton = contentView.findViewById(R.id.lxTopViewLeft);
        this.titleView = contentView.findViewById(R.id.lxTopViewTitle); //如果这个值是空，那么不会修改这个标题
        this.rightButton = contentView.findViewById(R.id.lxTopViewRight);

        this.leftButton.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);
        statusView.setVisibility(View.GONE);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // 参数无效时不布局
        if (params.width < 0 || params.height < 0) {
            return;
        }

        width = params.width;
        height = params.height;
        statusBarHeight = useStatusBar ? lgUtil.getStatusBarHeight(context) : 0;
        // Example: a 1080x200 bar with a 60 px status bar gives barHeight 140. The smaller side is
        // used, so a tall bar takes its width.
        barHeight = Math.min(width, height) - statusBarHeight;

        layoutBar(width, height); //开始布局
    }

    /**
     * 获取按钮类型
     *
     * @return type
     */
    public int getRlBtnType() {
        return buttonType;
    }

    /**
     * 设置按钮类型
     *
     * @param type 0: normal
     */
    public void setRlBtnType(int type) {
        // Before the first explicit size, width is 0, so the relayout is skipped and the new type
        // applies at the next setLayoutParams.
        buttonType = type;
        layoutBar(width, height);
    }

    /**
     * 顶栏布局
     *
     * @param w 视图宽度
     * @param h 视图高度
     */
    private void layoutBar(float w, float h) {
        if (w <= 0 || h <= 0) {
            return;
        }

        /*左右按钮宽度*/
        float sideWidth = buttonType == 0 ? barHeight : barHeight * 2;

        // The strip is 1 px tall at the top of the bar area, below the status bar space.
        lgUtil.setViewMargins(0, statusBarHeight, w, 1, statusView);
        lgUtil.setViewMargins(sideWidth, statusBarHeight, w - 2 * sideWidth, barHeight, titleView);
        lgUtil.setViewMargins(0, statusBarHeight, sideWidth, barHeight, this.leftButton);
        lgUtil.setViewMargins(w - sideWidth, statusBarHeight, sideWidth, barHeight, this.rightButton);

        // With barHeight 140, the title text is 56 px and the button text 50 px.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, barHeight / 2.5f);
        this.leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, barHeight / 2.8f);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, barHeight / 2.8f);

        // With barHeight 140, a non-zero type pads the outer side of each button by 28 px.
        final int padding = buttonType == 0 ? 0 : (int) (barHeight * 0.2f);

        this.leftButton.setPadding(padding, 0, 0, 0);
        rightButton.setPadding(0, 0, padding, 0);
        this.leftButton.setGravity(buttonType == 0 ? Gravity.CENTER : (Gravity.START | Gravity.CENTER_VERTICAL));
        rightButton.setGravity(buttonType == 0 ? Gravity.CENTER : (Gravity.END | Gravity.CENTER_VERTICAL));
    }


    /**
     * Set title
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }


    /**
     * Get left button
     */
    public Button getLeftButton() {
        return leftButton;
    }

    /**
     * Get right button
     */
    public Button getRightButton() {
        return  rightButton;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Clicks map by view id to TopViewButton.Left or TopViewButton.Right. Nothing is sent without a
        // listener.
        switch (v.getId()){
            case R.id.lxTopViewLeft:
                if (listener != null) {
                    listener.onTopViewClick(this, TopViewButton.Left);
                }
                break;

            case R.id.lxTopViewRight:
                if (listener != null) {
                    listener.onTopViewClick(this, TopViewButton.Right);
                }
                break;
        }
    }
}
