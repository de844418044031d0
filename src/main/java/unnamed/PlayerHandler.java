/*
 * Runs on the given looper and turns timer messages into player UI work. Message 3 pushes the
 * current position and duration into the progress display while the player reports Start. Message
 * 1 calls updateUiState with 8, and other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torsavik.ActPlayer;
import com.briviLio.lgAVPlayer;

public class PlayerHandler extends Handler {

    final ActPlayer player;

    public PlayerHandler(ActPlayer player, Looper looper) {
        super(looper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            // periodic progress tick
            case 3: {
                if (ActPlayer.getAvPlayer(this.player).PlayState() == lgAVPlayer.Ste.Start)
                    ActPlayer.updateProgress(player, (int) ActPlayer.getAvPlayer(player).GetCurTimeMs(), (int) ActPlayer.getAvPlayer(player).GetDurTimeMs());
            }
            break;

            // idle timeout
            case 1:
                ActPlayer.updateUiState(player, 8);
                break;

            default:
                break;
        }
    }
}
