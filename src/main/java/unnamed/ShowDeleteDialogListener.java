/*
 * Opens a confirmation dialog for deleting the current photo; only the tip_YesBtn button carries
 * ActPhoto's delete-confirm listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.aldeza.fldpublic.R;
import com.torsavik.ActPhoto;

public class ShowDeleteDialogListener implements View.OnClickListener {

    final ActPhoto activity;

    public ShowDeleteDialogListener(ActPhoto tActPhoto) {
        this.activity = tActPhoto;
    }

    //from button
    @Override
    public void onClick(View v) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(activity.getString(R.string.tip_deletefile));
        // Yes sits on the negative button and No on the positive one; swapping them would change
        // which button performs the delete.
        dialogBuilder.setNegativeButton(activity.getString(R.string.tip_YesBtn), ActPhoto.getDeleteConfirmListener(activity));
        dialogBuilder.setPositiveButton(activity.getString(R.string.tip_NoBtn), null);
        dialogBuilder.create().show();
    }
}
