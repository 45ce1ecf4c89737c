/*
 * Plain stand-ins for the three translation providers (machine translation cannot be done here):
 * Baidu (fanyi-api.baidu.com, form fields q, from, to, appid, salt and sign = MD5 of appid, q,
 * salt and secret), Bing (cn.bing.com/ttranslatev3, form fields fromLang, to, text) and Google
 * (translate.googleapis.com/translate_a/single, query client, sl, tl, dt, q). Each checks what its
 * provider reads and answers in the provider's JSON form with the text marked with the target
 * language, "[<to>] <text>", which is what a test can tell apart; a bad sign or a missing text
 * gets the provider's error form. Each request is kept as received.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class TranslateStandIn implements HostService {

	private final String baiduAppid;
	private final String baiduSecret;
	/** The requests' fields as each provider read them, with "host". */
	public final List<Map<String, String>> requests = new ArrayList<>();

	public TranslateStandIn(String baiduAppid, String baiduSecret) {
		this.baiduAppid = baiduAppid;
		this.baiduSecret = baiduSecret;
	}

	@Override
	public boolean serves(String host) {
		return host.equals("fanyi-api.baidu.com") || host.equals("cn.bing.com") || host.equals("translate.googleapis.com");
	}

	@Override
	public synchronized MockResponse handle(RecordedRequest request, String host) throws Exception {
		HttpUrl url = request.getRequestUrl();
		Map<String, String> fields = new HashMap<>(LangyuStandIn.form(request.getBody().readUtf8()));
		if (host.equals("translate.googleapis.com")) {
			for (String name : url.queryParameterNames()) {
				fields.put(name, url.queryParameter(name));
			}
		}
		fields.put("host", host);
		requests.add(fields);
		if (host.equals("fanyi-api.baidu.com")) {
			JsonObject ret = new JsonObject();
			String q = fields.get("q");
			if (q == null || q.isEmpty() || fields.get("to") == null) {
				ret.addProperty("error_code", "54000");
				ret.addProperty("error_msg", "PARAM_FROM_TO_OR_Q_EMPTY");
				return json(ret.toString(), 200);
			}
			if (!baiduAppid.equals(fields.get("appid")) || !StandIns.hex("MD5", baiduAppid + q + fields.get("salt") + baiduSecret).equals(fields.get("sign"))) {
				ret.addProperty("error_code", "54001");
				ret.addProperty("error_msg", "Invalid Sign");
				return json(ret.toString(), 200);
			}
			JsonObject result = new JsonObject();
			result.addProperty("src", q);
			result.addProperty("dst", "[" + fields.get("to") + "] " + q);
			JsonArray results = new JsonArray();
			results.add(result);
			ret.addProperty("from", "auto".equals(fields.get("from")) ? "zh" : fields.get("from"));
			ret.addProperty("to", fields.get("to"));
			ret.add("trans_result", results);
			return json(ret.toString(), 200);
		}
		if (host.equals("cn.bing.com")) {
			String text = fields.get("text");
			if (text == null || text.isEmpty() || fields.get("to") == null) {
				return json("{\"statusCode\":400,\"errorMessage\":\"text or to is missing\"}", 400);
			}
			JsonObject translation = new JsonObject();
			translation.addProperty("text", "[" + fields.get("to") + "] " + text);
			translation.addProperty("to", fields.get("to"));
			JsonArray translations = new JsonArray();
			translations.add(translation);
			JsonObject item = new JsonObject();
			item.add("translations", translations);
			JsonArray ret = new JsonArray();
			ret.add(item);
			return json(ret.toString(), 200);
		}
		String q = fields.get("q");
		if (q == null || q.isEmpty() || fields.get("tl") == null || !"gtx".equals(fields.get("client"))) {
			return json("{\"error\":\"Bad Request\"}", 400);
		}
		JsonArray segment = new JsonArray();
		segment.add("[" + fields.get("tl") + "] " + q);
		segment.add(q);
		JsonArray segments = new JsonArray();
		segments.add(segment);
		JsonArray ret = new JsonArray();
		ret.add(segments);
		ret.add((String) null);
		ret.add("auto".equals(fields.get("sl")) ? "zh-CN" : fields.get("sl"));
		return json(ret.toString(), 200);
	}

	private static MockResponse json(String body, int status) {
		return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
	}

}
