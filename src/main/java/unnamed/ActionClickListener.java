/*
 * Forwards each click to ActPhoto.onActionClick, passing the activity captured at construction.
 */
package unnamed;

import android.view.View;

import com.torsavik.ActPhoto;

public class ActionClickListener implements View.OnClickListener {

    final ActPhoto activity;

    public ActionClickListener(ActPhoto activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ActPhoto.onActionClick(activity);
    }
}
