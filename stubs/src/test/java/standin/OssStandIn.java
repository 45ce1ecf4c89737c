/*
 * Stand-in for Aliyun OSS (the REST calls aliyun-sdk-oss makes for put, get, head, delete,
 * multi-delete, copy and list), behind oss-<region>.aliyuncs.com and
 * <bucket>.oss-<region>.aliyuncs.com. Objects and their metadata are kept in memory; each request's
 * OSS signature (HMAC-SHA1 over verb, Content-MD5, Content-Type, Date, x-oss- headers and
 * resource) is checked with the configured key and secret, and a bad signature, a missing bucket
 * or a missing key is answered with OSS's XML error.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Headers;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Answers OSS REST requests for buckets fixed at construction, keeping objects with their kept
 * headers and user metadata in memory. Each request has its bucket and key taken from the host or
 * the path and its signature checked. It is then routed by method to listing, multi-delete, copy,
 * put, get or head, or delete.
 */
public class OssStandIn implements HostService {

	private static final Pattern HOST = Pattern.compile("^(?:([a-z0-9-]+)\\.)?oss-[a-z0-9-]+\\.aliyuncs\\.com$");

	/** Query parameters that are part of the signed resource. */
	private static final Set<String> SUBRESOURCES = new HashSet<>(Arrays.asList("acl", "delete", "objectMeta", "uploads",
			"uploadId", "partNumber", "x-oss-process", "security-token", "append", "position", "symlink", "tagging",
			"response-content-type", "response-content-language", "response-expires", "response-cache-control",
			"response-content-disposition", "response-content-encoding"));

	/** Object headers kept and returned as they were put. */
	private static final List<String> KEPT = Arrays.asList("content-type", "content-disposition", "content-encoding",
			"cache-control", "expires");

	private final String key;
	private final String secret;
	private final Map<String, TreeMap<String, OssObject>> buckets = new ConcurrentHashMap<>();

	public static class OssObject {
		public byte[] data;
		public Map<String, String> headers = new TreeMap<>();
		public Map<String, String> meta = new TreeMap<>();
		public Date modified = new Date();

		String etag() {
			return "\"" + hex(digest(data)).toUpperCase() + "\"";
		}
	}

	public OssStandIn(String key, String secret, String... buckets) {
		this.key = key;
		this.secret = secret;
		for (String bucket : buckets) {
			this.buckets.put(bucket, new TreeMap<>());
		}
	}

	/** The objects of a bucket, by key; null for a bucket that does not exist. */
	public synchronized Map<String, OssObject> bucket(String name) {
		return buckets.get(name);
	}

	public synchronized void clear() {
		buckets.values().forEach(Map::clear);
	}

	@Override
	public boolean serves(String host) {
		return HOST.matcher(host).matches();
	}

