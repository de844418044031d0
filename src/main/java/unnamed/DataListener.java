/*
 * Callback pair given the raw bytes a device received or sent.
 */
package unnamed;

public interface DataListener {
    void onDataReceived(DeviceBase dev, byte[] data);
    void onDataSent(DeviceBase dev, byte[] data);
}
