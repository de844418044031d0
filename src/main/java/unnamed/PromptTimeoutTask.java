/*
 * Runnable that reports a TimOut button to the prompt view's listener if one is set, then
 * dismisses the prompt.
 */
package unnamed;

import com.aldeza.fldpublic.myview.PromptButton;
import com.aldeza.fldpublic.myview.lxPromitView;

public class PromptTimeoutTask implements Runnable
{
    final lxPromitView view;

    public PromptTimeoutTask( lxPromitView _view )
    {
        view = _view;
    }

    @Override
    public void run()
    {
        if( lxPromitView.getListener(view)!=null )
        {
            lxPromitView.getListener(view).onButtonClick( view, PromptButton.TimOut);
        }

        // Dismissal happens after the listener call, and also when no listener is set.
        view.dismiss();
    }
}
