// Stand-in for pocketsphinx-android's edu.cmu.pocketsphinx.Assets (not served here). The real one copies
// the models listed in assets.lst to external storage; this one names that folder and copies nothing.
package edu.cmu.pocketsphinx;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class Assets {
    private final File syncDir;

    public Assets(Context context) throws IOException {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            throw new IOException("cannot get external files dir, external storage state is " + android.os.Environment.getExternalStorageState());
        }
        syncDir = new File(dir, "sync");
    }

    public File syncAssets() throws IOException {
        if (!syncDir.isDirectory() && !syncDir.mkdirs()) {
            throw new IOException("cannot create " + syncDir);
        }
        return syncDir;
    }
}
