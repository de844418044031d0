package unnamed;

import android.widget.SeekBar;

import com.renberio.camtechfpv.ImagePagerVideo;

/**
 * Dragging the seek bar moves the play position (the bar spans the whole recording); the controls
 * stay up while a finger is on the bar and hide again 4 s after it is lifted.
 */
public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ImagePagerVideo video;

    public SeekBarListener(ImagePagerVideo video) {
        this.video = video;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && seekBar.getMax() > 0) {
            ImagePagerVideo.getPlayer(this.video).SetCurTimeMs(ImagePagerVideo.getDurTimeMs(this.video) * progress / seekBar.getMax());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        ImagePagerVideo.getHandler(this.video).removeCallbacks(ImagePagerVideo.getHideRunnable(this.video));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ImagePagerVideo.getHandler(this.video).postDelayed(ImagePagerVideo.getHideRunnable(this.video), 4 * 1000);
    }
}
