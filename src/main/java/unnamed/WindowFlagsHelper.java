/*
 * A single static call on the window; callers must keep it to API 29 and later, where the method
 * exists.
 */
package unnamed;

import android.view.Window;

public abstract class WindowFlagsHelper {
    /** Stops the system from adding a scrim behind a transparent status bar (API 29). */
    public static void disableStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }
}
