/*
 * Background thread that plays back a path view's recorded trail point by point. About every 65 ms
 * it sets the trail's target to the point at the current index and moves the index on. From the
 * second point on, it also reports the step from the previous point to the listener. Each step
 * sends message 1 to the view's handler. When the trail isn't started or the index has left the
 * point range, it sets finished, sends message 2, and gives the listener a final zero point.
 */
package unnamed;

import android.graphics.PointF;

import com.aldeza.fldpublic.myview.lxPathView;

// Path动画线程
public class PathPlayerThread extends Thread
{
    final lxPathView view;
    public boolean finished = false;

    // 总路线长度
    private double totalDistance = 0;

    // 当前段长度
    private double segmentDistance = 0;

    // 速度
    private long interval = 1;

    private long lastTime = 0;
    private long lastDelay = 0;


    private PathPlayerThread( lxPathView _view ) {
        super();
        view = _view;
    }

    public PathPlayerThread( lxPathView _view, Object _src ) {
        this( _view );
    }

    @Override
    public void run()
    {
        while( !finished )
        {
            // An interrupt during the sleep leaves the loop without sending message 2 or the final
            // listener call.
            if( sleepInterruptibly(65) )
            {
                break;
            }

            long newTime = System.currentTimeMillis();

            if( lxPathView.getTrail(view).started
                    && lxPathView.getTrail(view).index>=0 && lxPathView.getTrail(view).index<lxPathView.getTrail(view).getPointCount() )
            {
                PointF pt1 = lxPathView.getTrail(view).getPoint(lxPathView.getTrail(view).index);

                // The target is set before advanceSegment, so the step runs from the previous
                // current point to this one.
                lxPathView.getTrail(view).target.set( pt1.x, pt1.y);

                // The first point has no earlier point and current may still be null, so no step
                // is reported for it.
                if( lxPathView.getTrail(view).index==0 ) {
                    interval = 1;
                }
                else if( lxPathView.getTrail(view).index>0 )
                {
                    segmentDistance = advanceSegment( lxPathView.getTrail(view));
                    totalDistance += segmentDistance;

                    interval = 65;
                }

                lxPathView.getTrail(view).index ++;

                // 记录当前点
                lxPathView.getTrail(view).current = pt1;
                // Message 1 makes the handler redraw the view on the handler's thread, not this
                // one.
                lxPathView.getSampler(view).sendEmptyMessage(1);
            }
            else
            {
                // Setting finished ends the loop after this pass.
                finished = true;
                lxPathView.getSampler(view).sendEmptyMessage(2);
                if(view.listener!=null) {
                    // A (0,0) step is the listener's last call of a finished run.
                    view.listener.onPathPoint( view, new PointF(0, 0) );
                }
            }
        }
    }

    private boolean sleepInterruptibly( long timeoutMs ) {

        try {
            Thread.sleep( timeoutMs );
            return false;
        } catch ( InterruptedException ex ) {
            return true;
        }
    }

    // 前进到下一段
    private double advanceSegment( PathRecorder trail )
    {
        if( trail.index>=0 && trail.index < trail.getPointCount() )
        {
            // The y difference is reversed so that y grows upward; e.g. from (10,40) to (13,36)
            // gives (3,4) and a length of 5.
            PointF pt3 = new PointF( trail.target.x - trail.current.x, trail.current.y - trail.target.y );
            if(view.listener!=null) {
                view.listener.onPathPoint( view, pt3 );
            }
            return Math.sqrt( Math.pow(pt3.x, 2.0) + Math.pow( pt3.y, 2.0) );
        }

        // Out-of-range indexes add no distance and call no listener.
        return 0.0;
    }
}
