/*
 * Yields only the source elements whose key, as computed by keyFunction, has not been produced
 * before, so the first element with each key wins and later duplicates are skipped. Keys are kept
 * in a HashSet for the iterator's whole life. hasNext and next share a small state machine:
 * advance looks ahead one element and stores it in nextValue, and next hands it out and resets the
 * state so the following call looks ahead again.
 */
package unnamed;

import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class DistinctIterator implements Iterator {
    public Object nextValue;
    public final Continuation keyFunction;
    public final Iterator source;
    public final HashSet seenKeys;
    /**
     * 0 means no lookahead yet, 1 means nextValue is ready, 2 means the source is exhausted, and 3
     * is held while advance runs.
     */
    public int state;

    public DistinctIterator(Iterator iterator, Continuation continuation) {
        iterator.getClass();
        continuation.getClass();
        this.source = iterator;
        this.keyFunction = continuation;
        this.seenKeys = new HashSet();
    }

    public final boolean advance() {
        // If the source or keyFunction throws, state stays 3, and a later hasNext reaches the
        // FAILED branch.
        this.state = 3;
        while (true) {
            Iterator itr = this.source;
            if (itr.hasNext()) {
                Object obj = itr.next();

                Object key = this.keyFunction.apply(obj);

                // add returns false for a key already seen, so that element is dropped and the
                // loop pulls the next one.
                if (this.seenKeys.add(key)) {
                    this.nextValue = obj;
                    this.state = 1;
                    break;
                }
            } else {
                this.state = 2;
                break;
            }
        }
        return this.state == 1;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        int i = this.state;
        if (i != 0) {
            if (i == 1) {
                return true;
            }
            if (i == 2) {
                return false;
            }
            Assertions.require("hasNext called when the iterator is in the FAILED state.");
            return false;
        }
        return advance();
    }

    @Override // java.util.Iterator
    public final Object next() {
        if (this.state == 1) {
            // Resetting to 0 makes the next hasNext or next call run advance again instead of
            // returning the same value.
            this.state = 0;
            return this.nextValue;
        }
        if (this.state == 2 || !advance()) {
            throw new NoSuchElementException();
        }
        this.state = 0;
        return this.nextValue;
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
