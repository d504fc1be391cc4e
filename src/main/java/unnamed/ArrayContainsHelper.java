/*
 * Checks whether the app's own notification listener is enabled, choosing the platform query by
 * API level.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.belvarel.launcher.AxialNotificationListener;

import java.util.Arrays;

public abstract class ArrayContainsHelper {
    /** Whether the user has granted this app's notification listener access. */
    public static boolean hasNotificationAccess(Context context) {
        ComponentName listener = new ComponentName(context, AxialNotificationListener.class);
        // isNotificationListenerAccessGranted exists only from API 27; older levels read the
        // enabled listeners, flattened components joined by ':'.
        if (Build.VERSION.SDK_INT < 27) {
            String enabled = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            // A missing setting gives false. Matching is exact on the flattened name: for example
            // "p/p.A:q/q.B" splits into "p/p.A" and "q/q.B", and only an equal entry counts.
            return enabled != null && Arrays.asList(enabled.split(":")).contains(listener.flattenToString());
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        return manager.isNotificationListenerAccessGranted(listener);
    }
}
