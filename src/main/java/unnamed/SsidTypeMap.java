/*
 * Lookup table from SSID strings to the SDK type they select.
 */
package unnamed;

import java.util.HashMap;

final class SsidTypeMap extends HashMap<String, SdkType> {
    SsidTypeMap() {
        // Both capitalizations are listed because HashMap keys match case-sensitively; each maps
        // to Uav.
        put("FlOW_", SdkType.Uav);
        put("FLOW_", SdkType.Uav);
        put("WIFI_", SdkType.Fld);
        put("GD89Pro_", SdkType.Fld);
        put("WTECH-", SdkType.Fld);
        put("WTECH_", SdkType.Fld);
    }
}
