/*
 * Callback receiving a slider view and the touch action it saw.
 */
package unnamed;

import com.aldeza.fldpublic.myview.lxHraeSlider;

public interface HraeSliderListener
{
    void onTouchAction( lxHraeSlider view, TouchAction action);
}
