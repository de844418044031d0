/*
 * Publishes a finished capture to shared storage so the gallery lists it. saveToAlbum starts a
 * worker thread that runs copyToGallery, then posts the boolean result to the main looper.
 * copyToGallery uses Movies for files whose type is MOV and Pictures otherwise. On API 29 and
 * later it inserts through MediaStore; on older releases it writes under external storage and asks
 * the media scanner to index the copy. Exceptions are caught and reported as false.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.tools.FileType;
import com.tools.lgUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a saved photo or recording into the phone's gallery, in an album named album under
 * Pictures or Movies. The copy runs on its own thread; callback runs on the main thread.
 */
public class MediaSaver {

    public interface Callback {
        void onComplete(boolean success);
    }

    public static void saveToAlbum(Context context, final File file, final String album, final Callback callback) {
        // The application context lets the worker thread outlive the calling screen without
        // holding on to it.
        final Context ctx = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = copyToGallery(ctx, file, album);
                if (callback == null) return;
                // Posting to the main looper lets the callback touch views directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(ok);
                    }
                });
            }
        }).start();
    }

    static boolean copyToGallery(Context ctx, File file, String album) {
        // Null, missing, directory and zero-length inputs are rejected before any copy starts.
        if ((file == null) || !file.isFile() || (file.length() <= 0)) return false;
        boolean video = lgUtil.getFileType(file.getName()) == FileType.MOV;
        // For example, a photo with album "WiFi UAV PIC" goes to "Pictures/WiFi UAV PIC".
        String dir = (video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + File.separator + album;
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                ContentResolver cr = ctx.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
                Uri uri = cr.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) return false;
                try (InputStream in = new FileInputStream(file); OutputStream out = cr.openOutputStream(uri)) {
                    copy(in, out);
                } catch (Exception e) {
                    // Removing the inserted row keeps a half-written entry out of the gallery. The
                    // rethrow then reaches the outer catch, which returns false.
                    cr.delete(uri, null, null);
                    throw e;
                }
            } else {
                File dst = new File(Environment.getExternalStorageDirectory(), dir);
                // If the folder cannot be made, the FileOutputStream below throws and the method
                // returns false.
                FileUtil.ensureDir(dst.getAbsolutePath());
                dst = new File(dst, file.getName());
                try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(dst)) {
                    copy(in, out);
                }
                // Without this scan, a file written this way would not appear in the gallery until
                // the next system scan.
                MediaScannerConnection.scanFile(ctx, new String[]{dst.getAbsolutePath()}, null, null);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        // The file is copied through a 64 KiB buffer, so memory use stays the same whatever the
        // file size.
        byte[] buffer = new byte[64 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }
}
