/*
 * Stand-in for the maker's utility library (not served): string helpers the project calls.
 */
package cc.zuv.lang;

public class StringUtils {

	public static boolean IsEmpty(String str) {
		return str == null || str.trim().isEmpty();
	}

	public static boolean NotEmpty(String str) {
		return !IsEmpty(str);
	}

	/** Extension without the dot, "" when the name has none. */
	public static String getFileExt(String filename) {
		String ext = getFileExtWithDot(filename);
		return ext.isEmpty() ? ext : ext.substring(1);
	}

	/** Extension with its dot, "" when the name has none. */
	public static String getFileExtWithDot(String filename) {
		if (filename == null) {
			return "";
		}
		int dot = filename.lastIndexOf('.');
		int sep = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
		return dot > sep ? filename.substring(dot) : "";
	}

}
