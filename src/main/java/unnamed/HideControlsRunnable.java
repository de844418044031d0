package unnamed;

import android.view.View;

import com.renberio.camtechfpv.ImagePagerVideo;

/**
 * Hides the top and bottom bars when they are still shown.
 */
public class HideControlsRunnable implements Runnable {
    final ImagePagerVideo video;

    public HideControlsRunnable(ImagePagerVideo video) {
        this.video = video;
    }

    @Override
    public void run() {
        if (ImagePagerVideo.getTopLayout(this.video).getVisibility() == View.VISIBLE) {
            ImagePagerVideo.accessToggleControlVisibility(this.video);
        }
    }
}
