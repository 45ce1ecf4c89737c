/*
 * Stand-in for the maker's utility library (not served): random numbers.
 */
package cc.zuv.utility;

import java.security.SecureRandom;

public class RandomUtils {

	private static final SecureRandom random = new SecureRandom();

	/** A non-negative random int. */
	public static int nextInt() {
		return random.nextInt(Integer.MAX_VALUE);
	}

	/** count random decimal digits. */
	public static String randomNumeric(int count) {
		StringBuilder sb = new StringBuilder(count);
		for (int i = 0; i < count; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

}
