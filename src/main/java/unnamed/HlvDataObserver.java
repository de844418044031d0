/*
 * Observer that makes a horizontal list view redraw and lay out again when its adapter data
 * changes or is invalidated.
 */
package unnamed;

import android.database.DataSetObserver;

import com.tools.HorizontalListView;

/**
 * 数据 改变时的监听器类 - 负责刷新视图
 */
public class HlvDataObserver extends DataSetObserver {

    final HorizontalListView list;
    public HlvDataObserver( HorizontalListView _list ) {
        super();
        this.list = _list;
    }

    @Override
    public void onChanged() {

        // The flag is set under the list's own monitor, the same one the gesture listener takes
        // for the scroll offset.
        synchronized(list){
            list.mDataChanged = true;
        }
        list.invalidate();
        list.requestLayout();
    }

    @Override
    public void onInvalidated() {
        // Invalidation resets the whole list instead of only flagging changed data.
        list.reset();
        list.invalidate();
        list.requestLayout();
    }

}
