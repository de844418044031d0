package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import com.aldeza.fldpublic.lxCtrlView.lxMvView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's folders: each name ("WiFi UAV PIC", "WiFi UAV REC", "WiFi UAV SDCar") is one folder
 * under the app's external Pictures directory, whichever getter asks for it.
 */
public class FileUtil {

    public static String getFilesPath(Context context, String type) {
        File dir = context.getExternalFilesDir(type);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public static String getDir(Context context, String name) {
        return new File(getFilesPath(context, Environment.DIRECTORY_PICTURES), name).getAbsolutePath();
    }

    public static String getAlbumDir(Context context, String name) {
        return getDir(context, name);
    }

    public static String getDirPath(Context context, String name) {
        return getDir(context, name);
    }

    public static String getDirectory(Context context, String name) {
        return getDir(context, name);
    }

    /**
     * True when the folder exists or was made.
     */
    public static boolean ensureDir(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean makeDirs(String path) {
        return ensureDir(path);
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean delete(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    /**
     * Also tells the media scanner, so a copy it indexed is dropped too.
     */
    public static boolean delete(Context context, String path) {
        boolean done = delete(path);
        if (done) MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        return done;
    }

    public static int copyAsset(Context context, String assetPath, String destPath) {
        return lxMvView.copyAsset(context, assetPath, destPath);
    }

    /**
     * Writes the video's first frame as a JPEG at videoPath + ".pic", short side 480 like the
     * cover taken while recording.
     */
    public static boolean createThumbnail(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            Bitmap bm = mmr.getFrameAtTime(0);
            if (bm == null) return false;
            float scale = 480.0f / Math.min(bm.getWidth(), bm.getHeight());
            bm = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * scale), (int) (bm.getHeight() * scale), true);
            try (FileOutputStream out = new FileOutputStream(videoPath + ".pic")) {
                return bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
