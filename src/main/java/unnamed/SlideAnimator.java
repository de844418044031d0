package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Slides a view by deltas from where it stands. At the end the offset is added to its
 * FrameLayout margins, so the view stays (and takes touches) where the slide left it.
 */
public class SlideAnimator {
    public static void animate(float fromXDelta, final float toXDelta, float fromYDelta, final float toYDelta, long ms,
                               final View view, Interpolator interpolator, final Animation.AnimationListener listener) {
        TranslateAnimation anim = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        anim.setDuration(ms);
        if (interpolator != null) anim.setInterpolator(interpolator);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                if (listener != null) listener.onAnimationStart(animation);
            }
            @Override public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                lp.leftMargin += (int) toXDelta;
                lp.topMargin += (int) toYDelta;
                view.setLayoutParams(lp);
                if (listener != null) listener.onAnimationEnd(animation);
            }
            @Override public void onAnimationRepeat(Animation animation) {
                if (listener != null) listener.onAnimationRepeat(animation);
            }
        });
        view.startAnimation(anim);
    }
}
