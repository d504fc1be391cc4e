/*
 * Text helpers for notification entries. They group notifications by a computed key, truncate text
 * without splitting a surrogate pair, collapse and trim whitespace in text capped at 1600 chars,
 * and check a title against a text for equality.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;

public abstract class TextUtil {
    /**
     * Without the Unicode flag, \s matches only ASCII whitespace, so no-break spaces inside the
     * text survive the collapse below.
     */
    public static final Regex whitespacePattern = new Regex("\\s+");

    /**
     * Groups items by key, keeping first-seen key order and item order within each group. Quiet
     * entries are skipped unless includeQuiet is set. Empty input gives an empty map.
     */
    public static final LinkedHashMap groupBy(ArrayList arrayList, boolean includeQuiet, Function1 keySelector) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        for (Object obj : arrayList) {
            NotificationEntry entry = (NotificationEntry) obj;
            if (includeQuiet || !entry.quiet) {
                // The key is computed from the notification, and the notification itself, not its
                // entry, is what goes into the group.
                Object key = keySelector.invoke(entry.notification);
                Object group = linkedHashMap.get(key);
                if (group == null) {
                    group = new ArrayList();
                    linkedHashMap.put(key, group);
                }
                ((List) group).add(entry.notification);
            }
        }
        return linkedHashMap;
    }

    public static final String truncate(String str, int maxLength) {
        String truncated = StringUtil.takeFirst(str, maxLength);
        if (truncated.length() > 0) {
            if (truncated.length() == 0) {
                throw new NoSuchElementException("Char sequence is empty.");
            }
            // Do not cut a surrogate pair in half
            if (Character.isHighSurrogate(truncated.charAt(truncated.length() - 1))) {
                // Example: an a followed by a two-char emoji has length 3; taking 2 leaves a plus
                // a high surrogate, which is dropped to give just a.
                int shorter = truncated.length() - 1;
                return StringUtil.takeFirst(truncated, shorter < 0 ? 0 : shorter);
            }
        }
        return truncated;
    }

    public static final String normalizeText(CharSequence charSequence) {
        if (charSequence == null) {
            return "";
        }
        int length = charSequence.length();
        // Caps the raw input at 1600 chars before collapsing, so a 2000-char input keeps only its
        // first 1600.
        String string = charSequence.subSequence(0, 1600 <= length ? 1600 : length).toString();
        Regex pattern = TextUtil.whitespacePattern;
        pattern.getClass();
        string.getClass();
        String collapsed = pattern.replace(string, " ");
        collapsed.getClass();

        int end = collapsed.length() - 1;
        int start = 0;
        boolean startFound = false;
        // Moves start forward past leading whitespace, then switches to moving end back past
        // trailing whitespace. Here isSpaceChar also trims the no-break spaces that the regex left
        // in place.
        while (start <= end) {
            char charAt = collapsed.charAt(!startFound ? start : end);
            boolean isWhitespace = Character.isWhitespace(charAt);
            if (!isWhitespace) {
                isWhitespace = Character.isSpaceChar(charAt);
            }
            if (startFound) {
                if (!isWhitespace) {
                    break;
                }
                end--;
            } else if (isWhitespace) {
                start++;
            } else {
                startFound = true;
            }
        }
        // Example: two spaces, a, two newlines, space, b, space collapses to a space, a, space, b,
        // space, and then trims to a, space, b. A single space leaves start past end, which gives
        // an empty string.
        return collapsed.subSequence(start, end + 1).toString();
    }

    /**
     * True only when title is non-empty and equals text, and both raw sequences are non-null and at
     * most 1600 chars. The raw sequences' contents are never compared.
     */
    public static final boolean isSameText(CharSequence rawTitle, String title, CharSequence rawText, String text) {
        return title.length() > 0 && rawTitle != null && rawText != null && rawTitle.length() <= 1600 && rawText.length() <= 1600 && title.equals(text);
    }
}
