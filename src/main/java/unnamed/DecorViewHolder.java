/*
 * Holds one decor View, fixed at construction, for a window controller.
 */
package unnamed;

import android.view.View;

/** The decor view a window controller works on. */
public final class DecorViewHolder {
    public final View view;

    public DecorViewHolder(View view) {
        this.view = view;
    }
}
