/*
 * Carries out the CloseUtils system-bar operations in one of two ways, fixed by kind at
 * construction. kind 1 goes through the window's insets controller; kind 0 edits decor view
 * visibility bits and window flags. The two flag helpers read, modify and write back the decor
 * view's visibility, so each call changes only the bits it is given.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

/**
 * kind 1 (API 30+) drives the window's WindowInsetsController. kind 0 (older levels) sets the
 * legacy system UI visibility flags and window flags of the decor view.
 */
public class WindowInsetsControllerApi30 extends CloseUtils {
    public final Window window;
    public final DecorViewHolder decorViewHolder;
    public final int kind;
    /**
     * Null when kind is 0. Every use sits behind a kind == 1 check, so a kind 1 instance must only
     * be made on API 30 or later.
     */
    public final WindowInsetsController insetsController;

    public WindowInsetsControllerApi30(Window window, DecorViewHolder decorViewHolder, int kind) {
        this.window = window;
        this.decorViewHolder = decorViewHolder;
        this.kind = kind;
        // Window.getInsetsController exists only from API 30.
        this.insetsController = kind == 1 ? window.getInsetsController() : null;
    }

    public final void addSystemUiFlags(int flags) {
        View decorView = this.window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flags);
    }

    public final void removeSystemUiFlags(int flags) {
        View decorView = this.window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~flags);
    }

    @Override // unnamed.CloseUtils
    public final void applySystemBarsBehavior() {
        if (this.kind == 1) {
            this.insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            // IMMERSIVE is cleared so that only the sticky variant remains, in which a swipe shows
            // the bars only for a moment, as the kind 1 behavior does.
            removeSystemUiFlags(View.SYSTEM_UI_FLAG_IMMERSIVE);
            addSystemUiFlags(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override // unnamed.CloseUtils
    public final void setLightStatusBars(boolean light) {
        if (light) {
            if (this.kind == 0) {
                // The legacy light status flag only takes effect when the window draws its system
                // bar backgrounds and its status bar is not translucent, hence these two flag
                // changes first.
                this.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            // The legacy flag is written for both kinds, so the decor view bits stay in step with
            // the controller's appearance.
            addSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            removeSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (this.kind == 1) {
            // The mask limits the change to the light-status bit; light = false clears it and
            // leaves other appearance bits alone.
            this.insetsController.setSystemBarsAppearance(light ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }
    }

    @Override // unnamed.CloseUtils
    public final void hideStatusBars() {
        if (this.kind == 1) {
            // Type 1 is the status bars, as noted at show.
            this.insetsController.hide(1);
        } else {
            addSystemUiFlags(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /** The compat types 1, 2 and 4 are also the platform's statusBars, navigationBars and captionBar. */
    @Override // unnamed.CloseUtils
    public final void show(int types) {
        if (this.kind == 1) {
            this.insetsController.show(types);
            return;
        }
        // Bit 4, the caption bar, has no legacy flag and is ignored here. For example, show(3)
        // clears FULLSCREEN in both the view and the window, and clears HIDE_NAVIGATION.
        if ((types & 1) != 0) {
            removeSystemUiFlags(View.SYSTEM_UI_FLAG_FULLSCREEN);
            this.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if ((types & 2) != 0) {
            removeSystemUiFlags(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /** Overridden where a level needs more than the flags above; nothing here changes. */
    public void setImmersive(boolean immersive) {
    }
}
