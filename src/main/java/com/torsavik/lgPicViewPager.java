package com.torsavik;

import android.content.Context;
import android.view.ViewGroup;

import com.aldeza.fldpublic.myview.HackyViewPager;

/**
 * Pager of the picture viewer, added to its parent by create.
 */
public class lgPicViewPager extends HackyViewPager {

    public lgPicViewPager(Context context) {
        super(context);
    }

    public static lgPicViewPager create(Context context, ViewGroup parent) {
        lgPicViewPager pager = new lgPicViewPager(context);
        parent.addView(pager);
        return pager;
    }
}
