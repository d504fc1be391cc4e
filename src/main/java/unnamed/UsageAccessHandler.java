/*
 * Answers usage queries by checking the usage-stats app op and reading app resume events from
 * UsageStatsManager, and returns both as one map. The constructor opens the "usage" preferences
 * and creates a single-thread executor, so queued work runs one task at a time in submission
 * order. Only then does it bind the "axial/usage" channel to a ChannelMessageHandler that calls
 * back into this object.
 */
package unnamed;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Process;

import com.belvarel.launcher.MainActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Serves the "axial/usage" channel: the saved state in the "usage" preferences and the app usage
 * events. load, save and query run on the single-thread executor.
 */
public final class UsageAccessHandler {
    public final Activity activity;
    public final SharedPreferences preferences;
    public final ExecutorService executor;
    public final HostChannel channel;
    public volatile boolean destroyed;

    public UsageAccessHandler(MainActivity activity, BinaryMessenger messenger) {
        this.activity = activity;
        // Mode 0 is Context.MODE_PRIVATE, so the preferences file belongs to this app alone.
        this.preferences = activity.getSharedPreferences("usage", 0);
        this.executor = Executors.newSingleThreadExecutor();
        this.channel = new HostChannel(messenger, "axial/usage");
        // The handler is registered last, so incoming calls only see initialised fields.
        this.channel.setHandler(new ChannelMessageHandler(6, this));
    }

    /** The saved state as a Map, converted as the weather settings are. */
    public static Map parseState(JSONObject json) {
        return LocationHandler.toMap(json);
    }

    /**
     * Whether usage access is granted, the query's end time (now) and the app resumes from since to
     * now, oldest first, as {package, time}.
     */
    public Object query(long since) {
        long now = System.currentTimeMillis();
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // unsafeCheckOpNoThrow exists only from API 29; older levels call checkOpNoThrow.
        int mode = Build.VERSION.SDK_INT >= 29
                ? appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName())
                : appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName());
        // Only MODE_ALLOWED counts; any other mode, MODE_DEFAULT included, gives granted = false.
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;
        UsageEvents usage = activity.getSystemService(UsageStatsManager.class).queryEvents(since, now);
        // One Event object is refilled by every getNextEvent call, so its package name and
        // timestamp are copied into a new map before the next call overwrites them.
        UsageEvents.Event event = new UsageEvents.Event();
        ArrayList events = new ArrayList();
        while (usage.getNextEvent(event)) {
            // Every other event type is skipped, so each entry is one resume. Two resumes of the
            // same app give two entries.
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                events.add(MapHelper.toMap(new DataField("package", event.getPackageName()), new DataField("time", event.getTimeStamp())));
            }
        }
        // until is the same now that bounded the query, so a caller can pass it as the next since
        // without leaving a gap.
        return MapHelper.toMap(new DataField("granted", granted), new DataField("until", now), new DataField("events", events));
    }
}
