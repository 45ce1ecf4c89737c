package cc.zuv.service.storage.ldap;

import cc.zuv.ZuvException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import lombok.extern.slf4j.Slf4j;

/**
 * The connection, the queued create and modify attributes and the current search row are all held
 * in fields. One instance therefore serves one call sequence at a time.
 */
@Slf4j
public class LDAPConnector {

	private static final String DEFAULT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	private static final String DEFAULT_AUTHENTICATION = "simple";

	private Hashtable<String, String> env = new Hashtable<>();
	private DirContext ctx = null;
	private Map<String, Attribute> crtmap = new TreeMap<>();
	private Vector<ModificationItem> modvec = new Vector<>();
	private SearchControls searchctl = new SearchControls();
	// SearchResult
	private NamingEnumeration<SearchResult> results;
	private SearchResult result;
	private String dn;
	private Attributes attributes;

	public LDAPConnector(String url, String binddn, String bindpwd) {
		env.put(Context.PROVIDER_URL, url);
		env.put(Context.SECURITY_PRINCIPAL, binddn);
		env.put(Context.SECURITY_CREDENTIALS, bindpwd);

		// env holds only the three keys above at this point, so both defaults are always set.
		// setProperty can replace them before connect().
		if (!env.containsKey(Context.INITIAL_CONTEXT_FACTORY)) {
			env.put(Context.INITIAL_CONTEXT_FACTORY, DEFAULT_FACTORY);
		}
		if (env.containsKey(Context.SECURITY_PRINCIPAL) && !env.containsKey(Context.SECURITY_AUTHENTICATION)) {
			env.put(Context.SECURITY_AUTHENTICATION, DEFAULT_AUTHENTICATION);
		}

	}

	/**
	 * 建立连接
	 */
	public LDAPConnector connect() {
		try {
			// env is read only here, so changes made after connect() do not affect the open
			// context.
			ctx = new InitialDirContext(env);
			log.info("\u8fde\u63a5\u6210\u529f");
			return this;
		} catch (AuthenticationException e) {
			log.error("\u8ba4\u8bc1\u5931\u8d25 {}", e.getMessage());
			throw new ZuvException("\u8bed\u6cd5\u9519\u8bef", e);
		} catch (NamingException e) {
			log.error("\u8fde\u63a5\u5931\u8d25 {}", e.getMessage());
			throw new ZuvException("\u8fde\u63a5\u5931\u8d25", e);
		}
	}

	/**
	 * 断开连接
	 */
	public void disconn() {
		try {
			if (ctx != null) {
				ctx.close();
			}
			log.info("\u65ad\u5f00\u8fde\u63a5\u6210\u529f");
		} catch (NamingException e) {
			log.error("\u65ad\u5f00\u8fde\u63a5\u5931\u8d25 {}", e.getMessage());
			throw new ZuvException("\u65ad\u5f00\u8fde\u63a5\u5931\u8d25", e);
		} finally {
			// ctx is cleared even when close fails, so isConnected() returns false after disconn()
			// either way.
			ctx = null;
		}
	}

	/**
	 * 判断是否已经连接到LDAP
	 *
	 * @return 是true否false
	 */
	public boolean isConnected() {
		return (ctx != null);
	}

	/**
	 * 返回 DirContext 对像
	 *
	 * @return DirContext 对像
	 */
	public DirContext getContext() {
		return ctx;
	}

	/**
	 * 取得参数列表.
	 *
	 * @return 参数列表.
	 */
	public Hashtable getEnv() {
		return env;
	}

	/**
	 * 设置环境变量
	 *
	 * @param key 索引
	 * @param val 内容
	 */
	public void setProperty(String key, String val) {
		env.put(key, val);
	}

	/**
	 * 取得环境变量值
	 *
	 * @param key 索引
	 * @return 内容
	 */
	public String getProperty(String key) {
		return env.get(key);
	}

