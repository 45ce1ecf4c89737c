package cc.zuv.service.storage.dfs.qiniu;

import java.util.Map;

/**
 * 七牛云存储配置, 绑定 zuvboot.dfsloader.qiniu.*
 */
public class QiniuDfsProperties {

	private String accessKey;
	private String secretKey;
	private boolean usehttps;
	/**
	 * 存储区域; any value other than the five named ones lets the SDK find the region itself.
	 */
	private QiniuRegion region;
	/**
	 * The keys are the bucket keys passed to setBucketKey; the real bucket name is Bucket.name.
	 */
	private Map<String, Bucket> buckets;

	public String getAccessKey() {
		return accessKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public boolean isUsehttps() {
		return usehttps;
	}

	public QiniuRegion getRegion() {
		return region;
	}

	public Map<String, Bucket> getBuckets() {
		return buckets;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public void setUsehttps(boolean usehttps) {
		this.usehttps = usehttps;
	}

	public void setRegion(QiniuRegion region) {
		this.region = region;
	}

	public void setBuckets(Map<String, Bucket> buckets) {
		this.buckets = buckets;
	}

	/**
	 * 七牛存储区域
	 */
	public enum QiniuRegion {
		HUADONG, HUANAN, HUABEI, BEIMEI, XINJIAPO, AUTO
	}

	/**
	 * One bucket: url is its own domain, cdn its CDN domain, used when usecdn is on.
	 */
	public static class Bucket {

		private String name;
		private String memo;
		private String url;
		private String cdn;
		private boolean usecdn;

		public String getName() {
			return name;
		}

		public String getMemo() {
			return memo;
		}

		public String getUrl() {
			return url;
		}

		public String getCdn() {
			return cdn;
		}

		public boolean isUsecdn() {
			return usecdn;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setMemo(String memo) {
			this.memo = memo;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setCdn(String cdn) {
			this.cdn = cdn;
		}

		public void setUsecdn(boolean usecdn) {
			this.usecdn = usecdn;
		}

	}

}
