/*
 * Hands one JPEG frame's bytes to the controller's listener on the handler thread, skipping
 * delivery when no listener is set.
 */
package unnamed;

class JpegPostTask implements Runnable {
    final UavController owner;
    final byte[] data;

    JpegPostTask(UavController owner, byte[] data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onJpeg(owner, data);
        }
    }
}
