/*
 * Callback for a selection made in a music view, passing that view as the sender.
 */
package unnamed;

import com.renberio.camtechfpv.lxCtrlView.lxMvView;

public interface MvSelectListener {
    void onSelected(lxMvView sender );
}
