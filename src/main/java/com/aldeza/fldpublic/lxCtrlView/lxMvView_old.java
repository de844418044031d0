/*
 * Builds an overlay control panel that sits over an lxEglView render surface: a row of image
 * buttons, a horizontal strip of effect thumbnails, an intensity slider and a popup music list.
 * Button taps go through onClick to toggle methods. These flip button selection, choose which list
 * (filters or split layouts) the shared EffectAdapter shows, and push settings into a lookup
 * filter and a water ripple filter attached to the GL view. Tapping a thumbnail goes through
 * onItemClick, which uses the item's type to either set a split-screen grid or load a lookup
 * bitmap from assets. setGlView must come before most actions do anything, and setLayoutParams
 * with pixel sizes must follow init so widgets are placed and the popup has sizes to work from.
 */
package com.aldeza.fldpublic.lxCtrlView;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldeza.fldpublic.R;
import com.aldeza.fldpublic.myview.lxBtn;
import com.lxMidea.MusicPlayer;
import com.briviLio.lxEglView;
import com.briviLio.lxFilter.lxFilterLookup;
import com.briviLio.lxFilter.lxFilterWaterRipple;
import com.tools.HorizontalListView;
import com.tools.lgUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.PrefStore;

/**
 * The view is its own click, item-click and seek-bar listener, so every child widget reports back
 * here; all three constructors funnel into init.
 */
public class lxMvView_old extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {
    public Context context = null;
    /**
     * Set true only at the very end of init, so setLayoutParams ignores any layout call that
     * arrives before the child views exist.
     */
    public boolean initialized = false;
    /**
     * Stays null until setGlView; the toggle methods check it and do nothing without it.
     */
    public lxEglView glView = null;

    public HorizontalListView effectList;
    public EffectAdapter effectAdapter;
    public SeekBar intensitySeekBar;
    public lxBtn btnExit;
    public lxBtn btnFilter;
    public lxBtn btnMusic;
    public lxBtn btnWaterRipple;
    public lxBtn btnRoll;
    public lxBtn btnMode;
    public lxBtn btnSplit;

    /**
     * Both filters start disabled in init and are attached to the GL view only in setGlView.
     */
    public lxFilterLookup lookupFilter = new lxFilterLookup();
    public lxFilterWaterRipple waterRippleFilter = new lxFilterWaterRipple();
    public MusicPlayer musicPlayer = new MusicPlayer();

    /**
     * Raw lists of EffectItem handed to the adapter by reference, so selection flags set through
     * the adapter stay on these items when the strip switches lists. Position is meaningful:
     * onItemClick maps split positions 0..5 to grids, and filter position 0 means no filter.
     */
    public final List filterItems = new ArrayList<EffectItem>();
    public final List splitItems = new ArrayList<EffectItem>();

    public String musicPath = null;
    /**
     * Double-brace initialisation, which makes an anonymous ArrayList subclass. The entry named
     * "Null" means no music; the other names are file names resolved under the app's external
     * "music" directory in showMusicList.
     */
    public final List musicItems = new ArrayList<MusicItem>() {{
        add(new MusicItem("Null"));
        add(new MusicItem("Aloha Heja.m4v"));
        add(new MusicItem("Counting Sheep.m4v"));
        add(new MusicItem("Heartbeat Nightcore.m4v"));
        add(new MusicItem("Now.m4v"));
        add(new MusicItem("听说.m4v"));
        add(new MusicItem("火影BGM.m4v"));
        add(new MusicItem("友情岁月.m4v"));
        add(new MusicItem("痴心绝对.m4v"));
        add(new MusicItem("不再说永远.m4v"));
        add(new MusicItem("承蒙你出现.m4v"));
        add(new MusicItem("你看这个世界.m4v"));
        add(new MusicItem("混了一下苹果.m4v"));
        add(new MusicItem("不去不去怕了怕了.m4v"));
        add(new MusicItem("不是因为寂寞才想你.m4v"));
        add(new MusicItem("需要那种能到老的爱情.m4v"));
        add(new MusicItem("请你珍惜在你身边的那个.m4v"));
        add(new MusicItem("你知道世界上最心疼的感觉吗.m4v"));
    }};

