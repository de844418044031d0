/*
 * Runnable posted to the controller's handler that tells the listener, if one is set, that the
 * device is connected.
 */
package unnamed;

class ConnectedNotifier implements Runnable {
    final UavController owner;

    ConnectedNotifier(UavController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onConnectionChanged(owner, true);
        }
    }
}
