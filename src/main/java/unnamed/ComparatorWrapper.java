/*
 * Adapts a two-argument function to Comparator, for use in sorting.
 */
package unnamed;

import java.util.Comparator;

import kotlin.jvm.functions.Function2;

/** A Comparator over a function that returns the comparison as a Number. */
public final class ComparatorWrapper implements Comparator {
    public final Function2 function;

    public ComparatorWrapper(Function2 function) {
        this.function = function;
    }

    @Override
    public final int compare(Object first, Object second) {
        // intValue truncates, so a result of 2.7 gives 2, and -0.5 gives 0, which is read as
        // equal.
        return ((Number) this.function.invoke(first, second)).intValue();
    }
}
