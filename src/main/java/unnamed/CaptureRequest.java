/*
 * Holds one capture order: output size, optional JPEG path and callbacks; toString shows size and
 * path.
 */
package unnamed;

import java.util.Locale;

public class CaptureRequest {
    // 存数据
    int width;
    int height;
    String path;
    BitmapCallback bitmapCallback;
    PixelCallback pixelCallback;

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "[%dx%d] : %s", width, height, path);
    }
}
