/*
 * Reads and pins app shortcuts of the current user through the LauncherApps service. Both
 * operations need API 25: getShortcuts returns an empty list when the API level or host permission
 * is missing, while pinShortcuts throws SecurityException. getShortcuts queries one package's
 * dynamic, manifest and pinned shortcuts and turns each into an id, short label and long label
 * map.
 */
package unnamed;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * App shortcuts of the current user through LauncherApps. Only the default launcher holds shortcut
 * host permission.
 */
public final class ShortcutHelper {
    public final Context context;

    public ShortcutHelper(Context context) {
        this.context = context;
    }

    public final LauncherApps launcherApps() {
        // The service is looked up again on every call instead of being kept in a field.
        return (LauncherApps) this.context.getSystemService("launcherapps");
    }

    /**
     * Replaces the pinned shortcuts of the package with ids. Throws SecurityException below API 25
     * or without shortcut host permission.
     */
    public final void pinShortcuts(String packageName, List ids) {
        if (Build.VERSION.SDK_INT < 25) {
            throw new SecurityException("Shortcuts need API 25");
        }
        // The list replaces this launcher's pinned set for the package rather than adding to it,
        // so an empty list unpins all of them.
        launcherApps().pinShortcuts(packageName, ids, Process.myUserHandle());
    }

    /**
     * Dynamic, manifest and pinned shortcuts as {id, label, longLabel} maps. Empty below API 25 or
     * without shortcut host permission.
     */
    public final ArrayList getShortcuts(String packageName) {
        ArrayList result = new ArrayList();
        if (Build.VERSION.SDK_INT < 25) {
            return result;
        }
        LauncherApps launcherApps = launcherApps();
        // Checking the permission first returns an empty list instead of the SecurityException the
        // query would raise.
        if (!launcherApps.hasShortcutHostPermission()) {
            return result;
        }
        LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();
        // The flags are combined with OR, so one query returns all three kinds.
        query.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
        query.setPackage(packageName);
        List<ShortcutInfo> shortcuts = launcherApps.getShortcuts(query, Process.myUserHandle());
        // A null result is treated like an empty list.
        if (shortcuts != null) {
            for (ShortcutInfo shortcut : shortcuts) {
                CharSequence label = shortcut.getShortLabel();
                CharSequence longLabel = shortcut.getLongLabel();
                // Labels are converted to String, and a missing label stays null, so the maps hold
                // only plain strings.
                result.add(MapHelper.toMap(new DataField("id", shortcut.getId()), new DataField("label", label != null ? label.toString() : null), new DataField("longLabel", longLabel != null ? longLabel.toString() : null)));
            }
        }
        return result;
    }
}