	@Override
	public synchronized MockResponse handle(RecordedRequest ex, String host) throws Exception {
		Matcher m = HOST.matcher(host);
		m.matches();
		String bucket = m.group(1);
		URI uri = new URI(ex.getPath());
		String path = uri.getPath();
		String object = path.length() > 1 ? path.substring(1) : "";
		if (bucket == null && !object.isEmpty()) {
			int slash = object.indexOf('/');
			bucket = slash < 0 ? object : object.substring(0, slash);
			object = slash < 0 ? "" : object.substring(slash + 1);
		}
		Map<String, String> query = query(uri.getRawQuery());
		byte[] body = ex.getBody().readByteArray();

		String resource = "/" + (bucket == null ? "" : bucket + "/" + object) + subresources(query);
		String auth = ex.getHeader("Authorization");
		if (auth == null || !auth.startsWith("OSS ") || !auth.substring(4).startsWith(key + ":")) {
			return error(ex, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.", object);
		}
		// Only the signature is checked here, not the age of the Date header, unlike OSS, which
		// refuses a request whose time is too far off with RequestTimeTooSkewed.
		String expected = sign(ex.getMethod(), ex.getHeaders(), resource);
		if (!auth.substring(4 + key.length() + 1).equals(expected)) {
			return error(ex, 403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.", object);
		}
		TreeMap<String, OssObject> objects = bucket == null ? null : buckets.get(bucket);
		if (objects == null) {
			return error(ex, 404, "NoSuchBucket", "The specified bucket does not exist.", object);
		}
		String method = ex.getMethod();
		if (object.isEmpty() && "GET".equals(method)) {
			return list(bucket, objects, query);
		} else if (object.isEmpty() && "POST".equals(method) && query.containsKey("delete")) {
			return deleteMany(ex, objects, body, query);
		} else if ("PUT".equals(method) && ex.getHeader("x-oss-copy-source") != null) {
			return copy(ex, objects, object);
		} else if ("PUT".equals(method)) {
			// A Content-MD5 sent with the body is not compared with it here, unlike OSS, which
			// answers InvalidDigest on a mismatch.
			OssObject o = new OssObject();
			o.data = body;
			metadata(ex.getHeaders(), o);
			objects.put(object, o);
			return send(200, null, new byte[0]).setHeader("ETag", o.etag());
		} else if ("GET".equals(method) || "HEAD".equals(method)) {
			OssObject o = objects.get(object);
			if (o == null) {
				return "HEAD".equals(method) ? send(404, null, new byte[0]) : error(ex, 404, "NoSuchKey", "The specified key does not exist.", object);
			}
			// a HEAD reply carries the object's length but no body
			MockResponse r = send(200, null, "HEAD".equals(method) ? new byte[0] : o.data);
			o.headers.forEach(r::setHeader);
			o.meta.forEach((k, v) -> r.setHeader("x-oss-meta-" + k, v));
			r.setHeader("ETag", o.etag());
			r.setHeader("Content-MD5", Base64.getEncoder().encodeToString(digest(o.data)));
			r.setHeader("Last-Modified", http(o.modified));
			r.setHeader("x-oss-object-type", "Normal");
			return r.setHeader("Content-Length", String.valueOf(o.data.length));
		} else if ("DELETE".equals(method)) {
			objects.remove(object);
			return send(204, null, new byte[0]);
		}
		// Multipart upload, append and other such calls are not served here and end in 405, where
		// OSS carries them out.
		return error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.", object);
	}

	private MockResponse copy(RecordedRequest ex, TreeMap<String, OssObject> objects, String object) throws Exception {
		Headers rh = ex.getHeaders();
		String source = URLDecoder.decode(rh.get("x-oss-copy-source").replace("+", "%2B"), "UTF-8");
		String[] parts = source.replaceFirst("^/", "").split("/", 2);
		TreeMap<String, OssObject> from = buckets.get(parts[0]);
		if (from == null) {
			return error(ex, 404, "NoSuchBucket", "The specified bucket does not exist.", parts[0]);
		}
		OssObject src = parts.length < 2 ? null : from.get(parts[1]);
		if (src == null) {
			return error(ex, 404, "NoSuchKey", "The specified key does not exist.", source);
		}
		OssObject o = new OssObject();
		o.data = src.data;
		if ("REPLACE".equalsIgnoreCase(rh.get("x-oss-metadata-directive"))) {
			metadata(rh, o);
		} else {
			o.headers.putAll(src.headers);
			o.meta.putAll(src.meta);
		}
		objects.put(object, o);
		return send(200, "application/xml", xml("<CopyObjectResult><ETag>" + esc(o.etag()) + "</ETag><LastModified>"
				+ iso(o.modified) + "</LastModified></CopyObjectResult>"));
	}

	private MockResponse deleteMany(RecordedRequest ex, TreeMap<String, OssObject> objects, byte[] body, Map<String, String> query) throws Exception {
		boolean url = "url".equals(query.get("encoding-type"));
		StringBuilder sb = new StringBuilder("<DeleteResult>");
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
			boolean quiet = "true".equalsIgnoreCase(text(doc.getElementsByTagName("Quiet")));
			NodeList keys = doc.getElementsByTagName("Key");
			for (int i = 0; i < keys.getLength(); i++) {
				String k = keys.item(i).getTextContent();
				objects.remove(url ? URLDecoder.decode(k, "UTF-8") : k);
				if (!quiet) {
					sb.append("<Deleted><Key>").append(esc(k)).append("</Key></Deleted>");
				}
			}
		} catch (Exception e) {
			return error(ex, 400, "MalformedXML", "The XML you provided was not well-formed.", "");
		}
		return send(200, "application/xml", xml(sb.append("</DeleteResult>").toString()));
	}

	private MockResponse list(String bucket, TreeMap<String, OssObject> objects, Map<String, String> query) throws Exception {
		String prefix = query.getOrDefault("prefix", "");
		String delimiter = query.getOrDefault("delimiter", "");
		String marker = query.getOrDefault("marker", "");
		// max-keys is not capped here, unlike OSS, which allows at most 1000.
		int max = Integer.parseInt(query.getOrDefault("max-keys", "100"));
		boolean url = "url".equals(query.get("encoding-type"));

		StringBuilder contents = new StringBuilder();
		Set<String> prefixes = new TreeSet<>();
		int count = 0;
		String last = null;
		boolean truncated = false;
		for (Map.Entry<String, OssObject> e : objects.tailMap(marker, false).entrySet()) {
			String k = e.getKey();
			if (!k.startsWith(prefix)) {
				continue;
			}
			int cut = delimiter.isEmpty() ? -1 : k.indexOf(delimiter, prefix.length());
			String common = cut < 0 ? null : k.substring(0, cut + delimiter.length());
			if (common != null && prefixes.contains(common)) {
				continue;
			}
			if (count == max) {
				truncated = true;
				break;
			}
			count++;
			last = k;
			if (common != null) {
				prefixes.add(common);
			} else {
				OssObject o = e.getValue();
				// Owner, storage class and type are fixed values here, not taken from the object
				// as OSS does.
				contents.append("<Contents><Key>").append(esc(code(k, url))).append("</Key><LastModified>")
						.append(iso(o.modified)).append("</LastModified><ETag>").append(esc(o.etag()))
						.append("</ETag><Type>Normal</Type><Size>").append(o.data.length)
						.append("</Size><StorageClass>Standard</StorageClass><Owner><ID>0</ID><DisplayName>0</DisplayName></Owner></Contents>");
			}
		}
		StringBuilder sb = new StringBuilder("<ListBucketResult><Name>").append(bucket).append("</Name><Prefix>")
				.append(esc(code(prefix, url))).append("</Prefix><Marker>").append(esc(code(marker, url)))
				.append("</Marker><MaxKeys>").append(max).append("</MaxKeys><Delimiter>").append(esc(code(delimiter, url)))
				.append("</Delimiter>").append(url ? "<EncodingType>url</EncodingType>" : "").append("<IsTruncated>")
				.append(truncated).append("</IsTruncated>");
		if (truncated) {
			sb.append("<NextMarker>").append(esc(code(last, url))).append("</NextMarker>");
		}
		sb.append(contents);
		for (String p : prefixes) {
			sb.append("<CommonPrefixes><Prefix>").append(esc(code(p, url))).append("</Prefix></CommonPrefixes>");
		}
		return send(200, "application/xml", xml(sb.append("</ListBucketResult>").toString()));
	}

	private static void metadata(Headers rh, OssObject o) {
		for (String header : rh.names()) {
			String name = header.toLowerCase(Locale.ROOT);
			if (name.startsWith("x-oss-meta-")) {
				o.meta.put(name.substring("x-oss-meta-".length()), rh.get(header));
			} else if (KEPT.contains(name)) {
				o.headers.put(name, rh.get(header));
			}
		}
		o.headers.putIfAbsent("content-type", "application/octet-stream");
	}

	/** Base64 HMAC-SHA1 of the OSS string to sign. */
	private String sign(String method, Headers h, String resource) {
		StringBuilder sb = new StringBuilder(method).append('\n');
		sb.append(value(h, "Content-MD5")).append('\n').append(value(h, "Content-Type")).append('\n')
				.append(value(h, "Date")).append('\n');
		TreeMap<String, String> oss = new TreeMap<>();
		for (String header : h.names()) {
			String name = header.toLowerCase(Locale.ROOT);
			if (name.startsWith("x-oss-")) {
				oss.put(name, h.get(header).trim());
			}
		}
		oss.forEach((k, v) -> sb.append(k).append(':').append(v).append('\n'));
		sb.append(resource);
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String subresources(Map<String, String> query) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(query).entrySet()) {
			if (SUBRESOURCES.contains(e.getKey())) {
				sb.append(sb.length() == 0 ? "?" : "&").append(e.getKey());
				if (e.getValue() != null) {
					sb.append('=').append(e.getValue());
				}
			}
		}
		return sb.toString();
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> query = new LinkedHashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				query.put(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return query;
	}

	private static MockResponse error(RecordedRequest ex, int status, String code, String message, String key) {
		return send(status, "application/xml", xml("<Error><Code>" + code + "</Code><Message>" + esc(message)
				+ "</Message><RequestId>" + requestId() + "</RequestId><HostId>" + esc(ex.getHeader("Host"))
				+ "</HostId><Key>" + esc(key) + "</Key></Error>"));
	}

	private static MockResponse send(int status, String type, byte[] body) {
		MockResponse r = new MockResponse().setResponseCode(status).setBody(new Buffer().write(body));
		r.setHeader("x-oss-request-id", requestId()).setHeader("Server", "AliyunOSS");
		return type == null ? r : r.setHeader("Content-Type", type);
	}

	private static String value(Headers h, String name) {
		String v = h.get(name);
		return v == null ? "" : v;
	}

	private static String text(NodeList nodes) {
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	private static String code(String text, boolean url) throws UnsupportedEncodingException {
		return url ? URLEncoder.encode(text, "UTF-8").replace("+", "%20") : text;
	}

	private static byte[] xml(String body) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
	}

	private static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String requestId() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
	}

	private static String iso(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(date);
	}

	private static String http(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(date);
	}

	private static byte[] digest(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

}
