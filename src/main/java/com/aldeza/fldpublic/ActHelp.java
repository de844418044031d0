/*
 * Builds a help screen with a header (back button, title, version label, divider line), a green
 * hint below it, and a ViewPager of help images. loadHelpImages looks up drawables by names built
 * from a translated suffix, and each found image becomes an inflated page. When there are two or
 * more pages, one small indicator view per page is added, and updatePageIndicator colours them on
 * page change and after each layout. A long press on the version label toggles the stored
 * "bShowFpsText" preference.
 */
package com.aldeza.fldpublic;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldeza.fldpublic.myview.lxImg;
import com.tools.lgUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.FlowConfig;
import unnamed.PrefStore;
import unnamed.ViewFactory;

/**
 * 帮助页面: 分页显示帮助图片
 */
public class ActHelp extends ActBasic implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public ViewGroup rootLayout;
    public ViewGroup headerBar;
    public ViewGroup headerLine = null;
    public lxImg backButton;
    public TextView titleLabel;
    public TextView versionLabel = null;
    public TextView hintLabel = null;
    public ViewPager pageContainer;
    /**
     * Page views for the pager, one per loaded image, all kept in memory and shared with the
     * adapter.
     */
    public List pageItems = null;
    /**
     * One small colour block per page, created only when there are at least two pages. Otherwise
     * the list stays empty and onLayoutChanged skips it.
     */
    public List indicatorViews = null;

    /**
     * Drawable IDs filled by loadHelpImages, uav image first and then fld image, holding zero, one
     * or two entries.
     */
    public final List imageResIds = new ArrayList<>();
    public boolean isFlowEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLayoutReady() {
        rootLayout = getMainView(0);
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.setBackgroundColor(0xFF3D3A3A);

        ViewGroup header = ViewFactory.addLayout(this,rootLayout,0);
        headerBar = header;

        // 标题栏分割线
        headerLine = ViewFactory.addLayout(this,header, 0x40FFFFFF);

        // 返回按钮
        backButton = lxImg.create(this,header, R.drawable.return_btn, R.drawable.return_btn_sel, this);

        // 版本号显示
        versionLabel = ViewFactory.addTextView(this,header, "v2026.09.17(155)  ", Color.WHITE, 1, null);

        // 标题文字
        titleLabel = ViewFactory.addTextView(this,header, getString(R.string.help_title), Color.WHITE, 0, null);

        // 页面滑动容器
        pageContainer = ViewFactory.addViewPager(this,rootLayout);

        // 提示文本
        hintLabel = ViewFactory.addTextView(this,rootLayout, getString(R.string.helpbtn_tip), Color.GREEN, 0, null);
        // The hint may wrap to three lines. onLayoutChanged gives it one header-height band
        // directly below the header.
        hintLabel.setSingleLine(false);
        hintLabel.setMaxLines(3);

        // 初始化帮助图片资源
        isFlowEnabled = FlowConfig.isFlowEnabled(this);
        pageItems = new ArrayList();
        indicatorViews = new ArrayList();
        // imageResIds is filled before the loop, so its size is final when the loop decides
        // whether to add indicators.
        loadHelpImages(imageResIds);
        for (Integer imgResId : (List<Integer>) imageResIds) {
            View item = LayoutInflater.from(this).inflate(R.layout.help_item, null);
            ImageView imageView = item.findViewById(R.id.helpImg);
            imageView.setImageResource(imgResId);
            pageItems.add(item);
            // With two images this adds two indicators. With one image it adds none, so a single
            // page shows no marker.
            if (imageResIds.size() > 1) {
                View indicator = new View(this);
                rootLayout.addView(indicator);
                indicatorViews.add(indicator);
            }
        }
        // The adapter reads pageItems directly, so the page count equals the number of images
        // found.
        pageContainer.setAdapter(new HelpPagerAdapter(pageItems));
        pageContainer.addOnPageChangeListener(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 长按版本号切换FPS显示
        versionLabel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Flips the stored "bShowFpsText" flag, which reads as false when unset. Returning
                // true consumes the long press.
                boolean visible = (Boolean) PrefStore.get(ActHelp.this,"bShowFpsText", false);
                PrefStore.put(ActHelp.this,"bShowFpsText", !visible);
                return true;
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Recolours the indicators whenever the pager selects a new page.
        updatePageIndicator(position);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    /**
     * 布局变化时重新计算尺寸
     */
    @Override
    public void onLayoutChanged(float parentWidth, float parentHeight) {
        // Header height is 10% of the parent height, capped at 120: a height of 1080 gives 108,
        // and 1600 gives 120. The margin is 30% of that, truncated to an int, so 108 gives 32.
        float headerHeight = parentHeight * 0.1f;
        final float MAX_HEADER_HEIGHT = 120; // 标题栏最大高度
        headerHeight = Math.min(headerHeight,MAX_HEADER_HEIGHT);
        float margin = (int)(headerHeight*0.3f);

        // 返回按钮
        backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        lgUtil.setViewFrame(headerHeight * 0.01, 0,
                headerHeight * 1.5f, headerHeight, backButton);

        // 标题栏分割线
        lgUtil.setViewFrame(0, headerHeight, parentWidth, 1, headerLine);

        // 提示文本
        lgUtil.setViewFrame(margin, headerHeight, parentWidth-margin*2, headerHeight, hintLabel);

        // 标题文字
        lgUtil.setViewFrame(0, 0, -1, headerHeight, titleLabel);

        // 版本号
        lgUtil.setViewFrame(parentWidth / 3 * 2.0f, 0,
                parentWidth * 1.0f / 3, headerHeight, versionLabel);

        // 页面容器
        float pageTop = headerHeight * 2;
        // Pages start two header heights down, below both the header and the hint band. With a
        // header of 108 that is 216, leaving 864 of a 1080 height.
        float pageHeight = parentHeight - pageTop;
        lgUtil.setViewFrame(0, pageTop, -1, pageHeight, pageContainer);
        // Text sizes are set in pixels as fractions of the header height, so they scale with it
        // and stop growing at the 120 cap.
        versionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerHeight * 0.33f);
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerHeight * 0.4f);
        hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerHeight * 0.33f);

        if (indicatorViews.size() > 0) {
            int indicatorSize = 8;
            float indicatorMargin = 10;
            // Indicators are 8 px squares spaced 10 apart and centred. Three need 3*8+2*10=44, so
            // startX=(width-44)/2. They sit 15 px plus navBarHeight above the bottom edge.
            float totalWidth = indicatorViews.size() * indicatorSize + (indicatorViews.size() - 1) * indicatorMargin;
            float startX = (parentWidth - totalWidth) / 2;

            for (View indicator : (List<View>) indicatorViews) {
                lgUtil.setViewMargins(
                        startX, parentHeight - indicatorSize - 15-navBarHeight,
                        indicatorSize, indicatorSize, indicator
                );
                startX += indicatorSize + indicatorMargin;
            }
            // 更新指示器状态
            updatePageIndicator(pageContainer.getCurrentItem());
        }
    }

    /**
     * 加载帮助图片资源
     */
    public final void loadHelpImages(List imageList) {
        // A null list is ignored. Otherwise the list is cleared first, so repeated calls do not
        // duplicate pages.
        if (imageList == null) {
            return;
        }
        imageList.clear();

        boolean isHandVisible = (Boolean) PrefStore.get(this,"eHandFlowVisbKey", true);
        boolean isPersonVisible = (Boolean) PrefStore.get(this,"ePrsnFlowVisbKey", true);
        // Resource names end with the help_imgname string, so each translation can select its own
        // images. Locale.ENGLISH keeps the formatting independent of the device locale.
        String uavImgResName = String.format(Locale.ENGLISH, "help_uav_all_%s", getString(R.string.help_imgname));
        String fldImgResName = String.format(Locale.ENGLISH, "help_fld_%s", getString(R.string.help_imgname));
        int uavResId = lgUtil.getImageResourceId(this, uavImgResName);
        int fldResId = lgUtil.getImageResourceId(this, fldImgResName);

        // An ID of 0 is treated as no image, and that page is left out.
        if (uavResId != 0) {
            imageList.add(uavResId);
        }

        if (fldResId != 0) {
            imageList.add(fldResId);
        }

        String.format(Locale.ENGLISH,
                "onLoadHelpImgs: %d.%s  %d.%s  [h:%d, p:%d]",
                uavResId, uavImgResName,
                fldResId, fldImgResName,
                isHandVisible?1:0, isPersonVisible?1:0
        );
    }

    /**
     * 更新页面指示器
     */
    public final void updatePageIndicator(int currentPage) {
        // The current page's indicator is red and the rest are grey; with no indicators the loop
        // does nothing.
        for (int i = 0; i < indicatorViews.size(); i++) {
            View indicator = (View) indicatorViews.get(i);
            indicator.setBackgroundColor(currentPage == i ? 0xFFFF0000 : 0xFF999999);
        }
    }

    /**
     * Serves the prebuilt page views. instantiateItem attaches a view and returns it as its own
     * key, isViewFromObject compares by identity, and destroyItem detaches it. Views are therefore
     * reattached rather than recreated.
     */
    public class HelpPagerAdapter extends PagerAdapter {
        public List views;

        public HelpPagerAdapter(List views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView((View) views.get(position), 0);
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) views.get(position));
        }
    }
}
