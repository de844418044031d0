/*
 * Delivers click events to an lxGlView on the handler's thread. Message 256 is a single click,
 * passed to the view's clickListener with code 1. Message 257 is a long click, passed to its
 * long-click listener with a null argument, but only once the view has a RectProgram.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lxGlView.lxGlView;

import java.lang.ref.WeakReference;

public class ClickHandler extends Handler {
    /**
     * Weak, so queued messages do not keep the view alive; once it is collected, messages are
     * dropped.
     */
    private WeakReference<lxGlView> viewRef = null;

    public ClickHandler(lxGlView view, FormatSwitchMap tag) {
        this(view);
    }

    private ClickHandler(lxGlView view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        lxGlView view = viewRef.get();
        if (view == null || message == null) {
            return;
        }
        switch (message.what) {
            case 256:
                removeMessages(256);
                Log.d("lxGLView", "handleMessage: 单击");
                if (view.clickListener != null) {
                    view.clickListener.onClickCode(view, 1);
                }
                break;
            case 257:
                if (lxGlView.getRectProgram(view) == null) {
                    return;
                }
                if (lxGlView.getLongClickListener(view) != null) {
                    lxGlView.getLongClickListener(view).onClick(null);
                }
                break;
            default:
                break;
        }
    }
}
