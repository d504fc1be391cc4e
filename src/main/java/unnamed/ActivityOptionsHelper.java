/*
 * A single static call that forwards a background activity start mode to the given
 * ActivityOptions, changing that object in place.
 */
package unnamed;

import android.app.ActivityOptions;

public abstract class ActivityOptionsHelper {
    /**
     * Sets how a pending intent sent with these options may start an activity from the background
     * (API 34+).
     */
    public static void setBackgroundStartMode(ActivityOptions options, int mode) {
        options.setPendingIntentBackgroundActivityStartMode(mode);
    }
}
