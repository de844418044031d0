package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.renberio.camtechfpv.ActivityPrivacy;

/**
 * While a finger is down the parent may not take the gesture, so the page scrolls itself; the
 * WebView still handles the event.
 */
public class WebViewTouchListener implements View.OnTouchListener {
    final ActivityPrivacy activity;

    public WebViewTouchListener(ActivityPrivacy activityPrivacy) {
        this.activity = activityPrivacy;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        } else if (action == MotionEvent.ACTION_UP) {
            v.getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }
}
