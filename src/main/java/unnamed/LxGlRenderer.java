/*
 * Renders an lxGlView each frame with OpenGL ES 2.0. When showing a video source, a frame first
 * refreshes the external texture. It then serves at most one queued capture, drawing off-screen at
 * the requested size and reading the pixels back, and finally draws to the screen. What is drawn
 * follows frameFormat: YUV planes, the view's Bitmap, a texture id, or in Color format only the
 * clear color. All drawing goes through the view's RectProgram, whose mode, scale and offset
 * fields are set before each draw. The capture queue and the YUV planes each have their own lock.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Log;

import com.lxGlView.lxGlView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 视频渲染组件
 */
public class LxGlRenderer implements GLSurfaceView.Renderer {
    final lxGlView view;

    /**
     * Packed ARGB color; red(), green() and blue() read its channels, and alpha is ignored since
     * clears use 1.0.
     */
    private int clearColor;
    private FrameFormat frameFormat;
    /**
     * True from surface creation until the first size change, which then applies the default black
     * clear color.
     */
    private boolean surfaceReady;
    private final FrameBuffers buffers;
    /**
     * FIFO of capture orders filled from other threads; add to it only while holding its lock,
     * since onDrawFrame removes entries under that lock.
     */
    public final List<CaptureRequest> pendingCaptures;

    private LxGlRenderer(lxGlView view) {
        this.clearColor = 0;
        this.frameFormat = FrameFormat.Color;
        this.surfaceReady = false;
        this.view = view;
        buffers = new FrameBuffers(view);
        pendingCaptures = new ArrayList<>();
    }

    public LxGlRenderer(lxGlView view, FormatSwitchMap tag) {
        this(view);
    }

    public void setFrameFormat(FrameFormat frameFormat) {
        if (frameFormat != null) {
            this.frameFormat = frameFormat;
        }
        view.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // A new RectProgram is made for every created surface; the size it needs arrives later in
        // onSurfaceChanged.
        lxGlView.setRectProgram(view, new RectProgram(null));
        lxGlView.initGl(view);
        surfaceReady = true;
        Log.d("lxGLView", "surface 创建: ");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        lxGlView.getViewSize(view).set(width, height);
        lxGlView.getRectProgram(view).setViewSize(width, height);
        // Only the first change after creation sets black. Through setClearColor this also
        // switches to Color format and requests a render; later changes only request a render.
        if (surfaceReady) {
            surfaceReady = false;
            setClearColor(Color.BLACK); // 设置默认的颜色
        } else {
            view.requestRender(); // 如果不是第一次渲染就渲染
        }
        Log.d("lxGLView", "surface 变更: ");
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Video path: the texture takes the source's size, and its framebuffer is bound and
        // cleared. Then updateTexImage latches the newest source frame before the listener is
        // told.
        if (frameFormat == FrameFormat.SfTt && lxGlView.getSurfaceTexture(view) != null && lxGlView.getVideoSource(view) != null) {
            lxGlView.setTextureSize(view, lxGlView.getVideoSource(view).getWidth(), lxGlView.getVideoSource(view).getHeight());//设置图片大小
            clearFrame(red(), green(), blue(), lxGlView.getTextureSize(view).x, lxGlView.getTextureSize(view).y, lxGlView.getTextureFbo(view));
            lxGlView.getSurfaceTexture(view).updateTexImage();
            if (lxGlView.getTextureListener(view) != null) {
                lxGlView.getTextureListener(view).onTextureUpdated(lxGlView.getSurfaceTexture(view));
            }
        }
        CaptureRequest captureRequest = null;
        // At most one capture per frame, the oldest. The lock is held only to take it, so drawing
        // and read-back run unlocked, and three queued orders take three frames.
        synchronized (pendingCaptures) {
            if (pendingCaptures.size() > 0) {
                captureRequest = pendingCaptures.get(0);
                pendingCaptures.remove(captureRequest);
            }
        }
        if (captureRequest != null) {
            // The capture framebuffer is sized to the order and bound with a matching viewport, so
            // this pass renders off-screen at the requested resolution.
            lxGlView.setCaptureSize(view, captureRequest.width, captureRequest.height);
            clearFrame(red(), green(), blue(), captureRequest.width, captureRequest.height, lxGlView.getCaptureFbo(view));
            // In Color format nothing is drawn, so a capture holds only the clear color.
            switch (frameFormat) {
                case Yuv420P:
                    synchronized (buffers) {
                        drawYuv(
                                new Vec2F(captureRequest.width, captureRequest.height),
                                buffers.yBuffer, buffers.uBuffer, buffers.vBuffer,
                                buffers.width(), buffers.height());
                    }
                    break;
                case Bitmap:
                    drawBitmap(
                            new Vec2F(captureRequest.width, captureRequest.height),
                            lxGlView.getBitmap(view)
                    );
                    break;
                case SfTt:
                    int ret = drawTexture(
                            new Vec2F(captureRequest.width, captureRequest.height),
                            lxGlView.getTextureId(view));
                    Log.d("lxGLView", "ret:" + ret);
                    break;
                default:
                    break;
            }
            // Read-back must come here, while the capture framebuffer is still bound, because
            // glReadPixels reads the bound framebuffer.
            captureFrame(captureRequest);
        }
        // Framebuffer 0 is the screen, so the on-screen image is drawn every frame after any
        // capture.
        clearFrame(red(), green(), blue(), lxGlView.getViewSize(view).x, lxGlView.getViewSize(view).y, 0);
        switch (frameFormat) {
            case Yuv420P:
                synchronized (buffers) {
                    drawYuv(lxGlView.getViewSize(view), buffers.yBuffer, buffers.uBuffer, buffers.vBuffer,
                            buffers.width(), buffers.height()
                    );
                }
                break;
            case Bitmap:
                drawBitmap(
                        lxGlView.getViewSize(view), lxGlView.getBitmap(view)
                );
                break;
            case SfTt:
                drawTexture(lxGlView.getViewSize(view), lxGlView.getTextureId(view));
                break;
            default:
                break;
        }
    }

