/*
 * Shows the files of three album folders (pictures, recordings and SDCar) in one grid, with
 * picture and recording tabs, an SD-card toggle, and back, delete and select buttons. onCreate
 * creates the folders. onLayoutReady builds the views and adapter, picks the starting tab from the
 * PHOTONAME extra, and starts loadAlbumFiles. That loader scans on a worker thread into items and
 * extraItems, then on the UI thread hands both to the adapter and filters by the toggle and
 * curType. Taps toggle checks in select mode or open ActPhoto with request code 202. The
 * DeviceManager singleton gets this activity as a listener only between onResume and onPause.
 */
package com.aldeza.fldpublic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldeza.fldpublic.myview.lxImg;
import com.aldeza.fldpublic.myview.lxLoadView;
import com.aldeza.fldpublic.myview.lxPromitView;
import com.torsavik.ActPhoto;
import com.briviLio.lxPro;
import com.tools.lgUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.ActivityUtil;
import unnamed.Device;
import unnamed.DeviceManager;
import unnamed.FileUtil;
import unnamed.UavSdkController;
import unnamed.ViewFactory;

public class ActAlbumSd extends ActBasic implements AdapterView.OnItemClickListener, View.OnClickListener,
      MediaGridAdapter.AdapterListener, DeviceManager.ModeListener, DeviceManager.FrameListener {
   public ViewGroup topBar;
   public lxImg backButton;
   public lxImg deleteButton;
   public lxImg selectButton;
   public lxImg sdCardButton;
   public lxImg picTab;
   public lxImg recTab;
   public GridView gridView;
   public MediaGridAdapter adapter;
   /**
    * This is the shared instance from getInstance; onResume and onPause attach and detach this
    * activity's listeners on it.
    */
   public DeviceManager deviceManager = DeviceManager.getInstance();
   public boolean isPhoto = false;
   /**
    * Holds everything scanned from all three folders; extraItems holds only the SDCar folder and
    * becomes the adapter's filterModeList.
    */
   public final List<MediaGridAdapter.MediaItem> items = new ArrayList<>();
   public final List<MediaGridAdapter.MediaItem> extraItems = new ArrayList<>();
   public boolean firstLoad = true;
   /**
    * 0 is pictures and 1 is recordings; -1 means no tab yet, so the first selectType call always
    * gets past its early return.
    */
   public int curType = -1;

   /**
    * These static accessors let the prompt listener and the loader's runnables reach this
    * instance's fields and methods.
    */
   public static void applySelectButton(ActAlbumSd album, int count) {
      album.updateSelectButton(count);
   }

   public static MediaGridAdapter adapterOf(ActAlbumSd album) {
      return album.adapter;
   }

   public static List<MediaGridAdapter.MediaItem> itemsOf(ActAlbumSd album) {
      return album.items;
   }

   public static int scanAllOf(ActAlbumSd album, List<MediaGridAdapter.MediaItem> list) {
      return album.scanAll(list);
   }

   public static lxImg sdCardButtonOf(ActAlbumSd album) {
      return album.sdCardButton;
   }

   public static int curTypeOf(ActAlbumSd album) {
      return album.curType;
   }

   public static void applySelectMode(ActAlbumSd album, boolean selectMode) {
      album.setSelectMode(selectMode);
   }

   /**
    * The mode, frame and frame-info callbacks do nothing, although onResume registers this
    * activity for them.
    */
   @Override
   public void onModeChanged(DeviceManager.DeviceType type) {
   }

   /**
    * Only the Ok button acts. It dismisses the prompt, has the adapter delete the checked items,
    * and turns select mode off, which also resets the icon and delete state.
    */
   public final void showDeleteConfirm() {
      this.getPromitView().show(this.getString(R.string.promitview_title), this.getString(R.string.tip_deletefile),
            this.getString(R.string.tip_NoBtn), this.getString(R.string.tip_YesBtn), -1L,
            new com.aldeza.fldpublic.myview.PromptListener() {
               @Override
               public void onButtonClick(lxPromitView view, com.aldeza.fldpublic.myview.PromptButton type) {
                  if (com.aldeza.fldpublic.myview.PromptButton.Ok == type) {
                     view.dismiss();
                     ActAlbumSd.adapterOf(ActAlbumSd.this).deleteSelected();
                     ActAlbumSd.applySelectMode(ActAlbumSd.this, false);
                  }
               }

               @Override
               public void onContentView(lxPromitView view, TextView textView) {
               }
            });
   }

   /**
    * Tapping the current tab again returns early. Otherwise the highlights are set so exactly one
    * tab is on for 0 or 1, and the adapter is refiltered with the toggle's state and the new type.
    */
   public final void selectType(int type) {
      if (this.curType == type) {
         return;
      }
      this.curType = type;
      this.picTab.setSel(type == 0);
      this.recTab.setSel(type == 1);
      this.sdCardButton.getSel();
      this.adapter.filter(this.sdCardButton.getSel(), this.curType);
   }

   @Override
   public void onFrame(Device device, lxPro.lgFrameInFo frameInfo) {
   }

   /**
    * Without a load view nothing is scanned. The timeout callback only shows a toast; the UI
    * runnable below dismisses the view once scanning ends.
    */
   public void loadAlbumFiles() {
      final lxLoadView loadView = this.getLoadView();
      if (loadView == null) {
         return;
      }

      loadView.show("Loading...", 10000L, new lxLoadView.TimeoutListener() {
         @Override
         public void onTimeout(lxLoadView view) {
            lgUtil.showToast(ActAlbumSd.this, "Time Out!");
         }
      });
      new Thread(new Runnable() {
         @Override
         public void run() {
            // onDestroy nulls the adapter, so this check and the one on the UI thread stop work
            // for a destroyed activity; the UI check still dismisses the load view first.
            if (ActAlbumSd.adapterOf(ActAlbumSd.this) == null) {
               return;
            }
            ActAlbumSd album = ActAlbumSd.this;
            // scanAll clears items before refilling it, so a reload does not duplicate entries.
            ActAlbumSd.scanAllOf(album, ActAlbumSd.itemsOf(album));
            // The SD-card toggle shows only the SDCar folder, which is scanned into extraItems too.
            album.extraItems.clear();
            album.scanDir(FileUtil.getAlbumDir(album, "WiFi UAV SDCar"), "SD Card", album.extraItems, "jpg", "jpeg", "png", "mp4", "mov", "avi");
            ActAlbumSd.this.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  loadView.dismiss();
                  if (ActAlbumSd.adapterOf(ActAlbumSd.this) == null) {
                     return;
                  }
                  // Items are set first, then filterModeList, then filter, so filtering sees the
                  // fresh lists; select mode is then turned off and the select button follows the
                  // new count.
                  ActAlbumSd.adapterOf(ActAlbumSd.this).setItems(ActAlbumSd.itemsOf(ActAlbumSd.this));
                  ActAlbumSd.adapterOf(ActAlbumSd.this).filterModeList = album.extraItems;
                  ActAlbumSd.adapterOf(ActAlbumSd.this)
                        .filter(ActAlbumSd.sdCardButtonOf(ActAlbumSd.this).getSel(), ActAlbumSd.curTypeOf(ActAlbumSd.this));
                  ActAlbumSd.applySelectMode(ActAlbumSd.this, false);
                  ActAlbumSd current = ActAlbumSd.this;
                  ActAlbumSd.applySelectButton(current, ActAlbumSd.adapterOf(current).getCount());
               }
            });
         }
      }).start();
   }

   @Override
   public void onStateChanged(Device device, Device.ConnState state) {
      if (state == Device.ConnState.Ed) {
         device.setState(3);
      }
   }

   /**
    * The toggle's highlight changes, and the adapter is refiltered with the new flag and the
    * current tab.
    */
   public final void setSdCardSelected(boolean selected) {
      this.sdCardButton.setSel(selected);
      this.adapter.filter(selected, this.curType);
   }

   @Override
   public void onCountChanged(MediaGridAdapter gridAdapter, int count) {
      // The select-button state follows adapter.getCount() at the moment of the change.
      this.updateSelectButton(this.adapter.getCount());
   }

   /**
    * The button is enabled exactly when the adapter holds more than 0 items, and is dimmed to 30%
    * otherwise.
    */
   public final void updateSelectButton(int count) {
      boolean enabled;
      if (this.adapter.getCount() > 0) {
         enabled = true;
      } else {
         enabled = false;
      }

      this.selectButton.setEnabled(enabled);
      this.selectButton.setAlpha(enabled ? 1.0F : 0.3F);
   }

   public final void setDeleteEnabled(boolean enabled) {
      this.deleteButton.setEnabled(enabled);
      this.deleteButton.setAlpha(enabled ? 1.0F : 0.3F);
   }

   public final void setSelectMode(boolean selectMode) {
      this.adapter.setSelectMode(selectMode);
      this.selectButton.setImageResource(selectMode ? R.drawable.selbtn_sel : R.drawable.selbtn_nor);
      this.setDeleteEnabled(this.adapter.hasSelected());
   }

   @Override
   public void onFrameInfo(int index, UavSdkController.TrackResult result) {
   }

   @Override
   public void onLayoutReady() {
      (this.topBar = this.getMainView(0)).setVisibility(View.VISIBLE);
      this.topBar.setBackgroundColor(-14079693);
      this.isPhoto = this.getIntent().getBooleanExtra("PHOTONAME", true);
      this.backButton = lxImg.create(this, this.topBar, R.drawable.top_icon_return, R.drawable.top_icon_return_sel, this);
      this.deleteButton = lxImg.create(this, this.topBar, R.drawable.deletebtn_nor0, R.drawable.deletebtn_sel0, this);
      this.selectButton = lxImg.create(this, this.topBar, R.drawable.selbtn_nor, R.drawable.selbtn_sel, this);
      this.sdCardButton = lxImg.create(this, this.topBar, R.drawable.albumsdcar_nor, R.drawable.albumsdcar_sel, this);
      this.picTab = lxImg.create(this, this.topBar, R.drawable.album_pic_nor, R.drawable.album_pic_sel, this);
      this.recTab = lxImg.create(this, this.topBar, R.drawable.album_rec_nor, R.drawable.album_rec_sel, this);
      (this.gridView = ViewFactory.createGrid(this, this.topBar)).setOnItemClickListener(this);
      this.gridView.setNumColumns(lgUtil.isTablet(this) ? 6 : 4);
      MediaGridAdapter gridAdapter = this.adapter = new MediaGridAdapter(this, this.gridView, this);
      this.gridView.setAdapter(gridAdapter);
      // A true or missing PHOTONAME extra starts on pictures (0), and false starts on recordings
      // (1).
      this.selectType(!this.isPhoto ? 1 : 0);
      this.loadAlbumFiles();
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == 202) {
         String[] deletedPaths = data != null ? data.getStringArrayExtra("DelPaths") : null;
         this.adapter.removePaths(deletedPaths);
      }
   }

   @Override
   public void onClick(View view) {
      if (view == this.backButton) {
         this.finish();
         return;
      }
      if (view == this.deleteButton) {
         if (this.adapter.hasSelected()) {
            this.showDeleteConfirm();
            return;
         }
         Toast.makeText(this,
               this.curType == 0 ? this.getString(R.string.tip_noSelPic) : this.getString(R.string.tip_noSelRec), 0).show();
         return;
      }
      if (view == this.selectButton) {
         if (this.adapter.getCount() > 0) {
            this.setSelectMode(!this.adapter.isSelectMode());
            return;
         }
         Toast.makeText(this, this.getString(R.string.tip_NoFile), 0).show();
         return;
      }
      if (view == this.picTab) {
         this.selectType(0);
         return;
      }
      if (view == this.recTab) {
         this.selectType(1);
         return;
      }
      // The SD toggle flips its own highlight and refilters through setSdCardSelected.
      lxImg sdCard = this.sdCardButton;
      if (view == sdCard) {
         this.setSdCardSelected(!sdCard.getSel());
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Creating all three folders means that scanDir finds directories instead of returning -2
      // for a missing path.
      String picDir = FileUtil.getAlbumDir(this, "WiFi UAV PIC");
      String recDir = FileUtil.getAlbumDir(this, "WiFi UAV REC");
      String sdCardDir = FileUtil.getAlbumDir(this, "WiFi UAV SDCar");
      FileUtil.makeDirs(picDir);
      FileUtil.makeDirs(recDir);
      FileUtil.makeDirs(sdCardDir);
      // This uses the adapter built in onLayoutReady, so that callback must already have run
      // inside super.onCreate.
      this.setDeleteEnabled(this.adapter.hasSelected());
      this.updateSelectButton(this.adapter.getCount());
      this.deviceManager.saveState(savedInstanceState);
      this.deviceManager.release();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      this.adapter = null;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      Objects.toString(view);
      MediaGridAdapter.MediaItem item = (MediaGridAdapter.MediaItem) this.adapter.getItem(position);
      if (this.adapter.isSelectMode()) {
         // Toggling and refreshing the item keeps the delete button enabled only while something
         // is checked.
         item.checked ^= true;
         this.adapter.updateItem(item);
         this.setDeleteEnabled(this.adapter.hasSelected());
         return;
      }

      Bundle bundle = null;
      try {
         bundle = new Bundle();
         // The viewer gets the tapped path and the full path list; deletions it reports come back
         // through onActivityResult under request 202.
         bundle.putString("eCurSelItem", item.path);
         bundle.putSerializable("ePathListKey", this.adapter.getPaths());
      } catch (Exception e) {
         e.printStackTrace();
      }

      lgUtil.startForResult(this, ActPhoto.class, bundle, 202);
   }

   @Override
   public void onPause() {
      // Listeners are cleared before the pause, so the manager stops calling back into a paused
      // activity; onResume attaches them again after resume.
      DeviceManager manager = this.deviceManager;
      manager.modeListener = null;
      manager.frameListener = null;
      manager.pause();
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
      this.deviceManager.resume();
      DeviceManager manager = this.deviceManager;
      manager.modeListener = this;
      manager.frameListener = this;
   }

   @Override
   public void onStart() {
      ActivityUtil.prepare(this);
      super.onStart();
   }

   /**
    * For a 1920x1080 screen: buttons 97.2 square, gap 21.6, top 64.8, back at x 124.8. Heights
    * under about 445 keep 40-pixel buttons.
    */
   @Override
   public void onLayoutChanged(float width, float height) {
      float gap = 0.02F * height;
      float buttonSize = 0.09F * height;
      if (buttonSize < 40.0F) {
         buttonSize = 40.0F;
      }

      float left = 0.065F * width;
      float right = width - left;
      float top = 0.06F * height;
      lgUtil.setViewFrame(left, top, buttonSize, buttonSize, this.backButton);
      // The double-width tabs meet at the centre: pictures span 765.6 to 960 and recordings 960 to
      // 1154.4 at 1920 wide.
      float center = width / 2.0F;
      float tabWidth = buttonSize * 2.0F;
      lgUtil.setViewFrame(center - tabWidth, top, tabWidth, buttonSize, this.picTab);
      lgUtil.setViewFrame(center, top, tabWidth, buttonSize, this.recTab);
      lgUtil.setViewFrame(right - buttonSize, top, buttonSize, buttonSize, this.selectButton);
      float doubleGap = gap * 2.0F;
      // tabWidth is two buttons, so delete starts at right minus two buttons and two gaps: 1557.6,
      // leaving a double gap before select at 1698.
      lgUtil.setViewFrame(right - tabWidth - doubleGap, top, buttonSize, buttonSize, this.deleteButton);
      // The SD toggle sits one gap left of delete: 1795.2 - 291.6 - 64.8 = 1438.8, ending at 1536.
      lgUtil.setViewFrame(right - buttonSize * 3.0F - 3.0F * gap, top, buttonSize, buttonSize, this.sdCardButton);
      float gridTop = top + buttonSize;
      float gridHeight = height - gridTop - doubleGap;
      float gridWidth = 0.9F * width;
      GridView grid = this.gridView;
      // Spacing is 2% of grid height: 1080 - 162 - 43.2 = 874.8, which gives 17.
      int spacing = (int) (gridHeight * 0.6 / 30.0);
      grid.setHorizontalSpacing(spacing);
      this.gridView.setVerticalSpacing(spacing);
      this.adapter.setItemWidth(gridWidth);
      lgUtil.setViewFrame((width - gridWidth) / 2.0F, gridTop + gap, gridWidth, gridHeight, this.gridView);
   }

   // Returns 0 on success, -1 bad arguments, -2 missing dir, -3 not a directory, -4 unreadable.
   public final int scanDir(String dirPath, String label, List<MediaGridAdapter.MediaItem> list, String... extensions) {
      synchronized (this) {
         if (dirPath == null || list == null) {
            return -1;
         }
         if (FileUtil.exists(dirPath)) {
            File dir = new File(dirPath);
            if (!dir.isDirectory()) {
               return -3;
            }
            File[] files = dir.listFiles();
            if (files == null) {
               return -4;
            }
            for (File file : files) {
               if (lgUtil.hasExtension(file.getName(), extensions)) {
                  list.add(new MediaGridAdapter.MediaItem(file.getAbsolutePath()));
               }
            }
            return 0;
         }
      }
      return -2;
   }

   /**
    * Clears list, then appends the picture, recording and SDCar folders in that order. A missing
    * or unreadable folder adds nothing and the method still returns 0; only a null list gives -1.
    */
   public final int scanAll(List<MediaGridAdapter.MediaItem> list) {
      if (list == null) {
         return -1;
      }
      list.clear();
      this.scanDir(FileUtil.getAlbumDir(this, "WiFi UAV PIC"), "Album", list, "jpg", "jpeg", "png", "mp4", "mov", "avi");
      this.scanDir(FileUtil.getAlbumDir(this, "WiFi UAV REC"), "Album", list, "jpg", "jpeg", "png", "mp4", "mov", "avi");
      this.scanDir(FileUtil.getAlbumDir(this, "WiFi UAV SDCar"), "SD Card", list, "jpg", "jpeg", "png", "mp4", "mov", "avi");
      return 0;
   }

   @Override
   public void onItemClick2(MediaGridAdapter gridAdapter, MediaGridAdapter.ItemViewHolder holder) {
      if (holder != null) {
         holder.toString();
         MediaGridAdapter.MediaItem item = holder.item;
         if (this.adapter.isSelectMode()) {
            item.checked ^= true;
            holder.bind();
            this.setDeleteEnabled(this.adapter.hasSelected());
            return;
         }
         if (item.isExistingFile()) {
            Bundle bundle = null;
            try {
               bundle = new Bundle();
               bundle.putString("eCurSelItem", item.path);
               bundle.putSerializable("ePathListKey", this.adapter.getPaths());
            } catch (Exception e) {
               e.printStackTrace();
            }
            lgUtil.startForResult(this, ActPhoto.class, bundle, 202);
         }
      }
   }
}
