/*
 * Stand-in for Aliyun's SMS API (Dysmsapi, RPC style) behind dysmsapi.aliyuncs.com: SendSms,
 * SendBatchSms and QuerySendDetails. Every request's signature (HMAC-SHA1 with the secret plus
 * "&" over the method, "/" and the sorted, percent-encoded parameters) and access key are
 * checked; templates are the ones configured here, filled from the template parameters; each
 * sent message is kept with its BizId. Errors as Aliyun gives them: HTTP 400
 * SignatureDoesNotMatch or InvalidAccessKeyId.NotFound, and Code isv.SMS_TEMPLATE_ILLEGAL or
 * isv.MOBILE_NUMBER_ILLEGAL in an HTTP 200 answer.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class AliSmsStandIn implements HostService {

	/** A message as the service keeps it. */
	public static class Sms {
		public String bizId;
		public String phone;
		public String signName;
		public String templateCode;
		public String content;
		public Date sendDate = new Date();
	}

	private final String accessKey;
	private final String secret;
	private final Map<String, String> templates = new HashMap<>();
	public final List<Sms> sent = new ArrayList<>();

	public AliSmsStandIn(String accessKey, String secret) {
		this.accessKey = accessKey;
		this.secret = secret;
	}

	/** A template the account may use, with ${name} placeholders. */
	public AliSmsStandIn template(String code, String text) {
		templates.put(code, text);
		return this;
	}

	@Override
	public boolean serves(String host) {
		return host.equals("dysmsapi.aliyuncs.com");
	}

	@Override
	public synchronized MockResponse handle(RecordedRequest request, String host) throws Exception {
		Map<String, String> params = params(request);
		JsonObject ret = new JsonObject();
		ret.addProperty("RequestId", UUID.randomUUID().toString().toUpperCase());
		// Only the access key and the signature are checked; the Timestamp and SignatureNonce
		// parameters are not, unlike Aliyun, which refuses an expired timestamp or a nonce it has
		// already seen.
		MockResponse refused = refused(request, params, accessKey, secret, ret);
		if (refused != null) {
			return refused;
		}
		Gson gson = new Gson();
		switch (params.getOrDefault("Action", "")) {
		case "SendSms": {
			List<String> phones = new ArrayList<>();
			List<Map<String, String>> values = new ArrayList<>();
			for (String phone : params.getOrDefault("PhoneNumbers", "").split(",")) {
				phones.add(phone);
				values.add(gson.fromJson(params.get("TemplateParam"), new TypeToken<Map<String, String>>() {
				}.getType()));
			}
			return send(ret, phones, params.get("SignName"), params.get("TemplateCode"), values);
		}
		case "SendBatchSms": {
			List<String> phones = gson.fromJson(params.get("PhoneNumberJson"), new TypeToken<List<String>>() {
			}.getType());
			List<String> signs = gson.fromJson(params.get("SignNameJson"), new TypeToken<List<String>>() {
			}.getType());
			List<Map<String, String>> values = gson.fromJson(params.get("TemplateParamJson"), new TypeToken<List<Map<String, String>>>() {
			}.getType());
			if (phones == null || signs == null || values == null || phones.size() != signs.size() || phones.size() != values.size()) {
				return answer(ret, "isv.INVALID_PARAMETERS", "phone numbers, sign names and template params differ in number");
			}
			// Every message in the batch gets the first sign name, unlike Aliyun, which pairs each
			// number in PhoneNumberJson with the sign name at the same position in SignNameJson.
			return send(ret, phones, signs.get(0), params.get("TemplateCode"), values);
		}
		case "QuerySendDetails": {
			String day = params.get("SendDate");
			JsonArray details = new JsonArray();
			for (Sms sms : sent) {
				if (sms.bizId.equals(params.get("BizId")) && sms.phone.equals(params.get("PhoneNumber"))
						&& new SimpleDateFormat("yyyyMMdd").format(sms.sendDate).equals(day)) {
					String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(sms.sendDate);
					JsonObject detail = new JsonObject();
					detail.addProperty("PhoneNum", sms.phone);
					// Every matching message is reported as delivered (status 3) with its send
					// time as its receive time. CurrentPage and PageSize are ignored, unlike
					// Aliyun, which reports each message's actual status and pages the list.
					detail.addProperty("SendStatus", 3);
					detail.addProperty("ErrCode", "DELIVERED");
					detail.addProperty("TemplateCode", sms.templateCode);
					detail.addProperty("Content", sms.content);
					detail.addProperty("SendDate", time);
					detail.addProperty("ReceiveDate", time);
					details.add(detail);
				}
			}
			JsonObject dtos = new JsonObject();
			dtos.add("SmsSendDetailDTO", details);
			ret.add("SmsSendDetailDTOs", dtos);
			ret.addProperty("TotalCount", details.size());
			return answer(ret, "OK", "OK");
		}
		default:
			return error(ret, 404, "InvalidAction.NotFound", "Specified api is not found, please check your url and method.");
		}
	}

	private MockResponse send(JsonObject ret, List<String> phones, String signName, String templateCode, List<Map<String, String>> values) {
		String template = templates.get(templateCode);
		if (template == null) {
			return answer(ret, "isv.SMS_TEMPLATE_ILLEGAL", "template " + templateCode + " is not approved");
		}
		for (String phone : phones) {
			// Only 11-digit numbers starting with 1 pass, unlike Aliyun, which also accepts
			// international numbers that carry a country code.
			if (!phone.matches("1\\d{10}")) {
				return answer(ret, "isv.MOBILE_NUMBER_ILLEGAL", "illegal mobile " + phone);
			}
		}
		String bizId = System.currentTimeMillis() + "^" + sent.size();
		for (int i = 0; i < phones.size(); i++) {
			Sms sms = new Sms();
			sms.bizId = bizId;
			sms.phone = phones.get(i);
			sms.signName = signName;
			sms.templateCode = templateCode;
			String content = template;
			if (values.get(i) != null) {
				for (Map.Entry<String, String> value : values.get(i).entrySet()) {
					content = content.replace("${" + value.getKey() + "}", value.getValue());
				}
			}
			sms.content = "【" + signName + "】" + content;
			sent.add(sms);
		}
		ret.addProperty("BizId", bizId);
		return answer(ret, "OK", "OK");
	}

	/** The query and form parameters of an RPC call. */
	static Map<String, String> params(RecordedRequest request) {
		Map<String, String> params = new TreeMap<>();
		HttpUrl url = request.getRequestUrl();
		for (String name : url.queryParameterNames()) {
			params.put(name, url.queryParameter(name));
		}
		params.putAll(LangyuStandIn.form(request.getBody().readUtf8()));
		return params;
	}

	/** Aliyun's error answer when the access key or the RPC signature is wrong, else null. */
	static MockResponse refused(RecordedRequest request, Map<String, String> params, String accessKey, String secret, JsonObject ret)
			throws Exception {
		String signature = params.remove("Signature");
		if (!accessKey.equals(params.get("AccessKeyId"))) {
			return error(ret, 404, "InvalidAccessKeyId.NotFound", "Specified access key is not found.");
		}
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			query.append(query.length() == 0 ? "" : "&").append(encode(param.getKey())).append('=').append(encode(param.getValue()));
		}
		String toSign = request.getMethod() + "&" + encode("/") + "&" + encode(query.toString());
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((secret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		if (!Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8))).equals(signature)) {
			return error(ret, 400, "SignatureDoesNotMatch", "Specified signature is not matched with our calculation.");
		}
		return null;
	}

	static MockResponse answer(JsonObject ret, String code, String message) {
		ret.addProperty("Code", code);
		ret.addProperty("Message", message);
		return new MockResponse().setHeader("Content-Type", "application/json;charset=utf-8").setBody(ret.toString());
	}

	static MockResponse error(JsonObject ret, int status, String code, String message) {
		return answer(ret, code, message).setResponseCode(status);
	}

	private static String encode(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

}
