/*
 * Holds the owner, stored result and integer state of a suspended call. resumeWith saves the
 * incoming result, sets the sign bit of state, then re-enters IoUtils.invokeSuspend with this
 * object as its only non-null argument.
 */
package unnamed;

public final class ContinuationState extends ContinuationBase {
    public ContinuationOwner owner;
    public Object result;
    public int state;

    public ContinuationState(ContinuationParent continuationParent) {
        super(continuationParent);
    }

    @Override
    public final Object resumeWith(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return IoUtils.invokeSuspend(null, null, this);
    }
}
