/*
 * Stand-in for the maker's utility library (not served): JSON through Gson.
 */
package cc.zuv.document.support.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class GsonParser {

	private static final Gson gson = new Gson();

	public static String json(Object obj) {
		return gson.toJson(obj);
	}

	public static <T> T fromJson(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}

	public static <T> T fromJson(String json, TypeToken<T> type) {
		return gson.fromJson(json, type.getType());
	}

}
