/*
 * Chains bindings into a lookup in which head is tried first and rest is either another link or
 * the final transformer, so earlier bindings shadow later ones for the same key. transform walks
 * the chain, then drops the first matching binding, and apply folds from the tail back to head.
 * equals and hashCode treat two chains as equal when they hold the same number of bindings and
 * resolve each key to the same binding.
 */
package unnamed;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class CompositeLookup implements Transformer, Serializable {
    /* Equal when both chains have the same length and every binding of this chain is found in the other. */
    @Override public final boolean equals(final Object obj) {
        if (this != obj) {
            if (obj instanceof CompositeLookup) {}
            else return false;
            
            final CompositeLookup other = (CompositeLookup) obj;
            
            // Counts the bindings of other: 2 for its head plus its terminal rest, and one more
            // for each nested link; e.g. (a, (b, c)) gives 3.
            int n = 2;
            {
                CompositeLookup it0 = other;
                for (;;) {
                    final Transformer rest = it0.rest;
                    if (rest instanceof CompositeLookup) it0 = (CompositeLookup) rest; else break;
                    
                    n += 1;
                }
            }
            
            int m = 2;
            {
                CompositeLookup it = this;
                for (;;) {
                    final Transformer rest = it.rest;
                    if (rest instanceof CompositeLookup) it = (CompositeLookup) rest; else break;
                    
                    m += 1;
                }
            }
            
            if (m != n) return false;
            
            {CompositeLookup it00 = this; for (;;) {
                final Binding b = it00.head;
                // Each binding of this chain must be what other resolves its key to; the terminal
                // rest is cast to Binding for the last check.
                if (!Intrinsics.areEqual(other.transform(b.getKey()), b)) return false;
                
                final Transformer rest = it00.rest;
                if (rest instanceof CompositeLookup) it00 = (CompositeLookup) rest; else return Intrinsics.areEqual(other.transform(((Binding) rest).getKey()), (Binding) rest);
            }}
        }
        
        return true;
    }
    
    @Override public final int hashCode() {
        // For a chain that ends in a binding, this sums every binding's hash, so reordering the
        // bindings leaves it unchanged, in line with equals.
        return rest.hashCode() + head.hashCode();
    }
    
    public final Transformer rest;
    public final Binding head;
    
    public CompositeLookup(final Binding tlsFirstBinding, final Transformer tlsRest) {
        super();
        rest = tlsRest; head = tlsFirstBinding;
    }
    
    @Override public final Binding transform(final Scope key) {
        CompositeLookup firedEvent = this;
        for (;;) {
            final Binding firing = firedEvent.head.transform(key);
            if (firing != null) return firing;
            
            final Transformer rest = firedEvent.rest;
            if (!(rest instanceof CompositeLookup)) return rest.transform(key);
            
            firedEvent = (CompositeLookup) rest;
        }
    }
    
    /**
     * When head matches, rest is returned as it is. Otherwise rest is reduced: this is reused if
     * nothing changed, head alone is returned if rest became EmptyTransformer.INSTANCE, and a new
     * link is built in any other case.
     */
    @Override public final Transformer then(final Scope key) {
        final Binding head = this.head;
        final Binding found = head.transform(key);
        final Transformer rest = this.rest;
        if (found != null) return rest;
        
        final Transformer reduced = rest.then(key);
        if (reduced == rest) return this;
        if (reduced == EmptyTransformer.INSTANCE) return head;
        return new CompositeLookup(head, reduced);
    }
    
    @Override public final Transformer compose(final Transformer other) {
        return Util.join(this, other);
    }
    
    @Override public final Object apply(final Object start, final Function2 combine) {
        // rest is folded first and head is combined last, so head is the outermost step of the
        // fold.
        final Object restInit = rest.apply(start, combine);
        return combine.combine(restInit, head);
    }
    
    @Override public final String toString() {
        return "[" + (String) apply("", new Appender(0)) + "]";
    }
}
