/*
 * Gives a live key/value view of one slot in a CompactHashMap, reading its keys and values arrays
 * at a fixed index. It captures the map's modCount at creation, and every read or write first
 * checks that count so the view fails fast once the map changes. setValue writes through to the
 * map.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class MapEntry implements Map.Entry {
    public final CompactHashMap map;
    public final int index;
    public final int expectedModCount;

    public MapEntry(CompactHashMap map, int index) {
        this.map = map;
        this.index = index;
        // Snapshot compared by every accessor; any later modCount change invalidates this entry.
        this.expectedModCount = map.modCount;
    }

    public final void checkNotModified() {
        if (map.modCount != expectedModCount) {
            throw new ConcurrentModificationException("The backing map has been modified after this entry was obtained.");
        }
    }

    public final boolean equals(Object other) {
        if (!(other instanceof Map.Entry)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) other;
        return Intrinsics.areEqual(entry.getKey(), getKey()) && Intrinsics.areEqual(entry.getValue(), getValue());
    }

    @Override
    public final Object getKey() {
        checkNotModified();
        return map.keys[index];
    }

    @Override
    public final Object getValue() {
        checkNotModified();
        Object[] objArr = map.values;
        return objArr[index];
    }

    /**
     * Key hash XOR value hash, with null counted as 0; for example, 5 ^ 3 gives 6.
     */
    public final int hashCode() {
        Object key = getKey();
        int hashCode = key != null ? key.hashCode() : 0;
        Object value = getValue();
        return hashCode ^ (value != null ? value.hashCode() : 0);
    }

    @Override
    public final Object setValue(Object value) {
        checkNotModified();
        map.ensureMutable();
        Object[] objArr = map.values;
        Object[] objArr2 = objArr;
        // A null values array is allocated with the keys' length, so index stays in range.
        if (objArr == null) {
            int length = map.keys.length;
            if (length < 0) {
                Log2.fail("capacity must be non-negative.");
                return null;
            }
            Object[] objArr3 = new Object[length];
            map.values = objArr3;
            objArr2 = objArr3;
        }
        // Returns the previous value, which is null for a freshly allocated array.
        Object obj = objArr2[index];
        objArr2[index] = value;
        return obj;
    }

    public final String toString() {
        return getKey() + "=" + getValue();
    }
}
