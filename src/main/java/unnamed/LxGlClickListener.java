/*
 * Callback for lxGlView clicks; ClickHandler sends single clicks with code 1.
 */
package unnamed;

import com.lxGlView.lxGlView;

public interface LxGlClickListener {
    void onClick(lxGlView glView);

    void onClickCode(lxGlView glView, int code);

}
