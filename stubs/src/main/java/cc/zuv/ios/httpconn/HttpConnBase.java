/*
 * Stand-in for the maker's utility library (not served): the request builder that HttpConn and
 * OkHttpConn share. Data goes as a query string on GET, as a form body by default, and as a JSON
 * body once mime_json is set.
 */
package cc.zuv.ios.httpconn;

import cc.zuv.ZuvException;
import cc.zuv.utility.CodecUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HttpConnBase<C extends HttpConnBase<C>> {

	private static final Logger log = LoggerFactory.getLogger(HttpConnBase.class);

	private static final Gson gson = new Gson();

	protected final String url;
	protected final Map<String, String> headers = new LinkedHashMap<>();
	private final JsonObject params = new JsonObject();
	private String mime = "application/x-www-form-urlencoded; charset=utf-8";
	private boolean json;
	protected boolean debug;
	protected boolean ssl;

	protected HttpConnBase(String url) {
		this.url = url;
	}

	@SuppressWarnings("unchecked")
	private C self() {
		return (C) this;
	}

	public C debug(boolean debug) {
		this.debug = debug;
		return self();
	}

	/** TLS goes through the JVM's trust store either way; the flag is kept for the log. */
	public C ssl(boolean ssl) {
		this.ssl = ssl;
		return self();
	}

	public C header(String name, String value) {
		headers.put(name, value);
		return self();
	}

	public C accept_json() {
		return header("Accept", "application/json");
	}

	public C mime(String mime) {
		this.mime = mime;
		this.json = mime != null && mime.toLowerCase().contains("json");
		return self();
	}

	public C mime_json(String charset) {
		return mime("application/json; charset=" + charset);
	}

	public C data(String key, Object value) {
		params.add(key, gson.toJsonTree(value));
		return self();
	}

	/** A map or a bean: each of its fields becomes one item of data. */
	public C data(Object bean) {
		JsonElement tree = gson.toJsonTree(bean);
		if (!tree.isJsonObject()) {
			throw new ZuvException("参数错误");
		}
		for (Map.Entry<String, JsonElement> e : tree.getAsJsonObject().entrySet()) {
			params.add(e.getKey(), e.getValue());
		}
		return self();
	}

	public IHttpRes get() {
		String query = form();
		String target = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
		return call("GET", target, null);
	}

	public IHttpRes post() {
		return call("POST", url, json ? params.toString() : form());
	}

	private IHttpRes call(String method, String target, String body) {
		if (debug) {
			log.info("{} {} ssl:{} headers:{} body:{}", method, target, ssl, headers, body);
		}
		IHttpRes res = execute(method, target, body == null ? null : mime, body);
		if (debug) {
			log.info("{} {} -> {} {}", method, target, res.status(), res.string());
		}
		return res;
	}

	private String form() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, JsonElement> e : params.entrySet()) {
			JsonElement v = e.getValue();
			if (v.isJsonNull()) {
				continue;
			}
			String text = v.isJsonPrimitive() ? v.getAsString() : v.toString();
			sb.append(sb.length() > 0 ? "&" : "").append(encode(e.getKey())).append('=').append(encode(text));
		}
		return sb.toString();
	}

	private static String encode(String text) {
		return CodecUtils.url_encode(text).replace("/", "%2F").replace("%20", "+");
	}

	/** Sends the request; contentType and body are null on GET. */
	protected abstract IHttpRes execute(String method, String target, String contentType, String body);

}
