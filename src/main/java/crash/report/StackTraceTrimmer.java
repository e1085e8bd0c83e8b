/*
 * Shrinks stack traces longer than 1024 frames. The configured processors are tried in order. If
 * none yields 1024 frames or fewer, the last result goes to a truncator built with maxDepth; with
 * no processors, the original trace goes there.
 */
package crash.report;

import trace.StackTraceTruncator;

public class StackTraceTrimmer implements StackTraceProcessor {
	public final StackTraceTruncator truncator;
	public final StackTraceProcessor[] processors;
	public StackTraceTrimmer(int maxDepth, StackTraceProcessor... processors) {
		this.processors = processors;
		this.truncator = new StackTraceTruncator(maxDepth);
	}

	@Override
	public StackTraceElement[] process(StackTraceElement[] stackTrace) {
		int length = stackTrace.length;
		int limit = 1024;
		StackTraceElement[] trimmed = stackTrace;
		if (length <= 1024) {
			return stackTrace;
		} else {
			StackTraceProcessor[] processorList = this.processors;
			int processorCount = processorList.length;
			int index = 0;
			// Each processor gets the original trace; stop once a result fits the limit.
			while (true) {
				if (index >= processorCount) {
					break;
				} else if (trimmed.length <= limit) {
					break;
				} else {
					trimmed = processorList[index].process(stackTrace);
					index++;
					limit = 1024;
				}
			}

			StackTraceElement[] result;
			// For example, 2000 frames with processors giving 1500 then 900 returns the 900. If
			// both gave 1500, the truncator handles that 1500.
			if (trimmed.length > limit) {
				result = this.truncator.process(trimmed);
			} else {
				result = trimmed;
			}

			return result;
		}
	}
}
