package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.SeekBar;

import com.renberio.camtechfpv.ImagePagerVideo;

import java.util.Locale;

/**
 * Main-thread messages of the player screen: 101 the file is open (the total time is shown), 102 a
 * frame was shown (the time text and the seek bar follow the play position).
 */
public class PlayerHandler2 extends Handler {
    final ImagePagerVideo video;

    public PlayerHandler2(ImagePagerVideo video) {
        super(Looper.getMainLooper());
        this.video = video;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 101) {
            long sec = ImagePagerVideo.getPlayer(this.video).GetDurTimeMs() / 1000;
            ImagePagerVideo.getTotalTimeView(this.video).setText(String.format(Locale.ENGLISH, "%02d:%02d", sec / 60, sec % 60));
        } else if (msg.what == 102) {
            long cur = ImagePagerVideo.getCurTimeMs(this.video);
            long dur = ImagePagerVideo.getDurTimeMs(this.video);
            ImagePagerVideo.accessFormatTimeText(this.video, cur, dur);
            SeekBar seekBar = ImagePagerVideo.getSeekBar(this.video);
            if (dur > 0) seekBar.setProgress((int) (cur * seekBar.getMax() / dur));
        }
    }
}
