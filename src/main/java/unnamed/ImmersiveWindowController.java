/*
 * Toggles the navigation bar between a drawn, light-styled bar and its plain style, using the
 * window and system UI flag helpers of its API-30 base class.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class ImmersiveWindowController extends WindowInsetsControllerApi30 {
    @Override
    public final void setImmersive(boolean immersive) {
        // Turning this off removes only the light flag; the window flags set when turning it on
        // stay in place.
        if (immersive) {
            Window window = this.window;
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            addSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            removeSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    public ImmersiveWindowController(Window window, DecorViewHolder decorViewHolder, int kind) {
        super(window, decorViewHolder, kind);
    }
}
