package unnamed;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;

import com.belvarel.launcher.AxialNotificationListener;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class ArrayContainsHelper {
    /** A mutable set in the given order; null values are kept. */
    public static Set setOf(Object... values) {
        return new LinkedHashSet(Arrays.asList(values));
    }

    /** Whether the user has granted this app's notification listener access. */
    public static boolean hasNotificationAccess(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        return manager.isNotificationListenerAccessGranted(new ComponentName(context, AxialNotificationListener.class));
    }
}
