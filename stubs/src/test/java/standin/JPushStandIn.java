/*
 * Stand-in for JPush's v3 REST API behind api.jpush.cn (push, schedules), device.jpush.cn
 * (device alias and tags, online status) and report.jpush.cn (received reports, user reports).
 * Basic auth of app key and master secret is checked. Devices are the registration ids a test
 * registers; pushes are kept with their own msg_id and the audience they reached, and a push
 * that reaches no device is refused. Errors as JPush gives them: {"error":{"code":..,
 * "message":..}} (1004 authentication failed, 1011 no target, 7002 unknown device).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class JPushStandIn implements HostService {

	/** A device: its alias, its tags and whether it is online. */
	public static class Device {
		public String alias = "";
		public TreeSet<String> tags = new TreeSet<>();
		public boolean online = true;
	}

	private final String appKey;
	private final String masterSecret;
	public final Map<String, Device> devices = new LinkedHashMap<>();
	/** The pushes by msg_id, with "reached": the registration ids the audience matched. */
	public final Map<Long, JsonObject> pushes = new LinkedHashMap<>();
	public final List<JsonObject> schedules = new ArrayList<>();
	private long nextId = 1000;

	public JPushStandIn(String appKey, String masterSecret) {
		this.appKey = appKey;
		this.masterSecret = masterSecret;
	}

	@Override
	public boolean serves(String host) {
		return host.endsWith("jpush.cn");
	}

	@Override
	public synchronized MockResponse handle(RecordedRequest request, String host) {
		String auth = "Basic " + Base64.getEncoder().encodeToString((appKey + ":" + masterSecret).getBytes(StandardCharsets.UTF_8));
		if (!auth.equals(request.getHeader("Authorization"))) {
			return error(401, 1004, "Authen failed");
		}
		String path = request.getRequestUrl().encodedPath();
		String body = request.getBody().readUtf8();
		if (path.equals("/v3/push")) {
			JsonObject payload = new JsonParser().parse(body).getAsJsonObject();
			JsonArray reached = reach(payload.get("audience"));
			if (reached.size() == 0) {
				return error(400, 1011, "cannot find user by this audience");
			}
			long msgid = nextId++;
			payload.add("reached", reached);
			pushes.put(msgid, payload);
			JsonObject ret = new JsonObject();
			// The sendno is always "0" here, even if the payload's options set one; JPush echoes
			// the sendno it was given.
			ret.addProperty("sendno", "0");
			ret.addProperty("msg_id", String.valueOf(msgid));
			return json(ret);
		}
		// Any call on this path stores the body as a new schedule and echoes the whole body back
		// with a random schedule_id. JPush instead answers a create with the schedule_id and name,
		// and lists schedules on GET.
		if (path.equals("/v3/schedules")) {
			JsonObject schedule = new JsonParser().parse(body).getAsJsonObject();
			schedule.addProperty("schedule_id", UUID.randomUUID().toString());
			schedules.add(schedule);
			return json(schedule);
		}
		if (path.startsWith("/v3/devices/status")) {
			JsonObject ret = new JsonObject();
			for (JsonElement regid : new JsonParser().parse(body).getAsJsonObject().getAsJsonArray("registration_ids")) {
				Device device = devices.get(regid.getAsString());
				if (device != null) {
					JsonObject status = new JsonObject();
					status.addProperty("online", device.online);
					ret.add(regid.getAsString(), status);
				}
			}
			return json(ret);
		}
		if (path.startsWith("/v3/devices/")) {
			Device device = devices.get(path.substring("/v3/devices/".length()));
			if (device == null) {
				return error(400, 7002, "registration_id is invalid");
			}
			if ("GET".equals(request.getMethod())) {
				JsonObject ret = new JsonObject();
				ret.addProperty("alias", device.alias);
				JsonArray tags = new JsonArray();
				device.tags.forEach(tags::add);
				ret.add("tags", tags);
				return json(ret);
			}
			JsonObject update = new JsonParser().parse(body).getAsJsonObject();
			if (update.has("alias")) {
				device.alias = update.get("alias").getAsString();
			}
			JsonElement tags = update.get("tags");
			if (tags != null && tags.isJsonPrimitive()) {
				device.tags.clear();
			} else if (tags != null) {
				for (String op : new String[] { "add", "remove" }) {
					if (tags.getAsJsonObject().has(op)) {
						for (JsonElement tag : tags.getAsJsonObject().getAsJsonArray(op)) {
							if (op.equals("add")) {
								device.tags.add(tag.getAsString());
							} else {
								device.tags.remove(tag.getAsString());
							}
						}
					}
				}
			}
			return new MockResponse().setResponseCode(200);
		}
		if (path.equals("/v3/received")) {
			JsonArray ret = new JsonArray();
			for (String id : request.getRequestUrl().queryParameter("msg_ids").split(",")) {
				JsonObject push = pushes.get(Long.valueOf(id));
				JsonObject received = new JsonObject();
				received.addProperty("msg_id", Long.valueOf(id));
				// Every device the push reached counts as received on Android, and ios_apns_sent
				// is always 0, whatever platforms the push named.
				received.addProperty("android_received", push == null ? 0 : push.getAsJsonArray("reached").size());
				received.addProperty("ios_apns_sent", 0);
				ret.add(received);
			}
			return new MockResponse().setHeader("Content-Type", "application/json").setBody(ret.toString());
		}
		if (path.equals("/v3/users")) {
			JsonObject ret = new JsonObject();
			ret.addProperty("time_unit", request.getRequestUrl().queryParameter("time_unit"));
			ret.addProperty("start", request.getRequestUrl().queryParameter("start"));
			ret.addProperty("duration", Integer.parseInt(request.getRequestUrl().queryParameter("duration")));
			JsonObject android = new JsonObject();
			// A single item is returned, and new and active always equal the number of registered
			// devices, whatever time_unit and duration ask for. JPush gives one item per time unit
			// in the range.
			android.addProperty("new", devices.size());
			android.addProperty("online", devices.values().stream().filter(d -> d.online).count());
			android.addProperty("active", devices.size());
			JsonObject item = new JsonObject();
			item.addProperty("time", request.getRequestUrl().queryParameter("start"));
			item.add("android", android);
			JsonArray items = new JsonArray();
			items.add(item);
			ret.add("items", items);
			return json(ret);
		}
		return error(404, 1000, "no such call " + path);
	}

	/** The registration ids an audience reaches: all, alias, tag (or), tag_and, registration_id. */
	private JsonArray reach(JsonElement audience) {
		JsonArray reached = new JsonArray();
		for (Map.Entry<String, Device> entry : devices.entrySet()) {
			boolean match = audience.isJsonPrimitive() && "all".equals(audience.getAsString());
			if (audience.isJsonObject()) {
				JsonObject target = audience.getAsJsonObject();
				match = contains(target.get("alias"), entry.getValue().alias) || contains(target.get("registration_id"), entry.getKey());
				for (String tag : entry.getValue().tags) {
					match |= contains(target.get("tag"), tag);
				}
				if (target.has("tag_and")) {
					match = true;
					for (JsonElement tag : target.getAsJsonArray("tag_and")) {
						match &= entry.getValue().tags.contains(tag.getAsString());
					}
				}
			}
			if (match) {
				reached.add(entry.getKey());
			}
		}
		return reached;
	}

	private static boolean contains(JsonElement values, String value) {
		if (values == null || value.isEmpty()) {
			return false;
		}
		for (JsonElement element : values.getAsJsonArray()) {
			if (element.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static MockResponse json(JsonObject body) {
		// The rate-limit headers are fixed, unlike JPush, whose X-Rate-Limit-Remaining counts down
		// with each call.
		return new MockResponse().setHeader("Content-Type", "application/json").setHeader("X-Rate-Limit-Limit", "600")
				.setHeader("X-Rate-Limit-Remaining", "599").setHeader("X-Rate-Limit-Reset", "60").setBody(body.toString());
	}

	private static MockResponse error(int status, int code, String message) {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("message", message);
		JsonObject body = new JsonObject();
		body.add("error", error);
		return json(body).setResponseCode(status);
	}

}
