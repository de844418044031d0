/*
 * Constant state that holds another drawable's constant state and a flags value, and builds new
 * DrawableWrapper instances from itself. The no-argument newDrawable passes null resources, and
 * getChangingConfigurations always reports 0.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

class DrawableStateWrapper extends Drawable.ConstantState {
    final Drawable.ConstantState wrappedState;

    final int flags;

    DrawableStateWrapper(DrawableStateWrapper other) {
        this(other.wrappedState, other.flags);
    }

    DrawableStateWrapper(Drawable.ConstantState inner, int flags) {
        wrappedState = inner;
        this.flags = flags;
    }

    @Override
    public Drawable newDrawable() {
        return newDrawable(null);
    }

    @Override
    public Drawable newDrawable(Resources res) {
        return new DrawableWrapper(this, null, res);
    }

    @Override
    public int getChangingConfigurations() {
        return 0;
    }
}
