/*
 * Callback for a click on lxTopView, naming the side that was touched.
 */
package com.aldeza.fldpublic.myview;

public interface OnTopViewClickListener
{
    void onTopViewClick(lxTopView view, TopViewButton side);
}
