/*
 * Receives captured pixels, one RGBA int each, plus the frame width and height.
 */
package unnamed;

public interface PixelCallback {
    void onPixels(int[] pixels, int width, int height);
}
