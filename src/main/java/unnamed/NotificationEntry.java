/*
 * Pairs a status bar notification with two flags that are set once at construction and never
 * change.
 */
package unnamed;

import android.service.notification.StatusBarNotification;

/**
 * A notification of the snapshot. quiet is set for a quiet one (ongoing, or ranked below
 * default importance), secret for one with secret visibility.
 */
public final class NotificationEntry {
    public final StatusBarNotification notification;
    public final boolean quiet;
    public final boolean secret;

    public NotificationEntry(StatusBarNotification notification, boolean quiet, boolean secret) {
        this.notification = notification;
        this.quiet = quiet;
        this.secret = secret;
    }
}
