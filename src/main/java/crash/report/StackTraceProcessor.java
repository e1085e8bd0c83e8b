/*
 * Contract for turning a stack trace into the frames to keep.
 */
package crash.report;

public interface StackTraceProcessor {
	StackTraceElement[] process(StackTraceElement[] stackTraceElements);
}
