/*
 * Help screen showing a swipeable ViewPager of localized guide images, with dot indicators, a back
 * button, a title and a version label. onCreate picks image resources for the app language in
 * fillHelpImages, inflates one help_item page per image, and hands the pages to the adapter. It
 * then positions the views from the screen size and lays out dots only when there is more than one
 * page. As pages are selected, onPageSelected recolours the dots so the current one is red and the
 * rest grey.
 */
package com.renberio.camtechfpv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.fldpublic.R;
import com.tools.lgUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.FlowConfig;
import unnamed.HelpBackClickListener;
import unnamed.LanguageUtil;
import unnamed.LocaleWrapper;
import unnamed.PrefStore;
import unnamed.VersionLongClickListener;

public class HelpActivity extends Activity implements ViewPager.OnPageChangeListener {

    //region properties
    private ViewPager viewPager;//翻页的主体框架
    private ImageView helpBackButton;

    private List<View> pageViews = null;//采用默认的本地资源
    private List<View> dotViews = null;
    private TextView versionText = null;
    private FrameLayout dotContainer = null;
    /**
     * Filled by fillHelpImages, which clears it first, so it holds only the current language's
     * images.
     */
    private final List<Integer> imageIds = new ArrayList<>();
    private boolean handFlowVisible = false;
    //endregion

    //region functions
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LocaleWrapper.wrap(this);
        setContentView(R.layout.activity_help);

        pageViews = new ArrayList<>();
        dotViews = new ArrayList<>();//添加底部小点图片

        dotContainer = findViewById(R.id.act_help_main_view);
        viewPager = findViewById(R.id.viewPager);
        versionText = findViewById(R.id.versionText);
        TextView helpTitle = findViewById(R.id.helptitle);

        handFlowVisible = FlowConfig.isFlowEnabled(this);

        // Must run before the loop below, which builds one page per entry.
        fillHelpImages(imageIds, LanguageUtil.getLanguage(HelpActivity.this));

        for (int image : imageIds) {
            View pageInfo = LayoutInflater.from(this).inflate(R.layout.help_item, null);
            ImageView guide = pageInfo.findViewById(R.id.helpImg);
            guide.setImageResource(image);
            pageViews.add(pageInfo);

            //有多张图片说明才显示轮播点.
            if (imageIds.size() > 1) {
                View dot = new View(this);
                dotContainer.addView(dot);
                dotViews.add(dot);
            }
        }
        viewPager.setAdapter(new HelpActivity$MyPageAdatpter(this, pageViews));//数据适配器

        viewPager.addOnPageChangeListener(this);//页面变化时的监听器
        DisplayMetrics disp = getResources().getDisplayMetrics();
        float sw = disp.widthPixels, sh = disp.heightPixels;
        // The top bar height is 78 design units scaled by the ratio of the screen height to
        // MyApplication.designHeight.
        int h0 = (int) (sh * (78.0 / MyApplication.designHeight));
        helpBackButton = findViewById(R.id.helpback);
        lgUtil.setViewFrame(h0 * 0.01, 0, h0, h0, helpBackButton);
        lgUtil.setViewFrame(0, 0, -1, h0, helpTitle);
        // The version label takes the right third of the top bar.
        lgUtil.setViewFrame(sw / 3f * 2f, 0, sw / 3f, h0, versionText);
        lgUtil.setViewFrame(0, h0, -1, sh - h0, viewPager);
        versionText.setText("v2022.10.19(102)  ");
        versionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h0 * 0.25f);
        helpTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, h0 * 0.4f);

        if (dotViews.size() > 0) {
            float rw = 8, gap = 10;
            // Centres the dot row horizontally. With 2 dots, rw 8 and gap 10, the row is 26 pixels
            // wide, so on a 1920-wide screen x0 is 947; y0 is 23 pixels above the bottom edge.
            float x0 = (sw - rw * dotViews.size() - (dotViews.size() - 1) * gap) / 2;
            float y0 = sh - rw - 15;
            for (View v : dotViews) {
                lgUtil.setViewMargins(x0, y0, rw, rw, v);
                x0 += rw + gap;
            }
            // Highlights the first dot to match the pager's initial page 0.
            selectDot(0);
        }
        helpBackButton.setOnClickListener(new HelpBackClickListener(this));
        versionText.setOnLongClickListener(new VersionLongClickListener(this));
    }

    /**
     * A position outside the list leaves every dot grey.
     */
    private void selectDot(int position) {
        for (int i = 0; i < dotViews.size(); i++) {
            dotViews.get(i).setBackgroundColor(
                    (position == i) ? 0xffff0000 : 0xff999999);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectDot(position);
    }
    //endregion

    private void fillHelpImages(List<Integer> images, String lan) {
        if (null == images)
            return;
        images.clear();
        boolean hand = (boolean) PrefStore.get(HelpActivity.this, "eHandFlowVisbKey", true);
        if (Locale.CHINESE.getLanguage().startsWith(lan)) {
            images.add(R.drawable.help_fld_zh);
            images.add(hand ? R.drawable.help_uav_zh : R.drawable.help_uav_zh_nh);
        } else if (Locale.ENGLISH.getLanguage().startsWith(lan)) {
            images.add(R.drawable.help_fld_en);
            images.add(hand ? R.drawable.help_uav_en : R.drawable.help_uav_en_nh);
        } else if (Locale.GERMAN.getLanguage().startsWith(lan)) {
            images.add(R.drawable.help_fld_de);
            images.add(hand ? R.drawable.help_uav_de : R.drawable.help_uav_de_nh);
        } else if (Locale.FRENCH.getLanguage().startsWith(lan)) {
            images.add(R.drawable.help_fld_fr);
            images.add(hand ? R.drawable.help_uav_fr : R.drawable.help_uav_fr_nh);
        } else if (Locale.ITALIAN.getLanguage().startsWith(lan)) {
            images.add(R.drawable.help_fld_it);
            images.add(hand ? R.drawable.help_uav_it : R.drawable.help_uav_it_nh);
        } else if (LanguageUtil.SPANISH.startsWith(lan)) {
            images.add(R.drawable.help_fld_es);
            images.add(hand ? R.drawable.help_uav_es : R.drawable.help_uav_es_nh);
        } else if (Locale.JAPANESE.getLanguage().startsWith(lan)) {
            images.add(R.drawable.help_fld_ja);
            images.add(hand ? R.drawable.help_uav_ja : R.drawable.help_uav_ja_nh);
        } else if (Locale.KOREAN.getLanguage().startsWith(lan)) {
            images.add(R.drawable.help_fld_ko);
            images.add(hand ? R.drawable.help_uav_ko : R.drawable.help_uav_ko_nh);
        } else if (LanguageUtil.RUSSIAN.startsWith(lan)) {
            images.add(R.drawable.help_fld_ru);
            images.add(hand ? R.drawable.help_uav_ru : R.drawable.help_uav_ru_nh);
        } else {
            images.add(R.drawable.help_fld_en);
            images.add(hand ? R.drawable.help_uav_en : R.drawable.help_uav_en_nh);
        }
    }

    /**
     * Required by ViewPager.OnPageChangeListener; scrolling progress is not used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
