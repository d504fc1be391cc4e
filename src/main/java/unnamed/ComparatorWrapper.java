package unnamed;

import java.util.Comparator;

/** A Comparator over a function that returns the comparison as a Number. */
public final class ComparatorWrapper implements Comparator {
    public final BinaryFunction function;

    public ComparatorWrapper(BinaryFunction function) {
        this.function = function;
    }

    @Override
    public final int compare(Object first, Object second) {
        return ((Number) this.function.apply(first, second)).intValue();
    }
}
