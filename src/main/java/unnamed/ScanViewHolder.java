/*
 * Views of one gallery cell plus the item last bound to it, which lets refreshItem map on-screen
 * cells back to their data.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

public class ScanViewHolder
{
    public ImageView snapshot;
    public ImageView checkIcon;
    public ImageView flagIcon;
    public TextView timeText;
    public TextView titleText;
    public ScanItem item = null;
}
