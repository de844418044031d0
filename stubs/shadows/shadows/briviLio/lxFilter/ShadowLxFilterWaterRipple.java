/*
 * Stands in for liblxEglView's water ripple natives; see ShadowLxFilter.
 */
package shadows.briviLio.lxFilter;

import com.briviLio.lxFilter.lxFilterWaterRipple;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(lxFilterWaterRipple.class)
public class ShadowLxFilterWaterRipple {

    @Implementation
    protected static long ntvCreate() {
        return ShadowLxFilter.create("waterRipple");
    }

    @Implementation
    protected static void ntvAddSpeed(long ptr, float offset) {
        ShadowLxFilter.get(ptr).phase += offset;
    }
}
