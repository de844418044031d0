/*
 * Map from SDK type to device, filled with two singleton devices at construction.
 */
package unnamed;

import java.util.HashMap;

class DeviceRegistry extends HashMap<SdkType, DeviceBase> {
    final DeviceManager manager;

    DeviceRegistry(DeviceManager deviceManager) {
        super();
        // Only Fld and Uav get entries, so get returns null for Null and Jl.
        manager = deviceManager;
        put(SdkType.Fld, LxSdkDevice.getInstance());
        put(SdkType.Uav, UavController.getInstance());
    }
}
