/*
 * Stand-in for the maker's utility library (not served): collection to typed array.
 */
package cc.zuv.collections;

import java.lang.reflect.Array;
import java.util.Collection;

public class CollectionUtils {

	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(Class<T> type, Collection<T> items) {
		return items.toArray((T[]) Array.newInstance(type, items.size()));
	}

}
