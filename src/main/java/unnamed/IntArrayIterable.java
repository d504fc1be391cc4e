package unnamed;

import java.util.AbstractList;

/** kind 0: a fixed-size, read-only list view over the array. */
public final class IntArrayIterable extends AbstractList {
    public final int kind;
    public final Object[] values;

    public IntArrayIterable(int kind, Object[] values) {
        this.kind = kind;
        this.values = values;
    }

    @Override
    public final Object get(int index) {
        return this.values[index];
    }

    @Override
    public final int size() {
        return this.values.length;
    }
}
