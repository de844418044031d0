/*
 * Records the points of a drawn path and holds playback state for it. When a new point lies more
 * than 42 units from the last one, addPoint first inserts evenly spaced points between them, so
 * the playback steps stay short. started, index, current and target are public fields that the
 * player thread reads and moves on. reset clears the points and progress but leaves current and
 * target as they were.
 */
package unnamed;

import android.graphics.PointF;
import android.util.Log;

import com.aldeza.fldpublic.myview.lxPathView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Path路径纪录
public class PathRecorder
{
    final lxPathView view;

    // 是否已开始动画
    public boolean started;

    // 当前起始点序数
    public int index;

    // 当前点坐标
    public PointF current;

    // 目标点坐标
    public PointF target;

    // 数据点数组
    private final List<PointF> points;

    private double totalLength;

    private PathRecorder( lxPathView _view) {

        view = _view;
        totalLength = 0;
        started = false;
        index = 0;
        current = null;
        target = new PointF();
        points = new ArrayList<>();
    }

    public PathRecorder( lxPathView _view, Object _src) {
        this( _view );
    }

    public void reset() {
        totalLength = 0;
        started = false;
        index = 0;
        points.clear();
    }

    public void addPoint( float x, float y)
    {
        final int CYCSIZE = 20;

        // On an empty list this asks for index -1, which gives null, so the first point is added
        // without a distance check.
        PointF pt = getPoint(points.size()-1);
        PointF t2 = new PointF(x, y);

        if( pt!=null)
        {
            // 求两点之间距离
            double vt = (t2.x - pt.x);
            double v2 = (t2.y - pt.y);
            double length = Math.sqrt(Math.pow(vt, 2.0) + Math.pow(v2, 2.0));
            // totalLength sums the raw distances between added points, not the inserted sub-steps.
            totalLength += length;

            // 超过阈值 在两点之间插入点
            if( length > 42 )
            {
                // A length above 42 gives at least 2 steps, so the divisions below never divide by
                // zero; e.g. (0,0) to (100,0) gives 5 steps of 20, inserting 20, 40, 60 and 80
                // before (100,0).
                int icount = (int)(length / CYCSIZE);

                float incx = (t2.x - pt.x) / icount;
                float incy = (t2.y - pt.y) / icount;
                PointF dot2 = new PointF(pt.x + incx, pt.y + incy);
                // Starting at 1 inserts icount - 1 points, since the end point itself is added
                // after the loop.
                for( int i=1; i<icount; i++)
                {
                    points.add( new PointF(dot2.x, dot2.y) );
                    dot2.set( dot2.x + incx, dot2.y + incy);
                }

                // The logged count comes from the view's trail, not from this instance's points.
                Log.d( "dfe",
                        String.format( Locale.ENGLISH, "count:    %6.2f  %3d/%-3d",  length, icount, lxPathView.getTrail(view).getPointCount()) );
            }
        }

        points.add(t2);
    }

    public PointF getPoint( int index )
    {
        // Any index out of range, negative included, gives null instead of throwing.
        if( index>=0 && index<points.size() ) {
            return points.get(index);
        }

        return null;
    }

    public int getPointCount() {
        return points.size();
    }


}
