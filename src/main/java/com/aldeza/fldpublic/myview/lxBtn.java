package com.aldeza.fldpublic.myview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Panel button. The icon is the background: the second image shows while pressed, and also while
 * selected when the button is two-state. Selection only changes through setSel, toggle or press.
 */
public class lxBtn extends TextView {
    public boolean sel = false;
    /* stored visibility choice, combined with other flags by the panels */
    public boolean visb = true;
    /* free index kept for the panels (scene mode) */
    public int mode = 0;

    public lxBtn(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setup(boolean unused, boolean twoState, int srcNor, int srcSel) {
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(getContext(), srcSel));
        if (twoState) sld.addState(new int[]{android.R.attr.state_selected}, ContextCompat.getDrawable(getContext(), srcSel));
        sld.addState(new int[]{}, ContextCompat.getDrawable(getContext(), srcNor));
        setBackground(sld);
        setSelected(sel);
    }

    public void setIcons(boolean unused, boolean twoState, int srcNor, int srcSel) {
        setup(unused, twoState, srcNor, srcSel);
    }

    /**
     * Text button: the colours take the place of the icons.
     */
    public void setIconsAlt(boolean unused, boolean twoState, int colorNor, int colorSel) {
        int[][] states = twoState ? new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}}
                : new int[][]{{android.R.attr.state_pressed}, {}};
        int[] colors = twoState ? new int[]{colorSel, colorSel, colorNor} : new int[]{colorSel, colorNor};
        setTextColor(new ColorStateList(states, colors));
        setSelected(sel);
    }

    public void setSel(boolean state) {
        sel = state;
        setSelected(state);
    }

    public boolean getSel() {
        return sel;
    }

    public boolean toggle() {
        setSel(!sel);
        return sel;
    }

    public boolean press() {
        return toggle();
    }

    /**
     * A disabled button is dimmed and takes no clicks.
     */
    public void setEnable(boolean enable) {
        setEnabled(enable);
        setAlpha(enable ? 1.0f : 0.3f);
    }
}
