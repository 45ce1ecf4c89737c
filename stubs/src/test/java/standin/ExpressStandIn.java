/*
 * Stand-in for the two express tracking providers, on 127.0.0.1:8092 (the address of the shipped
 * settings): kdniao's form call (RequestType 1002, RequestData with ShipperCode and LogisticCode,
 * EBusinessID and DataSign = Base64 of the MD5 hex of RequestData plus the app key, both checked)
 * and aliapi's GET /kdi?no=&type= (Authorization "APPCODE <appcode>" checked, 401 otherwise).
 * The waybills are the ones a test puts in; an unknown waybill or a bad sign gets the provider's
 * failure form.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class ExpressStandIn extends Dispatcher {

	public static final int PORT = 8092;
	public static final String KDN_APPID = "kdn-test-id";
	public static final String KDN_APPKEY = "kdn-test-key";
	public static final String APPCODE = "aliapi-test-appcode";

	private static ExpressStandIn running;

	/** The traces of each waybill, "vendor:code" to [time, station] pairs in order. */
	private final Map<String, List<String[]>> waybills = new HashMap<>();

	public static void main(String[] args) throws Exception {
		start().waybill("SF", "SF1001", "2026-12-01 08:00:00", "picked up", "2026-12-02 09:30:00", "delivered");
		System.out.println("express stand-in on 127.0.0.1:" + PORT + " (waybill SF SF1001)");
		Thread.currentThread().join();
	}

	/** Starts the stand-in unless the port is taken; returns this JVM's stand-in, or null. */
	public static synchronized ExpressStandIn start() throws IOException {
		if (running != null) {
			return running;
		}
		if (StandIns.listening(PORT)) {
			return null;
		}
		ExpressStandIn standin = new ExpressStandIn();
		StandIns.serve(standin, PORT);
		running = standin;
		return running;
	}

	/** Puts a waybill in: time and station pairs, oldest first. */
	public synchronized ExpressStandIn waybill(String vendor, String code, String... traces) {
		List<String[]> list = new ArrayList<>();
		for (int i = 0; i + 1 < traces.length; i += 2) {
			list.add(new String[] { traces[i], traces[i + 1] });
		}
		waybills.put(vendor + ":" + code, list);
		return this;
	}

	@Override
	public synchronized MockResponse dispatch(RecordedRequest request) throws InterruptedException {
		if ("GET".equals(request.getMethod())) {
			return aliapi(request);
		}
		if (!request.getPath().endsWith("/EbusinessOrderHandle.aspx")) {
			return new MockResponse().setResponseCode(404);
		}
		Map<String, String> form = LangyuStandIn.form(request.getBody().readUtf8());
		String data = form.getOrDefault("RequestData", "");
		JsonObject ret = new JsonObject();
		ret.addProperty("EBusinessID", form.get("EBusinessID"));
		if (!KDN_APPID.equals(form.get("EBusinessID")) || !sign(data + KDN_APPKEY).equals(form.get("DataSign"))) {
			ret.addProperty("Success", false);
			ret.addProperty("Reason", "DataSign or EBusinessID error");
			return json(ret);
		}
		JsonObject query = new JsonParser().parse(data).getAsJsonObject();
		String vendor = query.get("ShipperCode").getAsString();
		String code = query.get("LogisticCode").getAsString();
		ret.addProperty("ShipperCode", vendor);
		ret.addProperty("LogisticCode", code);
		List<String[]> traces = waybills.get(vendor + ":" + code);
		if (traces == null) {
			ret.addProperty("Success", false);
			ret.addProperty("State", "0");
			ret.addProperty("Reason", "no trace of this waybill");
			return json(ret);
		}
		JsonArray list = new JsonArray();
		for (String[] trace : traces) {
			JsonObject item = new JsonObject();
			item.addProperty("AcceptTime", trace[0]);
			item.addProperty("AcceptStation", trace[1]);
			list.add(item);
		}
		ret.addProperty("Success", true);
		ret.addProperty("State", "3");
		ret.add("Traces", list);
		return json(ret);
	}

	private MockResponse aliapi(RecordedRequest request) {
		if (!("APPCODE " + APPCODE).equals(request.getHeader("Authorization"))) {
			return new MockResponse().setResponseCode(401).setHeader("X-Ca-Error-Message", "Invalid AppCode");
		}
		String vendor = request.getRequestUrl().queryParameter("type");
		String code = request.getRequestUrl().queryParameter("no");
		List<String[]> traces = waybills.get(vendor + ":" + code);
		JsonObject ret = new JsonObject();
		if (traces == null) {
			ret.addProperty("status", "205");
			ret.addProperty("msg", "no trace of this waybill");
			return json(ret);
		}
		JsonArray list = new JsonArray();
		// newest first, as the provider lists them
		for (int i = traces.size() - 1; i >= 0; i--) {
			JsonObject item = new JsonObject();
			item.addProperty("time", traces.get(i)[0]);
			item.addProperty("status", traces.get(i)[1]);
			list.add(item);
		}
		JsonObject result = new JsonObject();
		result.addProperty("number", code);
		result.addProperty("type", vendor);
		result.add("list", list);
		result.addProperty("deliverystatus", "3");
		result.addProperty("issign", "1");
		ret.addProperty("status", "0");
		ret.addProperty("msg", "ok");
		ret.add("result", result);
		return json(ret);
	}

	private static String sign(String text) {
		try {
			return Base64.getEncoder().encodeToString(StandIns.hex("MD5", text).getBytes(StandardCharsets.UTF_8));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static MockResponse json(JsonObject body) {
		return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
	}

}
