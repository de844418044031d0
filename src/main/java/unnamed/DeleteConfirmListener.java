/*
 * Handles the delete-confirm dialog button for the photo viewer. It records the current page's
 * path in the activity's deleted-path list and removes that page from the adapter. It then
 * re-binds the adapter to the pager and moves to a valid page, refreshing the index and name
 * labels, or blanks them when no photos are left.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.torsavik.ActPhoto;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final ActPhoto activity;

    public DeleteConfirmListener(ActPhoto activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Log.w("ActPhoto", "onClick: 点击删除");

        if (ActPhoto.getViewPager(activity) == null)
            return;
        //获取当前所处的页号
        int oldPageIndex = ActPhoto.getViewPager(activity).getCurrentItem();
        //获取到当前待删除的图片数据
        String deleteImagePath = ActPhoto.getPhotoAdapter(activity).getPath(oldPageIndex);
        //add this path into delete arraylist to delete
        if (!ActPhoto.getDeletedPaths(activity).contains(deleteImagePath))
            ActPhoto.getDeletedPaths(activity).add(deleteImagePath);
        // The path is read before removeItem, so the path recorded is the removed image's; the
        // contains check keeps duplicates out of the deleted list.
        ActPhoto.getPhotoAdapter(activity).removeItem(oldPageIndex);
        //更新Adapter以便刷新列表
        ActPhoto.getViewPager(activity).setAdapter(ActPhoto.getPhotoAdapter(activity));
        int totalCount = ActPhoto.getPhotoAdapter(activity).getCount();

        if (totalCount > 0) {
            // Deleting the last page leaves the old index past the end; e.g. 5 photos, delete
            // index 4, count becomes 4, so the index clamps to 3.
            if (oldPageIndex >= totalCount)
                oldPageIndex = totalCount - 1;
            ActPhoto.getViewPager(activity).setCurrentItem(oldPageIndex);
            String imagePath = ActPhoto.getPhotoAdapter(activity).getPaths().get(oldPageIndex);

            if (ActPhoto.getIndexView(activity) != null)
                ActPhoto.getIndexView(activity).setText((oldPageIndex + 1) + "/" + totalCount);
            if (ActPhoto.getNameView(activity) != null)
                ActPhoto.getNameView(activity).setText(TextUtil.getDisplayName(imagePath));
        } else {
            if (ActPhoto.getIndexView(activity) != null)
                ActPhoto.getIndexView(activity).setText("0/0");
            if (ActPhoto.getNameView(activity) != null)
                ActPhoto.getNameView(activity).setText("");
        }

        // The flag is derived from the new count, so deleting the only photo turns it off.
        ActPhoto.setHasPhotos(activity, totalCount > 0);
    }
}
