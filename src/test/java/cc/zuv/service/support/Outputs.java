/*
 * Helpers for tests that poll captured console output and count matches in it.
 */
package cc.zuv.service.support;

import java.util.function.Predicate;

import org.springframework.boot.test.rule.OutputCapture;

/**
 * Waits, with a bound, for captured output that async or scheduled work writes.
 */
public class Outputs {

	public static String await(OutputCapture capture, long millis, Predicate<String> done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		String out = capture.toString();
		// Returns the last capture even when time runs out, so callers must check the result
		// themselves.
		while (!done.test(out) && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			out = capture.toString();
		}
		return out;
	}

	public static int count(String out, String text) {
		int n = 0;
		// Counts non-overlapping matches: "aa" in "aaaa" gives 2.
		for (int i = out.indexOf(text); i >= 0; i = out.indexOf(text, i + text.length())) {
			n++;
		}
		return n;
	}

}
