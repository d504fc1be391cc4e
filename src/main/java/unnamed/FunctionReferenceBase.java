package unnamed;

/** Base of a function reference; the arity, owner, name, signature and flags are not kept. */
public abstract class FunctionReferenceBase {
    public FunctionReferenceBase(int arity, Class owner, String name, String signature, int flags) {
    }
}
