/*
 * Mutable float x/y position tied to an input view, set at construction and by setPosition.
 */
package unnamed;

import com.aldeza.fldpublic.myview.lgInputView;

public class InputPoint
{
    final lgInputView view;
    public float x;
    public float y;

    public InputPoint( lgInputView _view, float _x, float _y)
    {
        view = _view;
        x = 0;
        y = 0;

        x = _x;
        y = _y;
    }

    public void setPosition( float x1, float y1)
    {
        x = x1;
        y = y1;
    }
}
