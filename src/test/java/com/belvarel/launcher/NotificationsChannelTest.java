/*
 * Robolectric tests of the "axial/notifications" channel. Before each test, listener access is
 * granted, three packages get an icon and a listener service is connected by hand. Each test then
 * posts notifications through the shadow listener and drives the channel with call from
 * ChannelTestBase, checking the returned maps. The rebind test also resets the static
 * NotificationListenerHelper.rebindState, which outlives a single test.
 */
package com.belvarel.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationListenerService;

import unnamed.NotificationListenerHelper;

public class NotificationsChannelTest extends ChannelTestBase {
    private static final String CHANNEL = "axial/notifications";
    private AxialNotificationListener listener;

    @Before
    public void connectListener() {
        // Without granted access, getState would not report "granted" as true.
        shadowOf(activity.getSystemService(NotificationManager.class))
                .setNotificationListenerAccessGranted(new ComponentName(activity, AxialNotificationListener.class), true);
        // Only these three packages get an icon. The "com.gone" test depends on a package without
        // one, so that its icon load fails.
        for (String pkg : new String[]{"com.a", "com.b", "com.c"}) {
            shadowOf(activity.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.RED));
        }
        // Building the service does not bind it, so onListenerConnected is called directly. After
        // that, getState reports "connected" as true.
        listener = Robolectric.buildService(AxialNotificationListener.class).create().get();
        listener.onListenerConnected();
    }

    /** Posts a notification with this title at this time; ongoing ones are quiet and not clearable. */
    private String post(String pkg, int id, String title, long when, boolean ongoing) {
        // Each PendingIntent uses the notification id as its request code, so intents for
        // different ids stay distinct. The action "open." plus the title is what
        // openNotificationSendsTheIntentOnlyForItsPostTime checks.
        Notification notification = new Notification.Builder(activity, "c").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setContentText("text of " + title).setWhen(when).setOngoing(ongoing)
                .setContentIntent(PendingIntent.getActivity(activity, id, new Intent("open." + title), PendingIntent.FLAG_IMMUTABLE))
                .build();
        // The returned key is the handle that dismiss and openNotification take.
        return shadowOf(listener).addActiveNotification(pkg, id, notification);
    }

    private Map state(boolean readIcons) {
        // The state always asks for quiet notifications and previews. Only readIcons varies: when
        // it is false, "icons" is empty and "totalApps" is 0.
        return (Map) call(CHANNEL, "getState", Map.of("readIcons", readIcons, "includeQuiet", true, "readPreview", true)).value;
    }

    @Test
    public void getStateGroupsAppsAndPreviewsTheNewestOfEach() {
        // This sets up two for com.a, one for com.b and an ongoing one for com.c that is newest
        // (4000). Icons come in newest-first order: com.c (4000), com.a (3000, count 2), then
        // com.b (2000).
        post("com.a", 1, "A old", 1000, false);
        post("com.a", 2, "A new", 3000, false);
        post("com.b", 3, "B", 2000, false);
        post("com.c", 4, "C music", 4000, true);
        Map state = state(true);
        assertEquals(true, state.get("granted"));
        assertEquals(true, state.get("connected"));
        // The quiet app counts among the icons but not the glance icons or previews.
        assertEquals(3, state.get("totalApps"));
        assertEquals(2, state.get("glanceTotalApps"));
        List<Map> icons = (List<Map>) state.get("icons");
        assertEquals("com.c", icons.get(0).get("package"));
        assertEquals(2, icons.get(1).get("count"));
        assertTrue(((byte[]) icons.get(2).get("icon")).length > 0);
        List<Map> previews = (List<Map>) state.get("previews");
        // Previews leave out the ongoing com.c and keep one per app, newest first: "A new" at 3000
        // carries com.a's count of 2, then "B".
        assertEquals(2, previews.size());
        assertEquals("A new", previews.get(0).get("title"));
        assertEquals(2, previews.get(0).get("count"));
        assertEquals("B", previews.get(1).get("title"));
        assertEquals(previews.get(0), state.get("preview"));

        Map off = state(false);
        assertEquals(List.of(), off.get("icons"));
        assertEquals(0, off.get("totalApps"));
    }

    @Test
    public void anAppWhoseIconCannotLoadHasNoPreview() {
        post("com.a", 1, "A", 1000, false);
        // com.gone has no icon registered. It still counts in "totalApps" (2), but it gets neither
        // an icon entry nor a preview.
        post("com.gone", 2, "Gone", 2000, false);
        Map state = state(true);
        assertEquals(2, state.get("totalApps"));
        assertEquals(1, ((List) state.get("icons")).size());
        List<Map> previews = (List<Map>) state.get("previews");
        assertEquals(1, previews.size());
        assertEquals("com.a", previews.get(0).get("package"));
    }

    @Test
    public void getStateRebindsADisconnectedListenerAtMostEvery30Seconds() {
        listener.onListenerDisconnected();
        // The clock restarts with each test while this static state stays.
        NotificationListenerHelper.rebindState.nextRebindAt = null;
        int before = ShadowNotificationListenerService.getRebindRequestCount();
        // The first getState on a disconnected listener reports "connected" as false and asks for
        // one rebind. The second call, made straight after, adds none.
        assertEquals(false, state(true).get("connected"));
        state(true);
        assertEquals(before + 1, ShadowNotificationListenerService.getRebindRequestCount());
        // Idling the main looper 30 seconds opens the window again, so the next getState asks for
        // a second rebind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        state(true);
        assertEquals(before + 2, ShadowNotificationListenerService.getRebindRequestCount());
    }

    @Test
    public void dismissCancelsOnlyClearableNotifications() {
        String clearable = post("com.a", 1, "A", 1000, false);
        String ongoing = post("com.b", 2, "B", 2000, true);
        assertEquals(true, call(CHANNEL, "dismiss", Map.of("key", clearable)).value);
        assertNull(listener.findNotification(clearable));
        assertEquals(false, call(CHANNEL, "dismiss", Map.of("key", ongoing)).value);
        // A key naming no posted notification also yields false.
        assertEquals(false, call(CHANNEL, "dismiss", Map.of("key", "0|com.x|9|null|0")).value);
    }

    @Test
    public void openNotificationSendsTheIntentOnlyForItsPostTime() {
        controller.windowFocusChanged(true);
        String key = post("com.a", 1, "A", 1000, false);
        // A postTime of 999 does not match the posted 1000, so the call returns false and no
        // activity starts.
        assertEquals(false, call(CHANNEL, "openNotification", Map.of("key", key, "postTime", 999)).value);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(true, call(CHANNEL, "openNotification", Map.of("key", key, "postTime", 1000L)).value);
        assertEquals("open.A", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void postedNotificationPushesChange() {
        // Reading the pushes and then clearing sent discards pushes made before this post. The
        // count below therefore reflects only onNotificationPosted.
        pushes("notificationsChanged");
        sent.clear();
        post("com.a", 1, "A", 1000, false);
        // addActiveNotification does not call onNotificationPosted, so the test calls it itself.
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        assertEquals(1, pushes("notificationsChanged").size());
    }
}
