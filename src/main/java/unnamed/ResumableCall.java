/*
 * Step that, when resumed, stores the passed value in result, sets the top bit of resumeState and
 * hands itself to ArrayContainsHelper.suspendCall.
 */
package unnamed;

public final class ResumableCall extends ResumableStep {
    
    public ResumableCall(final Completion completion) {
        super(completion);
    }
    
    public Source source;
    
    public Holder holder;
    
    public boolean started;
    
    public Target target;
    
    public Object result;
    
    public int resumeState;
    
    @Override public final Object resume(final Object x) {
        this.result = x;
        // The OR leaves the lower bits of resumeState unchanged.
        this.resumeState |= 0x80000000;
        
        return ArrayContainsHelper.suspendCall(null, null, false, this);
    }
}
