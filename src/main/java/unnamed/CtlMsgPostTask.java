/*
 * Delivers one control message's bytes to the controller's listener when run on the handler;
 * nothing happens if no listener is set.
 */
package unnamed;

class CtlMsgPostTask implements Runnable {
    final UavController owner;
    final byte[] data;

    CtlMsgPostTask(UavController owner, byte[] data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onCtlMsg(owner, data);
        }
    }
}
