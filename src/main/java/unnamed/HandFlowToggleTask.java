/*
 * Applies a hand-flow visibility mode, where mode 1 means on and any other value means off. It
 * saves the choice under "eHandFlowVisbKey", shows or hides the hand flow on the control view, and
 * updates split availability using the current VR 3D button state.
 */
package unnamed;

import com.renberio.camtechfpv.NewControlActivity;

public class HandFlowToggleTask implements Runnable {
    final NewControlActivity activity;
    final int mode;

    public HandFlowToggleTask(NewControlActivity newControlActivity, int mode) {
        this.activity = newControlActivity;
        this.mode = mode;
    }

    @Override
    public void run() {
        PrefStore.put(this.activity, "eHandFlowVisbKey", this.mode == 1);
        NewControlActivity.getControlView(this.activity).setHandFlowVisb(this.mode == 1);
        NewControlActivity.getFilterView(this.activity).setSplitAvailable(this.mode == 1, NewControlActivity.getControlView(this.activity).getVr3DBtnState());
    }
}
