/*
 * Mutable float width and height pair, zero unless given.
 */
package unnamed;

import java.util.Locale;

public class Dimension
{
    public float width;
    public float height;

    public Dimension() {
        width = 0;
        height = 0;
    }

    public Dimension( float cx, float cy) {
        width = cx;
        height = cy;
    }

    public void setSize( float cx, float cy) {
        width = cx;
        height = cy;
    }

    @Override
    public String toString() {
        // The English locale keeps a dot as decimal separator; e.g. 3.5 by 2 prints "w:3.50
        // h:2.00    ".
        return String.format( Locale.ENGLISH, "w:%-8.2f  h:%-8.2f", width, height);
    }
}
