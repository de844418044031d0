/*
 * Gets a finished request's result Intent, or word that it was cancelled.
 */
package com.tools;

import android.content.Intent;

public interface ResultCallback{
    void onResult(Intent data);
    void onCancel();
}
