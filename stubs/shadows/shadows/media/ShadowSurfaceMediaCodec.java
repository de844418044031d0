/*
 * Stands in for the codec's native input surface, which Robolectric's MediaCodec lacks: an encoder
 * gets a Surface to be drawn into, as on a phone. Frames drawn there reach no codec.
 */
package shadows.media;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

@Implements(MediaCodec.class)
public class ShadowSurfaceMediaCodec extends ShadowMediaCodec {

    @Implementation
    protected Surface createInputSurface() {
        return new Surface(new SurfaceTexture(false));
    }
}
