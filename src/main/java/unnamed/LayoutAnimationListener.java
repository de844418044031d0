/*
 * Animation listener that reacts only when an animation ends, logging the left and top margins of
 * the view's animated child; start and repeat do nothing.
 */
package unnamed;

import android.util.Log;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.renberio.camtechfpv.lxCtrlView.lxFldCtrlView;

public class LayoutAnimationListener implements Animation.AnimationListener {
    final lxFldCtrlView view;
    public LayoutAnimationListener( lxFldCtrlView view )
    {
        this.view = view;
    }

    @Override public void onAnimationStart( Animation animation )
    {

    }

    @Override public void onAnimationEnd( Animation animation )
    {
        // The cast requires the animated view to sit in a FrameLayout; other layout params would
        // throw ClassCastException.
        final FrameLayout.LayoutParams lp_css = (FrameLayout.LayoutParams)lxFldCtrlView.getAnimView( view ).getLayoutParams();
        Log.d( "lxFldCtrlView","Animation End  : " + lp_css.leftMargin + "  " + lp_css.topMargin );
    }

    @Override public void onAnimationRepeat( Animation animation )
    {

    }
}
