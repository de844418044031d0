/*
 * Callback receiving a slider view and its new integer offset.
 */
package unnamed;

import com.aldeza.fldpublic.myview.lxSclSlider;

public interface SclSliderListener
{
    public void onSclChanged( lxSclSlider sclView, int offset);
}
