/*
 * Forwards state changes to a StateTarget, calling onStateReady only when the new state is true.
 */
package unnamed;

class StateListener implements StateCallback {
    private final StateTarget target;

    public StateListener(StateTarget target) {
        this.target = target;
    }

    @Override
    public void onStateChanged(boolean state) {
        if (state)
            target.onStateReady();
    }
}
