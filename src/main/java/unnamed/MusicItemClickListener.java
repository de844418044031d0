/*
 * Click handler for the music menu. It marks the tapped entry as the only selected one, stops the
 * player and clears the stored path. Unless the entry is the "Null" placeholder, it then points
 * the player at that file in the external music directory and starts it. The play button's
 * selected state follows whether something plays, and the popup, if present, is dismissed last.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.renberio.camtechfpv.lxCtrlView.lxMvView;

import java.io.File;
import java.util.List;

public class MusicItemClickListener implements AdapterView.OnItemClickListener
{
    final lxMvView view;
    public MusicItemClickListener(lxMvView view )
    {
        this.view = view;
    }
    @Override public void onItemClick( AdapterView<?> parent, View sender, int position, long id )
    {
        Object object = parent.getAdapter().getItem( position );
        TextEntry entry = (TextEntry)object;
        Log.i( "lxMvView", "onItemClick: " + entry.toString() );
        // The list object itself is the lock, so selection flags are not rewritten while other
        // code holding the same lock walks it.
        synchronized ( lxMvView.getMusicList( view ) ) {
            for( TextEntry item: (List<TextEntry>)lxMvView.getMusicList( view ) ) {
                // Identity comparison: only the exact object returned by the adapter becomes
                // selected.
                item.selected = item == entry;
            }
        }
        // 停止并清空播放器
        lxMvView.getPlayer( view ).stop();
        this.view.musicPath = null;
        // 重选播放按钮
        boolean playable = !"Null".equals( entry.text );
        lxMvView.getPlayButton( view ).setSel( playable );
        if( playable ) {
            String root = lxMvView.getViewContext( view ).getExternalFilesDir( "music" ).getAbsolutePath();
            root += File.separator;
            // 选择一首音乐播放
            view.musicPath = root + entry.text;
            lxMvView.getPlayer( view ).setSource( view.musicPath );
            // Playback starts with no listener attached.
            lxMvView.getPlayer( view ).start( (PlayerListener)null );
        }
        // 关闭菜单窗口
        if( lxMvView.getPopupWindow( view ) != null ) {
            lxMvView.getPopupWindow( view ).dismiss();
        }
    }
}