    /**
     * 清除帧并且绑定FBO
     */
    private boolean clearFrame(float red, float green, float blue, float width, float height, int FBO) {
        // A negative framebuffer or size skips binding and clearing and returns false; zero sizes
        // pass.
        if (FBO < 0 || width < 0 || height < 0) {
            return false;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, FBO);
        GLES20.glViewport(0, 0, (int) width, (int) height);
        GLES20.glClearColor(red, green, blue, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        return true;
    }

    /**
     * 帧的yuv数据渲染
     */
    private int drawYuv(Vec2F buffers, Buffer yBuffer, Buffer uBuffer,
                        Buffer vBuffer, int width, int height) {
        // Returns -1 without drawing when a plane is missing, there is no program, or the frame
        // size is below 1; otherwise returns 0. The first argument is the target size.
        if (yBuffer == null || uBuffer == null || vBuffer == null
                || lxGlView.getRectProgram(view) == null || width < 1 || height < 1) {
            return -1;
        }
        float width1 = buffers.x;
        float height1 = buffers.y;
        lxGlView.getRectProgram(view).drawMode = view.drawMode;
        // Display mode 3 is forced in VR mode; otherwise the view's own mode is used.
        lxGlView.getRectProgram(view).displayMode = view.vrMode ? 3 : view.displayMode;// VR模式设置
        if(view.vrMode){
            lxGlView.getRectProgram(view).scaleX = 0.5f;
            // Each eye gets half the width, and scaleY keeps the frame's aspect within that half:
            // a 640×480 frame in a 1920×1080 target gives 1920·480/640/1080·0.5 ≈ 0.667.
            lxGlView.getRectProgram(view).scaleY = width1 * height / width / height1 * lxGlView.getRectProgram(view).scaleX;
            lxGlView.getRectProgram(view).offsetX = -0.25f;
            // The same frame is drawn twice, at offsetX -0.25 and then +0.25, once per eye.
            lxGlView.getRectProgram(view).drawYuv(yBuffer, uBuffer, vBuffer, width, height);
            lxGlView.getRectProgram(view).offsetX = 0.25f;
            lxGlView.getRectProgram(view).drawYuv(yBuffer, uBuffer, vBuffer, width, height);
        }else {
            // offsetX is reset because the program keeps the last value set, including +0.25 from
            // a VR draw.
            lxGlView.getRectProgram(view).offsetX = 0.0f;
            lxGlView.getRectProgram(view).drawYuv(yBuffer, uBuffer, vBuffer, width, height);
        }
        return 0;
    }

    /**
     * Returns -1 with no program, -2 for a negative id, else the program's result; in VR mode only
     * the second eye's result is returned.
     */
    public int drawTexture(Vec2F buffers, int textureId) {
        if (lxGlView.getRectProgram(view) == null) {
            Log.e("lxGLView", "Error: mRectPrgm = null");
            return -1;
        }
        if (textureId < 0) {
            Log.e("lxGLView", String.format(Locale.ENGLISH, "Error: onDrawTextureId(%d)", textureId));
            return -2;
        }
        float bufferX = buffers.x;
        float bufferY = buffers.y;
        lxGlView.getRectProgram(view).drawMode = view.drawMode;
        lxGlView.getRectProgram(view).displayMode = view.vrMode ? 3 : view.displayMode;// VR模式设置
        if (view.vrMode) {
            // The aspect comes from the stored texture size, which onDrawFrame sets from the video
            // source in SfTt format.
            float x = lxGlView.getTextureSize(view).x;
            float y = lxGlView.getTextureSize(view).y;
            lxGlView.getRectProgram(view).scaleX = 0.5f;
            lxGlView.getRectProgram(view).scaleY = bufferX * y / x / bufferY * lxGlView.getRectProgram(view).scaleX;
            lxGlView.getRectProgram(view).offsetX = -0.25f;
            lxGlView.getRectProgram(view).drawTexture(textureId);
            lxGlView.getRectProgram(view).offsetX = 0.25f;
            return lxGlView.getRectProgram(view).drawTexture(textureId);
        } else {
            lxGlView.getRectProgram(view).offsetX = 0.0f;
            return lxGlView.getRectProgram(view).drawTexture(textureId);
        }
    }

    /**
     * Returns -1 for a null bitmap or no program, else the program's result; the VR aspect comes
     * from the bitmap's own width and height.
     */
    public int drawBitmap(Vec2F buffers, Bitmap bitmap) {
        if (bitmap == null || lxGlView.getRectProgram(view) == null) {
            return -1;
        }
        float bufferX = buffers.x;
        float bufferY = buffers.y;
        lxGlView.getRectProgram(view).drawMode = view.drawMode;
        lxGlView.getRectProgram(view).displayMode = view.vrMode ? 3 : view.displayMode;// VR模式设置
        if (view.vrMode) {
            float x = bitmap.getWidth();
            float y = bitmap.getHeight();
            lxGlView.getRectProgram(view).scaleX = 0.5f;
            lxGlView.getRectProgram(view).scaleY = bufferX * y / x / bufferY * lxGlView.getRectProgram(view).scaleX;
            lxGlView.getRectProgram(view).offsetX = -0.25f;
            lxGlView.getRectProgram(view).drawBitmap(bitmap);
            lxGlView.getRectProgram(view).offsetX = 0.25f;
            return lxGlView.getRectProgram(view).drawBitmap(bitmap);
        } else {
            lxGlView.getRectProgram(view).offsetX = 0.0f;
            return lxGlView.getRectProgram(view).drawBitmap(bitmap);
        }
    }

    /**
     * Also switches to Color format, so image content stops being drawn until another format is
     * set; always returns 0.
     */
    public int setClearColor(int color) {
        clearColor = color;
        setFrameFormat(FrameFormat.Color);
        return 0;
    }

    public float red() {
        // Channel bits over 255: 0xFF336699 gives red 0.2, green 0.4, blue 0.6.
        return ((clearColor >> 16) & 0xFF) / 255.0f;
    }

    public float green() {
        return ((clearColor >> 8) & 0xFF) / 255.0f;
    }

    public float blue() {
        return (clearColor & 0xFF) / 255.0f;
    }


    /**
     * 图像捕获， 保存系统文件夹
     */
    private long captureFrame(CaptureRequest captureRequest) {
        // Returns -1 for a missing order or a non-positive size, -3 if writing the file fails,
        // otherwise the elapsed milliseconds.
        if (captureRequest == null || captureRequest.width <= 0 || captureRequest.height <= 0) {
            return -1;
        }
        long t = System.currentTimeMillis();
        long t0 = System.currentTimeMillis();
        // One int per pixel, as GL_RGBA with unsigned bytes packs four bytes per pixel; 640×480
        // needs 307,200 ints.
        IntBuffer iBuf = IntBuffer.allocate(captureRequest.width * captureRequest.height);
        iBuf.clear();
        long t1 = System.currentTimeMillis();
        GLES20.glReadPixels(0, 0, captureRequest.width, captureRequest.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, iBuf);
        long t2 = System.currentTimeMillis();
        int[] iArr = new int[captureRequest.width * captureRequest.height];
        iBuf.position(0);
        iBuf.get(iArr);
        long t3 = System.currentTimeMillis();
        if (captureRequest.pixelCallback != null) {
            captureRequest.pixelCallback.onPixels(iArr, captureRequest.width, captureRequest.height);
        }
        long t35 = System.currentTimeMillis();
        long t4 = System.currentTimeMillis();
        FileOutputStream fos = null;
        long t5 = System.currentTimeMillis();
        if (!TextUtils.isEmpty(captureRequest.path) || captureRequest.bitmapCallback != null) {
            Bitmap b = Bitmap.createBitmap(captureRequest.width, captureRequest.height, Bitmap.Config.ARGB_8888);
            b.copyPixelsFromBuffer(IntBuffer.wrap(iArr));
            long t6 = System.currentTimeMillis();

            if (!TextUtils.isEmpty(captureRequest.path)) {
                try {
                    //捕获用户传的路径
                    fos = new FileOutputStream(captureRequest.path);
                    long t7 = System.currentTimeMillis();
                    // Written as JPEG at quality 100. Any failure returns -3 at once, skipping the
                    // media-scan broadcast and the bitmap callback, while finally still closes the
                    // stream.
                    b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    long t8 = System.currentTimeMillis();
                    fos.flush();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return -3;
                } finally {
                    if (fos != null) try {
                        fos.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                // The media-scan broadcast is sent only after a successful write, so the saved
                // file can be indexed.
                lxGlView.getAppContext(view).sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + captureRequest.path)));
            }
            if (captureRequest.bitmapCallback != null) {
                captureRequest.bitmapCallback.onBitmap(b);
            }
        }
        long t9 = System.currentTimeMillis();
        return t9 - t;
    }
}
