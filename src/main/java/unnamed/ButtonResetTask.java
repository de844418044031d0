/*
 * Runnable that, when run, clears the selected state of the button given at construction.
 */
package unnamed;

import com.renberio.camtechfpv.lxCtrlView.lxUavCtrlView;
import com.renberio.camtechfpv.myview.lxBtn;

public class ButtonResetTask implements Runnable
{
    final lxUavCtrlView view;
    final lxBtn button;

    public ButtonResetTask( lxUavCtrlView _view, lxBtn _btn) {
        view = _view;
        button = _btn;
    }

    @Override
    public void run() {
        // Passing false makes repeated runs harmless, since each one leaves the same state.
        button.setSel(false);
    }
}
