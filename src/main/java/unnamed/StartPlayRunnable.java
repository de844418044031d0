/*
 * Starts playback of one path on the player's AV engine and logs the path and result code. It
 * shows an open-failure toast when the code is negative.
 */
package unnamed;

import android.util.Log;

import com.aldeza.fldpublic.R;
import com.torsavik.ActPlayer;

public class StartPlayRunnable implements Runnable {

    final ActPlayer player;
    final String path;

    public StartPlayRunnable(ActPlayer player, String path) {
        this.player = player;
        this.path = path;
    }

    @Override
    public void run() {
        int hr = ActPlayer.getAvPlayer(player).StartPlay(true, -1, path);

        Log.i("ActPlayer", "播放路径: " + path);
        Log.i("ActPlayer", "onCreate: " + hr + "  " + ((hr >= 0) ? "打开成功" : "打开失败"));

        // StartPlay signals failure with a negative code; 0 and above count as success.
        if (hr < 0) {
            ToastUtil.show(player, player.getString(R.string.ShowMsg_OpenFail));
        }
    }
}