	/**
	 * 添加创建新的属性
	 *
	 * @param key 关键词
	 * @param val 值
	 */
	public void setCreateAttr(String key, Object val) {
		// Repeating a key adds another value to the same attribute. createEntry clears the queue,
		// so each entry gets only the attributes set for it.
		if (crtmap.containsKey(key)) {
			Attribute attr = crtmap.get(key);
			attr.add(val);
		} else {
			Attribute attr = new BasicAttribute(key, val);
			crtmap.put(key, attr);
		}
	}

	/**
	 * 创建条目
	 *
	 * @param dn Entry的DN
	 */
	public void createEntry(String dn) {
		// Attribute ids are case-insensitive here. Keys that differ only in case stay separate in
		// crtmap but collide in this set, and the later put replaces the earlier one.
		Attributes attributes = new BasicAttributes(true);
		for (String key : crtmap.keySet()) {
			attributes.put(crtmap.get(key));
		}
		try {
			ctx.createSubcontext(dn, attributes);
			crtmap.clear();
		} catch (NamingException e) {
			log.error("\u6dfb\u52a0\u5931\u8d25 {}", e.getMessage());
			throw new ZuvException("\u6dfb\u52a0\u5931\u8d25", e);
		}
	}

	/**
	 * 绑定一个Entry
	 *
	 * @param dn  Entry的DN
	 * @param obj 绑定对像
	 */
	public void bindEntry(String dn, Object obj) {
		try {
			ctx.bind(dn, obj);
		} catch (NamingException e) {
			log.error("\u7ed1\u5b9a\u9519\u8bef {}", e.getMessage());
			throw new ZuvException("\u7ed1\u5b9a\u9519\u8bef", e);
		}
	}

	/**
	 * 解除绑定一个Entry
	 *
	 * @param dn Entry的DN
	 */
	public void unbindEntry(String dn) {
		try {
			ctx.unbind(dn);
		} catch (NamingException e) {
			log.error("\u7ed1\u5b9a\u9519\u8bef {}", e.getMessage());
			throw new ZuvException("\u7ed1\u5b9a\u9519\u8bef", e);
		}
	}

	/**
	 * 删除条目
	 *
	 * @param dn Entry的DN
	 */
	public void deleteEntry(String dn) {
		try {
			ctx.destroySubcontext(dn);
		} catch (NamingException e) {
			log.error("\u5220\u9664\u9519\u8bef {}", e.getMessage());
			throw new ZuvException("\u5220\u9664\u9519\u8bef", e);
		}
	}

	/**
	 * 设置修改属性
	 *
	 * @param key           索引
	 * @param val           内容
	 * @param operationType 修改类别
	 */
	public void setModifyAttr(String key, Object val, int operationType) {
		// 0 is skipped. The valid values are the DirContext constants ADD_ATTRIBUTE,
		// REPLACE_ATTRIBUTE and REMOVE_ATTRIBUTE. modifyEntry clears the queue.
		if (operationType != 0) {
			Attribute attr = new BasicAttribute(key, val);
			modvec.add(new ModificationItem(operationType, attr));
		}
	}

	/**
	 * 修改条目
	 *
	 * @param dn Entry的DN
	 */
	public void modifyEntry(String dn) {
		Enumeration<ModificationItem> en = modvec.elements();
		// Items are copied in the order they were added, which is the order the server applies
		// them.
		ModificationItem[] item = new ModificationItem[modvec.size()];
		int i = 0;
		while (en.hasMoreElements()) {
			item[i] = en.nextElement();
			i++;
		}
		try {
			ctx.modifyAttributes(dn, item);
			modvec.clear();
		} catch (NamingException e) {
			log.error("\u4fee\u6539\u5931\u8d25 {}", e.getMessage());
			throw new ZuvException("\u4fee\u6539\u5931\u8d25", e);
		}
	}

	/**
	 * 设置搜索范围
	 *
	 * @param scope 范围
	 */
	public void setSearchScope(String scope) {
		// Null or "subtree" selects subtree. "onelevel" and "object" are matched ignoring case.
		// Any other string leaves the current scope unchanged, which starts as ONELEVEL_SCOPE.
		if (scope != null && (!scope.equalsIgnoreCase("subtree"))) {
			if (scope.equalsIgnoreCase("onelevel")) {
				searchctl.setSearchScope(SearchControls.ONELEVEL_SCOPE);
			} else if (scope.equalsIgnoreCase("object")) {
				searchctl.setSearchScope(SearchControls.OBJECT_SCOPE);
			}
		} else {
			searchctl.setSearchScope(SearchControls.SUBTREE_SCOPE);
		}
	}

