/*
 * On click, reads the pager's current page, looks up that page's path in the photo adapter and
 * hands the path to ActPhoto.onSelectedNameClick.
 */
package unnamed;

import android.view.View;

import com.torsavik.ActPhoto;

public class SelectedNameClickListener implements View.OnClickListener {

    final ActPhoto activity;

    public SelectedNameClickListener(ActPhoto activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int currentIndex = ActPhoto.getViewPager(activity).getCurrentItem();
        String currentPath = ActPhoto.getPhotoAdapter(activity).getPath(currentIndex);
        ActPhoto.onSelectedNameClick(activity, currentPath);
    }
}
