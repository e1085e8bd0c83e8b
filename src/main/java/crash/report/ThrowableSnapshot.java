/*
 * Captures a throwable's localized message, class name and processed stack trace. It recurses
 * through getCause, so the whole cause chain becomes nested snapshots that share one processor.
 */
package crash.report;

public class ThrowableSnapshot {
	public final ThrowableSnapshot cause;
	public final String className;
	public final String message;
	public final StackTraceElement[] stackTrace;

	public ThrowableSnapshot(Throwable throwable, StackTraceProcessor stackTraceProcessor) {
		this.message = throwable.getLocalizedMessage();
		this.className = throwable.getClass().getName();
		this.stackTrace = stackTraceProcessor.process(throwable.getStackTrace());

		Throwable cause = throwable.getCause();
		if (cause != null) {
			this.cause = new ThrowableSnapshot(cause, stackTraceProcessor);
		} else {
			this.cause = null;
		}
	}
}
