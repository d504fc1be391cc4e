/*
 * An immutable, serializable pair of two values, compared and hashed component by component.
 */
package unnamed;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable pair whose equality and hash depend only on the two components, so equal pairs always
 * hash equally.
 */
public final class DataField implements Serializable {
    public final Object first;
    public final Object second;

    /**
     * first must be Serializable, but second is declared Object, so nothing here checks that it
     * can be serialized.
     */
    public DataField(Serializable first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DataField)) {
            return false;
        }
        DataField serializablePair = (DataField) other;
        // areEqual treats two nulls as equal and otherwise uses the first value's equals.
        if (!Intrinsics.areEqual(this.first, serializablePair.first)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.second, serializablePair.second)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        Object firstValue = this.first;
        // Null components hash as 0 and the first is weighted by 31. For example, component hashes
        // 2 and 5 give 2 * 31 + 5 = 67.
        int hashCode = (firstValue == null ? 0 : firstValue.hashCode()) * 31;
        Object secondValue = this.second;
        return hashCode + (secondValue != null ? secondValue.hashCode() : 0);
    }

    public final String toString() {
        // For first "a" and second 1 the text is (a, 1); nulls print as null.
        return "(" + this.first + ", " + this.second + ')';
    }
}
