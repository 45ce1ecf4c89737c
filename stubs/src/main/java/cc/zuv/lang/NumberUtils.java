/*
 * Stand-in for the maker's utility library (not served): number parsing.
 */
package cc.zuv.lang;

public class NumberUtils {

	/** Parses a long, 0 for null or text that is no number. */
	public static long toLong(String str) {
		try {
			return str == null ? 0L : Long.parseLong(str.trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

}
