/*
 * PagerAdapter over a fixed list of prebuilt page views, where each view serves as its own key
 * object: instantiateItem adds the view and returns it, and isViewFromObject compares by identity.
 * The list is held by reference, so later changes to it change what getCount reports.
 */
package com.renberio.camtechfpv;

import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class HelpActivity$MyPageAdatpter extends PagerAdapter {
    private List<View> pages;
    final HelpActivity activity;

    public HelpActivity$MyPageAdatpter(HelpActivity activity, List pages) {
        this.activity = activity;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position), 0);
        return pages.get(position);
    }
}
