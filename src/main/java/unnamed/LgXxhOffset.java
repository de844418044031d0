/*
 * Mutable x/y offset tied to an lgXxhView, starting at zero; setOffset replaces both coordinates
 * together.
 */
package unnamed;

import com.lxGlView.lgXxhView;

public class LgXxhOffset {
    final lgXxhView view;
    public float x;
    public float y;

    public LgXxhOffset(lgXxhView view){
        this.view = view;
        x = 0;
        y = 0;
        x = 0;
        y = 0;
    }

    public void setOffset(float x, float y){
        this.x = x;
        this.y = y;
    }

}
