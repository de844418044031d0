/*
 * Passes the track count and the controller's shared TrackBox to the listener; the box is read at
 * run time, so it holds whatever handleTrack wrote last.
 */
package unnamed;

class TrackPostTask implements Runnable {
    final UavController owner;
    final int trackIndex;

    TrackPostTask(UavController owner, int trackIndex) {
        this.owner = owner;
        this.trackIndex = trackIndex;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onTrack(owner, trackIndex, owner.track);
        }
    }
}
