/*
 * Switches the light status-bar and light navigation-bar appearance on and off for a window. Each
 * setter writes two things: it sets or clears one bit in the decor view's system UI visibility
 * flags, and it makes the matching set or clear call through InsetsApi on the window's insets
 * controller. It keeps no state besides the window and controller captured when it is built.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class SystemBarsController extends IoUtils {
    public final WindowInsetsController insetsController;
    public final Window window;

    public SystemBarsController(Window window) {
        // Window.getInsetsController exists only from API level 30, so building this object needs
        // that level.
        WindowInsetsController wic = window.getInsetsController();
        this.insetsController = wic;
        this.window = window;
    }

    @Override // unnamed.IoUtils
    public final void setLightStatusBar(boolean z) {
        // false clears bit 8192 and true sets it. Either way, the matching InsetsApi call follows.
        if (!z) {
            Window w = this.window;
            if (w != null) {
                View decorView = w.getDecorView();
                // -8193 is ~8192, so only bit 8192 is cleared and the other visibility flags are kept.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & -8193);
            }
            InsetsApi.clearLightStatusBars(this.insetsController);
            // Returning here keeps the set-light call below from also running.
            return;
        }

        Window w2 = this.window;
        if (w2 != null) {
            View decorView2 = w2.getDecorView();
            // OR adds only bit 8192, so a visibility value of 0 becomes 8192 and any bits already
            // set stay set.
            decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() | 8192);
        }

        InsetsApi.setLightStatusBars(this.insetsController);
    }

    @Override // unnamed.IoUtils
    public final void setLightNavigationBar(boolean z) {
        if (!z) {
            Window w2 = this.window;
            if (w2 != null) {
                View decorView2 = w2.getDecorView();
                // -17 is ~16, so only bit 16 is cleared.
                decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & -17);
            }

        } else {
            Window w = this.window;
            if (w != null) {
                View decorView = w.getDecorView();
                // OR adds only bit 16, so any other visibility bits already set stay set.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
            }
        }

        // The insets controller is updated only after the view flags, and it always follows the
        // same z as the view update.
        if (z) {
            InsetsApi.setLightNavigationBars(this.insetsController);
        } else {
            InsetsApi.clearLightNavigationBars(this.insetsController);
        }
    }
}
