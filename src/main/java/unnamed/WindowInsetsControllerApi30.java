package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

/**
 * kind 1 (API 30+) drives the window's WindowInsetsController. kind 0 (older levels) sets the
 * legacy system UI visibility flags and window flags of the decor view.
 */
public class WindowInsetsControllerApi30 extends CloseUtils {
    public final Window window;
    public final DecorViewHolder decorViewHolder;
    public final int kind;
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
            // 2 = BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            this.insetsController.setSystemBarsBehavior(2);
        } else {
            // IMMERSIVE (2048) off, IMMERSIVE_STICKY (4096) on
            removeSystemUiFlags(2048);
            addSystemUiFlags(4096);
        }
    }

    @Override // unnamed.CloseUtils
    public final void setLightStatusBars(boolean light) {
        // 8192 = SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, 8 = APPEARANCE_LIGHT_STATUS_BARS
        if (light) {
            if (this.kind == 0) {
                // FLAG_TRANSLUCENT_STATUS off, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on
                this.window.clearFlags(67108864);
                this.window.addFlags(Integer.MIN_VALUE);
            }
            addSystemUiFlags(8192);
        } else {
            removeSystemUiFlags(8192);
        }
        if (this.kind == 1) {
            this.insetsController.setSystemBarsAppearance(light ? 8 : 0, 8);
        }
    }

    @Override // unnamed.CloseUtils
    public final void hideStatusBars() {
        if (this.kind == 1) {
            this.insetsController.hide(1);
        } else {
            // 4 = SYSTEM_UI_FLAG_FULLSCREEN
            addSystemUiFlags(4);
        }
    }

    /** The compat types 1, 2 and 4 are also the platform's statusBars, navigationBars and captionBar. */
    @Override // unnamed.CloseUtils
    public final void show(int types) {
        if (this.kind == 1) {
            this.insetsController.show(types);
            return;
        }
        if ((types & 1) != 0) {
            // SYSTEM_UI_FLAG_FULLSCREEN and FLAG_FULLSCREEN (1024) off
            removeSystemUiFlags(4);
            this.window.clearFlags(1024);
        }
        if ((types & 2) != 0) {
            // 2 = SYSTEM_UI_FLAG_HIDE_NAVIGATION
            removeSystemUiFlags(2);
        }
    }

    /** Overridden where a level needs more than the flags above; nothing here changes. */
    public void setImmersive(boolean immersive) {
    }
}
