/*
 * A UI-thread runnable that pushes one event to a host channel, choosing by kind which target it
 * casts and which method it invokes.
 */
package unnamed;

import com.belvarel.launcher.MainActivity;

/**
 * Posted to the UI thread. kind 2 sends the connectivity snapshot to the launcher channel as
 * "systemStatusChanged"; kind 3 (target a NotificationHost) tells the notifications channel
 * "notificationsChanged". Nothing is sent once the activity is destroyed.
 */
public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ActivityRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Only kind 2 is matched; every other kind, not just 3, takes the notification path and
        // casts target to NotificationHost.
        switch (this.kind) {
            case 2:
                MainActivity activity = (MainActivity) this.target;
                HostChannel channel = activity.methodChannel;
                // Kind 2 also needs the activity active and its channel set, so no status is sent
                // while the activity is inactive.
                if (activity.active && !activity.isDestroyed() && channel != null) {
                    channel.invoke("systemStatusChanged", activity.getConnectivitySnapshot(), null);
                }
                return;
            default:
                NotificationHost host = (NotificationHost) this.target;
                if (!host.activity.isDestroyed()) {
                    host.channel.invoke("notificationsChanged", null, null);
                }
                return;
        }
    }
}
