/*
 * Callback receiving a single floating-point position.
 */
package unnamed;

import android.graphics.PointF;

public interface PointListener
{
    public void onPoint( PointF pt);
}
