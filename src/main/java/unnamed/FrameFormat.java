/*
 * What the renderer draws: clear color, YUV planes, Bitmap or texture.
 */
package unnamed;

public enum FrameFormat {
    Color,
    Yuv420P,
    Bitmap,
    SfTt
}
