/*
 * Links the notification listener service to the UI: it owns the "axial/notifications" channel,
 * whose calls go to a ChannelMessageHandler of kind 5, and the component name of
 * AxialNotificationListener.
 */
package unnamed;

import android.content.ComponentName;

import com.belvarel.launcher.AxialNotificationListener;
import com.belvarel.launcher.MainActivity;

import java.lang.ref.WeakReference;

/**
 * Serves the "axial/notifications" channel and is the host that listener changes refresh through
 * NotificationListenerHelper.hostRef.
 */
public final class NotificationHost {
    public final MainActivity activity;
    public final HostChannel channel;
    public final ComponentName listenerComponent;

    public NotificationHost(MainActivity activity, BinaryMessenger messenger) {
        this.activity = activity;
        this.channel = new HostChannel(messenger, "axial/notifications");
        this.listenerComponent = new ComponentName(activity, AxialNotificationListener.class);
        // A weak reference, so the helper's static field does not keep this host and its activity
        // alive; each new host replaces the previous one.
        NotificationListenerHelper.hostRef = new WeakReference<>(this);
        // The handler is registered last, so incoming calls only see initialised fields.
        this.channel.setHandler(new ChannelMessageHandler(5, this));
    }
}
