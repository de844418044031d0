/*
 * Full-screen viewer that pages through media file paths passed in the launching intent, with a
 * bottom bar holding a return button, page counter, title, and delete, info and forward buttons.
 * onLayoutReady reads the intent extras and builds the views. onCreate then fills the adapter and
 * opens the tapped item. onLayoutChanged places the bar controls. Deleting only drops a path from
 * the adapter and records it in m_DelPhotoList, which finishWithResult hands back as the
 * "DelPaths" extra when leaving by back or return. The info button shows a popup of file details,
 * and the forward button shares the current file through lgUtil.
 */
package com.torsavik;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aldeza.fldpublic.ActBasic;
import com.aldeza.fldpublic.MediaGridAdapter;
import com.aldeza.fldpublic.R;
import com.aldeza.fldpublic.myview.lxImg;
import com.aldeza.fldpublic.myview.lxPromitView;
import com.tools.lgUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.ViewFactory;

public class ActPhoto extends ActBasic implements View.OnClickListener{
    public boolean m_hasBtmBtn = false;
    /**
     * Path the caller had selected; onCreate uses it to pick the starting page and the first
     * title.
     */
    public String m_curSelPhotoItem = null;
    public String[] m_pPathList = null;
    /**
     * Comes from the "eIsLocadFile" extra and defaults to true when the extra or intent is absent.
     */
    public boolean m_bLocadFile = true;
    public ViewGroup m_pBottomBar = null;
    public ViewGroup m_pBackgroundView;
    public TextView m_pPageCounter;
    public TextView m_pBtmTitleView = null;
    public lgPicViewPager m_pViewPager = null;
    public PhotoAdapter m_pPhotoAdapter = null;
    public ViewGroup m_pLayerView = null;
    public lxImg m_pReturnBtn;
    public lxImg m_pDeleteBtn;
    public lxImg m_pInfoBtn;
    public lxImg m_pFwdBtn;
    /**
     * Paths removed during this visit, each stored once; finishWithResult returns them to the
     * caller.
     */
    public final List m_DelPhotoList = new ArrayList();
    /**
     * Recreated on every showFileInfo call; the previous reference is simply overwritten.
     */
    public PopupWindow m_infoPopup = null;
    /**
     * Bar height from the latest onLayoutChanged pass.
     */
    public float m_btnSize = 0;
    /**
     * Path most recently handed to sharePhoto.
     */
    public String m_sharePath=null;

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    /**
     * Returns without showing anything if the bottom bar isn't built yet, the path is empty, or
     * the path is not an existing regular file.
     */
    public final void showFileInfo(String path) {
        File file = TextUtils.isEmpty(path)? null:new File(path) ;
        if (m_pBottomBar == null || file==null|| !file.isFile() || !file.exists()) {
            return;
        }

        // Popup size comes from the display: half the screen height, twice as wide as tall. For
        // example, 2400x1080 landscape gives barH 540, barW 1080, textUnit 54, horizontal padding
        // 54 and vertical padding 27.
        DisplayMetrics display = getResources().getDisplayMetrics();
        float saveTopBarW = display.widthPixels;
        float saveTopBarH = display.heightPixels;

        float barH = saveTopBarH * 0.5f;
        float barW = barH * 1000 / 500;
        float textUnit = barH * 0.1f;
        int barRsW = 0, barRsH = (int) textUnit;
        barRsW = barRsH;
        // Inflated content is cast to FrameLayout, so the layout's root must be one.
        ViewGroup popupfrm = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        TextView textView = new TextView(this);
        popupfrm.addView(textView);
        textView.setVerticalScrollBarEnabled(true);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.WHITE);
        // The single-argument setTextSize takes sp, so the size here scales with the user's font
        // setting, unlike the px sizes in onLayoutChanged.
        textView.setTextSize(textUnit * 0.33f);
        textView.setPadding(barRsW, barRsH / 2, barRsW, barRsH / 2);

