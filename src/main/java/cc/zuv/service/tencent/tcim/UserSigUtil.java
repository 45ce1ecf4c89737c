package cc.zuv.service.tencent.tcim;

import cc.zuv.ZuvException;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 腾讯云通信 UserSig 生成 (TLS signature version 2): an HMAC-SHA256 with the app's secret key over
 * the identifier, app id, time, expiry and user buffer, carried in a deflated JSON that is
 * Base64-coded with '*', '-' and '_' in place of '+', '/' and '='. The published tls-sig-api-v2
 * jar cannot run on Java 9 and later (it calls sun.misc.BASE64Encoder), so it is done here.
 */
public class UserSigUtil {

	private final long appid;
	private final String secretKey;

	public UserSigUtil(long appid, String secretKey) {
		this.appid = appid;
		this.secretKey = secretKey;
	}

	/**
	 * A signature for userid valid for expire seconds; buf, when not null, is carried in it as the
	 * user buffer.
	 */
	public String genSig(String userid, long expire, byte[] buf) {
		long time = System.currentTimeMillis() / 1000;
		String userbuf = buf == null ? null : Base64.getEncoder().encodeToString(buf);
		String content = "TLS.identifier:" + userid + "\n" + "TLS.sdkappid:" + appid + "\n" + "TLS.time:" + time + "\n"
				+ "TLS.expire:" + expire + "\n" + (userbuf == null ? "" : "TLS.userbuf:" + userbuf + "\n");
		JsonObject sig = new JsonObject();
		sig.addProperty("TLS.ver", "2.0");
		sig.addProperty("TLS.identifier", userid);
		sig.addProperty("TLS.sdkappid", appid);
		sig.addProperty("TLS.expire", expire);
		sig.addProperty("TLS.time", time);
		if (userbuf != null) {
			sig.addProperty("TLS.userbuf", userbuf);
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			sig.addProperty("TLS.sig", Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new ZuvException("签名失败", e);
		}
		Deflater deflater = new Deflater();
		deflater.setInput(sig.toString().getBytes(StandardCharsets.UTF_8));
		deflater.finish();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		while (!deflater.finished()) {
			compressed.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		return Base64.getEncoder().encodeToString(compressed.toByteArray()).replace('+', '*').replace('/', '-').replace('=', '_');
	}

}