	/**
	 * 设置返回结果限制
	 *
	 * @param limit 结果数量
	 */
	public void setSearchLimit(int limit) {
		// 0 means no limit.
		searchctl.setCountLimit(limit);
	}

	/**
	 * 搜索条目
	 *
	 * @param dn     条目DN
	 * @param filter 过滤条件
	 */
	public void searchEntry(String dn, String filter) {
		try {
			results = ctx.search(dn, filter, searchctl);
		} catch (NamingException e) {
			log.error("\u641c\u7d22\u9519\u8bef {}", e.getMessage());
			throw new ZuvException("\u641c\u7d22\u9519\u8bef", e);
		}
	}

	/**
	 * List查询元素与加载属性
	 *
	 * @return 是否有下一个
	 */
	public boolean next() {
		// searchEntry must have been called first, or results is null.
		if (results.hasMoreElements()) {
			try {
				result = results.next();
			} catch (NamingException e) {
				log.error("\u52a0\u8f7d\u9519\u8bef {}", e.getMessage());
				throw new ZuvException("\u52a0\u8f7d\u9519\u8bef", e);
			}
			// The name is relative to the search base passed to searchEntry.
			dn = result.getName();
			attributes = result.getAttributes();
			return true;
		}
		return false;
	}

	/**
	 * 返回指定属性
	 *
	 * @param attrname 属性名
	 * @return 属性
	 */
	public Attribute getAttribute(String attrname) {
		// Reads the row loaded by the last successful next(). attributes is null before that.
		return attributes.get(attrname);
	}

	/**
	 * 返回指定属性
	 *
	 * @param attrname 属性名
	 * @return 属性
	 */
	public String getStringAttribute(String attrname) {
		try {
			Attribute attr = attributes.get(attrname);
			// A missing attribute yields "". A value that is not a String, such as a binary value,
			// throws ClassCastException.
			return attr != null ? (String) attr.get() : "";
		} catch (NamingException e) {
			log.error("\u52a0\u8f7d\u9519\u8bef {}", e.getMessage());
			throw new ZuvException("\u52a0\u8f7d\u9519\u8bef", e);
		}
	}

	/**
	 * 返回指定属性
	 *
	 * @param attrname 属性名
	 * @return 属性
	 */
	public String getStringAttribute(String attrname, int idx) {
		try {
			Attribute attr = attributes.get(attrname);
			// An idx outside 0..size-1 throws IndexOutOfBoundsException.
			return attr != null ? (String) attr.get(idx) : "";
		} catch (NamingException e) {
			log.error("\u52a0\u8f7d\u9519\u8bef {}", e.getMessage());
			throw new ZuvException("\u52a0\u8f7d\u9519\u8bef", e);
		}
	}

	/**
	 * 返回一个指定属性的值数量
	 *
	 * @param attrname 属性名称
	 * @return 数量
	 */
	public int getAttributeSize(String attrname) {
		Attribute attr = attributes.get(attrname);
		return attr != null ? attr.size() : 0;
	}

	/**
	 * 返回Search的路径
	 *
	 * @return 路径
	 */
	public String getRunningDn() {
		return dn;
	}

	/**
	 * 搜索
	 */
	public Object search(String dn, String attr) {
		try {
			Attributes attrs = ctx.getAttributes(dn);
			// Returns only the first value of the attribute, null when the entry has none. This
			// lookup does not use searchctl or the cursor fields.
			return attrs.get(attr) != null ? attrs.get(attr).get() : null;
		} catch (NamingException e) {
			log.error("\u641c\u7d22\u9519\u8bef {}", e.getMessage());
			throw new ZuvException("\u641c\u7d22\u9519\u8bef", e);
		}
	}
}
