/*
 * Runnable that copies each track named in the view's music list from the assets' music folder
 * into the app's external files music directory, keeping the same file name.
 */
package unnamed;

import com.renberio.camtechfpv.lxCtrlView.lxMvView;

import java.io.File;
import java.util.List;

public class MusicCopier implements Runnable {
    final lxMvView view;
    public MusicCopier(lxMvView view )
    {
        this.view = view;
    }
    @Override public void run()
    {
        // 复制音乐文件到外部文件目录
        String root = lxMvView.getViewContext( view ).getExternalFilesDir( "music" ).getAbsolutePath();
        // The separator is appended once, so each target path is the root plus the bare file name.
        root += File.separator;
        for (TextEntry item : (List<TextEntry>)lxMvView.getMusicList( view ) ) {
            lxMvView.copyAsset( lxMvView.getViewContext( view ), "music" + File.separator + item.text, root + item.text );
        }
    }
}
