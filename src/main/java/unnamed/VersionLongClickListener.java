package unnamed;

import android.view.View;

import com.renberio.camtechfpv.HelpActivity;

/**
 * A long press on the version text switches the control screen's FPS text ("bShowFpsText") on or
 * off.
 */
public class VersionLongClickListener implements View.OnLongClickListener {
    final HelpActivity activity;

    public VersionLongClickListener(HelpActivity helpActivity) {
        this.activity = helpActivity;
    }

    @Override
    public boolean onLongClick(View view) {
        boolean visible = (Boolean) PrefStore.get(this.activity, "bShowFpsText", false);
        PrefStore.put(this.activity, "bShowFpsText", !visible);
        return true;
    }
}
