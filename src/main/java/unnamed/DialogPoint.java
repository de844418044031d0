/*
 * Mutable x/y position tied to a dialog, starting at 0,0; setPosition widens ints to floats.
 */
package unnamed;

import com.renberio.camtechfpv.myview.lgDialog;

public class DialogPoint
{
    final lgDialog dialog;
    public float x;
    public float y;

    public DialogPoint( lgDialog _dialog)
    {
        dialog = _dialog;
        x = 0;
        y = 0;
    }

    public void setPosition( int x1, int y1)
    {
        x = x1;
        y = y1;
    }
}
