/*
 * Stand-in for WeChat's API behind api.weixin.qq.com, for the calls the mini-program handler
 * makes: the access token (GET /cgi-bin/token, app id and secret checked, a token issued and
 * remembered) and the customer-service send (POST /cgi-bin/message/custom/send, the token
 * checked, the message kept). Errors in WeChat's form {"errcode":..,"errmsg":..}: 40013 invalid
 * appid, 40125 invalid secret, 40001 invalid access token.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class WeixinStandIn implements HostService {

	private final Map<String, String> secrets = new HashMap<>();
	public final Map<String, String> tokens = new HashMap<>();
	public final List<JsonObject> kefuMessages = new ArrayList<>();

	public WeixinStandIn app(String appid, String secret) {
		secrets.put(appid, secret);
		return this;
	}

	@Override
	public boolean serves(String host) {
		return host.equals("api.weixin.qq.com");
	}

	@Override
	public synchronized MockResponse handle(RecordedRequest request, String host) {
		HttpUrl url = request.getRequestUrl();
		JsonObject ret = new JsonObject();
		if (url.encodedPath().equals("/cgi-bin/token")) {
			String secret = secrets.get(url.queryParameter("appid"));
			if (secret == null) {
				return answer(ret, 40013, "invalid appid");
			}
			if (!secret.equals(url.queryParameter("secret"))) {
				return answer(ret, 40125, "invalid appsecret");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, url.queryParameter("appid"));
			ret.addProperty("access_token", token);
			ret.addProperty("expires_in", 7200);
			return new MockResponse().setHeader("Content-Type", "application/json").setBody(ret.toString());
		}
		if (!tokens.containsKey(url.queryParameter("access_token"))) {
			return answer(ret, 40001, "invalid credential, access_token is invalid or not latest");
		}
		if (url.encodedPath().equals("/cgi-bin/message/custom/send")) {
			kefuMessages.add(new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject());
			return answer(ret, 0, "ok");
		}
		return answer(ret, 40066, "invalid url");
	}

	private static MockResponse answer(JsonObject ret, int code, String message) {
		ret.addProperty("errcode", code);
		ret.addProperty("errmsg", message);
		return new MockResponse().setHeader("Content-Type", "application/json").setBody(ret.toString());
	}

}
