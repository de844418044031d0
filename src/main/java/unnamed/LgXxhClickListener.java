/*
 * Callback for lgXxhView clicks, plain or with an integer code.
 */
package unnamed;

import com.lxGlView.lgXxhView;

public interface LgXxhClickListener {
    void onClick(lgXxhView glView);

    void onClickCode(lgXxhView glView, int code);

}
