/*
 * Reads the gesture-follow visibility flag.
 */
package unnamed;

import android.content.Context;

public class FlowConfig {

    // 手势跟随是否显示, 与控制界面共用 "eHandFlowVisbKey"
    public static boolean isFlowEnabled(Context context) {
        // This returns true when the key was never stored.
        return (Boolean) PrefStore.get(context, "eHandFlowVisbKey", true);
    }
}
