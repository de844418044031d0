/*
 * Image button with two pictures whose selection is kept in a field as well as in the view state.
 * create builds one, wires its click listener and adds it to a parent, and the caller positions
 * it.
 */
package com.aldeza.fldpublic.myview;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 两态图片按钮: 常态图片, 按下或选中时的图片
 */
public class lxImg extends ImageView {

    private boolean selected = false;

    public lxImg(Context context) {
        super(context);
    }

    public lxImg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static lxImg create(Context context, ViewGroup parent, int norRes, int selRes, View.OnClickListener listener) {
        lxImg img = new lxImg(context);
        // Every button made here starts unselected.
        img.setStateImages(false, norRes, selRes);
        img.setOnClickListener(listener);
        parent.addView(img);
        return img;
    }

    /**
     * The selected image shows while pressed or while selected.
     */
    public void setStateImages(boolean sel, int norRes, int selRes) {
        StateListDrawable states = new StateListDrawable();
        // State entries are matched in order, so the empty state set must stay last as the
        // fallback.
        states.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(selRes));
        states.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(selRes));
        states.addState(new int[0], getResources().getDrawable(norRes));
        setImageDrawable(states);
        // Re-applies the selection so the new drawable shows the matching picture.
        setSel(sel);
    }

    public void setSel(boolean sel) {
        // getSel reads this field rather than isSelected.
        selected = sel;
        setSelected(sel);
    }

    public boolean getSel() {
        return selected;
    }

    // 禁用时半透明
    public void setEnable(boolean enable) {
        setEnabled(enable);
        setAlpha(enable ? 1.0f : 0.3f);
    }
}
