/*
 * Lazily walks the list inside the source's ListSource input and yields only the items for which
 * source.function returns true. hasNext and next share one look-ahead: computeNext advances the
 * list to the next match and parks it in nextItem. next hands that item out and clears it, so each
 * match is returned once.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.jvm.functions.Function1;

public final class FilteringIterator implements Iterator {

    public Object nextItem;
    // -1: not computed yet, 0: exhausted, 1: nextItem is ready
    public int state;
    public final Iterator delegate;
    public final SequenceSpec source;

    public FilteringIterator(SequenceSpec source) {
        this.source = source;
        // Fails with ClassCastException unless source.input is a ListSource whose items is a List.
        this.delegate = ((List) ((ListSource) source.input).items).iterator();
        this.state = -1;
    }

    public final void computeNext() {
        Iterator iterator = this.delegate;
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (((Boolean) ((Function1) this.source.function).invoke(item)).booleanValue()) {
                this.nextItem = item;
                this.state = 1;
                return;
            }
        }
        this.state = 0;
    }

    @Override
    public final boolean hasNext() {
        if (this.state == -1) {
            computeNext();
        }
        return this.state == 1;
    }

    @Override
    public final Object next() {
        if (this.state == -1) {
            computeNext();
        }
        if (this.state == 0) {
            throw new NoSuchElementException();
        }
        Object obj = this.nextItem;
        this.nextItem = null;
        // Reset to unknown so the following call searches again; a state of 0 is never reset, so
        // exhaustion sticks.
        this.state = -1;
        return obj;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
