/*
 * Callback receiving the text button view that was clicked.
 */
package unnamed;

import com.renberio.camtechfpv.myview.lxVTextBtn;

public interface VTextBtnListener
{
    public void onVTextBtnClick( lxVTextBtn txtBtn);
}
