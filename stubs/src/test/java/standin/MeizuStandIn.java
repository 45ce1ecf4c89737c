/*
 * Stand-in for Meizu's push server behind server-api-push.meizu.com: the notification push by
 * push id (varnished/pushByPushId) that the Meizu SDK sends. The sign (MD5 of the sorted
 * key=value pairs followed by the app secret) is checked against each configured app. Messages
 * are kept with their own msgId, target push ids, title and content; push ids that are not
 * registered here come back in respTarget under 110003. Errors as Meizu answers them: code 1006
 * (sign), 110000 (appId), 110004 (empty push ids).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class MeizuStandIn implements HostService {

	/** A pushed message as kept here. */
	public static class Push {
		public String msgId;
		public String appId;
		public List<String> pushIds = new ArrayList<>();
		public String title;
		public String content;
	}

	private final Map<String, String> secrets = new HashMap<>();
	public final Set<String> registered = new HashSet<>();
	public final List<Push> pushes = new ArrayList<>();

	/** An app this server knows, by id and secret. */
	public MeizuStandIn app(String appId, String secret) {
		secrets.put(appId, secret);
		return this;
	}

	@Override
	public boolean serves(String host) {
		return host.equals("server-api-push.meizu.com");
	}

	@Override
	public synchronized MockResponse handle(RecordedRequest request, String host) throws Exception {
		Map<String, String> params = new TreeMap<>(LangyuStandIn.form(request.getBody().readUtf8()));
		String sign = params.remove("sign");
		String secret = secrets.get(params.get("appId"));
		if (secret == null) {
			return answer("110000", "appId不合法", null);
		}
		StringBuilder text = new StringBuilder();
		params.forEach((k, v) -> text.append(k).append('=').append(v));
		if (!StandIns.hex("MD5", text.append(secret).toString()).equals(sign)) {
			return answer("1006", "签名认证失败", null);
		}
		if (!request.getPath().endsWith("/varnished/pushByPushId")) {
			return answer("1005", "参数错误，请参考API文档", null);
		}
		if (params.getOrDefault("pushIds", "").isEmpty()) {
			return answer("110004", "参数不能为空", null);
		}
		JsonObject message = new JsonParser().parse(params.get("messageJson")).getAsJsonObject();
		JsonObject notice = message.has("noticeBarInfo") ? message.getAsJsonObject("noticeBarInfo") : message;
		Push push = new Push();
		push.msgId = "NS" + System.nanoTime();
		push.appId = params.get("appId");
		push.title = notice.get("title").getAsString();
		push.content = notice.get("content").getAsString();
		JsonArray unknown = new JsonArray();
		for (String id : params.get("pushIds").split(",")) {
			push.pushIds.add(id);
			if (!registered.contains(id)) {
				unknown.add(id);
			}
		}
		pushes.add(push);
		// value: the targets that failed, by code; the message id beside it
		JsonObject targets = new JsonObject();
		if (unknown.size() > 0) {
			targets.add("110003", unknown);
		}
		return answer("200", "", targets, push.msgId);
	}

	private static MockResponse answer(String code, String message, JsonObject value) {
		return answer(code, message, value, null);
	}

	private static MockResponse answer(String code, String message, JsonObject value, String msgId) {
		JsonObject body = new JsonObject();
		body.addProperty("msgId", msgId);
		body.addProperty("code", code);
		body.addProperty("message", message);
		if (value != null) {
			body.add("value", value);
		}
		body.addProperty("redirect", "");
		return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(body.toString());
	}

}
