package unnamed;

import android.view.View;

/**
 * A base target for displaying resources in a {@link View}.
 *
 * <p> The request is stored in the view's tag, via {@link View#setTag(Object)}, or via
 * {@link View#setTag(int, Object)} when a tag key id is set.
 *
 * @param <T> The type of {@link View} that will have its underlying image loads targeted to it.
 * @param <Z> The type of resource that will be loaded into the {@link View}.
 */
public abstract class ViewTarget<T extends View, Z> extends BaseTarget<Z> {
    /**
     * Both fields are static, so the tag key id chosen here applies to every view target at once.
     */
    private static boolean tagKeyUnset;
    private static Integer tagKeyId;

    protected final T view;
    private final SizeDeterminer sizeDeterminer;

    public ViewTarget(T view) {
        // Fails at construction rather than at the first tag or size access.
        if (view == null) {
            throw new NullPointerException("View must not be null!");
        }
        this.view = view;
        this.sizeDeterminer = new SizeDeterminer(view);
    }

    /**
     * Returns the wrapped View.
     */
    public T getView() {
        return view;
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        sizeDeterminer.getSize(cb);
    }

    /**
     * Stores the request in the view's tag.
     */
    @Override
    public void setRequest(Request request) {
        setTag2(request);
    }

    /**
     * Returns the request stored in the view's tag, or null if there is none.
     */
    @Override
    public Request getRequest() {
        // Any non-Request object in the tag throws instead of returning null, so nothing else may
        // use this tag slot on a targeted view.
        Object tag = getTag();
        Request request = null;
        if (tag != null) {
            if (tag instanceof Request) {
                request = (Request) tag;
            } else {
                throw new IllegalArgumentException("You must not call setTag() on a view Glide is targeting");
            }
        }
        return request;
    }

    private void setTag2(Object tag) {

        // With no key id the plain view tag is used, so storing a null request clears it and
        // getRequest then returns null.
        if (tagKeyId == null) {
            tagKeyUnset = true;
            view.setTag(tag);
        } else {
            view.setTag(tagKeyId, tag);
        }

    }

    private Object getTag() {
        if (tagKeyId == null) {
            return view.getTag();
        } else {
            return view.getTag(tagKeyId);
        }
    }

    @Override
    public String toString() {
        return "Target for: " + view;
    }

}
