/*
 * Starts an app shortcut for a given user through LauncherApps, a call that exists from API 25.
 */
package unnamed;

import android.content.pm.LauncherApps;
import android.os.UserHandle;

public abstract class LauncherAppsCompat {
    /** Starts the shortcut with no source bounds and no options (API 25). */
    public static void startShortcut(LauncherApps launcherApps, String packageName, String id, UserHandle user) {
        launcherApps.startShortcut(packageName, id, null, null, user);
    }
}
