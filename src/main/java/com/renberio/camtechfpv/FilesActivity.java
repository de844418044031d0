/*
 * Sizes two large buttons with count labels and a back button from the screen height, and
 * refreshes both counts each time the activity resumes. onClick dispatches by view id: the photo
 * and record buttons open ActAlbum with the boolean extra "PHOTONAME", true for photos, and the
 * back button finishes. The counts come from scanning the directories returned by
 * FileUtil.getDirectory, which are created first. Non-empty files are counted by extension, and
 * the record scan also generates missing thumbnails and deletes other files.
 */
package com.renberio.camtechfpv;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.fldpublic.ActAlbum;
import com.aldeza.fldpublic.R;
import com.tools.lgUtil;

import java.io.File;

import unnamed.FileUtil;

/**
 * Shows photo and recording counts and opens the album (ActAlbum) for either kind.
 */
public class FilesActivity extends Activity {

    private TextView photoCountView;
    private TextView recordCountView;
    private ImageView photoButton;
    private ImageView recordButton;
    private ImageView backButton;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_files);
        photoCountView = findViewById(R.id.poto_file_count);
        recordCountView = findViewById(R.id.record_file_count);
        photoButton = findViewById(R.id.files_poto);
        recordButton = findViewById(R.id.files_record);
        backButton = findViewById(R.id.files_back_btn);

        // Everything scales from the screen height. For 1920x1080: ww 432, btnSize 129.6, gap
        // 86.4, y 324. The photo button sits at x 441.6 and the record button at x 1046.4, the two
        // mirrored around the centre line with a gap of 2*86.4 between them.
        DisplayMetrics disp = getResources().getDisplayMetrics();
        float sw = disp.widthPixels, sh = disp.heightPixels;
        float ww = sh * 0.4f;
        float btnSize = sh * 0.12f;
        float gap = ww / 5;
        float y = (sh - ww) / 2;
        // The back button sits near the top-right corner: 1.5 button sizes plus 40 pixels in from
        // the right edge, and half a button size down from the top.
        lgUtil.setViewMargins(sw - 3f * btnSize / 2 - 40, 0 + btnSize / 2, btnSize, btnSize, backButton);
        lgUtil.setViewMargins(sw / 2 - ww - gap, y, ww, ww, photoButton);
        lgUtil.setViewMargins(sw / 2 + gap, y, ww, ww, recordButton);

        // Labels sit 65% of the way down each button and are 14% of its height, e.g. y 604.8 and
        // height 60.5 for a 1080-pixel screen.
        float labelH = ww * 0.14f, h0 = y + ww * 0.65f;
        lgUtil.setViewMargins(sw / 2 - ww - gap, h0, ww, labelH, photoCountView);
        lgUtil.setViewMargins(sw / 2 + gap, h0, ww, labelH, recordCountView);
        photoCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelH * 0.7f);
        recordCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelH * 0.7f);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counting runs in onResume, so files added or removed while ActAlbum was open are
        // reflected on return.
        photoCountView.setText(countPhotos() + "");
        recordCountView.setText(countRecords() + "");
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.files_record:
                openGallery(false);
                break;
            case R.id.files_poto:
                openGallery(true);
                break;
            case R.id.files_back_btn:
                finish();
                break;
        }
    }

    /**
     * The boolean extra tells ActAlbum which kind to show: true for photos, false for recordings.
     */
    private void openGallery(boolean isPic) {
        Intent intent = new Intent(this, ActAlbum.class);
        intent.putExtra("PHOTONAME", isPic);
        startActivity(intent);
    }

    /**
     * If listFiles returns null, the loop throws at once; the exception is caught and 0 is
     * returned.
     */
    public long countPhotos() {
        int count = 0;
        try {
            String savePath = FileUtil.getDirectory(FilesActivity.this, "WiFi UAV PIC");
            FileUtil.makeDirs(savePath);
            File file = new File(savePath);
            for (File f : file.listFiles()) {
                if (f.isFile() && f.length() > 0 && lgUtil.hasExtension(f.getName(),
                        "jpg", "jpeg", "png"))
                    count++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public long countRecords() {
        int count = 0;
        try {
            String videoPath = FileUtil.getDirectory(FilesActivity.this, "WiFi UAV REC");
            FileUtil.makeDirs(videoPath);
            File files = new File(videoPath);
            for (File f : files.listFiles()) {
                if (f.isFile() && f.length() > 0 &&
                        lgUtil.hasExtension(f.getName(), "mov", "mp4", "avi")) {
                    count++;
                    String thumbfile = f.getAbsolutePath();
                    if (!FileUtil.exists(thumbfile + ".pic"))
                        FileUtil.createThumbnail(thumbfile);
                } else if (!lgUtil.hasExtension(f.getName(), "jpg", "png", "jpeg", "pic"))
                    f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
