package cc.zuv.service.tencent.tcim;

import com.tencentyun.TLSSigAPIv2;

/**
 * 腾讯云通信 UserSig 生成, handed on to tls-sig-api-v2 (HMAC-SHA256 with the app's secret key).
 */
public class UserSigUtil {

	private final TLSSigAPIv2 api;

	public UserSigUtil(long appid, String secretKey) {
		this.api = new TLSSigAPIv2(appid, secretKey);
	}

	/**
	 * A signature for userid valid for expire seconds; buf, when not null, is carried in it as the
	 * user buffer.
	 */
	public String genSig(String userid, long expire, byte[] buf) {
		return buf == null ? api.genSig(userid, expire) : api.genSigWithUserBuf(userid, expire, buf);
	}

}
