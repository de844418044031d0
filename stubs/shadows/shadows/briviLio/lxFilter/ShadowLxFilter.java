/*
 * Stands in for the filter objects of liblxEglView (not in the tree): each filter created gets a
 * pointer from 1 up, and its settings are kept here by that pointer.
 */
package shadows.briviLio.lxFilter;

import android.graphics.Bitmap;

import com.briviLio.lxFilter.lxFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

@Implements(lxFilter.class)
public class ShadowLxFilter {

    public static class Filter {
        public final String kind;
        public boolean use = false;
        public float vl = 0;
        public Bitmap bitmap = null;
        public float phase = 0;

        Filter(String kind) {
            this.kind = kind;
        }
    }

    private static final Map<Long, Filter> filters = new HashMap<>();
    private static long nextPtr = 1;

    static long create(String kind) {
        long ptr = nextPtr++;
        filters.put(ptr, new Filter(kind));
        return ptr;
    }

    /**
     * The filter behind a native pointer, or null for 0 or a pointer never created.
     */
    public static Filter get(long ptr) {
        return filters.get(ptr);
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void ntvSetIsUse(long ptr, boolean use) {
        get(ptr).use = use;
    }

    @Resetter
    public static void reset() {
        filters.clear();
        nextPtr = 1;
    }
}
