/*
 * Holds one frame for gesture detection, as an int pixel array with a format code or as a byte
 * array.
 */
package unnamed;

public class FrameData {
    /**
     * -1 means no format was given. GestureDetectTask passes format == 1 to the int detector as
     * its boolean argument.
     */
    private int format = -1;
    private int[] pixels = null;
    private byte[] bytes = null;

    public FrameData(int[] pixels, int formatType) {
        this.pixels = pixels;
        this.format = formatType;
    }

    public byte[] getBytes() {
        return this.bytes;
    }

    public int[] getPixels() {
        return this.pixels;
    }

    public int getFormat() {
        return this.format;
    }
}
