/*
 * Click listener built with an upgrade view; its onClick takes no action for any click.
 */
package unnamed;

import android.view.View;

import com.renberio.camtechfpv.myview.lxUpgradeView;

public class UpgradeClickListener implements View.OnClickListener
{
    final lxUpgradeView view;

    public UpgradeClickListener( lxUpgradeView _view ) {
        view = _view;
    }

    @Override
    public void onClick(View v) {

    }
}
