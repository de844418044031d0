/*
 * Callback reporting firmware update status per device as a code and float.
 */
package unnamed;

public interface FwUpdateListener {
    void onFwUpdate(DeviceBase dev, int e, float range);
}
