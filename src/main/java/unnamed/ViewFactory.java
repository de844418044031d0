/*
 * Thin builders for screen views. All three plain text methods hand the same arguments to
 * lxLineBtn.createLabel. The pressed-color variant builds the label the same way and then sets a
 * color state, and createTextButton forwards to that variant. Every layout, layer and color view
 * is a FrameLayout made by addFrameLayout. The pager, image and grid are built here and appended
 * to the parent, and setFrame passes the position to lgUtil.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aldeza.fldpublic.myview.HackyViewPager;
import com.aldeza.fldpublic.myview.lxLineBtn;
import com.tools.lgUtil;

/**
 * Creates a child view, adds it to the parent and returns it. Children are placed later by their
 * margins (lgUtil.setViewMargins). An alignment below 0 aligns text to the start, above 0 to the
 * end, and 0 centers.
 */
public class ViewFactory {

    public static TextView createLabel(Context context, ViewGroup parent, String text, int color, int alignment,
                                       View.OnClickListener listener) {
        // Has the same arguments and result as createTextView and the three-argument-color
        // addTextView below.
        return lxLineBtn.createLabel(context, parent, text, color, alignment, listener);
    }

    public static TextView createTextView(Context context, ViewGroup parent, String text, int color, int alignment,
                                          View.OnClickListener listener) {
        return lxLineBtn.createLabel(context, parent, text, color, alignment, listener);
    }

    public static TextView addTextView(Context context, ViewGroup parent, String text, int color, int alignment,
                                       View.OnClickListener listener) {
        return lxLineBtn.createLabel(context, parent, text, color, alignment, listener);
    }

    /**
     * The text takes pressedColor while pressed.
     */
    public static TextView addTextView(Context context, ViewGroup parent, String text, int color, int pressedColor,
                                       int alignment, View.OnClickListener listener) {
        TextView label = lxLineBtn.createLabel(context, parent, text, color, alignment, listener);
        // Runs after the label is built and acts on the returned view; color serves both for the
        // label and as the normal state.
        lgUtil.setTextColorState(context, label, color, pressedColor);
        return label;
    }

    public static TextView createTextButton(Context context, ViewGroup parent, String text, int color, int pressedColor,
                                            int alignment, View.OnClickListener listener) {
        // Same as the pressed-color addTextView.
        return addTextView(context, parent, text, color, pressedColor, alignment, listener);
    }

    public static FrameLayout addFrameLayout(Context context, ViewGroup parent, int bgColor) {
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(bgColor);
        // Appended as the last child; inside a FrameLayout parent, later children draw over
        // earlier ones.
        parent.addView(layout);
        return layout;
    }

    public static ViewGroup addLayout(Context context, ViewGroup parent, int bgColor) {
        // Returns a FrameLayout with the given background, typed as a ViewGroup.
        return addFrameLayout(context, parent, bgColor);
    }

    public static ViewGroup createLayer(Context context, ViewGroup parent, int bgColor) {
        // Identical to addLayout.
        return addFrameLayout(context, parent, bgColor);
    }

    public static View addColorView(Context context, FrameLayout parent, int color) {
        // The color becomes the background of a FrameLayout, so the caller gets a container rather
        // than a plain View.
        return addFrameLayout(context, parent, color);
    }

    public static ViewPager addViewPager(Context context, ViewGroup parent) {
        // A HackyViewPager is built but returned as a ViewPager, so callers see only ViewPager
        // methods.
        ViewPager pager = new HackyViewPager(context);
        parent.addView(pager);
        return pager;
    }

    /**
     * With fit the image keeps its aspect ratio inside the view, else it fills the view.
     */
    public static ImageView createImage(Context context, ViewGroup parent, int resId, boolean fit) {
        ImageView image = new ImageView(context);
        image.setScaleType(fit ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        // resId must name a drawable resource.
        image.setImageResource(resId);
        parent.addView(image);
        return image;
    }

    public static GridView createGrid(Context context, ViewGroup parent) {
        GridView grid = new GridView(context);
        parent.addView(grid);
        return grid;
    }

    public static void setFrame(float x, float y, float w, float h, View view) {
        // The arguments are in x, y, w, h order with the view last, and are passed on unchanged.
        lgUtil.setViewMargins(x, y, w, h, view);
    }
}
