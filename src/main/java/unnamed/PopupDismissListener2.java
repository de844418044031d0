/*
 * Dismiss listener tied to a music view; its onDismiss body is empty, so dismissing the popup has
 * no effect here.
 */
package unnamed;

import android.widget.PopupWindow;

import com.renberio.camtechfpv.lxCtrlView.lxMvView;

public class PopupDismissListener2 implements PopupWindow.OnDismissListener
{
    final lxMvView view;

    public PopupDismissListener2( lxMvView view )
    {
        this.view = view;
    }

    @Override public void onDismiss()
    {
    }
}
