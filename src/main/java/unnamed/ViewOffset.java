/*
 * Mutable x/y offset tied to an lxGlView, starting at zero; setOffset replaces both coordinates
 * together.
 */
package unnamed;

import com.lxGlView.lxGlView;

public class ViewOffset {
    final lxGlView view;
    public float x;
    public float y;

    public ViewOffset(lxGlView view){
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
