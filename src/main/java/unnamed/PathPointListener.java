package unnamed;

import android.graphics.PointF;

import com.aldeza.fldpublic.myview.lxPathView;

/**
 * Receives a path step from the given path view.
 */
public interface PathPointListener
{
    public void onPathPoint( lxPathView pvtVTx, PointF pt);
}
