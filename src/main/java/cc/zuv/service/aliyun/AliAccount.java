/*
 * Access key id and secret of an account, as a plain mutable pair that is null until set.
 */
package cc.zuv.service.aliyun;

/**
 * 阿里云账号(AccessKey)
 */
public class AliAccount {

	private String key;
	private String secret;

	public String getKey() {
		return key;
	}

	public String getSecret() {
		return secret;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

}
