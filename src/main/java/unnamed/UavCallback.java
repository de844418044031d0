/*
 * Receiver for controller events: JPEG frames, control messages, connection changes and tracking
 * boxes. The controller calls each of these from Runnables it posts to its Handler.
 */
package unnamed;

public interface UavCallback {
   void onJpeg(UavController owner, byte[] ctrlData);

   void onCtlMsg(UavController owner, byte[] data);

    void onConnectionChanged(UavController owner, boolean iconVisible);

    void onTrack(UavController owner, int max_track_cnt, TrackBox track);
}
