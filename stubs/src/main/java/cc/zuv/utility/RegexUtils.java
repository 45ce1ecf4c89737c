/*
 * Stand-in for the maker's utility library (not served): regular-expression replacement.
 */
package cc.zuv.utility;

import java.util.regex.Pattern;

public class RegexUtils {

	/** Replaces every match of regex in text. */
	public static String replace(String text, String regex, String replacement, boolean ignoreCase) {
		return Pattern.compile(regex, ignoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(text).replaceAll(replacement);
	}

}
