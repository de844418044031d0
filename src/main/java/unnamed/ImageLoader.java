package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a picture file into an ImageView off the UI thread:
 * ImageLoader.with(context).load(path).into(view). An empty path only clears the view. The view's
 * tag holds the path last asked for, so a recycled view never shows an older picture.
 */
public class ImageLoader {
    public static final ExecutorService executor = Executors.newFixedThreadPool(2);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Context context;
    public String path = null;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String path) {
        this.path = path;
        return this;
    }

    public void into(final ImageView view) {
        final String file = path;
        // A view that already shows this path keeps its picture, so a rebind does not flicker.
        if (!TextUtils.isEmpty(file) && file.equals(view.getTag()) && view.getDrawable() != null) {
            return;
        }
        view.setTag(file);
        view.setImageDrawable(null);
        if (TextUtils.isEmpty(file)) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        final int size = (lp != null && Math.max(lp.width, lp.height) > 0) ? Math.max(lp.width, lp.height)
                : context.getResources().getDisplayMetrics().widthPixels;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(file, size);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (file.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Halves the picture while its longer side stays at least size: a 4000 px photo for a 300 px
     * view is decoded at 500 px.
     */
    public static Bitmap decode(String file, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        int sample = 1;
        while (size > 0 && Math.max(options.outWidth, options.outHeight) / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file, options);
    }
}
