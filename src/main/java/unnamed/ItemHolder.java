/*
 * Holds one image tile's highlight and icon views, stored as the tile's tag.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

class ItemHolder {
    View highlight;
    ImageView icon;
}
