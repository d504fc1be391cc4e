/*
 * Iterates a CompactHashMap's slots from 0 up to map.entryCount, yielding entries, keys or values
 * depending on kind. Slots whose entries value is negative are skipped after construction and
 * after each next. It fails fast by comparing map.modCount with the count captured at
 * construction. remove deletes the slot last returned and then resyncs that count, so removing
 * through the iterator does not trip the check.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class MapIterator implements Iterator {
    // 0 returns entries, 1 returns keys, anything else returns values.
    public final int kind;
    public final CompactHashMap map;
    /**
     * Next slot to return, kept on a live slot or at entryCount by skipRemovedSlots.
     */
    public int index;
    public int expectedModCount;
    /**
     * Slot returned by the last next, or -1 before any next and after each remove.
     */
    public int lastIndex;

    public MapIterator(CompactHashMap map, int kind) {
        this.kind = kind;
        this.map = map;
        this.lastIndex = -1;
        this.expectedModCount = map.modCount;
        // Moves index past leading removed slots so hasNext is right from the start.
        skipRemovedSlots();
    }

    public final void checkForComodification() {
        if (this.map.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException();
        }
    }

    public final void skipRemovedSlots() {
        while (this.index < this.map.entryCount && this.map.entries[this.index] < 0) {
            this.index++;
        }
    }

    @Override
    public final boolean hasNext() {
        // Does not check modCount; only next and remove do.
        return this.index < this.map.entryCount;
    }

    @Override
    public final Object next() {
        switch (this.kind) {
            case 0:
                checkForComodification();
                // Each branch throws NoSuchElementException once the slots are exhausted.
                if (this.index >= this.map.entryCount) {
                    throw new NoSuchElementException();
                }
                int index = this.index;
                this.index = index + 1;
                this.lastIndex = index;
                MapEntry entry = new MapEntry(this.map, index);
                skipRemovedSlots();
                return entry;
            case 1:
                checkForComodification();
                if (this.index >= this.map.entryCount) {
                    throw new NoSuchElementException();
                }
                int keyIndex = this.index;
                this.index = keyIndex + 1;
                this.lastIndex = keyIndex;
                Object key = this.map.keys[keyIndex];
                skipRemovedSlots();
                return key;
            default:
                checkForComodification();
                if (this.index >= this.map.entryCount) {
                    throw new NoSuchElementException();
                }
                int valueIndex = this.index;
                this.index = valueIndex + 1;
                this.lastIndex = valueIndex;
                Object[] values = this.map.values;
                // A null values array throws NullPointerException here.
                values.getClass();
                Object value = values[this.lastIndex];
                skipRemovedSlots();
                return value;
        }
    }

    @Override
    public final void remove() {
        checkForComodification();
        if (this.lastIndex != -1) {
            CompactHashMap compactHashMap = this.map;
            compactHashMap.prepareRemove();
            compactHashMap.removeEntry(this.lastIndex);
            this.lastIndex = -1;
            // The removal changed modCount, so the expected count is refreshed to keep iterating.
            this.expectedModCount = compactHashMap.modCount;
            return;
        }
        // Reached when remove comes before any next or twice for one next.
        Log2.fail("Call next() before removing element from the iterator.");
    }
}
