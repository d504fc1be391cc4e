/*
 * A coroutine that passes each failure, with its own context, to Utils.handleException and then
 * reports the failure as handled by returning true.
 */
package unnamed;

public class ErrorReportingContinuation extends CoroutineBase {

	@Override
	public final boolean handleFailure(Throwable error) {
		Utils.handleException(this.context, error);
		return true;
	}

	public ErrorReportingContinuation(CoroutineContext context, boolean active) {
		super(context, active);
	}
}
