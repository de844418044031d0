/*
 * Callback for device connection-state changes and for SDK type changes.
 */
package unnamed;

public interface StateListener2 {
    void onStateChanged(DeviceBase dev, ConnState state);
    void onTypeChanged(SdkType type);
}
