/*
 * Creates one of three objects for the activity, chosen by kind, each time it is invoked: the icon
 * cache, the shortcut helper or the "launcher" preferences.
 */
package unnamed;

import com.belvarel.launcher.MainActivity;

import kotlin.jvm.functions.Function0;

/**
 * kind 0 builds the icon cache, kind 1 the shortcut helper, and kind 2 opens the "launcher"
 * preferences, which hold the UI state under "state".
 */
public final class LazyInitializer implements Function0 {
    public final MainActivity activity;
    public final int kind;

    public LazyInitializer(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return new QuickAppIconCache(this.activity);
            case 1:
                return new ShortcutHelper(this.activity);
            // Every kind other than 0 and 1, not only 2, reaches the preferences.
            default:
                // Mode 0 is MODE_PRIVATE.
                return this.activity.getSharedPreferences("launcher", 0);
        }
    }
}
