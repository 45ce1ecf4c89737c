/*
 * Stand-in for the maker's utility library (not served): digests, Base64 and URL coding.
 */
package cc.zuv.utility;

import cc.zuv.ZuvException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class CodecUtils {

	public static String md5(String text) {
		return hex(digest("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String md5(File file) {
		MessageDigest md = digest("MD5");
		try (InputStream is = Files.newInputStream(file.toPath())) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
		} catch (IOException e) {
			throw new ZuvException("读取错误", e);
		}
		return hex(md.digest());
	}

	public static String sha256(String text) {
		return hex(digest("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String base64_encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String base64_decode(String text) {
		return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}

	/** UTF-8 URL coding of a whole path: spaces as %20, '/' kept. */
	public static String url_encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("%2F", "/");
		} catch (UnsupportedEncodingException e) {
			throw new ZuvException("编码错误", e);
		}
	}

	private static MessageDigest digest(String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new ZuvException("编码错误", e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

}
