/*
 * Animation listener for the video pager's bottom bar. Only the end callback acts: it sets the bar
 * GONE once the leave animation finishes.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.renberio.camtechfpv.ImagePagerVideo;

/**
 * When the leave animation ends, the bottom bar is gone.
 */
public class BottomLayoutAnimListener implements Animation.AnimationListener {
    final ImagePagerVideo video;

    public BottomLayoutAnimListener(ImagePagerVideo video) {
        this.video = video;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE, unlike INVISIBLE, also frees the bar's layout space. The bar is reached through
        // the pager's static accessor.
        ImagePagerVideo.getBottomLayout(this.video).setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
