/*
 * Animation listener whose only work is on animation end, when it logs the left and top margins of
 * the control view's slider layout; start and repeat events do nothing.
 */
package unnamed;

import android.util.Log;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.renberio.camtechfpv.lxCtrlView.lxUavCtrlView;

public class AnimationLogListener implements Animation.AnimationListener {

    final lxUavCtrlView view;

    public AnimationLogListener( lxUavCtrlView _view ) {
        view = _view;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The cast assumes the slider sits in a FrameLayout; other layout params would throw
        // ClassCastException here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)lxUavCtrlView.getSliderLayout(view).getLayoutParams();
        Log.d("lxUavCtrlView", "Animation End  : " + (int)params.leftMargin + "  " + (int)params.topMargin);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