        // Adds textUnit pixels to each line, on top of a 0.25 multiplier of the normal line
        // height.
        textView.setLineSpacing(textUnit, 0.25f);

        lgUtil.setViewMargins(0, 0, barW, barH, textView);
        lgUtil.setRoundedBackground(0x80000000, 2, Color.WHITE, barH * 0.05f, textView);
        try {
            String strBody = "";
            String w = "0", h = "0";
            // With inJustDecodeBounds only the header is read and no bitmap is allocated. An
            // unreadable image leaves outWidth and outHeight at -1.
            if (lgUtil.isFileType(path, "jpg", "png", "jpeg")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                w = "" + options.outWidth;
                h = "" + options.outHeight;
            } else if (lgUtil.isFileType(path, "mov", "avi", "mp4")) {
                String dur = "0", bitrate = "0", mime = null;
                MediaMetadataRetriever retriever = null;
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(file.getAbsolutePath());
                    w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    dur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Released in finally so the retriever's native resources are freed even when
                    // setDataSource fails.
                    if (retriever != null) {
                        try {
                            retriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                w = (w != null) ? w : "0";
                h = (h != null) ? h : "0";
                // Duration arrives in milliseconds and is cut to whole seconds: "125400" gives 125
                // s, shown as 02:05. A non-numeric value throws into the outer catch, which leaves
                // the text empty.
                int duration = (dur != null) ? Integer.parseInt(dur) / 1000 : 0;
                int sec = duration % 60;
                int min = duration / 60;
                int bitsPerSecond = (bitrate != null) ? Integer.parseInt(bitrate) : 0;
                mime = (mime != null) ? mime : "*";
                strBody += getString(R.string.album_file_info_videoDur) + String.format(Locale.ENGLISH, "%02d:%02d", min, sec) + "\n"
                        + getString(R.string.album_file_info_bitrate) + lgUtil.formatSizeCompact(bitsPerSecond) + "/s\n"
                        + getString(R.string.album_file_info_mimetype) + mime + "\n";
            } else {
                // Files that are neither listed image nor video types report 0x0 and get no extra
                // lines.
                w = "0";
                h = "0";
            }
            //Get file information
            String createTime = null, modifyTime = null;
            Path pPath = file.toPath();
            // NOFOLLOW_LINKS makes a symbolic link report its own times rather than its target's.
            BasicFileAttributes attr = Files.getFileAttributeView(pPath, BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS).readAttributes();
            createTime = lgUtil.formatDate(null, attr.creationTime().toMillis());
            modifyTime = lgUtil.formatDate(null, attr.lastModifiedTime().toMillis());

            textView.setText(getString(R.string.album_file_info_fname) + file.getName() + "\n"
                    + getString(R.string.album_file_info_fwh) + w + "x" + h + "\n"
                    + getString(R.string.album_file_info_fsize) + lgUtil.formatFileSize(file.length()) + "\n"
                    + (createTime != null ? getString(R.string.album_file_info_fctime) + createTime + "\n" : "")
                    + getString(R.string.album_file_info_fmtime) + modifyTime + "\n"
                    + (strBody != null ? strBody : "") + getString(R.string.album_file_info_fpath) + file.getParent() + "\n");
        } catch (Exception e) {
            // Any failure while building the text still lets the popup open, just without content.
            e.printStackTrace();
        }

        m_infoPopup = new PopupWindow(popupfrm, (int) barW, (int) barH);
        // A transparent background drawable is what lets the outside-touch setting below dismiss
        // the popup on older platform versions.
        m_infoPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        m_infoPopup.setFocusable(true);
        m_infoPopup.setOutsideTouchable(true);
        m_infoPopup.update();
        m_infoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // showAsDropDown offsets from the bar's lower-left corner. relX centres the popup
        // horizontally. relY climbs a full screen height and then drops half the spare height.
        // With the 2400x1080 example, relX = (2400-1080)/2 = 660 and relY = -1080+270 = -810.
        int relX = (int) (saveTopBarW - barW) / 2;
        int relY = (int) (-saveTopBarH + (saveTopBarH - barH) / 2);
        m_infoPopup.showAsDropDown(m_pBottomBar, relX, relY);
    }

    /**
     * With no intent, every extra falls back to its default. View 0 becomes the black pager
     * background and view 1 the bottom bar. Buttons register this activity as their click
     * listener, so onClick tells them apart by identity.
     */
    @Override
    public void onLayoutReady() {
        final Intent intent = getIntent();
        m_hasBtmBtn = intent != null && intent.getBooleanExtra("eHasBtmBtnKey", false);
        m_curSelPhotoItem = intent != null ? intent.getStringExtra("eCurSelItem") : null;
        m_pPathList = intent != null ? intent.getStringArrayExtra("ePathListKey") : null;
        m_bLocadFile = intent != null && intent.getBooleanExtra("eIsLocadFile", true);
        m_pBackgroundView = getMainView(0);
        m_pBackgroundView.setVisibility(View.VISIBLE);
        m_pBackgroundView.setBackgroundColor(Color.BLACK);
        m_pBottomBar = getMainView(1);
        m_pBottomBar.setVisibility(View.VISIBLE);
        m_pViewPager = lgPicViewPager.create(this, m_pBackgroundView);
        m_pPhotoAdapter = new PhotoAdapter(this);
        m_pViewPager.setAdapter(m_pPhotoAdapter);
        m_pViewPager.addOnPageChangeListener(m_pPageChangeListener);
        m_pPhotoAdapter.itemListener = new PhotoAdapter.ItemListener() {
        };
        // Alpha 0x20 gives a faint white band behind the bar controls.
        int color = 0x20FFFFFF;
        m_pLayerView = ViewFactory.createLayer(this, m_pBottomBar, color);

        m_pPageCounter = ViewFactory.createTextView(this, m_pBottomBar, null, -1, -1, null);
        m_pBtmTitleView = ViewFactory.createTextView(this, m_pBottomBar, null, -1, 0, null);
        //Control button
        m_pReturnBtn = lxImg.create(this, m_pBottomBar,R.drawable.return_btn,R.drawable.return_btn_sel, this);
        m_pDeleteBtn= lxImg.create(this, m_pBottomBar, R.drawable.deletebtn_nor, R.drawable.deletebtn_sel, this);
        m_pInfoBtn= lxImg.create(this, m_pBottomBar, R.drawable.fileinfor_nor, R.drawable.fileinfor_sel, this);
        m_pFwdBtn=lxImg.create(this, m_pBottomBar,R.drawable.forwardbtn_nor,R.drawable.forwardbtn_sel, this);
    }

    @Override
    public void onBackPressed() {
        // Back returns the same deleted-path result as the return button.
        finishWithResult();
    }

    @Override
    public void onClick(View v) {
        if (v == m_pReturnBtn) {
            finishWithResult();
        } else if (v == m_pDeleteBtn) {
            // Only the Ok button dismisses the prompt here and triggers deletion; other buttons
            // are left to the prompt view.
            getPromitView().show(
                    getString(R.string.promitview_title),
                    getString(R.string.tip_deletefile),
                    getString(R.string.tip_NoBtn),
                    getString(R.string.tip_YesBtn),
                    -1L,
                    new com.aldeza.fldpublic.myview.PromptListener() {
                        @Override
                        public void onButtonClick(lxPromitView self,com.aldeza.fldpublic.myview.PromptButton eBtn) {
                            if (com.aldeza.fldpublic.myview.PromptButton.Ok==eBtn){
                                self.dismiss();
                                removeCurrentPhoto(ActPhoto.this);
                            }
                        }

                        @Override
                        public void onContentView(lxPromitView self, TextView desc) {

                        }
                    });
        } else if (v == m_pInfoBtn) {
            // Info and forward both act on the path of the page currently shown.
            int position = m_pViewPager.getCurrentItem();
            String path = m_pPhotoAdapter.getPath(position);
            showFileInfo(path);
        } else if (v == m_pFwdBtn) {
            int position = m_pViewPager.getCurrentItem();
            String path = m_pPhotoAdapter.getPath(position);
            sharePhoto(path);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The code below relies on onLayoutReady having already run, since m_pPhotoAdapter,
        // m_pPageCounter and m_pBtmTitleView are only assigned there.
        super.onCreate(savedInstanceState);
        // Starts each creation with an empty deletion record.
        m_DelPhotoList.clear();
        if (m_pPathList != null) {
            int itemCount = m_pPathList.length;
        }
        if (m_pPathList != null && m_pPathList.length > 0) {
            m_pPhotoAdapter.setPathList(Arrays.asList(m_pPathList), null);
            // 找到点击项的位置
            int position = m_pPhotoAdapter.indexOf(m_curSelPhotoItem);
            // An unknown selection (index -1) opens page 0, and an index past the end is clamped
            // to the last page. With five paths and no match, the counter shows "1/5".
            position = (position >= 0) ? (position >= m_pPathList.length ? m_pPathList.length - 1 : position) : 0;
            // 更新页面计数器
            m_pPageCounter.setText((position + 1) + "/" + m_pPathList.length);
            m_pBtmTitleView.setText(MediaGridAdapter.getDisplayName(m_curSelPhotoItem));
            // 切换到点击的图片对应的页面
            m_pViewPager.setCurrentItem(position);
        }
        // Delete, info and forward stay disabled when there is nothing to show.
        setButtonsEnabled((m_pPhotoAdapter.getCount() > 0) ? true : false);
    }

    @Override
    public void onDestroy() {
        // lgUtil's shared resources are released before the activity itself is torn down.
        lgUtil.release();
        super.onDestroy();
    }

    @Override
    public void onLayoutChanged(float w, float h) {
        // Sizes come from the shorter side, so the bar keeps the same height in both orientations.
        // On 1080x2400, gap is 27 and barH is 118.8. Return sits at x 27, and the counter at x
        // 172.8 with width 356.4.
        float scrnW=Math.min(w, h);

        float gap = scrnW * 0.025f;
        float barH = scrnW * 0.11f;

        lgUtil.setViewMargins(0, 0, w, barH, m_pLayerView);
        lgUtil.setViewMargins(gap, 0, barH,barH, m_pReturnBtn);
        lgUtil.setViewMargins(gap+barH+gap, 0,barH*3,barH, m_pPageCounter);
        lgUtil.setViewMargins(0,0,w, barH, m_pBtmTitleView);

        lgUtil.setViewMargins(0, 0, w, h, m_pViewPager);

        m_btnSize = barH;
        // 右侧按钮从右向左排列：删除、信息、转发
        float btnX = w - barH - gap;
        lgUtil.setViewMargins(btnX, 0, barH, barH, m_pDeleteBtn);
        btnX -= barH;
        lgUtil.setViewMargins(btnX, 0, barH, barH, m_pInfoBtn);
        btnX -= barH;
        lgUtil.setViewMargins(btnX, 0, barH, barH, m_pFwdBtn);

        // Text is 40% of the bar height in raw pixels, 47.52 px in the example above.
        float fontSize = barH * 0.4f;
        m_pBtmTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        m_pPageCounter.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    /**
     * Static entry used from the prompt callback; it just forwards to the instance method.
     */
    public static void removeCurrentPhoto(final ActPhoto actPhoto) {
        actPhoto.deleteCurrentPhoto();
    }

    /**
     * The path is recorded only once, while the adapter entry is always removed. The file on disk
     * is not touched here. Deleting the last of three pages (index 2) leaves two items, so the
     * index is clamped to 1 and the counter reads "2/2".
     */
    public final void deleteCurrentPhoto() {
        if (m_pViewPager != null) {
            int currentItem = m_pViewPager.getCurrentItem();
            String delPhotoPath = m_pPhotoAdapter.getPath(currentItem);
            if (!m_DelPhotoList.contains(delPhotoPath)) {
                m_DelPhotoList.add(delPhotoPath);
            }
            m_pPhotoAdapter.remove(currentItem);
            // 设置适配器并更新 ViewPager
            m_pViewPager.setAdapter(m_pPhotoAdapter);

            int itemCount = m_pPhotoAdapter.getCount();
            if (itemCount > 0) {
                // 确保当前页面索引有效
                currentItem = currentItem < itemCount ? currentItem : itemCount - 1;
                m_pViewPager.setCurrentItem(currentItem);

                String currentPath=m_pPhotoAdapter.getPathList().get(currentItem);
                if (m_pPageCounter != null)
                    m_pPageCounter.setText((currentItem + 1) + "/" + itemCount);
                if (m_pBtmTitleView != null)
                    m_pBtmTitleView.setText(MediaGridAdapter.getDisplayName(currentPath));
            } else {
                // 如果没有图片，更新 UI
                if (m_pPageCounter != null)
                    m_pPageCounter.setText("0/0");
                if (m_pBtmTitleView != null)
                    m_pBtmTitleView.setText("");
            }
            // After the last item is removed, the action buttons go disabled alongside the "0/0"
            // counter.
            setButtonsEnabled((itemCount > 0) ? true : false);
        }
    }

    public final void setButtonsEnabled(boolean bEnable) {
        // Return is not included, so the user can always leave.
        m_pDeleteBtn.setEnable(bEnable);
        m_pInfoBtn.setEnable(bEnable);
        m_pFwdBtn.setEnable(bEnable);
    }
    public final void finishWithResult() {
        // Always finishes with RESULT_OK, even when the array is empty.
        String[] files = (String[]) m_DelPhotoList.toArray(new String[0]); // 使用空数组的 toArray 方法
        Intent intent=new Intent();
        intent.putExtra("DelPaths", files);
        setResult(RESULT_OK, intent);
        finish();
    }
    public final void sharePhoto(String path){
        // Does nothing when the pager isn't built or the path is empty.
        if (m_pPhotoAdapter==null || m_pViewPager==null||TextUtils.isEmpty(path)){
            return;
        }
        m_sharePath=path;
        int position = m_pViewPager.getCurrentItem();
        int rst=-1;
        // Images go through shareImages and videos through shareVideo. Any other extension leaves
        // rst at -1, so it lands on the failure toast.
        if (lgUtil.isFileType(path,"jpeg","jpg", "png", "gif")){
            ArrayList<String> imageFiles=new ArrayList<>();
            imageFiles.add(path);
            rst = lgUtil.shareImages(this, imageFiles, getString(R.string.AlbumChooserTitle_ShareImg), 50);
        }else if (lgUtil.isFileType(path,"mov","mp4","avi","3gp")){
            rst = lgUtil.shareVideo(this, path,getString(R.string.AlbumChooserTitle_ShareRec));
        }
        // Any nonzero result from either share call is treated as failure.
        if (rst!=0) {
            lgUtil.showToast(this, getString(R.string.ShowMsg_Fail));
        }
    }
    /**
     * Keeps the counter and title in step when the user swipes; deleteCurrentPhoto updates them
     * itself after a removal.
     */
    public ViewPager.OnPageChangeListener m_pPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // 抽象方法的空实现
        }

        @Override
        public void onPageSelected(int position) {
            // 当用户滑动页面时，更新页面计数器
            if (m_pPhotoAdapter == null) {
                return;
            }
            int itemCount = m_pPhotoAdapter.getCount();
            // The page index is zero-based, so one is added for display: the third page shows
            // "3/N".
            String positionText = String.format(Locale.ENGLISH, "%d/%d", position + 1, itemCount);
            String path = m_pPhotoAdapter.getPathList().get(position);
            m_pPageCounter.setText(positionText);
            m_pBtmTitleView.setText(MediaGridAdapter.getDisplayName(path));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // 抽象方法的空实现
        }
    };
}
