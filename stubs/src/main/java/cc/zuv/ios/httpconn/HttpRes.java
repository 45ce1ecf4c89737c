/*
 * Stand-in for the maker's utility library (not served): the response both connectors give.
 */
package cc.zuv.ios.httpconn;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class HttpRes implements IHttpRes {

	private static final Gson gson = new Gson();

	private final int status;
	private final String message;
	private final String body;

	public HttpRes(int status, String message, String body) {
		this.status = status;
		this.message = message;
		this.body = body;
	}

	public int status() {
		return status;
	}

	public String message() {
		return message;
	}

	public boolean success() {
		return status >= 200 && status < 300;
	}

	public String string() {
		return body;
	}

	public <T> T object(Class<T> type) {
		return gson.fromJson(body, type);
	}

	public <T> T object(TypeToken<T> type) {
		return gson.fromJson(body, type.getType());
	}

}
