/*
 * Stand-in for Aliyun OpenSearch's v3 API on 127.0.0.1:8093 (the settings' host): the document
 * push POST /v3/openapi/apps/<app>/<table>/actions/bulk (add, update, delete by the key field
 * "identity") and the search GET /v3/openapi/apps/<app>/search. Each request's OPENSEARCH
 * signature (HMAC-SHA1 over the method, Content-MD5, Content-Type, Date, the X-Opensearch-
 * headers and the path with its sorted query) is checked with the configured key and secret. A
 * "default:<keyword>" query matches documents whose text fields hold the keyword; the config's
 * start and hit page the matches and the sort orders them (a field the documents lack sorts
 * equal; RANK counts the keyword's occurrences). Answers and errors in OpenSearch's JSON form.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Serves the OpenSearch v3 document push and search from memory on a fixed local port, checking
 * each request's signature before it applies add, update and delete commands by identity or
 * answers a keyword search with paging and sorting.
 */
public class OpenSearchStandIn extends Dispatcher {

	public static final int PORT = 8093;
	public static final String KEY = "search-test-key";
	public static final String SECRET = "search-test-secret";

	private static OpenSearchStandIn running;

	/** The documents of each app, by their identity. */
	public final Map<String, Map<String, JsonObject>> apps = new TreeMap<>();

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("OpenSearch stand-in on 127.0.0.1:" + PORT);
		Thread.currentThread().join();
	}

	/** Starts the stand-in unless the port is taken; returns this JVM's stand-in, or null. */
	public static synchronized OpenSearchStandIn start() throws IOException {
		if (running != null) {
			return running;
		}
		if (StandIns.listening(PORT)) {
			return null;
		}
		OpenSearchStandIn standin = new OpenSearchStandIn();
		StandIns.serve(standin, PORT);
		running = standin;
		return running;
	}

	@Override
	public synchronized MockResponse dispatch(RecordedRequest request) {
		try {
			String[] path = request.getRequestUrl().encodedPath().split("/");
			if (path.length < 6 || !signed(request)) {
				return answer(error(4003, "Signature not match"), 403);
			}
			Map<String, JsonObject> documents = apps.computeIfAbsent(path[4], app -> new TreeMap<>());
			if ("POST".equals(request.getMethod())) {
				for (JsonElement element : new JsonParser().parse(request.getBody().readUtf8()).getAsJsonArray()) {
					JsonObject command = element.getAsJsonObject();
					JsonObject fields = command.getAsJsonObject("fields");
					String identity = fields.get("identity").getAsString();
					if ("delete".equalsIgnoreCase(command.get("cmd").getAsString())) {
						documents.remove(identity);
					} else {
						documents.put(identity, fields);
					}
				}
				JsonObject ret = ok();
				ret.addProperty("result", true);
				return answer(ret, 200);
			}
			return search(documents, request.getRequestUrl().queryParameter("query"));
		} catch (Exception e) {
			return answer(error(1000, String.valueOf(e)), 500);
		}
	}

	/** config=start:0,hit:10,format:json&&query=default:'word'&&sort=-id;+RANK */
	private MockResponse search(Map<String, JsonObject> documents, String clauses) {
		Map<String, String> clause = new TreeMap<>();
		for (String part : clauses.split("&&")) {
			clause.put(part.substring(0, part.indexOf('=')), part.substring(part.indexOf('=') + 1));
		}
		Map<String, String> config = new TreeMap<>();
		for (String part : clause.getOrDefault("config", "").split(",")) {
			if (part.contains(":")) {
				config.put(part.substring(0, part.indexOf(':')), part.substring(part.indexOf(':') + 1));
			}
		}
		String keyword = clause.getOrDefault("query", "").replaceFirst("^default:", "").replaceAll("^'|'$", "").toLowerCase();
		List<JsonObject> hits = new ArrayList<>();
		for (JsonObject document : documents.values()) {
			// A document matches when the lowercased keyword occurs as a plain substring of any
			// primitive field, unlike OpenSearch, which matches against its analysed index.
			if (rank(document, keyword) > 0) {
				hits.add(document);
			}
		}
		Comparator<JsonObject> order = (a, b) -> 0;
		for (String sort : clause.getOrDefault("sort", "").split(";")) {
			if (sort.length() > 1) {
				String field = sort.substring(1);
				// Every field sorts as a string, so "10" comes before "9", unlike OpenSearch,
				// which orders numeric fields by value.
				Comparator<JsonObject> by = Comparator.comparing(d -> "RANK".equals(field) ? String.format("%09d", rank(d, keyword))
						: d.has(field) ? d.get(field).getAsString() : "");
				order = order.thenComparing(sort.startsWith("-") ? by.reversed() : by);
			}
		}
		hits.sort(order);
		int start = Integer.parseInt(config.getOrDefault("start", "0"));
		int count = Integer.parseInt(config.getOrDefault("hit", "10"));
		JsonArray items = new JsonArray();
		for (int i = start; i < hits.size() && i < start + count; i++) {
			JsonObject item = new JsonObject();
			item.add("fields", hits.get(i));
			item.add("property", new JsonObject());
			item.add("attribute", new JsonObject());
			items.add(item);
		}
		JsonObject result = new JsonObject();
		// The search time is a fixed value here, where OpenSearch reports the time the search
		// took.
		result.addProperty("searchtime", 0.001);
		result.addProperty("total", hits.size());
		result.addProperty("num", items.size());
		result.addProperty("viewtotal", hits.size());
		result.add("items", items);
		result.add("facet", new JsonArray());
		JsonObject ret = ok();
		ret.add("result", result);
		return answer(ret, 200);
	}

	/** How often the keyword occurs in the document's text fields. */
	private static int rank(JsonObject document, String keyword) {
		int rank = 0;
		for (Map.Entry<String, JsonElement> field : document.entrySet()) {
			String text = field.getValue().isJsonPrimitive() ? field.getValue().getAsString().toLowerCase() : "";
			for (int i = text.indexOf(keyword); !keyword.isEmpty() && i >= 0; i = text.indexOf(keyword, i + 1)) {
				rank++;
			}
		}
		return rank;
	}

	private static boolean signed(RecordedRequest request) throws Exception {
		StringBuilder toSign = new StringBuilder(request.getMethod()).append('\n');
		for (String header : Arrays.asList("Content-MD5", "Content-Type", "Date")) {
			toSign.append(request.getHeader(header) == null ? "" : request.getHeader(header)).append('\n');
		}
		Map<String, String> own = new TreeMap<>();
		for (String name : request.getHeaders().names()) {
			if (name.toLowerCase().startsWith("x-opensearch-") && !request.getHeader(name).isEmpty()) {
				own.put(name.toLowerCase(), request.getHeader(name).trim());
			}
		}
		for (Map.Entry<String, String> header : own.entrySet()) {
			toSign.append(header.getKey()).append(':').append(header.getValue()).append('\n');
		}
		toSign.append(request.getRequestUrl().encodedPath());
		String query = request.getRequestUrl().encodedQuery();
		if (query != null) {
			List<String> params = new ArrayList<>(Arrays.asList(query.split("&")));
			params.sort(null);
			toSign.append('?').append(String.join("&", params));
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		String expected = "OPENSEARCH " + KEY + ":" + Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
		return expected.equals(request.getHeader("Authorization"));
	}

	private static JsonObject ok() {
		JsonObject ret = new JsonObject();
		ret.addProperty("status", "OK");
		ret.addProperty("request_id", UUID.randomUUID().toString());
		ret.add("errors", new JsonArray());
		ret.addProperty("tracer", "");
		return ret;
	}

	private static JsonObject error(int code, String message) {
		JsonObject ret = ok();
		ret.addProperty("status", "FAIL");
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("message", message);
		ret.getAsJsonArray("errors").add(error);
		return ret;
	}

	private static MockResponse answer(JsonObject body, int status) {
		return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json;charset=utf-8").setBody(body.toString());
	}

}
