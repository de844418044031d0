/*
 * Stands in for liblxEglView's lookup filter natives; see ShadowLxFilter.
 */
package shadows.briviLio.lxFilter;

import android.graphics.Bitmap;

import com.briviLio.lxFilter.lxFilterLookup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(lxFilterLookup.class)
public class ShadowLxFilterLookup {

    @Implementation
    protected static long ntvCreate() {
        return ShadowLxFilter.create("lookup");
    }

    @Implementation
    protected static void ntvSetVl(long ptr, float vl) {
        ShadowLxFilter.get(ptr).vl = vl;
    }

    @Implementation
    protected static void ntvSetBitmap(long ptr, Bitmap bmp) {
        ShadowLxFilter.get(ptr).bitmap = bmp;
    }
}
