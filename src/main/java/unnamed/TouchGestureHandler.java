/*
 * Turns raw MotionEvents into drag and fling callbacks on a GestureListener, and also feeds every
 * event to a ScaleGestureDetector for pinches. It tracks one active pointer: ACTION_DOWN starts a
 * velocity tracker and remembers the position. Moves report deltas once the finger passes the
 * touch slop, and ACTION_UP turns a fast enough drag into a fling. If the active finger lifts
 * while others stay down, tracking moves to another pointer, and the active pointer's index is
 * recomputed after every event.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class TouchGestureHandler {
    /**
     * -1 means no pointer is tracked; activePointerIndex is derived from this id after each event.
     */
    private int activePointerId = -1;
    private int activePointerIndex = 0;
    private VelocityTracker velocityTracker;
    private boolean dragging;
    private float lastX;
    private float lastY;
    private final float touchSlop;
    private final float minFlingVelocity;
    private final ScaleGestureDetector scaleDetector;
    GestureListener listener;


    TouchGestureHandler(Context context, GestureListener listener) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Both thresholds come from ViewConfiguration already scaled for screen density.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
        this.listener = listener;

        ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleListener(this);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }


    /**
     * Falls back to the first pointer's x when reading by the stored index throws, such as when
     * findPointerIndex gave -1.
     */
    private float getActiveX(MotionEvent ev) {
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }


    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    public boolean isDragging() {
        return dragging;
    }


    /**
     * The scale detector sees every event before drag handling, so pinches and drags are tracked
     * from the same stream; the result is true on every path.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            scaleDetector.onTouchEvent(ev);
            return handleTouch(ev);
        } catch (IllegalArgumentException e) {
            // Invalid pointer data is ignored and the event counts as handled
        }
        return true;
    }

    private boolean handleTouch(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);
                }
                lastX = getActiveX(ev);
                lastY = getActiveY(ev);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                final float dx = x - lastX, dy = y - lastY;
                // Once dragging starts it stays on until the next DOWN, so small later moves are
                // reported too; with a slop of 8, a move of (6,6) measures about 8.49 and starts
                // the drag.
                if (!dragging) {
                    // Use Pythagoras to see if drag length is larger than touch slop
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }
                if (dragging) {
                    listener.onDrag(dx, dy);
                    // lastX/lastY advance only while dragging, so before the slop is crossed the
                    // distance is measured from the down point.
                    lastX = x;
                    lastY = y;

                    if (null != velocityTracker) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops the tracker without any fling.
                activePointerId = -1;
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                if (dragging) {
                    if (null != velocityTracker) {
                        lastX = getActiveX(ev);
                        lastY = getActiveY(ev);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(ev);
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();

                        // If the velocity is greater than minVelocity, perform a fling
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // Velocities are negated, so the listener receives the opposite of the
                            // finger's direction. A fling fires when either axis reaches the
                            // minimum, e.g. vX=-50 and vY=900 with a minimum of 800.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }
                // The tracker is recycled on every UP, dragged or not, and a new one is obtained
                // on the next DOWN.
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = PointerIndexHelper.getPointerIndex(ev.getAction());
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    // The last position jumps to the remaining finger, so the next move's delta is
                    // measured from there rather than from the lifted one.
                    lastX = ev.getX(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                }
                break;
        }

        // Recomputed after every event because pointer indexes can shift while ids stay fixed.
        // With no active id, id 0 is looked up, which may give -1 and send getActiveX to its
        // fallback.
        activePointerIndex = ev.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
        return true;
    }
}
