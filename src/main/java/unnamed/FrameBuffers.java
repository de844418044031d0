/*
 * Holds three direct byte buffers in native byte order for the Y, U and V planes, the U and V ones
 * each a quarter of Y's capacity. A frame size is read through width() and height(). The renderer
 * locks this object while drawing from the planes.
 */
package unnamed;

import com.lxGlView.lxGlView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * YUV 三个平面的帧缓存区
 */
public class FrameBuffers {
    final lxGlView view;

    private final Vec2F scratchPoint;

    public final ByteBuffer yBuffer;
    public final ByteBuffer uBuffer;
    public final ByteBuffer vBuffer;

    public FrameBuffers(lxGlView view){
        this.view = view;

        scratchPoint = new Vec2F();
        yBuffer = ByteBuffer.allocateDirect(16400000);
        uBuffer = ByteBuffer.allocateDirect(4100000);
        vBuffer = ByteBuffer.allocateDirect(4100000);
        scratchPoint.set(0,0);
        yBuffer.order(ByteOrder.nativeOrder());
        uBuffer.order(ByteOrder.nativeOrder());
        vBuffer.order(ByteOrder.nativeOrder());
    }

    public int width(){ return (int)scratchPoint.x; }
    public int height(){ return (int)scratchPoint.y; }
}
