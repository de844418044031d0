package unnamed;

import android.graphics.PointF;

import com.renberio.camtechfpv.myview.lxPathView;

/**
 * Receives a path step from the given path view.
 */
public interface PathPointListener
{
    public void onPathPoint( lxPathView pvtVTx, PointF pt);
}
