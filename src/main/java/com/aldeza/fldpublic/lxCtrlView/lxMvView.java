/*
 * Hosts the editing controls drawn over an lxEglView: a row of toggle buttons, a bottom strip of
 * lookup-filter or split-screen thumbnails, a strength seek bar, and a popup list of music tracks.
 * The view is its own click, item-click and seek bar listener, and each handler writes into the
 * two filter objects or the GL view and then requests a render. init, run by every constructor,
 * builds the lists and child views and sets initialized, and setLayoutParams positions children
 * only after that. setGlView must supply a view before strip item clicks or slider moves, since
 * those handlers use glView without a null check. Track selection is held both in each Track's
 * selected flag and in selectedTrack, and mode picks whether the popup shows the built-in list or
 * the scanned list.
 */
package com.aldeza.fldpublic.lxCtrlView;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import androidx.core.content.FileProvider;

import com.aldeza.fldpublic.R;
import com.aldeza.fldpublic.myview.lxBtn;
import com.briviLio.lxEglView;
import com.briviLio.lxFilter.lxFilterLookup;
import com.briviLio.lxFilter.lxFilterWaterRipple;
import com.tools.HorizontalListView;
import com.tools.lgUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ViewFactory;
import unnamed.PrefStore;
import unnamed.MusicScanner;

/**
 * Click, item-click and seek bar events from several children all arrive here, so handlers tell
 * sources apart by comparing references.
 */
public class lxMvView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Every constructor calls init, so the lists and child views exist whichever constructor is
     * used.
     */
    public lxMvView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxMvView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxMvView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    //--------------------------------------------
    public Context context = null;

    /**
     * Set as the last step of init; setLayoutParams returns early until then, because the buttons
     * and strip it positions do not exist before init creates them.
     */
    public boolean initialized = false; //初始化完成
    public lxEglView glView = null;
    /**
     * Created with the view, so selections made before setGlView still change these objects and
     * take effect once they are attached.
     */
    public lxFilterLookup lookupFilter = new lxFilterLookup();
    public lxFilterWaterRipple waterRippleFilter = new lxFilterWaterRipple();


    /**
     * A null view is ignored and the current glView is kept; otherwise both shared filters are
     * attached to the new view.
     */
    public void setGlView(lxEglView view) {
        if (view == null) return;
        glView = view;
        glView.addFilter(lookupFilter);
        glView.addFilter(waterRippleFilter);
    }

    public MvViewListener listener = null;
    //--------------------------------------------
    public static class FilterItem {
        public FilterItem(String path, int resId) {
            this.type = 2;
            this.path = path;
            this.resId = resId;
        }
        public FilterItem(int resId) {
            this.type = 1;
            this.path = null;
            this.resId = resId;
        }
        public String path;
        public boolean selected = false;
        public int type;
        public int resId;
    }
    public HorizontalListView filterList;
    public FilterAdapter filterAdapter;
    public SeekBar intensitySeekBar;
    //按钮
    public lxBtn exitButton;
    public lxBtn filterButton;
    public lxBtn musicButton;
    public lxBtn waterRippleButton;
    public lxBtn rollButton;
    public lxBtn contentModeButton;
    public lxBtn splitButton;
    /**
     * Raw lists of FilterItem; they are swapped in turn into the single filterAdapter, so the
     * strip shows one list at a time.
     */
    public final List filterItems = new ArrayList();
    public final List splitItems = new ArrayList();

