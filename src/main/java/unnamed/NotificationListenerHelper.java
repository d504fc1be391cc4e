package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.belvarel.launcher.AxialNotificationListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Helper that requests notification-listener rebinds and builds the
 * notification snapshot map from the bound listener.
 */
public abstract class NotificationListenerHelper {

    /** Holds the bound listener and the next allowed rebind time. */
    public static final ChannelHolder rebindState;

    /** Weak reference to the current {@link NotificationHost}, if any. */
    public static WeakReference hostRef;

    static {
        // Touches this class so that it is initialized first.
        ElapsedRealtimeFunction clock = ElapsedRealtimeFunction.INSTANCE;
        // value starts as an empty weak reference, so lookups see no bound listener until one is
        // stored.
        ChannelHolder holder = new ChannelHolder(11, false);
        holder.value = new WeakReference<>(null);
        rebindState = holder;
        // An empty reference keeps refreshHost a no-op until a host is set.
        hostRef = new WeakReference<>(null);
    }

    /**
     * Posts a refresh for the current {@code NotificationHost} on its
     * activity's UI thread. No-op if no host is set.
     */
    public static void refreshHost() {
        NotificationHost host = (NotificationHost) hostRef.get();
        if (host != null) {
            host.activity.runOnUiThread(new ActivityRunnable(3, host));
        }
    }

