/*
 * Stand-in for the maker's utility library (not served): array joining.
 */
package cc.zuv.collections;

import java.util.Arrays;
import java.util.stream.Collectors;

public class ArrayUtils {

	public static String concat(long[] array) {
		return array == null ? null : Arrays.stream(array).mapToObj(String::valueOf).collect(Collectors.joining(","));
	}

	public static String concat(Object[] array, String separator) {
		return array == null ? null : Arrays.stream(array).map(String::valueOf).collect(Collectors.joining(separator));
	}

}
