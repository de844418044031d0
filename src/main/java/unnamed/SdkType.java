/*
 * SDK kinds used as keys in the device registry and SSID table.
 */
package unnamed;

public enum SdkType {
    Null,
    Uav,
    Fld,
    Jl
}
