/*
 * Frame variant that passes a null pixel array and format 0 to FrameData.
 */
package unnamed;

public class ByteFrameData extends FrameData {
    protected ByteFrameData() {
        super(null, 0);
    }
}
