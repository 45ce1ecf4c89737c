package cc.zuv.service.aliyun.search;

import cc.zuv.service.aliyun.AliAccount;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Filled from properties under the aliyun.search prefix. AliSearchService reads it and exists only
 * when aliyun.search.enabled is true.
 */
@ConfigurationProperties(prefix = "aliyun.search")
public class AliSearchConfig {
	private boolean enabled;
	private AliAccount account;
	/**
	 * OpenSearch API address, e.g. http://opensearch-cn-hangzhou.aliyuncs.com
	 */
	private String host;
	private int timeout;
	private int connectTimeout;
	/**
	 * Keyed by the indexkey callers pass: aliyun.search.instances.news.index fills the "news" entry.
	 */
	private Map<String, Instance> instances;

	public boolean isEnabled() {
		return enabled;
	}
	public AliAccount getAccount() {
		return account;
	}
	public String getHost() {
		return host;
	}
	public int getTimeout() {
		return timeout;
	}
	public int getConnectTimeout() {
		return connectTimeout;
	}
	public Map<String, Instance> getInstances() {
		return instances;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setAccount(AliAccount account) {
		this.account = account;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}
	public void setInstances(Map<String, Instance> instances) {
		this.instances = instances;
	}

	/**
	 * One application: the index it searches and the table it writes.
	 */
	public static class Instance {
		private String index;
		private String table;

		public String getIndex() {
			return index;
		}
		public String getTable() {
			return table;
		}
		public void setIndex(String index) {
			this.index = index;
		}
		public void setTable(String table) {
			this.table = table;
		}
	}
}