    /**
     * Filled in by setLayoutParams and read by showMusicPopup; while still zero the popup gets
     * zero sizes.
     */
    public float viewWidth = 0;
    public float viewHeight = 0;
    public lxMvView_old(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxMvView_old(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxMvView_old(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;

        noop();

        this.lookupFilter.setIsUse(false);
        ////水波
        this.waterRippleFilter.setIsUse(false);
        // Preselects the "Null" entry so the music list opens with no track highlighted as
        // playing.
        if (this.musicItems.size() > 0)
            ((MusicItem)this.musicItems.get(0)).selected = true;
        // Entry 0 has no file name, so choosing it turns the lookup filter off; the other entries
        // name asset images loaded on selection.
        this.filterItems.add(new EffectItem(null, R.drawable.fliter_0));//0
        this.filterItems.add(new EffectItem("foggy_night.png", R.drawable.fliter_1));//1
        this.filterItems.add(new EffectItem("filmstock.png", R.drawable.fliter_2));//2
        this.filterItems.add(new EffectItem("edgy_amber.png", R.drawable.fliter_3));//3
        this.filterItems.add(new EffectItem("late_sunset.png", R.drawable.fliter_4));//4
        this.filterItems.add(new EffectItem("soft_warming.png", R.drawable.fliter_5));//5
        this.filterItems.add(new EffectItem("lookupTable.png", R.drawable.fliter_6));//6
        this.filterItems.add(new EffectItem("wildbird.png", R.drawable.fliter_7));//7
        ((EffectItem)this.filterItems.get(0)).selected = true;
        // The resource-only constructor marks these as type 1, which onItemClick treats as split
        // layouts.
        this.splitItems.add(new EffectItem(R.drawable.s01));//0
        this.splitItems.add(new EffectItem(R.drawable.s02));//1
        this.splitItems.add(new EffectItem(R.drawable.s03));//2
        this.splitItems.add(new EffectItem(R.drawable.s04));//3
        this.splitItems.add(new EffectItem(R.drawable.s05));//4
        this.splitItems.add(new EffectItem(R.drawable.s06));//5
        ((EffectItem)this.splitItems.get(0)).selected = true;
        // The adapter starts with a null list, so getCount is 0 and the strip is empty until a
        // toggle assigns a list.
        this.effectAdapter = new EffectAdapter(this.context, null);
        this.effectList = new HorizontalListView(this.context);
        this.effectList.setBackgroundColor(0xff0000);
        this.effectList.setAdapter(this.effectAdapter);
        this.effectList.setOnItemClickListener(this);
        this.addView(this.effectList);
        this.intensitySeekBar = new SeekBar(this.context);
        // With range 0..300 and progress 230, getSliderValue starts at (230 - 150) / 100 = 0.8.
        this.intensitySeekBar.setMax(300);
        this.intensitySeekBar.setProgress(230);
        this.intensitySeekBar.setVisibility(View.GONE);
        // The listener is attached after setProgress, so the initial setProgress cannot reach
        // onProgressChanged while glView is still null.
        this.intensitySeekBar.setOnSeekBarChangeListener(this);
        this.addView(this.intensitySeekBar);
        // Buttons are added after the strip and slider, and FrameLayout draws later children on
        // top, so buttons sit above them where they overlap.
        this.btnExit = createButton(this.context, true, this, R.drawable.btn_exit, R.drawable.btn_exit_pre);
        this.btnFilter = createButton(this.context, true, this, R.drawable.mv_filter, R.drawable.mv_filter_pre);
        this.btnMusic = createButton(this.context, true, this, R.drawable.music_center, R.drawable.music_center_pre);
        this.btnWaterRipple = createButton(this.context, true, this, R.drawable.waterripple_nor, R.drawable.waterripple_sel);
        this.btnRoll = createButton(this.context, true, this, R.drawable.roll_nor, R.drawable.roll_sel);
        this.btnMode = createButton(this.context, true, this, R.drawable.cdm_0, R.drawable.cdm_0);
        this.btnSplit = createButton(this.context, true, this, R.drawable.split_nor, R.drawable.split_sel);
        // The split button is shown unless this preference holds false; the stored value is cast
        // straight to boolean.
        boolean show = (boolean)PrefStore.get(this.context, "eHandFlowVisbKey", true);
        this.btnSplit.setVisibility(show ? View.VISIBLE : View.GONE);
        // setLayoutParams reads this visibility to decide whether the music button takes a slot in
        // the button row.
        this.btnMusic.setVisibility(View.GONE);
        this.initialized = true;
    }

    /**
     * Every button is passed false as the first setup argument, routed to the given listener and
     * added to this layout before being returned.
     */
    public final lxBtn createButton(Context ct, boolean isBgOn, OnClickListener click, int resId, int resId2) {
        lxBtn button = new lxBtn(ct);
        button.setup(false, isBgOn, resId, resId2);
        button.setOnClickListener(click);
        this.addView(button);
        return button;
    }

    public final void noop() {
    }

    /**
     * A null view is ignored and any earlier view stays in place; otherwise both filters are added
     * to the new view.
     */
    public void setGlView(lxEglView view) {
        if (view == null) return;
        this.glView = view;
        this.glView.addFilter(this.lookupFilter);
        this.glView.addFilter(this.waterRippleFilter);
    }

    /**
     * Only records the mode and updates the icon, without changing the GL view's content mode;
     * mode must be non-negative because updateModeIcon indexes modeIcons with mode % 3.
     */
    public void setCMode(int mode) {
        this.updateModeIcon(mode);
    }

    public boolean getBRoll() {
        return this.btnRoll.getSel();
    }

    public int getCMode() {
        return this.cMode;
    }

    public String getMusicPath() {
        return null;
    }

    /**
     * Exactly one item ends up selected when split is in 0..5; any other value clears all of them,
     * and getSplit then returns -1. The GL view is not touched.
     */
    public void setSplit(int split) {
        synchronized (splitItems) {
            for (int i = 0; i < splitItems.size(); i++) {
                EffectItem item = (EffectItem) splitItems.get(i);
                item.selected = (i == split);
            }
        }
    }

    public int getSplit() {
        return this.getSplListSel();
    }

    public boolean getWaterRippleFilter() {
        return this.btnWaterRipple.getSel();
    }

    public void setWaterRippleAddSpeed(float speed) {
        this.waterRippleFilter.addSpeed(speed);
    }

    /**
     * Turning roll off resets rotation to 0 and re-renders; turning it on only changes the button
     * state, which callers read through getBRoll.
     */
    public final void toggleRoll() {
        if (glView != null) {
            btnRoll.toggleSel();

            if (!btnRoll.getSel()) {
                glView.setRotate(0.0f);
                this.glView.requestRender();
            }
        }
    }

    /**
     * Closes the filter panel and hides the slider first so the strip only serves one purpose at a
     * time; the slider belongs to filters alone.
     */
    public final void toggleSplit() {
        if (glView == null) return;

        btnFilter.setSel(false);
        intensitySeekBar.setVisibility(View.GONE);

        boolean on = !btnSplit.getSel();
        setSplitVisible(on);
    }

    /**
     * Points the adapter at the split list even when hiding it; refreshFilters sets the filter
     * list itself, so this does not leak into the filter panel.
     */
    public final void setSplitVisible(boolean on) {
        btnSplit.setSel(on);

        this.effectAdapter.setItems(splitItems);
        this.effectList.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    /**
     * Steps cMode 0 -> 1 -> 2 -> 0, e.g. from 2 it becomes (2 + 1) % 3 = 0, ScaleToFill; the icon
     * is updated from the same value.
     */
    public final void cycleContentMode() {
        if (glView != null) {
            this.cMode = (this.cMode + 1) % 3;
            switch (this.cMode) {
                case 0:
                    glView.setContentMode(lxEglView.ContentMode.ScaleToFill);
                    break;
                case 1:
                    glView.setContentMode(lxEglView.ContentMode.AspectFit);
                    break;
                case 2:
                    glView.setContentMode(lxEglView.ContentMode.AspectFill);
                    break;
                default:
                    return;
            }

            this.glView.requestRender();
            this.updateModeIcon(this.cMode);
        }
    }

    public final void refreshFilters() {
        // The value returned by toggleSel is taken as the new open state of the filter panel.
        boolean on = btnFilter.toggleSel();

        this.effectAdapter.setItems(filterItems);

        btnSplit.setSel(false);

        this.effectList.setVisibility(on ? View.VISIBLE : View.GONE);

        // The slider appears only when the panel is open and a real filter is chosen; with entry 0
        // selected, or none (getSelectedIndex also returns 0), it stays hidden.
        this.intensitySeekBar.setVisibility(!on || this.effectAdapter.getSelectedIndex() <= 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Closes every panel and stops music, but leaves the lookup and ripple filter settings and
     * musicPath as they are.
     */
    public final void resetFilters() {
        this.effectList.setVisibility(View.GONE);
        btnSplit.setSel(false);

        btnFilter.setSel(false);
        this.intensitySeekBar.setVisibility(View.GONE);

        musicPlayer.stop();
    }

    // maps the slider range 0..300 to -1.5..1.5
    private float getSliderValue() {
        // E.g. progress 75 gives (75 - 150) / 100 = -0.75, and the midpoint 150 gives 0.
        return ((float)intensitySeekBar.getProgress() - 150) / 100;
    }

    /**
     * Returns the position of the first selected split item, or -1 when none is; EffectItem keeps
     * identity equals, so indexOf finds that same object.
     */
    private int getSplListSel( ) {
        int index = -1;
        synchronized (this.splitItems) {
            for (Object obj : this.splitItems) {
                EffectItem item = (EffectItem)obj;
                if (item.selected) {
                    index = splitItems.indexOf(item);
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Ordered to match cycleContentMode's switch: 0 fill, 1 fit, 2 fill with aspect.
     */
    private final int[] modeIcons = {
            R.drawable.cdm_0,
            R.drawable.cdm_1,
            R.drawable.cdm_2
    };

    /**
     * Shared by cycleContentMode, setCMode and getCMode, and always kept in 0..2 after
     * updateModeIcon.
     */
    public int cMode = 0;
    public final void updateModeIcon(int mode) {
        this.cMode = mode % 3;
        this.btnMode.setBackgroundResource(this.modeIcons[this.cMode]);
    }

    /**
     * The button's selection state is the only input to the ripple filter's use flag, so the two
     * cannot drift apart.
     */
    public final void toggleWaterRipple() {
        if (this.glView == null) return;
        this.btnWaterRipple.toggleSel();
        this.waterRippleFilter.setIsUse(this.btnWaterRipple.getSel());
        this.glView.requestRender();
    }

    /**
     * Closes the filter and split panels before the popup opens so only one chooser shows at a
     * time.
     */
    public final void showMusicList() {
        this.btnSplit.setSel(false);
        this.btnFilter.setSel(false);
        this.intensitySeekBar.setVisibility(View.GONE);
        this.effectList.setVisibility(View.GONE);

        showMusicPopup(this.musicPath, this.musicItems, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                MusicItem mi = (MusicItem)parent.getAdapter().getItem(position);
                mi.toString();
                // Marks only the tapped item as selected, compared by identity.
                synchronized (musicItems) {
                    for (Object musicItem : musicItems) {
                        MusicItem item = (MusicItem) musicItem;
                        item.selected = item == mi;
                    }
                }

                // The current track always stops first, so picking the same song again restarts it
                // and picking "Null" leaves silence.
                musicPlayer.stop();
                musicPath = null;
                boolean isNull = "Null".equals(mi.name);
                btnMusic.setSel(!isNull);

                if (!isNull) {
                    // Tracks are looked up by name in the app's external "music" directory, not in
                    // assets.
                    String path = context.getExternalFilesDir("music").getAbsolutePath() + File.separator;
                    musicPath = path + mi.name;

                    musicPlayer.load(musicPath);
                    musicPlayer.play(null);
                }

                // The popup closes after any choice, and the adapter's colours are next read when
                // the list is opened again.
                if (musicPopup != null) musicPopup.dismiss();
            }
        });
    }

    public MusicListAdapter musicAdapter = null;
    public PopupWindow musicPopup = null;
    /**
     * Sizes come from the shorter and longer sides. E.g. 1920x1080: idleHeight = 1080*390/1080/4 =
     * 97, idleWidth = 633, and with 18 items at most 5 rows show, so listHeight = 5*(97+1)+2 =
     * 492.
     */
    public final void showMusicPopup(String mask, List items, AdapterView.OnItemClickListener listener) {
        float minLen = Math.min(this.viewWidth, this.viewHeight);
        float maxLen = Math.max(this.viewWidth, this.viewHeight);
        int idleHeight = (int)(minLen * 390 / 1080 / 4);
        int idleWidth = (int)(maxLen * 0.33f);
        float titleHeight = idleHeight;
        float listHeight = Math.min(items.size(), 5) * (idleHeight+1) + 2;
        float listWidth = idleWidth;

        FrameLayout rootView = new FrameLayout(context);

        TextView title = new TextView(this.context);
        rootView.addView(title);

        FrameLayout listView2 = new FrameLayout(this.context);
        rootView.addView(listView2);
        ListView listView = new ListView(this.context);
        listView2.addView(listView);

        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        lgUtil.setViewMargins(0, 0, listWidth, titleHeight, title);
        // The list holder starts below the title with a gap of 10% of the title height.
        lgUtil.setViewMargins(0, titleHeight * 0.1f + titleHeight, listWidth, listHeight, listView2);
        // The inner list is inset 1 px on every side within its holder, whose background colour
        // differs from the list's.
        lgUtil.setViewMargins(1, 1, idleWidth-2, listHeight-2, listView);
        lgUtil.setRoundedBackground(Color.WHITE, 0, 0xffe5e5e5, 15, title);
        lgUtil.setRoundedBackground(0xff333333, 0, 0xffe5e5e5, 15, listView2);
        lgUtil.setRoundedBackground(Color.WHITE, 0, 0xffe5e5e5, 15, listView);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight/2.5f);
        title.setText("Music");
        this.musicAdapter = new MusicListAdapter(this.context, items, idleHeight);
        listView.setAdapter(this.musicAdapter);
        // A 1 px divider matches the +1 per row added to listHeight.
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(listener);

        int w = idleWidth;
        // With the numbers above: 492 + 97 + 9.7 = 598.7, truncated to 598.
        int h = (int)(listHeight + titleHeight + titleHeight * 0.1f);
        this.musicPopup  = new PopupWindow(rootView, w, h);
        // A transparent background drawable is set so that, together with focusable and
        // outside-touchable, a tap outside can dismiss the popup.
        this.musicPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        this.musicPopup.setFocusable(true);
        this.musicPopup.setOutsideTouchable(true);//外部可点击
        this.musicPopup.update();
        this.musicPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // showAsDropDown places the popup below this view's bottom edge, so offy first moves up by
        // the full view height and then down by half the leftover space. E.g. 1080 high: (1080 -
        // 97 - 9.7 - 492) / 2 = 240.65, so offy = -839; offx = (1920 - 633) / 2 = 643.
        int offx = (int)((this.viewWidth - listWidth)/2);
        int offy = (int)(-this.viewHeight + ((this.viewHeight - titleHeight - titleHeight * 0.1f - listHeight)/2));
        this.musicPopup.showAsDropDown(this, offx, offy);
    }


    /**
     * enabled controls both whether the row accepts taps (isEnabled) and its dimming; selected
     * sets the text colour.
     */
    public static class MusicItem {
        public String name;
        public boolean selected = false;
        public boolean enabled = true;

        public MusicItem(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "Text:%s", this.name);
        }
    }

    /**
     * Type 1 is a split layout with only a thumbnail; type 2 is a filter with an asset file name,
     * which onItemClick dispatches on.
     */
    public static class EffectItem {
        public boolean selected = false;
        public int resId;
        public String fileName;
        public int type;

        public EffectItem(int resId) {
            this.type = 1;
            this.fileName = null;
            this.resId = resId;
        }

        public EffectItem(String fileName, int resId) {
            this.type = 2;
            this.fileName = fileName;
            this.resId = resId;
        }
    }

    /**
     * Items are swapped by reference with setItems, never copied, so selection changes land on the
     * owner's lists.
     */
    public static class EffectAdapter extends BaseAdapter {
        public List<EffectItem> items;
        public Context context;
        public int itemHeight = 60;

        public EffectAdapter(Context ct, List items) {
            this.context = ct;
            this.items = items;
        }

        /**
         * Returns 0 when nothing is selected, the same as when the first item is, unlike
         * getSplListSel which returns -1.
         */
        public int getSelectedIndex() {
            int index = 0;
            synchronized (this.items) {
                for (Object obj : this.items) {
                    EffectItem item = (EffectItem)obj;
                    if (item.selected) {
                        index = items.indexOf(item);
                        break;
                    }
                }
            }
            return index;
        }

        public void setItems(List items) {
            this.items = items;
            ///刷新
            this.notifyDataSetChanged();
        }

        /**
         * A null list is ignored; any item not in the current list leaves every entry unselected.
         */
        public void selectItem(EffectItem item) {
            if (this.items == null) return;
            synchronized (this.items) {
                for (Object obj : this.items) {
                    EffectItem eff = (EffectItem)obj;
                    eff.selected = eff == item;
                }
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (this.items == null)
                return 0;
            return this.items.size();
        }

        @Override
        public Object getItem(int i) {
            if (this.items == null)
                return null;
            if (i >= 0 && i < this.items.size())
                return this.items.get(i);
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Cells are sized from the strip's height, width 1.6 times that, only when a row view
            // is first created. E.g. a 216 px strip gives 345.6x216 cells with the image inset 4
            // px to 337.6x208; recycled views keep their first size.
            EffectViewHolder holder;
            if (view == null) {
                FrameLayout listItem = new FrameLayout(this.context);
                view = listItem;
                holder = new EffectViewHolder();
                holder.view = new View(this.context);
                listItem.addView(holder.view);
                holder.image = new ImageView(this.context);
                listItem.addView(holder.image);
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setTag(holder);

                float cellWidth = parent.getHeight() * 1.6f;
                float cellHeight = parent.getHeight();
                lgUtil.setAbsLayoutSize(cellWidth, cellHeight, view);
                lgUtil.setViewMargins(0,.0f, cellWidth, cellHeight, holder.view);
                lgUtil.setViewMargins(4,4, cellWidth-8, cellHeight-8, holder.image);

            } else
                holder = (EffectViewHolder)view.getTag();

            // The selected item gets a 4-wide border in this colour on the view behind the image;
            // unselected items get a transparent one.
            int color = Color.RED;  //select border color.
            int cornersColor = Color.TRANSPARENT;

            Object tmp = this.getItem(position);
            if (tmp instanceof EffectItem) {
                EffectItem item = (EffectItem)tmp;
                holder.image.setImageResource(item.resId);

                if (item.selected) {
                    lgUtil.setRoundedBackground(-R.anim.abc_fade_in, 4, color, 0.0f, holder.view);
                } else
                    lgUtil.setRoundedBackground(0, 0, cornersColor, 0.0f, holder.view);
            }
            return view;
        }

        public static class EffectViewHolder {
            public View view;
            public ImageView image;
        }
    }

    public static class MusicListAdapter extends BaseAdapter {
        public Context context = null;
        public LayoutInflater inflater = null;
        public List items = new ArrayList();
        public int itemHeight = 60;

        public MusicListAdapter(Context ct, List items, int height) {
            this.context = ct;
            this.inflater = LayoutInflater.from(ct);
            this.items = items;
            this.itemHeight = height;
        }

        @Override
        public int getCount() {
            if (this.items == null)
                return 0;
            return this.items.size();
        }

        /**
         * Returning false for disabled rows keeps ListView from delivering taps on them.
         */
        @Override
        public boolean isEnabled(int position) {
            if (this.items == null)
                return false;
            if (position < 0 || position >= this.items.size())
                return false;
            MusicItem item = (MusicItem) this.items.get(position);
            return item.enabled;
        }

        @Override
        public Object getItem(int position) {
            if (this.items == null)
                return null;
            if (position <0 || position >= this.items.size())
                return null;
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            MusicViewHolder holder;
            // All rows share the fixed height from the popup's idleHeight; text size is a fraction
            // of it, e.g. 97 / 2.5 = 38.8 px.
            float cellHeight = this.itemHeight;

            if (view == null) {
                FrameLayout listItem = new FrameLayout(this.context);
                view = listItem;
                holder = new MusicViewHolder();
                holder.text = new TextView(this.context);
                listItem.addView(holder.text);
                holder.text.setTextColor(Color.BLACK);
                holder.text.setGravity(Gravity.CENTER);
                view.setTag(holder);
                float cellWidth = parent.getWidth();
                lgUtil.setAbsLayoutSize(cellWidth, cellHeight, view);
                lgUtil.setViewMargins(0,0, cellWidth, cellHeight, holder.text);

                holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellHeight/2.5f);
            } else
                holder = (MusicViewHolder)view.getTag();

            Object tmp = this.getItem(position);
            if (tmp instanceof MusicItem) {
                MusicItem item = (MusicItem) tmp;
                holder.text.setText(item.name);
                // Disabled entries are drawn at 30% alpha and the selected track in red.
                holder.text.setAlpha(item.enabled ? 1.0f: 0.3f);
                holder.text.setTextColor(item.selected ? 0xffff3333 : 0xff333333);
            }
            return view;
        }

        public static class MusicViewHolder {
            public TextView text;
        }
    }


    /**
     * Reads from the application's assets; returns null if opening fails with IOException, and
     * decodeStream itself returns null for data it cannot decode.
     */
    public static Bitmap loadAssetBitmap(Context context, String fileName)
    {
        AssetManager asmanager = context.getApplicationContext().getResources().getAssets();
        InputStream inStream  = null;
        Bitmap bitmap = null;
        try {
            inStream = asmanager.open(fileName);
            bitmap = BitmapFactory.decodeStream(inStream);
            inStream.close();
            inStream = null;
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }

        return bitmap;
    }

    /**
     * Dispatches by comparing the clicked view against each button reference.
     */
    @Override
    public void onClick(View v) {
        if (v == btnExit) {
            this.resetFilters();
        } else

        if (v == btnFilter) {
            this.refreshFilters();
        } else
        if (v == btnMusic) {
            this.showMusicList();
        } else
        if (v == this.btnWaterRipple) {
            this.toggleWaterRipple();
        } else
        if (v == btnRoll) {
            this.toggleRoll();
        } else
        if (v == btnMode) {
            this.cycleContentMode();
        } else
        if (v == btnSplit) {
            this.toggleSplit();
        }

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The item comes from whichever list the strip shows, so i is a position in that list.
        EffectItem item = (EffectItem)adapterView.getAdapter().getItem(i);
        this.effectAdapter.selectItem(item);

        if (item.type == 1) {
            this.intensitySeekBar.setVisibility(View.GONE);
            // Each split position maps to a fixed grid pair, e.g. i = 3 gives setSplitScreen(2,
            // 2); positions past 5 return without rendering.
            switch (i) {
                case 0: glView.setSplitScreen(1,1); break;
                case 1: glView.setSplitScreen(2,1); break;
                case 2: glView.setSplitScreen(3,1); break;
                case 3: glView.setSplitScreen(2,2); break;
                case 4: glView.setSplitScreen(3,2); break;
                case 5: glView.setSplitScreen(3,3); break;
                default:
                    return;
            }
            this.glView.requestRender();
            return;
        }
        if (item.type == 2) {
            // Position 0 is the no-filter entry, so the slider is only shown for real filters.
            this.intensitySeekBar.setVisibility(i > 0 ? View.VISIBLE : View.GONE);

            if (TextUtils.isEmpty(item.fileName)) {
                this.lookupFilter.setIsUse(false);
            } else {
                Bitmap pic = loadAssetBitmap(this.context, item.fileName);
                //参数：默认强度
                this.lookupFilter.setVl(getSliderValue());
                this.lookupFilter.setBitmap(pic);
                this.lookupFilter.setIsUse(true);
                int width = pic.getWidth();
                int height = pic.getHeight();
            }

            if (this.glView != null) this.glView.requestRender();
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for user drags and programmatic changes alike, and each one re-renders with the
        // new value once a GL view is set.
        this.lookupFilter.setVl(getSliderValue());
        if (this.glView != null) this.glView.requestRender();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (!this.initialized) return;
        // The params must carry pixel sizes; MATCH_PARENT or WRAP_CONTENT are negative constants
        // and would give negative sizes here.
        float frmWidth = params.width;
        float frmHeight = params.height;
        float minLen = Math.min(frmWidth, frmHeight);
        // E.g. 1920x1080: btnSize = min(108, 120) = 108 and margin2 = 21.6.
        float btnSize = Math.min(minLen * 0.1f, 120);
        float margin2 = minLen * 0.02f;
        this.viewWidth = frmWidth;
        this.viewHeight = frmHeight;
        boolean hasMusic = this.btnMusic.getVisibility() == View.VISIBLE;

        ///按钮摆放
        lgUtil.setViewMargins(margin2, margin2, btnSize, btnSize, btnExit);
        // Buttons are laid right to left from the top-right corner, each 129.6 px left of the last
        // in the example: filter at 1790.4, music at 1660.8.
        float off_x = frmWidth - btnSize - margin2;
        lgUtil.setViewMargins(off_x, margin2, btnSize, btnSize, btnFilter);
        off_x = off_x - (btnSize + margin2);

        lgUtil.setViewMargins(off_x, margin2, btnSize, btnSize, btnMusic);
        // While the music button is hidden the ripple button takes its slot (1660.8), so roll,
        // mode and split follow at 1531.2, 1401.6 and 1272.
        if (hasMusic)
            off_x = off_x - (btnSize + margin2);
        lgUtil.setViewMargins(off_x, margin2, btnSize, btnSize, btnWaterRipple);
        off_x = off_x - (btnSize + margin2);
        lgUtil.setViewMargins(off_x, margin2, btnSize, btnSize, btnRoll);
        off_x = off_x - (btnSize + margin2);
        lgUtil.setViewMargins(off_x, margin2, btnSize, btnSize, btnMode);
        off_x = off_x - (btnSize + margin2);
        lgUtil.setViewMargins(off_x, margin2, btnSize, btnSize, btnSplit);

        ///滤镜列表
        float listHeight = minLen * 0.2f;
        // Strip 20% of the short side, 216 px high at y = 1080 - 21.6 - 216 = 842.4 and 1876.8 px
        // wide.
        float off_y = frmHeight-margin2-listHeight;
        float listWidth = frmWidth - margin2 * 2;
        lgUtil.setViewMargins(margin2, off_y, listWidth, listHeight, this.effectList);

        ///水平滑块
        float sliderWidth = minLen * 0.7f;
        float sliderHeight = listHeight * 0.4f;
        float off_x2 = (frmWidth-sliderWidth)/2;
        // The slider is centred above the strip: 756x86.4 at x = 582, y = 842.4 - (21.6 + 86.4) =
        // 734.4.
        float off_y2 = off_y-(margin2+sliderHeight);
        lgUtil.setViewMargins(off_x2, off_y2, sliderWidth, sliderHeight, this.intensitySeekBar);
    }

}
