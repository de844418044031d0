/*
 * Callback receiving a dialog, its button outcome and that dialog's id.
 */
package unnamed;

import com.renberio.camtechfpv.myview.lgDialog;

public interface DialogResultListener
{
    public void onDialogResult( lgDialog dialog, DialogResult result, int dialogId);
}
