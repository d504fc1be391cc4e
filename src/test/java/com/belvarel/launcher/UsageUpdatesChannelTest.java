/*
 * Robolectric tests of two channels. "axial/usage" saves and loads a state map and reports app
 * resumes from usage stats, gated on the usage-stats app-op. "axial/updates" reports the installer
 * and opens the installer's store page.
 */
package com.belvarel.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Process;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UsageUpdatesChannelTest extends ChannelTestBase {
    @Test
    public void saveThenLoadReturnsTheStateAndUnknownMethodsFail() {
        Map state = Map.of("x", List.of(1, 2), "y", Map.of("z", "a"));
        assertEquals(null, call("axial/usage", "save", state).value);
        assertEquals(state, call("axial/usage", "load", null).value);
        // A method the usage channel does not handle fails with the error code "usage".
        assertEquals("usage", call("axial/usage", "clear", null).code);
    }

    @Test
    public void queryReturnsTheResumesSinceItsTime() {
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // MODE_DEFAULT makes the query reply with "granted" false; MODE_ALLOWED below lets it read
        // the events.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_DEFAULT);
        assertEquals(false, ((Map) call("axial/usage", "query", Map.of("since", 0)).value).get("granted"));
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        long since = System.currentTimeMillis() - 60000;
        UsageStatsManager usage = activity.getSystemService(UsageStatsManager.class);
        // This resume comes one millisecond before since, so it is left out. The two after it come
        // back in time order with package and time.
        shadowOf(usage).addEvent("com.old", since - 1, UsageEvents.Event.ACTIVITY_RESUMED);
        shadowOf(usage).addEvent("com.a", since + 1, UsageEvents.Event.ACTIVITY_RESUMED);
        shadowOf(usage).addEvent("com.b", since + 2, UsageEvents.Event.ACTIVITY_RESUMED);
        Map reply = (Map) call("axial/usage", "query", Map.of("since", since)).value;
        assertEquals(true, reply.get("granted"));
        assertEquals(List.of(Map.of("package", "com.a", "time", since + 1), Map.of("package", "com.b", "time", since + 2)),
                reply.get("events"));
    }

    @Test
    public void updatesReportTheInstallerAndOpenItsStorePage() {
        // getInstallInfo reports the installer recorded here. openUpdatePage then sends a VIEW
        // intent with a market details URI for this app, limited to that installer package.
        shadowOf(activity.getPackageManager()).setInstallSourceInfo(activity.getPackageName(), "com.android.vending", "com.android.vending");
        Map info = (Map) call("axial/updates", "getInstallInfo", null).value;
        assertEquals("com.belvarel.launcher", info.get("packageName"));
        assertEquals("com.android.vending", info.get("installer"));
        call("axial/updates", "openUpdatePage", null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.belvarel.launcher", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }
}
