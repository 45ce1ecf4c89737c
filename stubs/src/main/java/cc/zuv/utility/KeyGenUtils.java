/*
 * Stand-in for the maker's utility library (not served): key and code generation.
 */
package cc.zuv.utility;

import java.util.UUID;

public class KeyGenUtils {

	/** A random UUID as 32 hex digits. */
	public static String uuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** The prefix followed by num left-padded with zeros to keylen digits. */
	public static String generate(int keylen, String prefix, long num) {
		return prefix + generate(keylen, num);
	}

	/** num left-padded with zeros to keylen digits. */
	public static String generate(int keylen, long num) {
		return keylen > 0 ? String.format("%0" + keylen + "d", num) : String.valueOf(num);
	}

}
