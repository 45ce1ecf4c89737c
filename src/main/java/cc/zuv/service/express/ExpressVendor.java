/*
 * Courier vendor entry pairing the vendor's interface code with its display name, both null until
 * set.
 */
package cc.zuv.service.express;

/**
 * 快递厂商
 */
public class ExpressVendor {
	/**
	 * 厂商接口码
	 */
	private String code;

	/**
	 * 厂商名称
	 */
	private String name;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}
}
