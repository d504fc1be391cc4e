package unnamed;

import com.belvarel.launcher.MainActivity;

/**
 * kind 0 builds the icon cache, kind 1 the shortcut helper, and kind 2 opens the "launcher"
 * preferences, which hold the UI state under "state".
 */
public final class LazyInitializer implements NoArgFunction {
    public final MainActivity activity;
    public final int kind;

    public LazyInitializer(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override // unnamed.NoArgFunction
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return new QuickAppIconCache(this.activity);
            case 1:
                return new ShortcutHelper(this.activity);
            default:
                // Mode 0 is MODE_PRIVATE.
                return this.activity.getSharedPreferences("launcher", 0);
        }
    }
}
