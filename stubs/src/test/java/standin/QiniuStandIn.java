/*
 * Stand-in for Qiniu Kodo (the calls qiniu-java-sdk 7.2 makes), behind the upload hosts
 * (*.qiniup.com), rs and rsf (*.qbox.me, *.qiniu.com) of a region, and the buckets' download
 * address 127.0.0.1/<bucket>/<key>. Objects are kept in memory with their mime type, put time,
 * x-qn-meta headers and the Qiniu etag computed here. Upload tokens (form upload, mkblk/mkfile)
 * and QBox Authorization headers (stat, move, copy, delete, chgm, list) are checked with the
 * configured key and secret; Qiniu's JSON errors: 401 bad token, 612 no such file, 614 file
 * exists.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Answers Qiniu storage calls for the hosts that serves accepts. Form and block uploads are
 * checked against HMAC-SHA1 upload tokens and saved through store. Stat, move, copy, delete, chgm
 * and list need a QBox Authorization header signed over the path, the query and any form body. All
 * requests run under one lock in handle. Blocks stay in memory from mkblk until mkfile joins them
 * in the order of its comma-separated body. Buckets are TreeMaps, so list walks keys in sorted
 * order.
 */
public class QiniuStandIn implements HostService {

	private static final int BLOCK = 4 * 1024 * 1024;

	public static class QiniuObject {
		public byte[] data;
		public String mime;
		public String hash;
		public long putTime;
		public Map<String, String> meta = new HashMap<>();
	}

	private final String accessKey;
	private final String secretKey;
	private final Map<String, Map<String, QiniuObject>> buckets = new ConcurrentHashMap<>();
	private final Map<String, byte[]> blocks = new ConcurrentHashMap<>();

	public QiniuStandIn(String accessKey, String secretKey, String... bucketNames) {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		for (String name : bucketNames) {
			buckets.put(name, new TreeMap<>());
		}
	}

	public Map<String, QiniuObject> bucket(String name) {
		return buckets.get(name);
	}

	public void clear() {
		for (Map<String, QiniuObject> bucket : buckets.values()) {
			bucket.clear();
		}
	}

	@Override
	public boolean serves(String host) {
		return host.endsWith(".qiniup.com") || host.endsWith(".qbox.me") || host.endsWith(".qiniu.com") || host.equals("127.0.0.1");
	}

	@Override
	public synchronized MockResponse handle(RecordedRequest request, String host) throws Exception {
		HttpUrl url = request.getRequestUrl();
		String[] parts = url.encodedPath().substring(1).split("/");
		byte[] body = request.getBody().readByteArray();
		if (host.endsWith(".qiniup.com")) {
			return upload(request, host, parts, body);
		}
		if (host.equals("127.0.0.1")) {
			String key = URLDecoder.decode(url.encodedPath().substring(parts[0].length() + 2).replace("+", "%2B"), "UTF-8");
			QiniuObject object = buckets.containsKey(parts[0]) ? buckets.get(parts[0]).get(key) : null;
			if (object == null) {
				return new MockResponse().setResponseCode(404).setBody("404 not found");
			}
			return new MockResponse().setHeader("Content-Type", object.mime).setBody(new okio.Buffer().write(object.data));
		}
		String contentType = request.getHeader("Content-Type");
		String signed = url.encodedPath() + (url.encodedQuery() == null ? "" : "?" + url.encodedQuery()) + "\n"
				+ ("application/x-www-form-urlencoded".equals(contentType) ? new String(body, StandardCharsets.UTF_8) : "");
		if (!("QBox " + accessKey + ":" + sign(signed)).equals(request.getHeader("Authorization"))) {
			return error(401, "bad token");
		}
		if (parts[0].equals("list")) {
			return list(url);
		}
		String[] entry = entry(parts[1]);
		Map<String, QiniuObject> bucket = buckets.get(entry[0]);
		if (bucket == null) {
			return error(631, "no such bucket");
		}
		QiniuObject object = bucket.get(entry[1]);
		if (object == null) {
			return error(612, "no such file or directory");
		}
		switch (parts[0]) {
		case "stat":
			JsonObject stat = new JsonObject();
			stat.addProperty("fsize", object.data.length);
			stat.addProperty("hash", object.hash);
			stat.addProperty("mimeType", object.mime);
			stat.addProperty("putTime", object.putTime);
			stat.addProperty("type", 0);
			return json(stat);
		case "move":
		case "copy":
			String[] target = entry(parts[2]);
			Map<String, QiniuObject> targetBucket = buckets.get(target[0]);
			if (targetBucket.containsKey(target[1]) && !"true".equals(parts.length > 4 ? parts[4] : "false")) {
				return error(614, "file exists");
			}
			QiniuObject copy = new QiniuObject();
			copy.data = object.data;
			copy.mime = object.mime;
			copy.hash = object.hash;
			copy.putTime = object.putTime;
			copy.meta.putAll(object.meta);
			targetBucket.put(target[1], copy);
			if (parts[0].equals("move")) {
				bucket.remove(entry[1]);
			}
			return json(new JsonObject());
		case "delete":
			bucket.remove(entry[1]);
			return json(new JsonObject());
		case "chgm":
			for (int i = 2; i + 1 < parts.length; i += 2) {
				String value = new String(Base64.getUrlDecoder().decode(parts[i + 1]), StandardCharsets.UTF_8);
				if (parts[i].equals("mime")) {
					object.mime = value;
				} else if (parts[i].startsWith("x-qn-meta-!")) {
					object.meta.put(parts[i].substring("x-qn-meta-!".length()), value);
				}
			}
			return json(new JsonObject());
		default:
			return error(400, "unknown call " + parts[0]);
		}
	}

