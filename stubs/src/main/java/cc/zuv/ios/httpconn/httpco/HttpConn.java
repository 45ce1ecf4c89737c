/*
 * Stand-in for the maker's utility library (not served): HTTP over HttpURLConnection.
 */
package cc.zuv.ios.httpconn.httpco;

import cc.zuv.ZuvException;
import cc.zuv.ios.httpconn.HttpConnBase;
import cc.zuv.ios.httpconn.HttpRes;
import cc.zuv.ios.httpconn.IHttpRes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpConn extends HttpConnBase<HttpConn> {

	private HttpConn(String url) {
		super(url);
	}

	public static HttpConn conn(String url) {
		return new HttpConn(url);
	}

	@Override
	protected IHttpRes execute(String method, String target, String contentType, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setRequestMethod(method);
			for (Map.Entry<String, String> h : headers.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				try (OutputStream os = conn.getOutputStream()) {
					os.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = conn.getResponseCode();
			InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if (is != null) {
				try (InputStream in = is) {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						bos.write(buf, 0, n);
					}
				}
			}
			return new HttpRes(status, conn.getResponseMessage(), bos.toString("UTF-8"));
		} catch (IOException e) {
			throw new ZuvException("request error " + e.getMessage(), e);
		}
	}

}
