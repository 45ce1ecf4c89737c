/*
 * Stand-in for vivo push behind api-push.vivo.com.cn: /message/auth (sign = MD5 of app id, app
 * key, timestamp and app secret; answers an authToken for that app), then, with that token in the
 * authToken header, /message/send (regId or alias), /message/all, /message/saveListPayload and
 * /message/pushToList (regIds or aliases). Messages are kept with their own taskId, app, targets
 * and content. Errors as vivo answers them: {"result":..,"desc":..}, 10000 bad token, 10001
 * unknown app, 10002 sign error, 10050 no target, 10070 unknown taskId.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class VivoStandIn implements HostService {

	/** A message: its app, the regIds or aliases it went to, and the payload as sent. */
	public static class Push {
		public String appId;
		public List<String> targets = new ArrayList<>();
		public JsonObject payload;
	}

	private final Map<String, String[]> apps = new HashMap<>();
	public final Map<String, String> tokens = new HashMap<>();
	/** The messages by taskId; a saved list payload has no targets until it is pushed. */
	public final Map<String, Push> tasks = new HashMap<>();

	public VivoStandIn app(String appId, String appKey, String appSecret) {
		apps.put(appId, new String[] { appKey, appSecret });
		return this;
	}

	@Override
	public boolean serves(String host) {
		return host.equals("api-push.vivo.com.cn");
	}

	@Override
	public synchronized MockResponse handle(RecordedRequest request, String host) throws Exception {
		JsonObject body = new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject();
		String path = request.getRequestUrl().encodedPath();
		JsonObject ret = new JsonObject();
		if (path.equals("/message/auth")) {
			String appId = body.get("appId").getAsString();
			String[] app = apps.get(appId);
			if (app == null || !app[0].equals(body.get("appKey").getAsString())) {
				return answer(ret, 10001, "appId or appKey invalid");
			}
			if (!StandIns.hex("MD5", appId + app[0] + body.get("timestamp").getAsString() + app[1]).equals(body.get("sign").getAsString())) {
				return answer(ret, 10002, "sign invalid");
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, appId);
			ret.addProperty("authToken", token);
			return answer(ret, 0, "success");
		}
		String appId = tokens.get(request.getHeader("authToken"));
		if (appId == null) {
			return answer(ret, 10000, "authToken invalid");
		}
		String taskId = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
		Push push = new Push();
		push.appId = appId;
		push.payload = body;
		if (path.equals("/message/send")) {
			JsonElement target = body.has("regId") ? body.get("regId") : body.get("alias");
			if (target == null) {
				return answer(ret, 10050, "regId and alias are both empty");
			}
			push.targets.add(target.getAsString());
		} else if (path.equals("/message/all")) {
			push.targets.add("*");
		} else if (path.equals("/message/pushToList")) {
			Push saved = tasks.get(body.get("taskId").getAsString());
			if (saved == null || !saved.appId.equals(appId)) {
				return answer(ret, 10070, "taskId invalid");
			}
			for (JsonElement target : body.has("regIds") ? body.getAsJsonArray("regIds") : body.getAsJsonArray("aliases")) {
				saved.targets.add(target.getAsString());
			}
			if (saved.targets.isEmpty()) {
				return answer(ret, 10050, "regIds and aliases are both empty");
			}
			return answer(ret, 0, "success");
		} else if (!path.equals("/message/saveListPayload")) {
			return answer(ret, 404, "not found");
		}
		tasks.put(taskId, push);
		ret.addProperty("taskId", taskId);
		return answer(ret, 0, "success");
	}

	private static MockResponse answer(JsonObject ret, int result, String desc) {
		ret.addProperty("result", result);
		ret.addProperty("desc", desc);
		return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(ret.toString());
	}

}
