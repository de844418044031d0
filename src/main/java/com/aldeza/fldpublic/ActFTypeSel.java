/*
 * Shows a dark screen with a back button and two large buttons, one opening the album for photos
 * and one for videos, each with a white count label over its lower part. onLayoutReady creates the
 * views, and onResume and onLayoutChanged then use them, so it must run before both. The counts
 * are recomputed from the photo and video folders on every resume. Counting videos also creates
 * missing .pic thumbnails and deletes files that are neither counted videos nor images or .pic
 * previews.
 */
package com.aldeza.fldpublic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldeza.fldpublic.myview.lxImg;
import com.tools.lgUtil;

import java.io.File;

import unnamed.FileUtil;
import unnamed.ViewFactory;

/**
 * 相册类型选择: 照片 / 视频
 */
public class ActFTypeSel extends ActBasic implements View.OnClickListener {
	
	public ViewGroup container;
	public lxImg backButton;
	public lxImg photoButton;
	public lxImg videoButton;
	public TextView photoCountText;
	public TextView videoCountText;
	@Override
	public void onLayoutReady() {
		container = getMainView(0);
		container.setVisibility(View.VISIBLE);
		container.setBackgroundColor(0xFF292933);
		backButton = lxImg.create(this,container, R.drawable.return_btn, R.drawable.return_btn_sel, this);
		photoButton = lxImg.create(this,container, R.drawable.sel_folder_phtot_btn_nor, R.drawable.sel_folder_phtot_btn_sel, this);
		videoButton = lxImg.create(this,container, R.drawable.sel_folder_video_btn_nor, R.drawable.sel_folder_video_btn_sel, this);
		// Count labels start empty. onResume fills them and onLayoutChanged places them over the
		// buttons.
		photoCountText = ViewFactory.addTextView(this,container, null, Color.WHITE, 0, null);
		videoCountText = ViewFactory.addTextView(this,container, null, Color.WHITE, 0, null);
	}
	
	@Override
	public void onClick(View view) {
		// Views are matched by identity against the three buttons; a click on any other view is
		// ignored.
		if(view == backButton){
			finish();
		}else if(view == photoButton){
			openAlbum(true);
		}else if(view == videoButton){
			openAlbum(false);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Counts are read from disk on each resume, so they follow files added or removed while
		// the screen was hidden.
		photoCountText.setText(""+countPhotos());
		videoCountText.setText(""+countVideos());
	}
	
	@Override
	public void onLayoutChanged(float width, float height) {
		// Every size derives from the height. For a 2000x1000 layout the back button is 120 square
		// at x=2000-180-40=1780, y=60. The main buttons are 400 square with margin 80, so photo
		// sits at x=520 and video at x=1080, both at y=300.
		float backButtonSize = height*0.12f;
		lgUtil.setViewMargins(width-backButtonSize*3/2-40,backButtonSize/2, backButtonSize,backButtonSize, backButton);
		float buttonSize = height*0.4f;
		float labelHeight = buttonSize*0.14f;
		float centerX = width/2;
		float margin = buttonSize/5;
		float photoButtonX = centerX-buttonSize-margin;
		float videoButtonX = centerX+margin;
		float buttonY = (height-buttonSize)/2;
		// Labels start 65% of the way down each button and are 14% of its height tall. In the
		// example that gives y=560, height 56, and text 0.7 of that, 39.2 px.
		float labelY = buttonY+buttonSize*0.65f;
		lgUtil.setViewMargins(photoButtonX,buttonY, buttonSize,buttonSize, photoButton);
		lgUtil.setViewMargins(videoButtonX,buttonY, buttonSize,buttonSize, videoButton);
		lgUtil.setViewMargins(photoButtonX,labelY, buttonSize,labelHeight, photoCountText);
		lgUtil.setViewMargins(videoButtonX,labelY, buttonSize,labelHeight, videoCountText);
		photoCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelHeight*0.7f);
		videoCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelHeight*0.7f);
	}
	
	public long countPhotos(){
		int count=0;
		try {
			// If listFiles returns null because the path is not a directory or an I/O error
			// occurred, the for-each throws. The catch then logs it and the count so far, 0, is
			// returned.
			String path = FileUtil.getDirPath(this,"WiFi UAV PIC");
			FileUtil.makeDirs(path);
			File dir = new File(path);
			for (File file : dir.listFiles()) {
				// Only non-empty files with a jpg, jpeg or png extension count; zero-length files
				// are skipped.
				if (file.isFile() && file.length()>0 && lgUtil.hasExtension(file.getName(),"jpg","jpeg","png")){
					count++;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return count;
	}

	public long countVideos() {
		int count=0;
		try {
			String path = FileUtil.getDirPath(this,"WiFi UAV REC");
			FileUtil.makeDirs(path);
			File dir = new File(path);
			for (File file : dir.listFiles()) {
				// A zero-length video fails this test and, having no image or .pic extension,
				// falls to the else branch and is deleted. Images and .pic previews are kept.
				if (file.isFile() && file.length()>0 && lgUtil.hasExtension(file.getName(),"mov","mp4","avi")){
					count++;
					String filePath = file.getAbsolutePath();
					// 缺少.pic预览文件时补生成
					if(!FileUtil.exists(filePath+".pic")){
						FileUtil.createThumbnail(filePath);
					}
				} else if(!lgUtil.hasExtension(file.getName(),"jpg","png","jpeg","pic")) {
					// 其余无效文件直接删除
					file.delete();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return count;
	}

	public final void openAlbum(boolean isPhoto) {
		Intent intent = new Intent(this, ActAlbum.class);
		// The boolean extra under "PHOTONAME" passed to ActAlbum is true for photos and false for
		// videos.
		intent.putExtra("PHOTONAME", isPhoto);
		startActivity(intent);
	}
}
