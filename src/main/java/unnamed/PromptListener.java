package unnamed;

import android.widget.TextView;

import com.renberio.camtechfpv.myview.lxPromitView;

/**
 * Receives the prompt's text view when shown, and its result.
 */
public interface PromptListener
{
    void onPromptShown( lxPromitView view, TextView txtView);

    void onPromptResult( lxPromitView view, PromptResult result);
}
