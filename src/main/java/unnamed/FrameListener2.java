/*
 * Callback for streamed device frames and for a percentage with track box.
 */
package unnamed;

import com.briviLio.lxPro;

public interface FrameListener2 {
    void onStreamFrame(DeviceBase dev, lxPro.lgFrameInFo frameInfo);
    void onFrameInfo(int percent, TrackBox trackBox);
}
