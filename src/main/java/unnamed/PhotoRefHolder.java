/*
 * Holds an ActPhoto activity as a PhotoListener and defines no methods of its own.
 */
package unnamed;

import com.torsavik.ActPhoto;

public class PhotoRefHolder implements PhotoListener {

    final ActPhoto activity;

    public PhotoRefHolder(ActPhoto activity) {
        this.activity = activity;
    }
}
