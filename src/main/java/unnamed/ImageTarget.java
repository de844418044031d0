package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Receives the load lifecycle callbacks for a resource of type R and stores the request driving
 * it.
 */
public interface ImageTarget<R> extends LifecycleListener {

    void onResourceReady(R resource, Transition<? super R> transition);

    void onLoadStarted(Drawable placeholder);

    void onLoadFailed(Exception e, Drawable errorDrawable);

    void onLoadCleared(Drawable placeholder);

    /**
     * Retrieves the current request stored in the target.
     */
    Request getRequest();

    /**
     * Sets the current request for the target.
     */
    void setRequest(Request request);

    /**
     * The size goes through the callback rather than a return value, so it can be answered later.
     */
    void getSize(SizeReadyCallback cb);
}
