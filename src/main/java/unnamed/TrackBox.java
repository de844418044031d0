/*
 * Holds a tracking rectangle as four floats. setValues copies left, top, right and bottom from the
 * first four array elements, or leaves all zeros if the array is null or shorter.
 */
package unnamed;

import java.util.Locale;

public class TrackBox {

    public float left = 0.0F;
    public float top = 0.0F;
    public float right = 0.0F;
    public float bottom = 0.0F;

    public void clear() {
        left = 0.0F;
        top = 0.0F;
        right = 0.0F;
        bottom = 0.0F;
    }

    public void setValues(float[] values) {
        clear();
        if (values == null || values.length < 4) {
            return;
        }
        left = values[0];
        top = values[1];
        right = values[2];
        bottom = values[3];
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "{%5.1f,%5.1f,%5.1f,%5.1f}", left, top, right, bottom);
    }
}
