/*
 * Stand-in for the maker's utility library (not served): HTTP over OkHttp.
 */
package cc.zuv.ios.httpconn.httpok;

import cc.zuv.ZuvException;
import cc.zuv.ios.httpconn.HttpConnBase;
import cc.zuv.ios.httpconn.HttpRes;
import cc.zuv.ios.httpconn.IHttpRes;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpConn extends HttpConnBase<OkHttpConn> {

	private static final OkHttpClient client = new OkHttpClient();

	private OkHttpClient caller = client;

	private OkHttpConn(String url) {
		super(url);
	}

	/** Connect, read and write timeouts in seconds. */
	public OkHttpConn timeout(int connect, int read, int write) {
		caller = client.newBuilder().connectTimeout(connect, TimeUnit.SECONDS).readTimeout(read, TimeUnit.SECONDS)
				.writeTimeout(write, TimeUnit.SECONDS).build();
		return this;
	}

	public static OkHttpConn conn(String url) {
		return new OkHttpConn(url);
	}

	@Override
	protected IHttpRes execute(String method, String target, String contentType, String body) {
		Request.Builder builder = new Request.Builder().url(target);
		for (Map.Entry<String, String> h : headers.entrySet()) {
			builder.header(h.getKey(), h.getValue());
		}
		builder.method(method, body == null ? null : RequestBody.create(MediaType.parse(contentType), body));
		try (Response response = caller.newCall(builder.build()).execute()) {
			return new HttpRes(response.code(), response.message(), response.body() == null ? "" : response.body().string());
		} catch (IOException e) {
			throw new ZuvException("request error " + e.getMessage(), e);
		}
	}

}
