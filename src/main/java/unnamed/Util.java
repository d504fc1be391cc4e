/*
 * Chooses between the API 30 Window.setDecorFitsSystemWindows and the older decor view visibility
 * flags to control whether content is laid out behind the system bars.
 */
package unnamed;

import android.os.Build;
import android.view.Window;

/**
 * The window helper of the system bar styling.
 */
public abstract class Util {
    public static void setDecorFitsSystemWindows(Window window, boolean fits) {
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(fits);
        } else {
            // 0x700 is LAYOUT_STABLE, LAYOUT_HIDE_NAVIGATION and LAYOUT_FULLSCREEN.
            int flags = window.getDecorView().getSystemUiVisibility();
            // This branch changes only those three bits and keeps every other visibility flag.
            window.getDecorView().setSystemUiVisibility(fits ? flags & ~0x700 : flags | 0x700);
        }
    }
}
