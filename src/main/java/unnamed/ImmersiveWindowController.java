package unnamed;

import android.view.Window;

public final class ImmersiveWindowController extends WindowInsetsControllerApi30 {
    @Override
    public final void setImmersive(boolean immersive) {
        // Turning immersive off only removes the system UI flag; the window flags changed when
        // turning it on stay as they are.
        if (immersive) {
            Window window = this.window;
            // FLAG_TRANSLUCENT_NAVIGATION off, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on
            window.clearFlags(134217728);
            window.addFlags(Integer.MIN_VALUE);
            // 16 = SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            addSystemUiFlags(16);
        } else {
            removeSystemUiFlags(16);
        }
    }

    public ImmersiveWindowController(Window window, DecorViewHolder decorViewHolder, int i) {
        super(window, decorViewHolder, i);
    }
}