	/** Form upload (POST /), and the block upload of streams (mkblk, then mkfile). */
	private MockResponse upload(RecordedRequest request, String host, String[] parts, byte[] body) throws Exception {
		if (parts[0].equals("mkblk")) {
			if (policy(header(request, "UpToken ")) == null) {
				return error(401, "bad token");
			}
			String ctx = UUID.randomUUID().toString();
			blocks.put(ctx, body);
			CRC32 crc = new CRC32();
			crc.update(body);
			JsonObject ret = new JsonObject();
			ret.addProperty("ctx", ctx);
			// mkblk answers an empty checksum, whereas Qiniu returns a checksum for each block.
			ret.addProperty("checksum", "");
			ret.addProperty("crc32", crc.getValue());
			ret.addProperty("offset", body.length);
			ret.addProperty("host", "https://" + host);
			return json(ret);
		}
		if (parts[0].equals("mkfile")) {
			JsonObject policy = policy(header(request, "UpToken "));
			if (policy == null) {
				return error(401, "bad token");
			}
			String key = null;
			String mime = "application/octet-stream";
			for (int i = 2; i + 1 < parts.length; i += 2) {
				String value = new String(Base64.getUrlDecoder().decode(parts[i + 1]), StandardCharsets.UTF_8);
				if (parts[i].equals("key")) {
					key = value;
				} else if (parts[i].equals("mimeType")) {
					mime = value;
				}
			}
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
				if (!ctx.isEmpty()) {
					data.write(blocks.remove(ctx));
				}
			}
			return store(policy, key, data.toByteArray(), mime);
		}
		// multipart/form-data: token, key, file (with its content type), crc32, x: parameters
		String boundary = request.getHeader("Content-Type").replaceFirst(".*boundary=", "");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<>();
		String mime = "application/octet-stream";
		for (String part : text.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = part.substring(0, split);
			String name = headers.replaceFirst("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
			fields.put(name, part.substring(split + 4, part.length() - 2));
			if (name.equals("file") && headers.toLowerCase().contains("content-type:")) {
				mime = headers.replaceFirst("(?is).*content-type:\\s*([^\\r\\n]*).*", "$1").trim();
			}
		}
		// Qiniu checks a crc32 form field when one is sent; this stub stores it in fields but
		// never compares it.
		JsonObject policy = policy(fields.get("token"));
		if (policy == null) {
			return error(401, "bad token");
		}
		byte[] data = fields.get("file").getBytes(StandardCharsets.ISO_8859_1);
		return store(policy, new String(fields.get("key").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), data, mime);
	}

	/** A bucket-wide scope may only add keys; "bucket:key" may overwrite that key. */
	private MockResponse store(JsonObject policy, String key, byte[] data, String mime) throws Exception {
		// Only the scope and deadline of the put policy are read. returnBody, insertOnly and the
		// other policy fields that change Qiniu's reply or overwrite rules are ignored, so the
		// answer is always just hash and key.
		String[] scope = policy.get("scope").getAsString().split(":", 2);
		Map<String, QiniuObject> bucket = buckets.get(scope[0]);
		if (bucket == null) {
			return error(631, "no such bucket");
		}
		if (scope.length > 1 && !scope[1].equals(key)) {
			return error(403, "key doesn't match with scope");
		}
		String hash = etag(data);
		if (scope.length == 1 && bucket.containsKey(key) && !bucket.get(key).hash.equals(hash)) {
			return error(614, "file exists");
		}
		QiniuObject object = new QiniuObject();
		object.data = data;
		object.mime = mime;
		object.hash = hash;
		object.putTime = System.currentTimeMillis() * 10000;
		bucket.put(key, object);
		JsonObject ret = new JsonObject();
		ret.addProperty("hash", hash);
		ret.addProperty("key", key);
		return json(ret);
	}

