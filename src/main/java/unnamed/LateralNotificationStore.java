/*
 * Holds the two lookups of one notification snapshot and turns a single notification into a
 * preview map. resolve keeps a notification only if its post time equals the recorded newest time
 * of its package. It normalises the title and text extras through TextUtil and blanks a text that
 * repeats the title. The map also carries how many non-quiet notifications the package has in
 * full. The context passed to the constructor is not kept.
 */
package unnamed;

import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.belvarel.launcher.AxialNotificationListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Builds the previews of one snapshot: one for each app shown in the icons, from the title and
 * text extras of its newest notification.
 */
public final class LateralNotificationStore {
    /** Package to its notifications that are not quiet. */
    public final Map full;
    /** Package of each shown app to the post time of its newest notification. */
    public final LinkedHashMap latestPostTime;

    public LateralNotificationStore(Map full, LinkedHashMap latestPostTime, AxialNotificationListener context) {
        this.full = full;
        this.latestPostTime = latestPostTime;
    }

    /**
     * The preview of sbn: key, postTime, package, count (the app's notifications in full), title
     * (at most 120 chars) and text (at most 400 chars, empty when it only repeats the title). Null
     * when sbn is not the newest of a shown app or title and text are both blank.
     */
    public final Object resolve(StatusBarNotification sbn) {
        // areEqual compares the stored boxed time with the boxed post time by value, so a package
        // missing from latestPostTime gives null and never matches; two notifications of one
        // package posted in the same millisecond both pass.
        if (!Intrinsics.areEqual(latestPostTime.get(sbn.getPackageName()), sbn.getPostTime())) {
            return null;
        }
        Bundle extras = sbn.getNotification().extras;
        CharSequence rawTitle = extras.getCharSequence("android.title");
        CharSequence rawText = extras.getCharSequence("android.text");
        String title = TextUtil.normalizeText(rawTitle);
        String text = TextUtil.normalizeText(rawText);
        // Both the raw and the normalised forms are passed, so the comparison can use either.
        if (TextUtil.isSameText(rawTitle, title, rawText, text)) {
            text = "";
        }
        if (title.length() == 0 && text.length() == 0) {
            return null;
        }
        // full must hold a list for every package that passes the time check above, or get returns
        // null and size() throws.
        return MapHelper.toMap(new DataField("key", sbn.getKey()), new DataField("postTime", sbn.getPostTime()),
                new DataField("package", sbn.getPackageName()), new DataField("count", ((List) full.get(sbn.getPackageName())).size()),
                new DataField("title", TextUtil.truncate(title, 120)),
                new DataField("text", TextUtil.truncate(text, 400)));
    }
}
