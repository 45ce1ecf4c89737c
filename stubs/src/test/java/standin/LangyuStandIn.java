/*
 * Stand-in for the langyu SMS gateway: its HTTP form calls HttpBatchSendSM (one text to several
 * mobiles), HttpVarSM ("{$var}" placeholders filled per mobile from "mobile,v1,v2;..."),
 * QueryBalance and PullReport (reports of what was sent and the replies it holds), answered in
 * JSON (resptype=json) on 127.0.0.1:8091, the address of the shipped settings. The account and
 * password are checked; each message is kept with its id, text and mobile, and the balance drops
 * by one per message. Errors come as {"result": code}: 101 no such account, 102 wrong password,
 * 103 no valid mobile.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class LangyuStandIn extends Dispatcher {

	public static final int PORT = 8091;
	public static final String ACCOUNT = "ly-test-account";
	public static final String PASSWORD = "ly-test-password";
	public static final String PRODUCT = "1";

	/** A message as the gateway keeps it, and a reply from a mobile. */
	public static class Message {
		public String msgid;
		public String mobile;
		public String text;
		public Date time = new Date();
	}

	private static LangyuStandIn running;

	public final List<Message> sent = new ArrayList<>();
	public final List<Message> replies = new ArrayList<>();
	public long balance = 100;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("langyu stand-in on 127.0.0.1:" + PORT);
		Thread.currentThread().join();
	}

	/** Starts the stand-in unless the port is taken; returns this JVM's stand-in, or null. */
	public static synchronized LangyuStandIn start() throws IOException {
		if (running != null) {
			return running;
		}
		if (StandIns.listening(PORT)) {
			return null;
		}
		LangyuStandIn standin = new LangyuStandIn();
		StandIns.serve(standin, PORT);
		running = standin;
		return running;
	}

	/** A reply from a mobile, as PullReport hands it on. */
	public synchronized void reply(String mobile, String text, Date time) {
		Message reply = new Message();
		reply.mobile = mobile;
		reply.text = text;
		reply.time = time;
		replies.add(reply);
	}

	@Override
	public synchronized MockResponse dispatch(RecordedRequest request) {
		Map<String, String> form = form(request.getBody().readUtf8());
		JsonObject ret = new JsonObject();
		ret.addProperty("ts", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		if (!ACCOUNT.equals(form.get("account"))) {
			return answer(ret, 101);
		}
		if (!PASSWORD.equals(form.get("pswd"))) {
			return answer(ret, 102);
		}
		String path = request.getPath().replaceFirst("\\?.*", "");
		String msgid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		List<Message> batch = new ArrayList<>();
		if (path.endsWith("/HttpBatchSendSM")) {
			for (String mobile : form.getOrDefault("mobile", "").split(",")) {
				if (!mobile.isEmpty()) {
					batch.add(message(msgid, mobile, form.get("msg")));
				}
			}
		} else if (path.endsWith("/HttpVarSM")) {
			for (String line : form.getOrDefault("params", "").split(";")) {
				String[] values = line.split(",");
				String text = form.get("msg");
				for (int i = 1; i < values.length; i++) {
					text = text.replaceFirst("\\{\\$var\\}", values[i]);
				}
				if (!values[0].isEmpty()) {
					batch.add(message(msgid, values[0], text));
				}
			}
		} else if (path.endsWith("/QueryBalance")) {
			JsonObject product = new JsonObject();
			product.addProperty("product", PRODUCT);
			product.addProperty("num", balance);
			JsonArray products = new JsonArray();
			products.add(product);
			ret.add("products", products);
			return answer(ret, 0);
		} else if (path.endsWith("/PullReport")) {
			SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmm");
			JsonArray reports = new JsonArray();
			for (Message message : sent) {
				JsonObject report = new JsonObject();
				report.addProperty("msgid", message.msgid);
				report.addProperty("status", "DELIVRD");
				report.addProperty("mobile", message.mobile);
				report.addProperty("reportTime", format.format(message.time));
				reports.add(report);
			}
			JsonArray mos = new JsonArray();
			for (Message reply : replies) {
				JsonObject mo = new JsonObject();
				mo.addProperty("destcode", "106900" + PRODUCT);
				mo.addProperty("spCode", "106900");
				mo.addProperty("msg", reply.text);
				mo.addProperty("mobile", reply.mobile);
				mo.addProperty("moTime", format.format(reply.time));
				mo.addProperty("isems", "0");
				mos.add(mo);
			}
			ret.add("report", reports);
			ret.add("mo", mos);
			return answer(ret, 0);
		} else {
			return new MockResponse().setResponseCode(404);
		}
		if (batch.isEmpty()) {
			return answer(ret, 103);
		}
		sent.addAll(batch);
		balance -= batch.size();
		ret.addProperty("msgid", msgid);
		ret.addProperty("suc", batch.size());
		ret.addProperty("fail", 0);
		return answer(ret, 0);
	}

	private static Message message(String msgid, String mobile, String text) {
		Message message = new Message();
		message.msgid = msgid;
		message.mobile = mobile;
		message.text = text;
		return message;
	}

	private static MockResponse answer(JsonObject ret, int result) {
		ret.addProperty("result", result);
		return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(ret.toString());
	}

	/** An application/x-www-form-urlencoded body (shared by the form-speaking stand-ins). */
	static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					// a repeated field keeps every value, joined with commas
					form.merge(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"), (a, b) -> a + "," + b);
				} catch (java.io.UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return form;
	}

}
