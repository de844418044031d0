package unnamed;

import com.aldeza.fldpublic.MediaGridAdapter;
import com.tools.lgUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files of one album folder as grid items. Pictures are jpg/jpeg/png, videos
 * mov/mp4/avi; empty files and the videos' ".pic" thumbnails are left out.
 */
public class AlbumScanner {

    public static List<MediaGridAdapter.MediaItem> listPictures(String dir) {
        return list(dir, "jpg", "jpeg", "png");
    }

    public static List<MediaGridAdapter.MediaItem> listVideos(String dir) {
        return list(dir, "mov", "mp4", "avi");
    }

    public static List<MediaGridAdapter.MediaItem> list(String dir, String... extensions) {
        final List<MediaGridAdapter.MediaItem> items = new ArrayList<>();
        lgUtil.forEachMatchingFile(dir, new lgUtil.FileCallback() {
            @Override
            public void onFile(File f) {
                if (f.isFile() && f.length() > 0) {
                    items.add(new MediaGridAdapter.MediaItem(f.getAbsolutePath()));
                }
            }
        }, extensions);
        return items;
    }
}
