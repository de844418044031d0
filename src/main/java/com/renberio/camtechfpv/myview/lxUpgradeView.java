/*
 * Shows an upgrade panel with a progress bar above a text label, centred inside this view. The
 * layout is inflated once in initViews, which also attaches an UpgradeClickListener to the whole
 * view. Each explicit size passed to setLayoutParams sets the panel, bar and label offsets and
 * sizes, plus the text size and the rounded background. setProgess then only moves the bar.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldeza.fldpublic.R;

import unnamed.UpgradeClickListener;
import com.tools.lgUtil;

public class lxUpgradeView extends FrameLayout {

    private View contentView = null;

    private FrameLayout upgradeFrame = null;
    private ProgressBar progressBar = null;

    private TextView upgradeText = null;

    public lxUpgradeView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxUpgradeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxUpgradeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(@NonNull Context context)
    {
        this.contentView = LayoutInflater.from(context).inflate(R.layout.lx_upgrade_view, this,true);

        // These lookups keep child references that setLayoutParams later sizes, so they must run
        // before any layout params are applied.
        this.upgradeFrame = this.contentView.findViewById(R.id.lxUpgradeView);
        this.progressBar = this.contentView.findViewById(R.id.lxUpgradeProBar);

        this.upgradeText = this.contentView.findViewById(R.id.lxUpgradeText);

        this.setOnClickListener(new UpgradeClickListener(this));
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // MATCH_PARENT and WRAP_CONTENT are negative constants, so only explicit pixel sizes reach
        // the calculations below.
        if(params.width < 0 || params.height < 0)
        {
            return;
        }

        float viewWidth = params.width;
        float viewHeight = params.height;

        // The panel is 70% of the view width, capped at 700 px, and is half as tall as it is wide.
        // For a 1000x600 view this gives a 700x350 panel at offset (150, 125), a 560x58.3 bar, a
        // 175 px tall label and a 17.5 px margin.
        final float maxWidth = 700;

        float frameWidth = Math.min(viewWidth * 0.7f, maxWidth);
        float frameHeight = frameWidth * 0.5f;

        float proWidth = frameWidth * 0.8f;
        float proHeight = frameHeight * 0.5f / 3f;

        float textHeight = frameHeight * 0.5f;
        float textWidth = frameWidth;

        float margin = textHeight * 0.1f;
        float radius = frameHeight * 0.5f / 6f;

        lgUtil.setViewBounds((viewWidth - frameWidth) / 2f,
                (viewHeight - frameHeight) / 2f,
                frameWidth,
                frameHeight,
                this.upgradeFrame);

        // The bar sits in the panel's upper half, its bottom one margin above the half line. In
        // the 350 px example its top is 175 - 58.3 - 17.5 = 99.2.
        lgUtil.setViewBounds((frameWidth - proWidth) / 2f,
                textHeight - proHeight - margin,
                proWidth,
                proHeight,
                this.progressBar);

        lgUtil.setViewBounds(0,
                frameHeight - textHeight,
                textWidth,
                textHeight,
                this.upgradeText);

        // The text size is tied to the bar height, so text and bar scale together with the view.
        this.upgradeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, proHeight);

        this.upgradeText.setPadding(5, (int) margin, 5, 0);

        lgUtil.setRoundedBackground(0XFF333333,
                1,
                0XFF999999,
                radius,
                this.upgradeFrame);
    }

    public void setProgess(int progress)
    {
        this.progressBar.setProgress(progress);
    }
}
