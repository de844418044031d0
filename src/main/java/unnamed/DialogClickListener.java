/*
 * Click handler for a dialog's two buttons. It maps the cancel and commit button ids to a result,
 * hides the dialog on cancel but leaves it open on confirm, then passes the result and the
 * dialog's id to the dialog's listener if one is set.
 */
package unnamed;

import android.view.View;

import com.aldeza.fldpublic.R;
import com.renberio.camtechfpv.myview.lgDialog;

public class DialogClickListener implements View.OnClickListener {

    final lgDialog dialog;
    public DialogClickListener( lgDialog _dialog) {
        dialog = _dialog;
    }

    @Override
    public void onClick( View v)
    {
        DialogResult result = DialogResult.Null;
        // The id is read before the switch, so it is the dialog's id at the time of the click.
        int dialogId = lgDialog.getDialogId(dialog);

        switch (v.getId())
        {
            case R.id.lgDialogCancelBtn:
                result = DialogResult.Cancel;
                break;

            case R.id.lgDialogCommitBtn:
                result = DialogResult.Confirm;
                break;

            // Clicks on any other view return here, and the listener is not called.
            default:
                return;
        }

        if( result != DialogResult.Confirm)
        {
            dialog.hide();
        }

        // 通知回调接口对象
        if( dialog.listener != null )
        {
            dialog.listener.onDialogResult( dialog, result, dialogId);
        }
    }

}
