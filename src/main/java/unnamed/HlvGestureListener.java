/*
 * Routes gestures detected on a horizontal list view back into the list. Down and fling go to the
 * list's own methods. A scroll adds the horizontal distance to the list's next x offset and
 * requests layout. Taps and long presses are hit-tested against the visible children in order, and
 * the first hit child fires the item click and select callbacks or the long-click callback.
 * Adapter positions are the list's left view index plus one plus the child's index.
 */
package unnamed;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tools.HorizontalListView;

/**
 * onFling 和 onScroll 事件监听器
 */
public class HlvGestureListener extends GestureDetector.SimpleOnGestureListener
{
    final HorizontalListView list;
    public HlvGestureListener( HorizontalListView _list ) {
        super();
        this.list = _list;
    }

    @Override
    public boolean onDown( MotionEvent e) {
        return list.onDown(e);
    }

    @Override
    public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
    {
        return list.onFling( e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
    {
        synchronized( list )
        {
                // The float distance is truncated toward zero; e.g. 12.7 adds 12 and -3.9 adds -3.
                list.mNextX += (int) distanceX;
        }
        // The new offset only takes effect on the next layout pass, so layout is requested here.
        list.requestLayout();

        // Returning true marks the scroll as handled.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if ( hitTest( e, child ))
            {
                // With mLeftViewIndex at -1 and the tap on child 2, the position is -1 + 1 + 2 =
                // 2, and the adapter gives the id for that position.
                if ( list.mOnItemClicked != null)
                    list.mOnItemClicked.onItemClick(list, child, list.mLeftViewIndex + 1 + i, list.mAdapter.getItemId(list.mLeftViewIndex + 1 + i));
                if ( list.mOnItemSelected != null)
                    list.mOnItemSelected.onItemSelected(list, child, list.mLeftViewIndex + 1 + i, list.mAdapter.getItemId(list.mLeftViewIndex + 1 + i));
                // Only the first child that contains the point fires callbacks.
                break;
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

        // The child count is read once before the loop, unlike the tap handler, which reads it on
        // each pass.
        int childCount = list.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = list.getChildAt(i);
            if ( hitTest( e, child ))
            {
                if ( list.mOnItemLongClicked != null)
                    list.mOnItemLongClicked.onItemLongClick(list, child, list.mLeftViewIndex + 1 + i, list.mAdapter.getItemId(list.mLeftViewIndex + 1 + i));
                break;
            }
        }
    }

    //命中测试，查看单击的点是否在child中
    private boolean hitTest( MotionEvent e, View child ){
        // Both the child's rectangle and the touch use screen coordinates, so the list's scroll
        // and parent offsets cancel out; Rect.contains leaves out the right and bottom edges.
        Rect rect = new Rect();
        int[] ints = new int[2];
        child.getLocationOnScreen(ints);
        rect.set(ints[0], ints[1], ints[0]+child.getWidth(), ints[1]+child.getHeight());
        return rect.contains((int) e.getRawX(), (int) e.getRawY());
    }
}
