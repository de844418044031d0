/*
 * Settings screen built in code: onLayoutReady creates a header, one label-and-check row per entry
 * of settingKeys and a help link, and sets each check from the stored preference. onClick closes
 * the screen, opens help, or flips a row and writes it back under the same key. onLayoutChanged
 * places the views from the window size, so it relies on onLayoutReady having created them first.
 */
package com.aldeza.fldpublic;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.fldpublic.myview.lxImg;
import com.tools.lgUtil;

import unnamed.PrefStore;
import unnamed.ViewFactory;

/**
 * 设置页面: 控制界面读取的用户设置, 以及帮助入口
 */
public class ActSetup extends ActBasic implements View.OnClickListener {

    /**
     * Preference keys read by the control views, with the defaults they read them with.
     */
    public static final String[] settingKeys = {"UserDataAudoSave", "UserDataRLHand", "UserDataUdrlMode"};
    /**
     * Read by index alongside settingKeys, so this array and the names array in onLayoutReady must
     * keep the same length and order.
     */
    public static final boolean[] settingDefaults = {true, false, false};

    public ViewGroup rootLayout;
    public ViewGroup headerLine;
    public lxImg backButton;
    public TextView titleLabel;
    public final TextView[] settingLabels = new TextView[settingKeys.length];
    public final lxImg[] settingChecks = new lxImg[settingKeys.length];
    public TextView helpLabel;

    @Override
    public void onLayoutReady() {
        rootLayout = getMainView(0);
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.setBackgroundColor(0xFF3D3A3A);

        headerLine = ViewFactory.addLayout(this, rootLayout, 0x40FFFFFF);
        backButton = lxImg.create(this, rootLayout, R.drawable.return_btn, R.drawable.return_btn_sel, this);
        titleLabel = ViewFactory.addTextView(this, rootLayout, getString(R.string.act_setting_title), Color.WHITE, 0, null);

        int[] names = {R.string.setup_autosave, R.string.setup_rlhand, R.string.setup_udrlmode};
        for (int i = 0; i < settingKeys.length; i++) {
            // The label also gets this activity as its click listener, so tapping the text toggles
            // the row just as tapping the check does.
            settingLabels[i] = ViewFactory.addTextView(this, rootLayout, getString(names[i]), Color.WHITE, 0xFF999999, -1, this);
            settingChecks[i] = lxImg.create(this, rootLayout, R.drawable.check_nor, R.drawable.check_sel, this);
            settingChecks[i].setSel((Boolean) PrefStore.get(this, settingKeys[i], settingDefaults[i]));
        }
        helpLabel = ViewFactory.addTextView(this, rootLayout, getString(R.string.help_title), Color.WHITE, 0xFF999999, -1, this);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
            return;
        }
        if (v == helpLabel) {
            lgUtil.startActivity(this, ActHelp.class, null);
            return;
        }
        // A tap on the label or on its check box flips the setting and stores it at once.
        for (int i = 0; i < settingKeys.length; i++) {
            if (v == settingLabels[i] || v == settingChecks[i]) {
                // The new value comes from the check's current selection, not from the store.
                boolean value = !settingChecks[i].getSel();
                settingChecks[i].setSel(value);
                PrefStore.put(this, settingKeys[i], value);
            }
        }
    }

    @Override
    public void onLayoutChanged(float w, float h) {
        // The header is 10% of the height, capped at 120 px, as on the help page.
        float headerHeight = Math.min(h * 0.1f, 120);
        // Margin is cut to whole pixels: a 1000 px high window gives a 100 px header and a 30 px
        // margin; at 1500 px the header caps at 120 and the margin is 36.
        float margin = (int) (headerHeight * 0.3f);
        float rowHeight = headerHeight;

        backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        lgUtil.setViewMargins(0, 0, headerHeight * 1.5f, headerHeight, backButton);
        lgUtil.setViewMargins(headerHeight * 1.5f, 0, w - headerHeight * 3, headerHeight, titleLabel);
        lgUtil.setViewMargins(0, headerHeight, w, 1, headerLine);
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerHeight * 0.4f);

        float top = headerHeight + margin;
        for (int i = 0; i < settingKeys.length; i++) {
            // With w 1920, row 100 and margin 30, the label is 1730 wide from x 30, and the 60 px
            // check sits at x 1790, 20 px down, centred in the row.
            lgUtil.setViewMargins(margin, top, w - margin * 3 - rowHeight, rowHeight, settingLabels[i]);
            lgUtil.setViewMargins(w - margin - rowHeight, top + rowHeight * 0.2f, rowHeight * 0.6f, rowHeight * 0.6f, settingChecks[i]);
            settingLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.35f);
            // Rows stack with no gap, so help lands at 130 plus three rows, y 430 in that example.
            top += rowHeight;
        }
        lgUtil.setViewMargins(margin, top, w - margin * 2, rowHeight, helpLabel);
        helpLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.35f);
    }
}
