package unnamed;

import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.belvarel.launcher.AxialNotificationListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the previews of one snapshot. A preview is read from the notification's own title and
 * text extras only.
 */
public final class LateralNotificationStore {

    public LateralNotificationStore(Map full, LinkedHashMap latestPostTime, AxialNotificationListener context) {
    }

    /**
     * The preview of sbn: key, postTime, package, title (at most 120 chars) and text (at most 400
     * chars, empty when it only repeats the title). Null when both are blank.
     */
    public final Object resolve(StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;
        CharSequence rawTitle = extras.getCharSequence("android.title");
        CharSequence rawText = extras.getCharSequence("android.text");
        String title = TextUtil.normalizeText(rawTitle);
        String text = TextUtil.normalizeText(rawText);
        if (TextUtil.isSameText(rawTitle, title, rawText, text)) {
            text = "";
        }
        if (title.length() == 0 && text.length() == 0) {
            return null;
        }
        return MapHelper.toMap(new DataField("key", sbn.getKey()), new DataField("postTime", sbn.getPostTime()),
                new DataField("package", sbn.getPackageName()), new DataField("title", TextUtil.truncate(title, 120)),
                new DataField("text", TextUtil.truncate(text, 400)));
    }
}
