/*
 * Dismiss listener bound to an ActPhoto activity; onDismiss is empty, so closing the popup has no
 * side effect.
 */
package unnamed;

import android.widget.PopupWindow;

import com.torsavik.ActPhoto;

public class PopupDismissListener implements PopupWindow.OnDismissListener {

    final ActPhoto activity;

    public PopupDismissListener(ActPhoto activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {

    }
}
