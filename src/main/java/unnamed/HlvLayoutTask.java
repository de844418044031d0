/*
 * Runnable that, when run, asks the horizontal list to lay itself out again.
 */
package unnamed;

import com.tools.HorizontalListView;

/**
 * 重新布局的线程类
 */
public class HlvLayoutTask implements Runnable {

    final HorizontalListView list;
    public HlvLayoutTask( HorizontalListView _list ) {
        this.list = _list;
    }

    @Override
    public void run() {
        list.requestLayout();
    }
}
