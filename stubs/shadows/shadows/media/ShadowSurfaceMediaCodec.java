/*
 * Stands in for the codec's native input surface, which Robolectric's MediaCodec lacks: an encoder
 * gets a Surface to be drawn into, as on a phone. A frame drawn there (drawFrame, called by the
 * renderer stand-in while it records) is queued as one JPEG input sample with a rising time, and
 * Robolectric's MediaCodec moves it to its output, where the app's encode thread takes it.
 */
package shadows.media;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

@Implements(MediaCodec.class)
public class ShadowSurfaceMediaCodec extends ShadowMediaCodec {
    // Room for one JPEG frame in each of the codec's buffers.
    private static final int FRAME_BYTES = 1 << 20;
    private static final Map<Surface, MediaCodec> inputs = Collections.synchronizedMap(new WeakHashMap<>());

    @RealObject
    private MediaCodec codec;

    @Implementation
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        if (encoder) addEncoder(name, new CodecConfig(FRAME_BYTES, FRAME_BYTES, (in, out) -> out.put(in)));
        super.__constructor__(name, nameIsType, encoder);
    }

    @Implementation
    protected Surface createInputSurface() {
        Surface surface = new Surface(new SurfaceTexture(false));
        inputs.put(surface, codec);
        return surface;
    }

    public static void drawFrame(Surface surface, Bitmap frame) {
        MediaCodec target = inputs.get(surface);
        if (target == null) return;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 50, jpeg);
        try {
            int index = target.dequeueInputBuffer(0);
            if (index < 0) return;
            ByteBuffer in = target.getInputBuffer(index);
            int size = Math.min(jpeg.size(), in.remaining());
            in.put(jpeg.toByteArray(), 0, size);
            target.queueInputBuffer(index, 0, size, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        } catch (IllegalStateException e) {
            // the encoder was stopped meanwhile
        }
    }
}