//---------------------------------------------
    public static class Track {
        public Track(String name) {
            this.name = name;
        }
        public Track(MusicScanner.ScannedTrack track) {
            this.info = track;
        }
        public String name = null;
        public MusicScanner.ScannedTrack info = null;

        public boolean selected = false;
        public boolean enabled = true;

        /**
         * Scanned info is compared first, then names. A named track and a scanned track never
         * match through the name branch, because scanned tracks keep a null name.
         */
        public boolean matches(Track other) {
            if (other == null) {
                return false;
            } else if ((info != null) && info.isSame(other.info)) {
                return true;
            } else if ((name != null) && (name.equals(other.name))) {
                return true;
            } else {
                return false;
            }
        }
        public String getDisplayName() {
            return (info!=null) ? info.title : name;
        }
        /**
         * Scanned tracks return their own uri and the mute entry returns null. Any other name
         * becomes a content URI for the copy written by copyBuiltinMusic under the external
         * "music" folder.
         */
        public Uri getUri(Context C) {
            if (info != null) {
                return info.uri;
            } else if ("Audio Mute (静音)".equals(name)) {
                return null;
            } else { //内部文件
                String baseDir = C.getExternalFilesDir("music").getAbsolutePath()
                        + File.separator;
                return toFileUri(C, baseDir + name);
            }
        }
        /**
         * False only for the mute entry, which has no info; every scanned track counts as having
         * sound.
         */
        public boolean hasSound() {
            return  (info != null) || (!"Audio Mute (静音)".equals(name));
        }
        /**
         * FileProvider throws IllegalArgumentException unless a provider with this authority is
         * declared and its configured paths cover the file.
         */
        public  Uri toFileUri(Context C, String path) {
            File file = new File(path);
            return FileProvider.getUriForFile(C, C.getPackageName() + ".fileprovider", file);
        }
        @Override
        public String toString() {
            return (info == null) ? String.format(Locale.ENGLISH, "Text:%s", name) : String.format(Locale.ENGLISH, "Ait :%s", info.toString());
        }
    }
    public final List <Track> localMusic = new ArrayList<>();
    /**
     * The mute entry is kept first because init and setSelItem fall back to index 0, which makes
     * silence the default. Other names must match files under the "music" asset folder for
     * copyBuiltinMusic to find them.
     */
    public final List <Track> builtinMusic = new ArrayList<Track>() {{
        add(new Track("Audio Mute (静音)"));
       add(new Track("Aloha Heja.m4v"));
       add(new Track("Counting Sheep.m4v"));
       add(new Track("Heartbeat Nightcore.m4v"));
       add(new Track("Now.m4v"));
       add(new Track("听说.m4v"));
       add(new Track("火影BGM.m4v"));
       add(new Track("友情岁月.m4v"));

       add(new Track("痴心绝对.m4v"));
       add(new Track("不再说永远.m4v"));
       add(new Track("承蒙你出现.m4v"));
       add(new Track("你看这个世界.m4v"));
       add(new Track("混了一下苹果.m4v"));
       add(new Track("不去不去怕了怕了.m4v"));
       add(new Track("不是因为寂寞才想你.m4v"));
       add(new Track("需要那种能到老的爱情.m4v"));

       add(new Track("请你珍惜在你身边的那个.m4v"));
       add(new Track("你知道世界上最心疼的感觉吗.m4v"));
    }};
    /**
     * Last track chosen in the popup; set to null when the mute entry is chosen. scanMusic uses it
     * to re-mark the matching scanned track after a rescan.
     */
    public Track selectedTrack = null;
    //--------------------------------------------
    public final MusicScanner musicScanner = new MusicScanner();

    //--------------------------------------------
    public MusicAdapter musicAdapter = null;

    public ListView musicListView = null;
    public TextView appTextView=null; // 第1个按钮
    public TextView scanTextView=null; // 第2个按钮
    /**
     * Stored by setLayoutParams and read by showMusicPopup to size and center the popup, so they
     * stay 0 until layout params have been set once.
     */
    public float viewWidth = 0; //View的实际宽度
    public float viewHeight = 0; //View的实际高度
    public int mode = 0; // 0=静音/内部; 1=本地
    public PopupWindow popupWindow=null; //弹出泡泡



    public boolean getWaterRippleFilter()  {return waterRippleButton.getSel();}
    public boolean getBRoll() {return rollButton.getSel();}
    public int getCMode() {return contentMode;}
    /**
     * Index of the selected split layout, or -1 when none is selected.
     */
    public int getSplit() {return getSplListSel();}
    /**
     * Built-in tracks are searched before local ones and the first selected track wins. The result
     * is null when the mute entry is selected or nothing is selected.
     */
    public Uri getMusicUri() {
        Uri result = null;
        synchronized (builtinMusic) {
            for (Track t: builtinMusic) {
                if (t.selected) {
                    return t.getUri(context);
                }
            }
        } //同步
        synchronized (localMusic) {
            for (Track t: localMusic) {
                if (t.selected) {
                    return t.getUri(context);
                }
            }
        } //同步
        return result;
    }
    /**
     * Mode 1 shows scanned tracks; any other value shows the built-in list.
     */
    private List <Track> getList () {
        return (mode==1) ? localMusic : builtinMusic;
    }
    //onClick
    @Override
    public void onClick(View v) {
        if (v==exitButton) {
            exitEditor();
        }
        else if (v==filterButton) {
            showFilterList();
        }
        else if (v==musicButton) {
            showMusicPanel();
        }
        else if (v==waterRippleButton) {
            toggleWaterRipple();
        }
        else if (v==rollButton) {
            toggleRoll();
        }
        else if (v==contentModeButton) {
            cycleContentMode();
        }
        else if (v==splitButton) {
            toggleSplit();
        }
    }

    //onItemClick
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The item type comes from whichever list the strip currently shows, so the same position
        // means a layout on the split strip and a filter on the lookup strip.
        FilterItem filter = (FilterItem)parent.getAdapter().getItem(position);
        filterAdapter.selectItem(filter);
        if (filter.type == 1) { //分屏
            intensitySeekBar.setVisibility(View.GONE);
            // Position maps to columns and rows of the split grid, e.g. position 3 gives 2 by 2
            // and position 5 gives 3 by 3. Any other position returns without a render.
            switch (position) {
                case 0:
                    glView.setSplitScreen(1, 1);
                    break;
                case 1:
                    glView.setSplitScreen(2, 1);
                    break;
                case 2:
                    glView.setSplitScreen(3, 1);
                    break;
                case 3:
                    glView.setSplitScreen(2, 2);
                    break;
                case 4:
                    glView.setSplitScreen(3, 2);
                    break;
                case 5:
                    glView.setSplitScreen(3, 3);
                    break;
                default:
                    return;
            }
            glView.requestRender();
        }
        else if (filter.type == 2) { //滤镜
            // The first lookup item has a null path, so choosing it turns the lookup filter off
            // instead of loading an image.
            intensitySeekBar.setVisibility((position > 0) ? View.VISIBLE : View.GONE); //位置0是不需要滤镜，不需要调节强度
            if (TextUtils.isEmpty(filter.path)) {
                lookupFilter.setIsUse(false);
            } else {
                Bitmap bm = loadAssetBitmap(context, filter.path);
                // Strength is pushed from the current slider before the bitmap, e.g. progress 230
                // gives 0.8.
                lookupFilter.setVl(getSliderValue());
                lookupFilter.setBitmap(bm);
                lookupFilter.setIsUse(true);

                bm.getWidth();
                bm.getHeight();
            }
            glView.requestRender();
        }
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        lookupFilter.setVl(getSliderValue());
        glView.requestRender();
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
    //-----------------------------------------------

    public static Context getHostContext(lxMvView host) {
        return host.context;
    }

    public static List getBuiltinMusic(lxMvView host) {
        return host.builtinMusic;
    }

    public static List getLocalMusic(lxMvView host) {
        return host.localMusic;
    }

    public static Track getSelectedTrack(lxMvView host) {
        return host.selectedTrack;
    }

    public static Track setSelectedTrack(lxMvView host, Track value) {
        host.selectedTrack = value;
        return value;
    }

    public static void applyMode(lxMvView host, int value) {
        host.setSelMode(value);
    }

    /**
     * Builds rows in code at a fixed pixel height supplied by the popup. Selected tracks are drawn
     * red and disabled ones at 30% opacity.
     */
    public static class MusicAdapter extends BaseAdapter {

        //构造
        public MusicAdapter (Context context, List items, int itemHeight){
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.itemHeight = itemHeight;
        }
        public Context context=null;
        public LayoutInflater inflater=null;
        public List items = new ArrayList();
        public int itemHeight = 60;

        public void setItems(List items) {
            this.items=items;
            this.notifyDataSetChanged();
        }
        public static class MusicViewHolder {
            // 每一个item的布局资源、组件
            public View divider;
            public TextView textView;
        }
        @Override
        public boolean isEnabled(int position) {
            return  (items != null)
                    && (position>=0)
                    && (position<items.size())
                    && ((Track)items.get(position)).enabled;
        }

        @Override
        public int getCount() {
            if (items == null) return 0;
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if (  (items==null)
                ||(position<0)
                ||(position>=items.size())
                ) return null;
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            float w = parent.getWidth();
            MusicViewHolder holder;
            //如果没有,就创建
            if (convertView==null) {
                 //一个容器
                float m = 0.20F * itemHeight;
                convertView = new FrameLayout(context);
                holder = new MusicViewHolder();
                holder.textView = new TextView(context);
                ((FrameLayout)convertView).addView(holder.textView);
                holder.textView.setTextColor(Color.BLACK);
                holder.textView.setGravity(Gravity.CENTER);
                holder.divider = ViewFactory.addColorView(context, (FrameLayout)convertView, 0x80666666);
                convertView.setTag(holder);
                //设置各个组件的位置
                lgUtil.setAbsLayoutSize(w, itemHeight, convertView);
                lgUtil.setViewMargins(0, 0, w, itemHeight, holder.textView );
                lgUtil.setViewMargins(m, itemHeight-1, w-m*2, 1, holder.divider);
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.33F*itemHeight);
            }
            //如果有就可以从布局资源中找到组件
            else {
                holder=(MusicViewHolder)convertView.getTag();
            }
            //设置item的文本
            Object item = getItem(position);
            if (item instanceof Track) {
                Track track = (Track)item;
                holder.textView.setText(track.getDisplayName());
                holder.textView.setAlpha(track.enabled ? 1 : 0.3F);
                holder.textView.setTextColor(track.selected?0xffff3333:0xff333333);
                // Only the last row shows its divider.
                holder.divider.setVisibility(position==getCount()-1?View.VISIBLE:View.GONE);
            }
            return convertView;
        }
    }
    /**
     * Starts with null items until showFilterList or applySplitterVisible loads a list, so
     * getCount reports 0 until then.
     */
    public static class FilterAdapter extends BaseAdapter {
        public FilterAdapter (Context context, List items) {
            this.context = context;
            this.items = items;
        }
        public int itemHeight = 60;
        public Context context = null;
        public List items = null;
        public static class FilterViewHolder {
            public ImageView imageView;
            public View view;
        }
        public void setItems(List value) {
            items = value;
            notifyDataSetChanged();
        }
        /**
         * Selection is by reference; passing an item that is not in the list clears every flag.
         */
        public void selectItem(FilterItem selItem) {
            if (items == null) return;
            synchronized (items) {
                for (int i = 0; i < items.size(); ++i) {
                    FilterItem item = (FilterItem)items.get(i);
                    item.selected = (item == selItem);
                }
            }
            notifyDataSetChanged();
        }
        /**
         * Returns 0 when nothing is selected, the same result as when the first item is selected.
         */
        public int getSelectedIndex() {
            synchronized (items) {
                for (int i = 0; i < items.size(); ++i) {
                    FilterItem item = (FilterItem)items.get(i);
                    if (item.selected)
                        return i;
                }
            }
            return 0;
        }
        @Override
        public int getCount() {
            return (items == null) ? 0 : items.size();
        }
        @Override
        public Object getItem(int position) {
            return (items != null && position >= 0 && position < items.size()) ? items.get(position) : null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterViewHolder holder;
            if (convertView == null) {
                //一个容器
                convertView = new FrameLayout(context);
                holder = new FilterViewHolder();
                holder.view = new View(context);
                ((FrameLayout)convertView).addView(holder.view);
                holder.imageView = new ImageView(context);
                ((FrameLayout)convertView).addView(holder.imageView);
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                convertView.setTag(holder);
                //设置各个组件的位置
                float h = parent.getHeight();
                float w = h * 1.6F;
                lgUtil.setAbsLayoutSize(w, h, convertView);
                lgUtil.setViewMargins(0, 0, w, h, holder.view );
                lgUtil.setViewMargins(4, 4, w-8, h-8, holder.imageView );
            }
            //如果有就可以从布局资源中找到组件
            else {
                holder=(FilterViewHolder)convertView.getTag();
            }
            Object item = getItem(position);
            if (item instanceof FilterItem) {
                FilterItem filter = (FilterItem)item;
                holder.imageView.setImageResource(filter.resId);
                // The background view behind the inset thumbnail draws a red border for the
                // selected item and nothing for the others.
                if (filter.selected) {
                    lgUtil.setRoundedBackground(-R.anim.abc_fade_in, 4, Color.RED, 0, holder.view);
                }
                else {
                    lgUtil.setRoundedBackground(0, 0, Color.TRANSPARENT, 0, holder.view);
                }
            }
            return convertView;
        }
    }

    //=========================================

    private void setSelItem(Track sel) {
        selectedTrack = sel;
        boolean done = false;
        synchronized (builtinMusic) {
            for (Track t: builtinMusic) {
                boolean selected = (!done) && ((t==sel)||t.matches(sel));
                t.selected = selected;
                if (selected) done = true;
            }
        } //同步
        synchronized (localMusic) {
            for (Track t: localMusic) {
                boolean selected = (!done) && ((t==sel)||t.matches(sel));
                t.selected = selected;
                if (selected) done = true;
            }
        } //同步
        if ((! done) && (builtinMusic.size()>0)) {
            builtinMusic.get(0).selected = true;
        }
    }
    /**
     * Returns null when the asset cannot be opened, because the IOException is caught.
     */
    public static Bitmap loadAssetBitmap(Context context, String fileName) {
        Resources res = context.getApplicationContext().getResources();
        AssetManager am = res.getAssets();
        InputStream is = null;
        Bitmap bm = null;
        try {
            is = am.open(fileName);
            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    public static PopupWindow getPopupWindow (lxMvView host) {
        return host.popupWindow;
    }
    public static lxBtn getMusicButton(lxMvView host) {
        return host.musicButton;
    }

    public static void applySelectedItem(lxMvView host, Track item) {
        host.setSelItem(item);
    }

    public static com.lxMidea.MusicPlayer getMusicPlayer(lxMvView host) {
        return host.musicPlayer;
    }

    /**
     * Sizes derive from the shorter side r, e.g. r 1080 gives an item size of 97, a gap of 9.7 and
     * width 918. With h 1920 the list is 1194.62 tall and the popup 1408. The mode argument only
     * recolors the two labels; itemList is what is listed.
     */
    public final void showMusicPopup (int mode, List itemList, AdapterView.OnItemClickListener itemClickListener) {
        float w = viewWidth;
        float h = viewHeight;
        final float r = Math.min(w, h);
        Math.max(w, h);
        float isz = (int)(390*r/1080/4);  //BTN_SIZE;
        float spc = isz * 0.1F;
        float btn = isz;
        float bar = isz;

        int PW = (int)(r*0.85F);
        int PH;

        float lH = (h-(btn+spc+bar+spc)) *0.7F;
        float lsp = spc;
        ViewGroup pnl = new FrameLayout(context);
        //标题
        TextView t;
        t = ViewFactory.addTextView(context, pnl, "Music", Color.BLACK, 0, null);
        //列表
        ViewGroup rl = new FrameLayout(context);
        pnl.addView(rl);
        ListView lv = musicListView = new ListView (context);
        rl.addView(lv);
        //应用 btn
        appTextView = ViewFactory.addTextView(context, pnl, context.getString(R.string.music_appbtn), Color.BLACK, 0, filterClickListener);
        //扫描 btn
        scanTextView = ViewFactory.addTextView(context, pnl, context.getString(R.string.music_scanbtn), Color.BLACK, 0, scanClickListener);
        updateLabelColors(mode);
        // 布局排列
        //标题
        lgUtil.setViewMargins(0, 0, PW, btn, t);
        //列表
        lgUtil.setViewMargins(0, btn+lsp, PW, lH, rl);
        //应用 btn
        lgUtil.setViewMargins(0, btn+lsp+(lH+lsp), (PW-lsp)/2, btn, appTextView);
        //扫描 btn
        lgUtil.setViewMargins((PW-lsp)/2+lsp, btn+lsp+(lH+lsp), (PW-lsp)/2, btn, scanTextView);
        //列表
        lgUtil.setViewMargins(1, 1, PW-2, lH-2, lv);
        // 圆角 背景
        float cr = btn*0.15F;
        lgUtil.setRoundedBackground(0xffffffff, 0, 0xffe5e5e5, cr, t);
        lgUtil.setRoundedBackground(0xffffffff, 1, 0xff333333, cr, rl);
        lgUtil.setRoundedBackground(0xffffffff, 0, 0xffe5e5e5, cr, lv);
        lgUtil.setRoundedBackground(0xffffffff, 0, 0xffe5e5e5, cr, appTextView);
        lgUtil.setRoundedBackground(0xffffffff, 0, 0xffe5e5e5, cr, scanTextView);
        // 文字大小
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.4F*isz);
        appTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.4F*isz);
        scanTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.4F*isz);
        //列表
        musicAdapter =new MusicAdapter(context,itemList, (int)isz);
        lv.setAdapter(musicAdapter);
        lv.setDividerHeight(0);
        lv.setOnItemClickListener(itemClickListener);
        // Scrolls to the selected track, or to the top when none is selected; an empty list gives
        // -1 and no scroll.
        int sel = indexOfItem(itemList);
        if (sel >=0 ) lv.setSelection(sel);
        //建立 POPUPLising
        PH = (int)(btn+lsp+lH+lsp+bar);
        popupWindow = new PopupWindow(pnl, PW, PH);
        // 让我们的 POPUPLising 点击其他区域可以消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));//必须设置背景才能点击外部隐藏
        //设置可以获取集点
        popupWindow.setFocusable(true);
        //设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // 更新popupwindow的状态
        popupWindow.update();
        // 设置好参数之后再show
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // 将 POPUPLising 显示在中间
        popupWindow.showAsDropDown(this, (int)(w-PW)/2, (int)(-h + (h-PH)/2));
    }

    /**
     * Copies every built-in name on a background thread. Existing files are skipped, so repeated
     * inits copy only what is missing, and return codes are ignored.
     */
    public final void copyBuiltinMusic() {
        Thread copyMusicThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String baseDir = getHostContext(lxMvView.this).getExternalFilesDir("music").getAbsolutePath()
                        + File.separator;
                for (Object item: getBuiltinMusic(lxMvView.this)) {
                    Track track = (Track)item;
                    copyAsset(getHostContext(lxMvView.this), "music" + File.separator + track.name, baseDir + track.name);
                }
            }
        });
        copyMusicThread.start();

    }

    // 0=已复制或已存在; -1=参数无效; -2=目标是目录或复制失败
    public static int copyAsset(Context context, String assetPath, String destPath) {
        // Returns 0 immediately when the destination already exists, so a file is never
        // overwritten.
        if ((context == null) || TextUtils.isEmpty(assetPath) || TextUtils.isEmpty(destPath)) return -1;
        File file = new File(destPath);
        if (file.isDirectory()) return -2;
        if (file.exists()) return 0;
        // Data is written to a sibling ".tmp" file and then renamed, so the destination name only
        // appears after a complete copy.
        File tmp = new File(destPath + ".tmp");
        InputStream is = null;
        FileOutputStream os = null;
        try {
            System.currentTimeMillis();
            is = context.getAssets().open(assetPath);
            os = new FileOutputStream(tmp);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            os.flush();
            is.close();
            os.close();
            if (!tmp.renameTo(file)) return -2;
            System.currentTimeMillis();
            return 0;
        } catch (Exception e) {
            return -2;
        } finally {
            try { if (is != null) is.close(); } catch (IOException ignored) {}
            try { if (os != null) os.close(); } catch (IOException ignored) {}
            // Removes a leftover temporary file after any failure; after a successful rename it no
            // longer exists.
            if (tmp.exists()) tmp.delete();
        }
    }


    /**
     * Both filters start disabled and the first entry of each list starts selected. The strip
     * adapter starts empty until a button loads a list. Slider range 0 to 300 starting at 230
     * gives strength 0.8. Buttons are added after the strip and slider, so they draw above them.
     */
    public final void init(Context context) {
        this.context = context;
        copyBuiltinMusic();
        lookupFilter.setIsUse(false);
        waterRippleFilter.setIsUse(false);
        if (builtinMusic.size() > 0) builtinMusic.get(0).selected = true;
        filterItems.add(new FilterItem(null, R.drawable.fliter_0));
        filterItems.add(new FilterItem("foggy_night.png", R.drawable.fliter_1));
        filterItems.add(new FilterItem("filmstock.png", R.drawable.fliter_2));
        filterItems.add(new FilterItem("edgy_amber.png", R.drawable.fliter_3));
        filterItems.add(new FilterItem("late_sunset.png", R.drawable.fliter_4));
        filterItems.add(new FilterItem("soft_warming.png", R.drawable.fliter_5));
        filterItems.add(new FilterItem("lookupTable.png", R.drawable.fliter_6));
        filterItems.add(new FilterItem("wildbird.png", R.drawable.fliter_7));
        ((FilterItem)filterItems.get(0)).selected = true;
        splitItems.add(new FilterItem(R.drawable.s01));
        splitItems.add(new FilterItem(R.drawable.s02));
        splitItems.add(new FilterItem(R.drawable.s03));
        splitItems.add(new FilterItem(R.drawable.s04));
        splitItems.add(new FilterItem(R.drawable.s05));
        splitItems.add(new FilterItem(R.drawable.s06));
        ((FilterItem)splitItems.get(0)).selected = true;
        filterAdapter = new FilterAdapter(context,null);
        filterList = new HorizontalListView(context);
        filterList.setBackgroundColor(0xff0000);
        filterList.setAdapter(filterAdapter);
        filterList.setOnItemClickListener(lxMvView.this);
        addView(filterList);
        //SeekBar 1
        intensitySeekBar = new SeekBar(context);
        addView(intensitySeekBar);
        intensitySeekBar.setMax(300);
        intensitySeekBar.setProgress(230);
        intensitySeekBar.setVisibility(GONE);
        intensitySeekBar.setOnSeekBarChangeListener(lxMvView.this);
        exitButton = createButton(context, true, lxMvView.this, R.drawable.btn_exit, R.drawable.btn_exit_pre);
        filterButton = createButton(context, true, lxMvView.this, R.drawable.mv_filter, R.drawable.mv_filter_pre);
        musicButton = createButton(context, true, lxMvView.this, R.drawable.music_center, R.drawable.music_center_pre);
        waterRippleButton = createButton(context, true, lxMvView.this, R.drawable.waterripple_nor, R.drawable.waterripple_sel);
        rollButton = createButton(context, true, lxMvView.this, R.drawable.roll_nor, R.drawable.roll_sel);
        // Both states use the same icon; applyContentMode replaces the background to show the
        // current mode.
        contentModeButton = createButton(context, true, lxMvView.this, R.drawable.cdm_0, R.drawable.cdm_0);
        splitButton = createButton(context, true, lxMvView.this, R.drawable.split_nor, R.drawable.split_sel);
        // The split button's visibility comes from a stored preference that defaults to visible.
        Object bVisible = PrefStore.get(context, "eHandFlowVisbKey", Boolean.TRUE);
        splitButton.setVisibility(((boolean)bVisible)?VISIBLE:GONE);
        musicButton.setVisibility(VISIBLE);
        initialized = true;
    }

    public int contentMode = 0;
    public final void applyContentMode(int cMode) {
        // Wraps into 0 to 2, e.g. 4 becomes 1, and shows the matching icon.
        contentMode = cMode%3;
        int[] RESES = {R.drawable.cdm_0, R.drawable.cdm_1, R.drawable.cdm_2};
        contentModeButton.setBackgroundResource(RESES[contentMode]);
    }
    public final void showFilterList() {
        // toggle's return is used as the new open state of the filter strip, which closes the
        // split strip by clearing its button and replacing the adapter list. The slider shows only
        // when the strip is open and a real filter is selected.
        boolean isVisible = filterButton.toggle();
        filterAdapter.setItems(filterItems);
        splitButton.setSel(false);
        //设置滤镜列表是否可见
        filterList.setVisibility((isVisible)?VISIBLE:GONE);
        intensitySeekBar.setVisibility((isVisible&&filterAdapter.getSelectedIndex()>0)?VISIBLE:GONE);
    }
    // 弹出音乐列表，选中后试听
    public final void showMusicPanel() {
        splitButton.setSel(false);
        filterButton.setSel(false);
        intensitySeekBar.setVisibility(GONE);
        filterList.setVisibility(GONE);
        showMusicPopup(mode, getList(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                Track item = (Track)parent.getAdapter().getItem(position);
                item.toString();
                // Playback stops before each choice. Choosing mute clears selectedTrack and
                // unselects the music button; any other track is selected and played, and the
                // popup then closes.
                getMusicPlayer(lxMvView.this).stop();
                boolean hasSound = item.hasSound();
                getMusicButton(lxMvView.this).setSel(hasSound);
                applySelectedItem(lxMvView.this, hasSound ? item : null);
                if (hasSound) {
                    getMusicPlayer(lxMvView.this).setSource(getHostContext(lxMvView.this), item.getUri(getHostContext(lxMvView.this)));
                    getMusicPlayer(lxMvView.this).play(null);
                }
                if (getPopupWindow(lxMvView.this) != null) {
                    getPopupWindow(lxMvView.this).dismiss();
                }
            }
        });
    }
    //2
    public final void applySplitterVisible(boolean value) {
        splitButton.setSel(value);
        filterAdapter.setItems(splitItems);
        //设置分屏列表是否可见
        filterList.setVisibility((value)?VISIBLE:GONE);
    }
    //分屏
    public final void toggleSplit() {
        // Ignored until a GL view is set; otherwise it closes the filter panel and flips the split
        // strip.
        if (glView == null) return;
        filterButton.setSel(false);
        intensitySeekBar.setVisibility(GONE);
        applySplitterVisible(!splitButton.getSel());
    }
    //扫描本地,监听扫描事件
    public final View.OnClickListener scanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) listener.onScanRequested(lxMvView.this);
        }
    };
    public final View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switches the popup back to the built-in list.
            applyMode(lxMvView.this, 0);
        }
    };
    /**
     * Local tracks are replaced wholesale. The one matching the previous selection is re-marked
     * and becomes selectedTrack, and then the popup switches to mode 1.
     */
    public  void scanMusic() {
        musicScanner.scan(context, new MusicScanner.ScanCallback() {
            @Override
            public void onScanned(List tracks) {
                int n = tracks.size();
                getLocalMusic(lxMvView.this).clear();
                for (MusicScanner.ScannedTrack track: (List<MusicScanner.ScannedTrack>) tracks) {
                    Track t = new Track(track);
                    if (t.matches(getSelectedTrack(lxMvView.this))) {
                        t.selected = true;
                        setSelectedTrack(lxMvView.this, t);
                    }
                    getLocalMusic(lxMvView.this).add(t);
                }
                applyMode(lxMvView.this, 1);
            };

            @Override
            public void onError(Exception e) {
                lgUtil.showToast(getHostContext(lxMvView.this), getHostContext(lxMvView.this).getString(R.string.music_scanerrtip));
            };
        });
    }

    /**
     * The label of the active mode is red and the other is black; labels not yet created are
     * skipped.
     */
    public final void updateLabelColors(int mode) {
        if (appTextView != null) {
            appTextView.setTextColor(mode==0?0xffff0000:0xff000000);
        }
        if (scanTextView != null) {
            scanTextView.setTextColor(mode==1?0xffff0000:0xff000000);
        }
    }
    /**
     * Refreshes the open popup's list and scrolls to its selection; when no popup was built yet
     * only mode and label colors change.
     */
    private void setSelMode(int value) {
        mode = value;
        if (musicAdapter != null) {
            List<Track> items = getList();
            musicAdapter.setItems(items);
            int sel = indexOfItem(items);
            if (sel >= 0) {
                if (musicListView != null) musicListView.setSelection(sel);
            }
        }
        updateLabelColors(mode);
    }
    /**
     * Returns the index of the first selected track, 0 when none is selected, and -1 for a null or
     * empty list. Items are cast to Track.
     */
    public final int indexOfItem(List items) {
        if  ((items != null) && !items.isEmpty()) {
            Object item;
            for (int i = 0; i < items.size(); ++i) {
                item = items.get(i);
                if (((Track)item).selected)
                    return items.indexOf(item);
            }
            return 0;
        }
        return -1;
    }
    private float getSliderValue() {
        // Maps progress 0 to 300 onto -1.5 to 1.5, e.g. 150 gives 0 and 230 gives 0.8.
        return (intensitySeekBar.getProgress() - 150) / 100.0F;
    }

    /**
     * -1 when no split layout is selected, which setSplit can cause with an out-of-range position.
     */
    private int getSplListSel() {
        synchronized (splitItems) {
            for (Object item: splitItems) {
                if (((FilterItem)item).selected) {
                    return splitItems.indexOf(item);
                }
            }
        }
        return -1;
    }


    /**
     * Each button is added to this layout as it is created, so creation order sets drawing order.
     */
    public final lxBtn createButton(Context context, boolean isLoose, View.OnClickListener OnClickListener, int srcOn, int srcOff) {
        lxBtn btn = new lxBtn(context);
        btn.setup(false, isLoose, srcOn, srcOff);
        btn.setOnClickListener(OnClickListener);
        addView(btn);
        return btn;
    }

    public final void toggleWaterRipple() {
        // Ignored until a GL view is set; the filter's use flag follows the button's new state.
        if (glView == null) return;
        waterRippleButton.toggle();
        waterRippleFilter.setIsUse(waterRippleButton.getSel());
        glView.requestRender();
    }

    public void setWaterRippleAddSpeed(float offset) {
        waterRippleFilter.addSpeed(offset);
    }

    /**
     * Hiding the split option also closes the split strip. Unless keep is true, the layout resets
     * to the first item and a single 1 by 1 view, which needs glView to be set.
     */
    public void setSplitAvailable(boolean value, boolean keep) {
        splitButton.setVisibility (value ? View.VISIBLE : View.GONE);
        if (!value) {
            applySplitterVisible(false);
            if (!keep) {
                setSplit(0);
                glView.setSplitScreen(1, 1);
                glView.requestRender();
            }
        }
    }

    /**
     * Selects the item at position and clears the rest; a position outside the list clears all of
     * them.
     */
    public void setSplit(int position) {
        synchronized (splitItems) {
            for (int i = 0; i < splitItems.size(); ++i) {
                FilterItem item = ((FilterItem)splitItems.get(i));
                item.selected = (i==position);
            }
        }
    }


    /**
     * Closes the panels and stops playback before telling the listener, so the editor is quiet
     * when the exit is handled.
     */
    public final void exitEditor () {
        filterList.setVisibility(GONE);
        splitButton.setSel(false);
        filterButton.setSel(false);
        intensitySeekBar.setVisibility(GONE);
        musicPlayer.stop();
        if (listener != null) listener.onExitRequested(lxMvView.this);
    }
    public com.lxMidea.MusicPlayer musicPlayer = new com.lxMidea.MusicPlayer();

    public final void toggleRoll() {
        if (glView != null) {
            rollButton.toggle();
            // Turning roll off resets the rotation to 0; turning it on leaves the rotation as it
            // is.
            if (!rollButton.getSel()) {
                glView.setRotate(0);
                glView.requestRender();
            }
        }
    }

    public final void cycleContentMode() {
        if (glView!=null) {
            // Cycles 0, 1, 2, 0 through ScaleToFill, AspectFit and AspectFill, then renders and
            // updates the icon.
            contentMode = (contentMode+1)%3;
            switch (contentMode) {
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
            glView.requestRender();
            applyContentMode(contentMode);
        }
    }

    @Override
    public void  setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (!initialized) return;
        float w =params.width;
        float h =params.height;
        float s =Math.min(w, h);
        // Buttons are 10% of the shorter side, capped at 120px, with a 2% margin, e.g. 1080 by
        // 1920 gives 108px buttons and a 21.6px margin.
        float b = Math.min(s*0.1F, 120);
        float m = s*0.02F;
        viewWidth = w;
        viewHeight = h;
        boolean hasMusic = (musicButton.getVisibility() == VISIBLE);

        // 右上角按钮从右往左排列
        float step = b+m;
        // Buttons are placed from the right edge leftward in steps of 129.6 in that example:
        // filter at 950.4, music at 820.8, water ripple at 691.2. When music is hidden, water
        // ripple takes music's slot.
        float x = w-b-m;
        lgUtil.setViewMargins(m, m, b, b, exitButton);
        lgUtil.setViewMargins(x, m, b, b, filterButton);
        x -= step;
        lgUtil.setViewMargins(x, m, b, b, musicButton);
        if (hasMusic) x -= step;
        lgUtil.setViewMargins(x, m, b, b, waterRippleButton);
        x -= step;
        lgUtil.setViewMargins(x, m, b, b, rollButton);
        x -= step;
        lgUtil.setViewMargins(x, m, b, b, contentModeButton);
        lgUtil.setViewMargins(x-step, m, b, b, splitButton);
        // The strip is 20% of the shorter side and sits at the bottom, e.g. 216px tall at y
        // 1682.4. The slider, 70% wide and centered, sits just above it at y 1574.4.
        float btSz = s*0.2F;
        float btW = s*0.7F;
        float btX = (w-btW)/2;
        float fOfs = btSz*0.4F+m;
        //位置 FilterList
        lgUtil.setViewMargins(m, h-m-btSz, w-m*2, btSz, filterList);
        //位置 intensity
        lgUtil.setViewMargins(btX, h-m-btSz-fOfs, btW, btSz*0.4F, intensitySeekBar );
    }

    /**
     * Only updates the field and the icon; the GL view's content mode is not changed here.
     */
    public void setCMode(int mode) {
        applyContentMode(mode);
    }
}
