package unnamed;

import android.service.notification.StatusBarNotification;

/**
 * A notification of the snapshot. important is set for a quiet one (ongoing, or ranked below
 * default importance), secret for one with secret visibility.
 */
public final class NotificationEntry {
    public final StatusBarNotification notification;
    public final boolean important;
    public final boolean secret;

    public NotificationEntry(StatusBarNotification notification, boolean important, boolean secret) {
        this.notification = notification;
        this.important = important;
        this.secret = secret;
    }
}
