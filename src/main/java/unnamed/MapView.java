/*
 * Presents a CompactHashMap as a Set of its entries when type is 0, and of its keys for any other
 * type, reading the map directly. Lookups go through indexOf and valuesArray, removals call
 * checkMutability before removeAt, and iteration uses CompactHashMapIterator in mode 0 or 1.
 * Adding through the view always throws UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

/* Entry view (type 0) or key view (any other type) of a CompactHashMap. */
public final class MapView extends AbstractSet implements Set {
    public final CompactHashMap map;
    public final int type;
    
    public MapView(final CompactHashMap collection, final int eKind) {
        super();
        
        type = eKind;
        this.map = collection;
    }
    
    @Override public final boolean add(final Object e) {
        switch (type) {
        case 0: throw new UnsupportedOperationException();
        default: throw new UnsupportedOperationException();
        }
    }
    
    @Override public final boolean addAll(final Collection es) {
        switch (type) {
        case 0: throw new UnsupportedOperationException();
        default: throw new UnsupportedOperationException();
        }
    }
    
    @Override public final void clear() {
        map.clear();
    }
    
    /**
     * An entry counts as present only when its key is found and the stored value equals its value
     * by null-safe equality; any object that is not a Map.Entry is absent.
     */
    @Override public final boolean contains(final Object e) {
        switch (type) {
        case 0:
            boolean found = false;
            if (e instanceof Map.Entry) {
                final Map.Entry entry = (Map.Entry) e;
                final int i = map.indexOf(entry.getKey());
                if (i >= 0) found = Intrinsics.areEqual(map.valuesArray[i], entry.getValue());
            }
            return found;
        default:
            return map.containsKey(e);
        }
    }
    
    @Override public boolean containsAll(final Collection es) {
        switch (type) {
        case 0:
            return map.containsAll(es);
        default:
            return super.containsAll(es);
        }
    }
    
    @Override public final boolean isEmpty() {
        return map.isEmpty();
    }
    
    @Override public final Iterator iterator() {
        switch (type) {
        case 0: return new CompactHashMapIterator(map, 0);
        default:
            return new CompactHashMapIterator(map, 1);
        }
    }
    
    @Override public final boolean remove(final Object e) {
        switch (type) {
        case 0:
            if (e instanceof Map.Entry) {
                final Map.Entry entry = (Map.Entry) e;
                // Mutability is checked before the lookup, even when no matching entry will be
                // found.
                map.checkMutability();
                final int i = map.indexOf(entry.getKey());
                if (i >= 0 && Intrinsics.areEqual(map.valuesArray[i], entry.getValue())) {
                    map.removeAt(i);
                    return true;
                }
            }
            return false;
            
        default:
            final CompactHashMap entryReader = map;
            entryReader.checkMutability();
            final int i = entryReader.indexOf(e);
            if (i < 0) return false;
            entryReader.removeAt(i); return true;
        }
    }
    
    @Override public final boolean removeAll(final Collection es) {
        switch (type) {
        // AbstractSet.removeAll either calls remove for each given element or removes through the
        // iterator, depending on which collection is smaller, so it relies on this view's remove
        // or on CompactHashMapIterator.
        case 0: ((CompactHashMap) (map)).checkMutability(); return super.removeAll(es);
        default: ((CompactHashMap) (map)).checkMutability(); return super.removeAll(es);
        }
    }
    
    @Override public final boolean retainAll(final Collection es) {
        switch (type) {
        // AbstractSet.retainAll walks this view and removes through the iterator each element that
        // es does not contain.
        case 0: ((CompactHashMap) (map)).checkMutability(); return super.retainAll(es);
        default: ((CompactHashMap) (map)).checkMutability(); return super.retainAll(es);
        }
    }
    
    @Override public final int size() {
        // entryCount also counts removed slots, so the size is the map's own.
        return map.size();
    }
}
