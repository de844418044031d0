/*
 * Callbacks a prompt view invokes with its text view and a pressed button.
 */
package com.aldeza.fldpublic.myview;

import android.widget.TextView;

public interface PromptListener
{
    void onContentView( lxPromitView view, TextView txtView);

    void onButtonClick( lxPromitView view, PromptButton result);
}
