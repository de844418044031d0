/*
 * Frame variant that carries int pixels, which GestureDetectTask sends to the int detector.
 */
package unnamed;

public class IntFrameData extends FrameData {
    public IntFrameData(int[] pixels, int formatType) {
        super(pixels, formatType);
    }
}
