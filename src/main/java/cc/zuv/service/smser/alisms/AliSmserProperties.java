/*
 * SMS settings for the Aliyun sender: access key, secret and the signature name put on messages;
 * each stays null until bound.
 */
package cc.zuv.service.smser.alisms;

/**
 * 阿里云短信配置, 绑定 zuvboot.sms.alisms.*
 */
public class AliSmserProperties {

	private String key;

	private String secret;

	private String signname;

	public String getKey() {
		return key;
	}

	public String getSecret() {
		return secret;
	}

	public String getSignname() {
		return signname;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setSignname(String signname) {
		this.signname = signname;
	}

}
