/*
 * Handler that acts on a path view it holds only weakly. Message 1 redraws the view and message 2
 * resets it. Messages that arrive after the view has been collected are dropped, and the public
 * constructor ignores its second argument.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.aldeza.fldpublic.myview.lxPathView;

import java.lang.ref.WeakReference;

public class PathHandler extends Handler
{
    private WeakReference<lxPathView> viewRef;

    public PathHandler( lxPathView _view, Object _src) {
        this( _view );
    }

    private PathHandler( lxPathView _view) {
        viewRef = new WeakReference<>(_view);
    }

    @Override
    public void handleMessage(final Message msg)
    {
        super.handleMessage(msg);

        Bundle b = msg == null ? null : msg.getData();
        long lt = b == null ? 0 : b.getLong("TAGLONG");

        // The weak reference lets the view be collected while messages are still queued; null then
        // ends handling.
        lxPathView view = viewRef.get();
        if( msg==null || view==null) {
            return;
        }

        // Codes other than 1 and 2 are ignored.
        switch (msg.what)
        {
            case 1:
                view.invalidate();
                break;

            case 2:
                view.reset();
                break;
        }

    }
}