    /**
     * Asks the platform to rebind the notification listener if it is not
     * currently bound. Requests are spaced at least 30 seconds apart.
     *
     * @param context Context used for the
     *                {@link NotificationListenerService#requestRebind(ComponentName)} call.
     */
    public static void requestListenerRebind(Context context) {
        if (((WeakReference) rebindState.value).get() != null) {
            return;
        }
        // Any exception, including one from requestRebind, is ignored and the method simply
        // returns.
        try {
            if (ArrayContainsHelper.hasNotificationAccess(context)) {
                rebindState.getClass();
                // Checked again after the enabled query, since the listener may have connected in
                // the meantime.
                if (((WeakReference) rebindState.value).get() != null) {
                    return;
                }
                long longValue = ((Number) ElapsedRealtimeFunction.INSTANCE.invoke()).longValue();
                ChannelHolder channelHolder = rebindState;
                Long l = (Long) channelHolder.nextRebindAt;
                // A null nextRebindAt means no earlier request, so the first request always goes
                // through.
                if (l != null && longValue < l.longValue()) {
                    return;
                }
                // The window is set before requesting, so a request that throws still counts; a
                // request at 100000 blocks further ones until 130000.
                rebindState.nextRebindAt = Long.valueOf(longValue + 30000);
                NotificationListenerService.requestRebind(new ComponentName(context, AxialNotificationListener.class));
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Builds the notification snapshot. When a listener is bound, reads its
     * active notifications, skips its own package and group summaries,
     * groups them per app into icons and glance icons, and optionally adds
     * previews of entries that are neither quiet nor secret.
     */
    public static Map buildNotificationSnapshot(boolean includeQuiet, boolean readPreviews) {
        AxialNotificationListener listener = (AxialNotificationListener) ((WeakReference) rebindState.value).get();
        List<?> entries = kotlin.collections.CollectionsKt.emptyList();
        if (listener != null) {
            NotificationListenerService.Ranking ranking = new NotificationListenerService.Ranking();
            ArrayList<NotificationEntry> entriesList = new ArrayList<>();
            StatusBarNotification[] notifs = listener.getActiveNotifications();
            // getActiveNotifications may return null; that is treated as no notifications.
            if (notifs == null) notifs = new StatusBarNotification[0];
            java.util.Comparator<StatusBarNotification> cmp = new NotificationComparator(2);
            if (notifs.length != 0) {
                // Sorts a copy, so the array returned by the listener is left unchanged.
                notifs = Arrays.copyOf(notifs, notifs.length);
                if (notifs.length > 1) {
                    Arrays.sort(notifs, cmp);
                }
            }
            List<StatusBarNotification> active = Arrays.asList(notifs);
            for (StatusBarNotification sbn : active) {
                if (Intrinsics.areEqual(sbn.getPackageName(), listener.getPackageName())) continue;
                // Group summaries never become entries.
                if ((sbn.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) != 0) continue;
                // One Ranking instance is refilled for each notification; its importance is read
                // only when getRanking returned true.
                boolean hasRank = listener.getCurrentRanking().getRanking(sbn.getKey(), ranking);
                // An ongoing notification is quiet, and so is one ranked below the default
                // importance.
                boolean quiet = (sbn.getNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0;
                if (!quiet && hasRank && ranking.getImportance() < NotificationManager.IMPORTANCE_DEFAULT) quiet = true;
                entriesList.add(new NotificationEntry(sbn, quiet, sbn.getNotification().visibility == Notification.VISIBILITY_SECRET));
            }
            Map grouped = TextUtil.groupBy(entriesList, includeQuiet, new KeyMapper(0));
            // When includeQuiet is false, full is the same map as grouped, so the glance icons and
            // counts equal the app ones.
            Map full = includeQuiet ? TextUtil.groupBy(entriesList, false, new KeyMapper(1)) : grouped;
            // Shared by both buildAppIcon passes and then handed to the preview store, so it is
            // filled before that store is built.
            LinkedHashMap latestPostTime = new LinkedHashMap();
            Iterable shownGroups = kotlin.collections.CollectionsKt.take(grouped.values(), 3);
            ArrayList icons = new ArrayList();
            for (Object obj : shownGroups) {
                List groupedItem = (List) obj;
                StatusBarNotification first = (StatusBarNotification) kotlin.collections.CollectionsKt.first(groupedItem);
                Map map2 = AxialNotificationListener.buildAppIcon(latestPostTime, listener, first, groupedItem.size());
                // buildAppIcon may return null; such groups are left out of icons but still
                // counted in totalApps.
                if (map2 != null) {
                    icons.add(map2);
                }
            }
            ArrayList glanceIcons;
            if (!includeQuiet) {
                glanceIcons = icons;
            } else {
                Iterable glanceGroups = kotlin.collections.CollectionsKt.take(full.values(), 3);
                glanceIcons = new ArrayList();
                for (Object obj : glanceGroups) {
                    List fullItem = (List) obj;
                    StatusBarNotification sbn = (StatusBarNotification) kotlin.collections.CollectionsKt.first(fullItem);
                    Map map2 = AxialNotificationListener.buildAppIcon(latestPostTime, listener, sbn, fullItem.size());
                    if (map2 != null) {
                        glanceIcons.add(map2);
                    }
                }
            }
            // Without readPreviews, previews stay the empty list.
            if (readPreviews) {
                LateralNotificationStore resolver = new LateralNotificationStore(full, latestPostTime, listener);
                List result = new ArrayList();
                entries = result;
                for (NotificationEntry entry2 : entriesList) {
                    if (entry2.quiet || entry2.secret) continue;
                    Object resolveResult = resolver.resolve(entry2.notification);
                    if (resolveResult != null) result.add(resolveResult);
                }
            }
            DataField[] entriesForAdd = new DataField[6];
            entriesForAdd[0] = new DataField("icons", icons);
            entriesForAdd[1] = new DataField("totalApps", grouped.size());
            entriesForAdd[2] = new DataField("glanceIcons", glanceIcons);
            entriesForAdd[3] = new DataField("glanceTotalApps", full.size());
            // preview is the first preview, or null when the list is empty.
            entriesForAdd[4] = new DataField("preview", entries.isEmpty() ? null : entries.get(0));
            entriesForAdd[5] = new DataField("previews", entries);
            return MapHelper.toMap(entriesForAdd);
        }
        // Without a bound listener only icons and totalApps are returned; the glance and preview
        // keys are absent.
        DataField[] arr = new DataField[2];
        arr[0] = new DataField("icons", entries);
        arr[1] = new DataField("totalApps", 0);
        return MapHelper.toMap(arr);
    }
}
