/*
 * Keeps the photo viewer's labels in step with the pager: each page selection writes a 1-based
 * "n/total" index and the display name of that page's path. The scroll callbacks do nothing.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.util.Log;

import com.torsavik.ActPhoto;

import java.util.Locale;

public class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {

    final ActPhoto activity;

    public PhotoPageChangeListener(ActPhoto activity) {
        this.activity = activity;
    }


    @Override
    public void onPageSelected(int position) {

        if (ActPhoto.getPhotoAdapter(activity) == null)
            return;

        // Position is 0-based, so the first of 5 pages shows 1/5; Locale.ENGLISH keeps ASCII
        // digits whatever the device locale.
        String curIdx = String.format(Locale.ENGLISH, "%d/%d", (position + 1), ActPhoto.getPhotoAdapter(activity).getCount());
        String curPath = ActPhoto.getPhotoAdapter(activity).getPaths().get(position);

        ActPhoto.getIndexView(activity).setText(curIdx);
        ActPhoto.getNameView(activity).setText(TextUtil.getDisplayName(curPath));
        Log.w("ActPhoto", "onPageSelected: " + curPath);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
