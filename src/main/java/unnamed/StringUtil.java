package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class StringUtil extends StringUtilBase {
    /**
     * True for empty input and for input made only of whitespace or space chars. Null throws
     * NullPointerException.
     */
    public static boolean isBlank(CharSequence charSequence) {
        charSequence.getClass();
        int index = 0;
        while (true) {
            if (index >= charSequence.length()) {
                return true;
            }
            char charAt = charSequence.charAt(index);
            boolean isWhitespace = Character.isWhitespace(charAt);
            if (!isWhitespace) {
                isWhitespace = Character.isSpaceChar(charAt);
            }
            if (!isWhitespace) {
                return false;
            }
            index++;
        }
    }

    /**
     * With exactly one delimiter, splits by indexOf. Otherwise it splits by the ranges the
     * SequenceSpec yields. Adjacent delimiters give empty pieces: "a,,b" on ',' gives [a, "", b].
     * No match gives a one-item list.
     */
    public static List split(String str, char[] delimitersChars) {
        if (delimitersChars.length != 1) {
            SequenceSpec spec = new SequenceSpec(0, str, new CollatorComparator(delimitersChars, 1));
            SequenceWrapper ranges = new SequenceWrapper(1, spec);
            ArrayList result = new ArrayList(CollectionUtil.sizeOrDefault(ranges, 10));
            Iterator iterator = ranges.iterator();
            while (true) {
                SequenceIterator rangeIterator = (SequenceIterator) iterator;
                if (!rangeIterator.hasNext()) {
                    return result;
                }
                IndexRange range = (IndexRange) rangeIterator.next();
                range.getClass();
                // range.last is inclusive, hence the +1.
                result.add(str.subSequence(range.first, range.last + 1).toString());
            }
        }
        String string = String.valueOf(delimitersChars[0]);
        string.getClass();
        int index = str.indexOf(string, 0);
        if (index == -1) {
            return CasHelper.listOf(str.toString());
        }
        ArrayList arrayList = new ArrayList(10);
        int i = 0;
        do {
            arrayList.add(str.subSequence(i, index).toString());
            i = string.length() + index;
            index = str.indexOf(string, i);
        } while (index != -1);
        arrayList.add(str.subSequence(i, str.length()).toString());
        return arrayList;
    }

    /**
     * Returns the text after the first occurrence of str2, or the whole input if str2 is absent.
     * For example, "a=b=c" after "=" gives "b=c".
     */
    public static String substringAfter(String str, String str2) {
        int i = str.indexOf(str2, 0);
        if (i == -1) {
            return str;
        }
        return str.substring(str2.length() + i, str.length());
    }

    /**
     * Clamps i to the length. A negative i goes to Failures.illegalCount, and null is returned if
     * that call returns.
     */
    public static String takeFirst(String str, int i) {
        if (i >= 0) {
            int length = str.length();
            return str.substring(0, i > length ? length : i);
        }
        Failures.illegalCount("Requested character count ", i, " is less than zero.");
        return null;
    }
}
