/*
 * Callback receiving the slider view that raised an event.
 */
package unnamed;

import com.renberio.camtechfpv.myview.lx2bSlider;

public interface Slider2bListener
{
    public void onSliderEvent( lx2bSlider sldBat);
}
