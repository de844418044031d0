/*
 * Holds the label of a built music row so a reused row can be updated without searching its
 * children.
 */
package unnamed;

import android.widget.TextView;

class MusicViewHolder
{
    TextView label;
    MusicViewHolder()
    {

    }
}
