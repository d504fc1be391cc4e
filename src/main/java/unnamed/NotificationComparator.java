/*
 * Sorts notifications newest first, with the key breaking ties.
 */
package unnamed;

import android.service.notification.StatusBarNotification;

import java.util.Comparator;

/** Kind 2 orders notifications newest post time first, and equal times by key. */
public final class NotificationComparator implements Comparator<StatusBarNotification> {
    public final int kind;

    public NotificationComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(StatusBarNotification first, StatusBarNotification second) {
        int byTime = Long.compare(second.getPostTime(), first.getPostTime());
        // The key tie-break gives a repeatable order: two posts in the same millisecond with keys
        // "a" and "b" put "a" first.
        return byTime != 0 ? byTime : first.getKey().compareTo(second.getKey());
    }
}
