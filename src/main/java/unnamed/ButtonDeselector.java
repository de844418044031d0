/*
 * Runnable that, when run, clears the selected state of one button; the stored view reference is
 * not used by run.
 */
package unnamed;

import com.renberio.camtechfpv.lxCtrlView.lxFldCtrlView;
import com.renberio.camtechfpv.myview.lxBtn;

public class ButtonDeselector implements Runnable {
    final lxFldCtrlView view;
    final lxBtn button;

    public ButtonDeselector(lxFldCtrlView view, lxBtn button )
    {
        this.view = view;
        this.button = button;
    }
    @Override public void run()
    {
        button.setSel( false );
    }
}
