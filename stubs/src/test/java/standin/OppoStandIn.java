/*
 * Stand-in for OPPO push behind api.push.oppomobile.com: /server/v1/auth (sign = SHA-256 of app
 * key, timestamp and master secret; answers an auth_token for that app), then, with that token
 * in the auth_token header, notification/unicast (registration id or alias), save_message_content
 * and broadcast (all, or a list of registration ids). Messages are kept with their own ids, the
 * app they came from, the target and the notification. Errors as OPPO answers them: {"code":..,
 * "message":..}, 11 invalid auth token, 14 invalid app key, 28 sign error, 30 no such message.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class OppoStandIn implements HostService {

	/** A sent or saved message: the app key, the target and the notification fields. */
	public static class Push {
		public String appKey;
		public int targetType;
		public String targetValue;
		public Map<String, String> notification = new HashMap<>();
	}

	private final Map<String, String> secrets = new HashMap<>();
	/** The tokens handed out, to the app key each belongs to. */
	public final Map<String, String> tokens = new HashMap<>();
	public final Map<String, Push> saved = new HashMap<>();
	public final List<Push> sent = new ArrayList<>();

	public OppoStandIn app(String appKey, String masterSecret) {
		secrets.put(appKey, masterSecret);
		return this;
	}

	@Override
	public boolean serves(String host) {
		return host.equals("api.push.oppomobile.com");
	}

	@Override
	public synchronized MockResponse handle(RecordedRequest request, String host) throws Exception {
		Map<String, String> form = LangyuStandIn.form(request.getBody().readUtf8());
		String path = request.getRequestUrl().encodedPath();
		JsonObject data = new JsonObject();
		if (path.endsWith("/auth")) {
			String secret = secrets.get(form.get("appKey"));
			if (secret == null) {
				return answer(14, "Invalid AppKey", null);
			}
			if (!StandIns.hex("SHA-256", form.get("appKey") + form.get("timestamp") + secret).equals(form.get("sign"))) {
				return answer(28, "Sign Error", null);
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, form.get("appKey"));
			data.addProperty("auth_token", token);
			data.addProperty("create_time", System.currentTimeMillis());
			return answer(0, "Success", data);
		}
		String appKey = tokens.get(request.getHeader("auth_token"));
		if (appKey == null) {
			return answer(11, "Invalid AuthToken", null);
		}
		String id = UUID.randomUUID().toString().replace("-", "");
		if (path.endsWith("/save_message_content")) {
			Push push = new Push();
			push.appKey = appKey;
			push.notification.putAll(form);
			saved.put(id, push);
			data.addProperty("message_id", id);
			return answer(0, "Success", data);
		}
		Push push = new Push();
		push.appKey = appKey;
		if (path.endsWith("/unicast")) {
			JsonObject message = new JsonParser().parse(form.get("message")).getAsJsonObject();
			push.targetType = message.get("target_type").getAsInt();
			push.targetValue = message.get("target_value").getAsString();
			message.getAsJsonObject("notification").entrySet()
					.forEach(e -> push.notification.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
			data.addProperty("messageId", id);
		} else if (path.endsWith("/broadcast")) {
			Push content = saved.get(form.get("message_id"));
			if (content == null || !content.appKey.equals(appKey)) {
				return answer(30, "Message Not Exist", null);
			}
			push.targetType = Integer.parseInt(form.get("target_type"));
			push.targetValue = form.get("target_value");
			push.notification = content.notification;
			data.addProperty("message_id", form.get("message_id"));
			data.addProperty("task_id", id);
		} else {
			return answer(404, "Not Found", null);
		}
		sent.add(push);
		return answer(0, "Success", data);
	}

	private static MockResponse answer(int code, String message, JsonObject data) {
		JsonObject body = new JsonObject();
		body.addProperty("code", code);
		body.addProperty("message", message);
		if (data != null) {
			body.add("data", data);
		}
		return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(body.toString());
	}

}
