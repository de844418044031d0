/*
 * Stand-in for liblxEglView, the native renderer behind com.briviLio.lxEglView, as a Robolectric
 * shadow (test scope). It renders nothing: it keeps the last frame it was given (ntvUpdateBitmap,
 * ntvUpdateYuv420P as a grey picture from the Y plane), counts frames per second, keeps the scale,
 * runs queued runnables at once, and a snapshot writes the last frame at the asked size to the
 * asked path (JPEG for .jpg, PNG otherwise) and calls the BitmapCbk back with that picture, and
 * with its pixels when no path is given. From ntvStartRec to ntvStopRec it draws each frame it is
 * given into the encoder's input surface. It keeps the handle it is released with. Natives not
 * listed return Robolectric's defaults.
 */
package com.briviLio;

import android.graphics.Bitmap;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowSurfaceView;

import shadows.media.ShadowSurfaceMediaCodec;

import java.io.FileOutputStream;
import java.io.IOException;

// Not instrumented itself, so its timing runs on the real clock.
@DoNotInstrument
@Implements(value = lxEglView.class)
public class ShadowlxEglView extends ShadowSurfaceView {
    private Bitmap frame = null;
    private float scale = 1.0f;
    private long fpsStart = 0;
    private int fpsCount = 0;
    private long fps = 0;
    private Surface recSurface = null;
    /** The handle given to ntvRelease; 0 until then. */
    public long released = 0;

    // Replaces the block that loads liblxEglView.
    @Implementation
    protected static void __staticInitializer__() {
    }

    public synchronized Bitmap getFrame() {
        return frame;
    }

    @Implementation
    protected long ntvInit(String skey) {
        return 1L;
    }

    @Implementation
    protected void ntvRelease(long egl) {
        released = egl;
    }

    @Implementation
    protected int ntvUpdateBitmap(long egl, Bitmap aBitmap) {
        keep(aBitmap.copy(Bitmap.Config.ARGB_8888, false));
        return 0;
    }

    @Implementation
    protected int ntvUpdateYuv420P(long egl, int iWidth, int iHeight, byte[] yData) {
        int[] pixels = new int[iWidth * iHeight];
        for (int i = 0; i < pixels.length && i < yData.length; i++) {
            int y = yData[i] & 0xff;
            pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
        }
        keep(Bitmap.createBitmap(pixels, iWidth, iHeight, Bitmap.Config.ARGB_8888));
        return 0;
    }

    @Implementation
    protected synchronized long ntvGetFps(long egl) {
        return fps;
    }

    @Implementation
    protected void ntvSetScale(long egl, float s) {
        scale = s;
    }

    @Implementation
    protected float ntvGetScale(long egl) {
        return scale;
    }

    @Implementation
    protected synchronized int ntvStartRec(long egl, Surface surface, boolean bWriteAudio) {
        recSurface = surface;
        return 0;
    }

    @Implementation
    protected synchronized int ntvStopRec(long egl) {
        recSurface = null;
        return 0;
    }

    @Implementation
    protected void ntvAddRunnable(long egl, Runnable run) {
        run.run();
    }

    @Implementation
    protected int ntvTakeSnapshot(long egl, int iWidth, int iHeight, String path, int type, int iInOut, Object iTskCallback) {
        Bitmap src = getFrame();
        Bitmap bmp = null;
        int[] pixels = null;
        int ret = -1;
        if (src != null && iWidth > 0 && iHeight > 0) {
            bmp = Bitmap.createScaledBitmap(src, iWidth, iHeight, true);
            ret = 0;
            if (path == null) {
                pixels = new int[iWidth * iHeight];
                bmp.getPixels(pixels, 0, iWidth, 0, 0, iWidth, iHeight);
            } else {
                try (FileOutputStream out = new FileOutputStream(path)) {
                    boolean jpeg = path.endsWith(".jpg") || path.endsWith(".jpeg");
                    bmp.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
                } catch (IOException e) {
                    ret = -2;
                }
            }
        }
        ((lxEglView.BitmapCbk) iTskCallback).onBitmapCbk(bmp, pixels, null, iWidth, iHeight, path, ret, null);
        return ret;
    }

    private synchronized void keep(Bitmap bmp) {
        frame = bmp;
        if (recSurface != null) ShadowSurfaceMediaCodec.drawFrame(recSurface, bmp);
        long now = System.currentTimeMillis();
        fpsCount++;
        if (now - fpsStart >= 1000) {
            fps = fpsStart == 0 ? 0 : fpsCount * 1000L / (now - fpsStart);
            fpsStart = now;
            fpsCount = 0;
        }
    }
}
