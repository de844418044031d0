/*
 * Data for one image in the strip. GestureMoveTask moves the item by changing posX and wraps it
 * using size.
 */
package unnamed;

import android.widget.ImageView;

import com.renberio.camtechfpv.MainActivity;

/**
 * One image in the sliding strip. posX, size and gap feed lgUtil.setViewFrame.
 */
public class SlideItem {
    final MainActivity activity;
    public ImageView image;
    public int imageRes;
    public int index;
    public int posX;
    public int size;
    public int gap;

    public SlideItem(MainActivity mainActivity, ImageView imageView, int imageRes, int index) {
        // Defaults are set before setImageRes, and then the argument replaces index.
        this.index = -1;
        this.posX = 0;
        this.size = 0;
        this.gap = 0;
        this.activity = mainActivity;
        this.image = imageView;
        setImageRes(imageRes);
        this.index = index;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
        // With a null image, imageRes is still recorded, so an item can exist without a view.
        if (this.image != null) {
            this.image.setImageResource(imageRes);
        }
    }
}
