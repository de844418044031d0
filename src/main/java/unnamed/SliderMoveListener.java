/*
 * Callback receiving a slider and the float position it moved to.
 */
package unnamed;

import com.renberio.camtechfpv.myview.lgCarSlider;

public interface SliderMoveListener
{
    public void onSliderMove( lgCarSlider slider, float pos);
}
