/*
 * Stand-in for Xiaomi push behind api.xmpush.xiaomi.com and sandbox.xmpush.xiaomi.com, for the
 * calls of the com.xiaomi.xmpush.server Sender, Tracer and Subscription: messages to registration
 * ids, aliases, user accounts, a topic, several topics and everyone; a message's status; topic
 * subscribe and unsubscribe by registration id or alias. "Authorization: key=<app secret>" is
 * checked against the configured apps. Messages are kept with their own ids, app and form fields;
 * subscriptions per topic. Answers and errors in Xiaomi's form: {"result":"ok"|"error","code":..,
 * "reason":..}; 21301 authentication failed, 22001 no target, 10001 unknown message.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class XiaomiStandIn implements HostService {

	/** A message: the app secret it came with, the call's path and its form fields. */
	public static class Push {
		public String id;
		public String secret;
		public String path;
		public Map<String, String> fields = new HashMap<>();
	}

	private final List<String> secrets = new ArrayList<>();
	public final Map<String, Push> pushes = new LinkedHashMap<>();
	/** The subscribers (registration ids and aliases) of each topic. */
	public final Map<String, TreeSet<String>> topics = new HashMap<>();

	public XiaomiStandIn app(String secret) {
		secrets.add(secret);
		return this;
	}

	@Override
	public boolean serves(String host) {
		return host.endsWith("xmpush.xiaomi.com");
	}

	@Override
	public synchronized MockResponse handle(RecordedRequest request, String host) throws Exception {
		String auth = request.getHeader("Authorization");
		String secret = auth != null && auth.startsWith("key=") ? auth.substring(4) : "";
		if (!secrets.contains(secret)) {
			return error(21301, "Authentication failed");
		}
		String path = request.getRequestUrl().encodedPath();
		Map<String, String> fields = new HashMap<>(LangyuStandIn.form(request.getBody().readUtf8()));
		for (String name : request.getRequestUrl().queryParameterNames()) {
			fields.put(name, request.getRequestUrl().queryParameter(name));
		}
		JsonObject data = new JsonObject();
		if (path.startsWith("/v2/topic/")) {
			String targets = fields.containsKey("aliases") ? fields.get("aliases") : fields.get("registration_id");
			TreeSet<String> subscribers = topics.computeIfAbsent(fields.get("topic"), t -> new TreeSet<>());
			for (String target : targets.split(",")) {
				if (path.contains("unsubscribe")) {
					subscribers.remove(target);
				} else {
					subscribers.add(target);
				}
			}
			return ok(data);
		}
		if (path.equals("/v1/trace/message/status")) {
			Push push = pushes.get(fields.get("msg_id"));
			if (push == null || !push.secret.equals(secret)) {
				return error(10001, "message not found");
			}
			JsonObject status = new JsonObject();
			status.addProperty("id", push.id);
			status.addProperty("resolved", 1);
			status.addProperty("delivered", 1);
			data.add("data", status);
			return ok(data);
		}
		if (!path.matches("/v[23]/message/(regid|alias|user_account|topic|all|multi_topic)")) {
			return error(404, "no such call " + path);
		}
		if (!path.endsWith("/all") && !fields.containsKey("registration_id") && !fields.containsKey("alias")
				&& !fields.containsKey("user_account") && !fields.containsKey("topic") && !fields.containsKey("topics")) {
			return error(22001, "no target");
		}
		Push push = new Push();
		push.id = "slm" + System.nanoTime();
		push.secret = secret;
		push.path = path;
		push.fields = fields;
		pushes.put(push.id, push);
		data.addProperty("id", push.id);
		return ok(data);
	}

	private static MockResponse ok(JsonObject data) {
		JsonObject body = new JsonObject();
		body.addProperty("result", "ok");
		body.addProperty("trace_id", "Xm" + System.nanoTime());
		body.addProperty("code", 0);
		body.add("data", data);
		body.addProperty("description", "成功");
		return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(body.toString());
	}

	private static MockResponse error(int code, String reason) {
		JsonObject body = new JsonObject();
		body.addProperty("result", "error");
		body.addProperty("code", code);
		body.addProperty("reason", reason);
		body.addProperty("description", reason);
		return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(body.toString());
	}

}
