/*
 * Stand-in for the maker's utility library (not served): an HTTP response.
 */
package cc.zuv.ios.httpconn;

import com.google.gson.reflect.TypeToken;

public interface IHttpRes {

	int status();

	String message();

	/** Whether the status is 2xx. */
	boolean success();

	String string();

	<T> T object(Class<T> type);

	<T> T object(TypeToken<T> type);

}
