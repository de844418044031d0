/*
 * Lists music tracks from MediaStore: scan starts a new thread that queries the audio table for
 * rows flagged as music, sorted by title, and builds a ScannedTrack with a playable content URI
 * for each row. It then posts one result to a handler on the main looper, either the list or the
 * exception that stopped the query. Callers use getPermissions to ask for the permission that fits
 * the API level, and hasPermission to check it before scanning.
 */
package unnamed;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the music on the phone through MediaStore. The query runs on its own thread and the
 * callback runs on the main thread.
 */
public class MusicScanner {

    /**
     * Each scan calls exactly one of these two methods, once, on the main thread.
     */
    public interface ScanCallback {
        void onScanned(List tracks);
        void onError(Exception e);
    }

    public static class ScannedTrack {
        public final long id;
        public final String title;
        public final Uri uri;

        public ScannedTrack(long id, String title, Uri uri) {
            this.id = id;
            this.title = title;
            this.uri = uri;
        }

        /**
         * Two tracks count as the same when their MediaStore ids match; title and URI are not
         * compared, and null is never the same.
         */
        public boolean isSame(ScannedTrack other) {
            return (other != null) && (id == other.id);
        }

        @Override
        public String toString() {
            // For example, id 42 with the title Song gives 42:Song, and a null title prints as
            // null.
            return String.format(Locale.ENGLISH, "%d:%s", id, title);
        }
    }

    public static String[] getPermissions() {
        // From API 33, reading audio needs the audio-specific media permission instead of the
        // broad storage one.
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static boolean hasPermission(Context context) {
        for (String p : getPermissions()) {
            // A single denied permission is enough to return false.
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void scan(final Context context, final ScanCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ScannedTrack> tracks = new ArrayList<>();
                Exception error = null;
                Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE};
                // Keeps the rows whose IS_MUSIC flag is not 0. Try-with-resources closes the
                // cursor, and a null cursor is skipped both by the close and by the loop below,
                // which gives an empty list.
                try (Cursor c = context.getContentResolver().query(base, columns,
                        MediaStore.Audio.Media.IS_MUSIC + "!=?", new String[]{"0"},
                        MediaStore.Audio.Media.TITLE + " ASC")) {
                    while ((c != null) && c.moveToNext()) {
                        // Indexes 0 and 1 follow the order of the columns array. The URI is the
                        // audio base URI with the id appended.
                        long id = c.getLong(0);
                        tracks.add(new ScannedTrack(id, c.getString(1), ContentUris.withAppendedId(base, id)));
                    }
                } catch (Exception e) {
                    // On failure only the error is reported; tracks read before it are not
                    // delivered.
                    error = e;
                }
                // Copied into a final local so the posted runnable can capture it.
                final Exception err = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (err != null) callback.onError(err);
                        else callback.onScanned(tracks);
                    }
                });
            }
        }).start();
    }
}
