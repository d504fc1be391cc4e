/*
 * Implements a two-argument function whose behaviour is chosen by kind, with payload supplying its
 * data. Kind 0 casts payload to a Collator and compares two maps by their "label" strings. Any
 * other kind casts payload to a char array and searches a CharSequence, from a start index, for
 * the first position holding any of those chars. It returns DataField built from that index and 1,
 * or null when nothing matches.
 */
package unnamed;

import java.text.Collator;
import java.util.Map;
import java.util.NoSuchElementException;

import kotlin.jvm.functions.Function2;

public final class MappedFunction implements Function2 {
    public final int kind;
    public final Cloneable payload;

    public MappedFunction(Cloneable payload, int kind) {
        this.kind = kind;

        this.payload = payload;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        Cloneable compareCollator = this.payload;

        switch (i) {
            case 0:
                Collator collator = (Collator) compareCollator;
                Map map = (Map) obj;
                Map map2 = (Map) obj2;
                Object obj3 = map.get("label");
                // getClass on a null value throws NullPointerException, so a map without a "label"
                // entry fails here rather than being compared.
                obj3.getClass();
                String str = (String) obj3;
                Object obj4 = map2.get("label");
                obj4.getClass();

                return collator.compare(str, (String) obj4);

            default:
                char[] chars = (char[]) compareCollator;
                CharSequence charSequence = (CharSequence) obj;
                int intValue = (Integer) obj2;
                charSequence.getClass();

                int index = -1;

                // A single char in a String uses String.indexOf, which treats a negative start
                // index as 0.
                if (chars.length == 1 && (charSequence instanceof String)) {
                    if (chars.length == 0) {
                        throw new NoSuchElementException("Array is empty.");
                    }
                    if (chars.length != 1) {
                        Assertions.require("Array has more than one element.");
                        return null;
                    }

                    index = ((String) charSequence).indexOf(chars[0], intValue);
                } else {
                    // The general path clamps a negative start index itself, so a start of -3
                    // scans from index 0.
                    if (intValue < 0) {
                        intValue = 0;
                    }
                    int lengthMinusOne = charSequence.length() - 1;

                    // Example: chars {'a','b'}, text "xxbya", start 1: index 1 holds 'x' and does
                    // not match; index 2 holds 'b' and matches, so the result is built from 2.
                    found:
                    if (intValue <= lengthMinusOne) {
                        int i2 = intValue;
                        while (true) {
                            char charAt = charSequence.charAt(i2);
                            for (char c : chars) {
                                if (c == charAt) {
                                    index = i2;
                                    break found;
                                }
                            }
                            // The scan ends after the last index, and a start past the end skips
                            // the loop entirely.
                            if (i2 == lengthMinusOne) {
                                break;
                            }

                            i2++;
                        }

                    }
                }

                // index stays -1 when no char matched, and the caller then receives null.
                if (index < 0) {
                    return null;
                } else {
                    return new DataField(index, 1);
                }
        }
    }
}
