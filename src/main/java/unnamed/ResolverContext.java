/*
 * Scope that answers requests through a resolver function; nesting collapses, so base is never a
 * ResolverContext and only the outer resolver is kept.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class ResolverContext implements Scope {
    public final Function1 resolver;
    public final Scope base;
    
    public ResolverContext(final Scope base, final Function1 resolver) {
        super();
        
        this.resolver = resolver;
        /* A nested context is unwrapped to its base scope. */
        this.base = (base instanceof ResolverContext) ? ((ResolverContext) base).base : base;
    }
    
    /**
     * The resolver's result is cast to Binding.
     */
    public final Binding resolve(final Request key) {
        return (Binding) resolver.invoke(key);
    }
}
