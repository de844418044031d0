/*
 * Callback reporting a device's configuration outcome as an error code and message.
 */
package unnamed;

public interface ConfigListener {
    void onConfig(DeviceBase dev, int err, String msg);
}