	private MockResponse list(HttpUrl url) {
		Map<String, QiniuObject> bucket = buckets.get(url.queryParameter("bucket"));
		if (bucket == null) {
			return error(631, "no such bucket");
		}
		String prefix = url.queryParameter("prefix") == null ? "" : url.queryParameter("prefix");
		String delimiter = url.queryParameter("delimiter");
		String marker = url.queryParameter("marker");
		int limit = url.queryParameter("limit") == null ? 1000 : Integer.parseInt(url.queryParameter("limit"));
		JsonArray items = new JsonArray();
		JsonArray prefixes = new JsonArray();
		String last = null;
		for (String key : ((TreeMap<String, QiniuObject>) bucket).keySet()) {
			if (!key.startsWith(prefix) || (marker != null && !marker.isEmpty() && key.compareTo(marker) <= 0)) {
				continue;
			}
			if (items.size() + prefixes.size() == limit) {
				break;
			}
			last = key;
			int cut = delimiter == null || delimiter.isEmpty() ? -1 : key.indexOf(delimiter, prefix.length());
			if (cut >= 0) {
				String common = key.substring(0, cut + delimiter.length());
				if (!prefixes.contains(new com.google.gson.JsonPrimitive(common))) {
					prefixes.add(common);
				}
				continue;
			}
			QiniuObject object = bucket.get(key);
			JsonObject item = new JsonObject();
			item.addProperty("key", key);
			item.addProperty("hash", object.hash);
			item.addProperty("fsize", object.data.length);
			item.addProperty("mimeType", object.mime);
			item.addProperty("putTime", object.putTime);
			items.add(item);
		}
		boolean more = last != null && ((TreeMap<String, QiniuObject>) bucket).higherKey(last) != null
				&& ((TreeMap<String, QiniuObject>) bucket).higherKey(last).startsWith(prefix);
		JsonObject ret = new JsonObject();
		// The marker is the last key seen, whereas Qiniu hands back an opaque encoded marker; here
		// it only resumes a listing when passed back to this stub.
		ret.addProperty("marker", more ? last : "");
		ret.add("items", items);
		ret.add("commonPrefixes", prefixes);
		return json(ret);
	}

	private static String header(RecordedRequest request, String scheme) {
		String value = request.getHeader("Authorization");
		return value != null && value.startsWith(scheme) ? value.substring(scheme.length()) : null;
	}

	/** The put policy of a valid, unexpired upload token, or null. */
	private JsonObject policy(String token) throws Exception {
		String[] parts = token == null ? new String[0] : token.split(":");
		if (parts.length != 3 || !parts[0].equals(accessKey) || !parts[1].equals(sign(parts[2]))) {
			return null;
		}
		JsonObject policy = new Gson().fromJson(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8), JsonObject.class);
		return policy.get("deadline").getAsLong() * 1000 < System.currentTimeMillis() ? null : policy;
	}

	private String sign(String data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
	}

	private static String[] entry(String encoded) {
		return new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8).split(":", 2);
	}

	/** Qiniu's etag: SHA-1 of the data (0x16), or of the 4 MiB blocks' SHA-1s (0x96). */
	public static String etag(byte[] data) throws Exception {
		byte[] digest;
		byte kind = 0x16;
		if (data.length <= BLOCK) {
			digest = MessageDigest.getInstance("SHA-1").digest(data);
		} else {
			MessageDigest all = MessageDigest.getInstance("SHA-1");
			for (int i = 0; i < data.length; i += BLOCK) {
				all.update(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + BLOCK))));
			}
			digest = all.digest();
			kind = (byte) 0x96;
		}
		byte[] ret = new byte[digest.length + 1];
		ret[0] = kind;
		System.arraycopy(digest, 0, ret, 1, digest.length);
		return Base64.getUrlEncoder().encodeToString(ret);
	}

	private static MockResponse json(JsonObject body) {
		return new MockResponse().setHeader("Content-Type", "application/json").setHeader("X-Reqid", UUID.randomUUID().toString()).setBody(body.toString());
	}

	private static MockResponse error(int code, String message) {
		JsonObject body = new JsonObject();
		body.addProperty("error", message);
		return json(body).setResponseCode(code);
	}

}
