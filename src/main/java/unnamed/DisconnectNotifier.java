/*
 * Runnable posted to the controller's handler that tells the listener, if one is set, that the
 * device is disconnected.
 */
package unnamed;

class DisconnectNotifier implements Runnable {
    final UavController owner;

    DisconnectNotifier(UavController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onConnectionChanged(owner, false);
        }
    }
}
