/*
 * Lists the files in the app's picture or recording album folder in a grid, with a top bar of
 * back, title, delete and select buttons. onLayoutReady builds the views and the MediaGridAdapter.
 * onCreate then fills the adapter from the one folder chosen by the PHOTONAME extra, so the layout
 * callback has to have run first. A tap either flips an item's checked flag in select mode or
 * opens ActPhoto with request code 202, and onActivityResult removes the paths that viewer reports
 * in DelPaths. Deleting goes through a confirmation prompt that also leaves select mode.
 */
package com.aldeza.fldpublic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldeza.fldpublic.myview.lxImg;
import com.aldeza.fldpublic.myview.lxPromitView;
import com.torsavik.ActPhoto;
import com.tools.lgUtil;

import java.util.List;

import unnamed.ActivityUtil;
import unnamed.AlbumScanner;
import unnamed.FileUtil;
import unnamed.ViewFactory;

public class ActAlbum extends ActBasic implements AdapterView.OnItemClickListener, View.OnClickListener,
      MediaGridAdapter.AdapterListener {
   public ViewGroup topBar;
   public lxImg backButton;
   public lxImg deleteButton;
   public lxImg selectButton;
   public ImageView titleIcon;
   public GridView gridView;
   public MediaGridAdapter adapter;
   /**
    * Set in onLayoutReady from the PHOTONAME extra; it picks the scanned folder, the title icon
    * and the empty-selection toast.
    */
   public boolean isPhoto = false;

   /**
    * These static accessors let the anonymous prompt listener in showDeleteConfirm reach the
    * adapter and select mode.
    */
   public static MediaGridAdapter adapterOf(ActAlbum album) {
      return album.adapter;
   }

   public static void applySelectMode(ActAlbum album, boolean selectMode) {
      album.setSelectMode(selectMode);
   }

   /**
    * A disabled delete button is dimmed to 30% opacity, so its look matches whether anything is
    * checked.
    */
   private void setDeleteEnabled(boolean enabled) {
      this.deleteButton.setEnabled(enabled);
      this.deleteButton.setAlpha(enabled ? 1.0F : 0.3F);
   }

   /**
    * After switching the adapter's mode and the select icon, it re-reads hasSelected so the delete
    * button follows the adapter's state.
    */
   private void setSelectMode(boolean selectMode) {
      this.adapter.setSelectMode(selectMode);
      this.selectButton.setImageResource(selectMode ? R.drawable.selbtn_sel : R.drawable.selbtn_nor);
      this.setDeleteEnabled(this.adapter.hasSelected());
   }

   /**
    * The adapter is created after the grid because it takes the grid, and it must exist before
    * onCreate's body runs; tablets get 6 columns and other devices 4.
    */
   @Override
   public void onLayoutReady() {
      (this.topBar = this.getMainView(0)).setVisibility(View.VISIBLE);
      this.topBar.setBackgroundColor(-14079693);
      // A missing extra counts as true, so the pictures album is the default.
      this.isPhoto = this.getIntent().getBooleanExtra("PHOTONAME", true);
      this.backButton = lxImg.create(this, this.topBar, R.drawable.return_btn, R.drawable.return_btn_sel, this);
      this.titleIcon = ViewFactory.createImage(this, this.topBar,
            this.isPhoto ? R.drawable.album_pic_nor : R.drawable.album_rec_nor, true);
      this.deleteButton = lxImg.create(this, this.topBar, R.drawable.deletebtn_nor0, R.drawable.deletebtn_sel0, this);
      this.selectButton = lxImg.create(this, this.topBar, R.drawable.selbtn_nor, R.drawable.selbtn_sel, this);
      this.gridView = ViewFactory.createGrid(this, this.topBar);
      MediaGridAdapter albumAdapter = this.adapter = new MediaGridAdapter(this, this.gridView, this);
      this.gridView.setAdapter(albumAdapter);
      this.gridView.setOnItemClickListener(this);
      this.gridView.setNumColumns(lgUtil.isTablet(this) ? 6 : 4);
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
      // Buttons are told apart by identity. Delete opens the prompt only when something is
      // checked, and select toggles the mode only when the grid has items.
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
               this.isPhoto ? this.getString(R.string.tip_noSelPic) : this.getString(R.string.tip_noSelRec), 0).show();
         return;
      }
      if (view == this.selectButton) {
         if (this.adapter.getCount() > 0) {
            this.setSelectMode(!this.adapter.isSelectMode());
            return;
         }
         Toast.makeText(this, this.getString(R.string.tip_NoFile), 0).show();
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      List files;
      // This reads isPhoto and adapter, both set by onLayoutReady, so that callback must already
      // have run inside super.onCreate.
      if (this.isPhoto) {
         files = AlbumScanner.listPictures(FileUtil.getAlbumDir(this, "WiFi UAV PIC"));
      } else {
         files = AlbumScanner.listVideos(FileUtil.getAlbumDir(this, "WiFi UAV REC"));
      }

      // hasFiles follows the adapter's count, which is still 0 here; onCountChanged updates it.
      boolean hasFiles = false;
      // A null or empty scan still goes to setItems below; the toast only tells the user the album
      // is empty.
      if (files == null || files.size() == 0) {
         Toast.makeText(this, this.getString(R.string.tip_NoFile), 0).show();
      }

      this.adapter.setItems(files);
      this.adapter.filter(false, -1);
      this.setDeleteEnabled(this.adapter.hasSelected());
      if (this.adapter.getCount() > 0) {
         hasFiles = true;
      }

      this.selectButton.setEnabled(hasFiles);
      this.selectButton.setAlpha(hasFiles ? 1.0F : 0.3F);
   }

   /**
    * When a change leaves 0 items, the select button is disabled and dimmed.
    */
   @Override
   public void onCountChanged(MediaGridAdapter gridAdapter, int count) {
      this.selectButton.setEnabled(count > 0);
      this.selectButton.setAlpha(count > 0 ? 1.0F : 0.3F);
   }

   /**
    * The cells take the taps, so they come here rather than through the grid's listener.
    */
   @Override
   public void onItemClick2(MediaGridAdapter gridAdapter, MediaGridAdapter.ItemViewHolder holder) {
      // The holder's position is used for both position and id, so both tap paths run the same
      // code.
      this.onItemClick(this.gridView, holder.itemView, holder.position, holder.position);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      this.adapter = null;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      MediaGridAdapter.MediaItem item = (MediaGridAdapter.MediaItem) this.adapter.getItem(position);
      if (this.adapter.isSelectMode()) {
         // XOR with true toggles the flag, and the delete button then follows whether any item is
         // still checked.
         item.checked ^= true;
         this.adapter.updateItem(item);
         this.setDeleteEnabled(this.adapter.hasSelected());
         return;
      }

      // ActPhoto receives the tapped path under eCurSelItem and the adapter's path list under
      // ePathListKey.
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

   @Override
   public void onResume() {
      super.onResume();
      // This refreshes the grid whenever the activity returns to the foreground, for instance
      // after the viewer closes.
      this.adapter.notifyDataSetChanged();
   }

   @Override
   public void onStart() {
      ActivityUtil.prepare(this);
      super.onStart();
   }

   /**
    * For a 1920x1080 screen: gap 21.6, buttons 97.2 square at top 64.8, back at x 124.8, and
    * select ending at x 1795.2. Any height under about 445 is clamped to 40-pixel buttons.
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
      lgUtil.setViewFrame(left + buttonSize + gap, top, buttonSize, buttonSize, this.titleIcon);
      lgUtil.setViewFrame(right - buttonSize, top, buttonSize, buttonSize, this.selectButton);
      float doubleGap = gap * 2.0F;
      // Delete starts two buttons and two gaps left of the right edge, at 1557.6 in that example,
      // which leaves a double gap before select.
      lgUtil.setViewFrame(right - buttonSize * 2.0F - doubleGap, top, buttonSize, buttonSize, this.deleteButton);
      float gridTop = top + buttonSize;
      float gridHeight = height - gridTop - doubleGap;
      float gridWidth = 0.9F * width;
      GridView grid = this.gridView;
      // Spacing is 2% of grid height, so the 874.8-pixel grid gives (int) 17.496 = 17.
      int spacing = (int) (gridHeight * 0.6 / 30.0);
      grid.setHorizontalSpacing(spacing);
      this.gridView.setVerticalSpacing(spacing);
      this.adapter.setItemWidth(gridWidth);
      // The grid is centred at 90% width, starts one gap below the buttons, and ends one gap above
      // the bottom, at 1058.4 of 1080.
      lgUtil.setViewFrame((width - gridWidth) / 2.0F, gridTop + gap, gridWidth, gridHeight, this.gridView);
   }

   /**
    * Only Ok acts: it dismisses the prompt, deletes the checked items, and leaves select mode,
    * which also refreshes the icon and the delete button.
    */
   public final void showDeleteConfirm() {
      this.getPromitView().show(this.getString(R.string.promitview_title), this.getString(R.string.tip_deletefile),
            this.getString(R.string.tip_NoBtn), this.getString(R.string.tip_YesBtn), -1L,
            new com.aldeza.fldpublic.myview.PromptListener() {
               @Override
               public void onButtonClick(lxPromitView view, com.aldeza.fldpublic.myview.PromptButton type) {
                  if (com.aldeza.fldpublic.myview.PromptButton.Ok == type) {
                     view.dismiss();
                     ActAlbum.adapterOf(ActAlbum.this).deleteSelected();
                     ActAlbum.applySelectMode(ActAlbum.this, false);
                  }
               }

               @Override
               public void onContentView(lxPromitView view, TextView textView) {
               }
            });
   }
}
