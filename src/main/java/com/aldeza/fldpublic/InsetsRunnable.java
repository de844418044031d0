/*
 * Deferred handler for one window-insets dispatch: ActBasic's inset listener posts it to the
 * content view, so it runs after layout. It turns the captured insets into the activity's usable
 * size, status and navigation bar heights and navigation bar visibility, written straight into
 * ActBasic's package-visible fields. It then asks the activity to reapply margins, recompute
 * metrics and notify subclasses, in that order, so updateLayoutMetrics reads fields that are
 * already updated.
 */
package com.aldeza.fldpublic;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import java.util.Locale;

public class InsetsRunnable implements Runnable {
    final private ActBasic activity;
    final View view;
    final WindowInsetsCompat compat;

    public InsetsRunnable(ActBasic activity, View view, WindowInsetsCompat compat) {
        this.activity = activity;
        this.view = view;
        this.compat = compat;
    }

    @Override
    public void run() {
        // Once the view is detached, e.g. during teardown, the posted work is dropped.
        if(!view.isAttachedToWindow()) return;

        //可用区域
        Insets insets = compat.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets cutouts = compat.getInsets(WindowInsetsCompat.Type.displayCutout());
        int left = Math.max(insets.left, cutouts.left);
        int top = Math.max(insets.top, cutouts.top);
        int right = Math.max(insets.right, cutouts.right);
        int bottom = Math.max(insets.bottom, cutouts.bottom);
        //整体宽高减去系统栏占用的部分
        int width = view.getWidth();
        int height = view.getHeight();

        width -= insets.left;
        width -= insets.right;

        height -= insets.top;
        height -= insets.bottom;
        activity.availWidth = width;
        activity.availHeight = height;

        String.format(Locale.ENGLISH, "--- App可用安全区域:%d %d ---", width, height);


        Insets statusBars = compat.getInsets(WindowInsetsCompat.Type.statusBars());
        activity.statusBarHeight = statusBars.top;

        activity.navInsets = compat.getInsets(WindowInsetsCompat.Type.navigationBars());
        // Only the bottom edge is read, so a navigation bar at the side, which reports its size as
        // a left or right inset, leaves this at 0.
        activity.navBarHeight = activity.navInsets.bottom;
        activity.navBarVisible = compat.isVisible(WindowInsetsCompat.Type.navigationBars());

        String.format(Locale.ENGLISH,"状态栏高度: %3d %3d %3d %3d",
                statusBars.left, statusBars.top, statusBars.right, statusBars.bottom);
        String.format(Locale.ENGLISH,"导航栏高度: %3d %3d %3d %3d  isNavBarVisible:%d",
                activity.navInsets.left, activity.navInsets.top, activity.navInsets.right, activity.navInsets.bottom,
                activity.navBarVisible?1:0);
        // The fields above must be set before these calls, because updateLayoutMetrics reads
        // availWidth, availHeight and navBarVisible.
        activity.setContentMargin();
        activity.updateLayoutMetrics();
        activity.onLayoutChanged(activity.getLayoutWidth(), activity.getLayoutHeight());
    }
}
