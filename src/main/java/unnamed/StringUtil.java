/*
 * Small string helpers for blank checks, text after a delimiter, and taking a prefix.
 */
package unnamed;

public abstract class StringUtil {
    public static boolean isBlank(CharSequence charSequence) {
        charSequence.getClass();
        int index = 0;
        while (true) {
            // An empty sequence reaches this check at once and counts as blank.
            if (index >= charSequence.length()) {
                return true;
            }
            char charAt = charSequence.charAt(index);
            boolean isWhitespace = Character.isWhitespace(charAt);
            if (!isWhitespace) {
                // isSpaceChar also catches the no-break space, which isWhitespace rejects.
                isWhitespace = Character.isSpaceChar(charAt);
            }
            if (!isWhitespace) {
                return false;
            }
            index++;
        }
    }

    public static String substringAfter(String str, String str2) {
        int i = str.indexOf(str2, 0);
        // A missing delimiter returns str whole; otherwise the text after the first match is
        // returned, so a=b=c with = gives b=c.
        if (i == -1) {
            return str;
        }
        return str.substring(str2.length() + i, str.length());
    }

    /**
     * Clamps i to the length. A negative i throws IllegalArgumentException.
     */
    public static String takeFirst(String str, int i) {
        if (i >= 0) {
            int length = str.length();
            return str.substring(0, i > length ? length : i);
        }
        throw new IllegalArgumentException("Requested character count " + i + " is less than zero.");
    }
}
