package cc.zuv.service.cache.service;

import cc.zuv.utility.KeyGenUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Component;

/**
 * Thin wrapper over Spring's CacheManager. Every method looks up the named cache on each call, so
 * a key is unique only within its cachename.
 */
@Component
public class CacheService<V> {

	private static final Logger log = LoggerFactory.getLogger(CacheService.class);

	@Autowired
	private CacheManager cacheManager;

	/**
	 * 检查是否存在key值
	 * @param key           key值
	 * @return              boolean
	*/
	public boolean exists(String cachename, String key) {
		Cache cache = cacheManager.getCache(cachename);
		// Cache.get returns a wrapper whenever the key is mapped, so a key stored with a null
		// value still counts as present.
		return cache.get(key) != null;
	}

	/**
	 * 删除key值数据
	 * @param key           key值
	*/
	public void del(String cachename, String key) {
		Cache cache = cacheManager.getCache(cachename);
		cache.evict(key);
	}

	/**
	 * 保存数据
	 * @param key           key值
	 * @param value         key值保存数据(可为对象)
	*/
	public void set(String cachename, String key, V value) {
		Cache cache = cacheManager.getCache(cachename);
		cache.put(key, value);
	}

	/**
	 * 保存数据若key存在则不进行更新
	 * @param key           key值
	 * @param value         key值保存数据(可为对象)
	*/
	public void setnx(String cachename, String key, V value) {
		Cache cache = cacheManager.getCache(cachename);
		cache.putIfAbsent(key, value);
	}

	/**
	 * 获取数据
	 * @param key           key值
	 * @return              V类型的对象
	*/
	public V get(String cachename, String key, Class<V> type) {
		Cache cache = cacheManager.getCache(cachename);
		return cache.get(key, type);
	}

	/**
	 * 获取key值计数器当前值加1
	 * @param key           key值
	 * @return              long类型计数器值
	*/
	public synchronized long incr(String cachename, String key) {
		Cache cache = cacheManager.getCache(cachename);
		// Seeding 0 means the first incr on an absent key returns 1. An existing value is left
		// untouched.
		cache.putIfAbsent(key, 0L);
		// If the stored value is not a Long, Spring's typed get throws IllegalStateException
		// instead of converting it.
		long curr = cache.get(key, Long.class);
		curr += 1;
		cache.put(key, curr);
		return curr;
	}

	/**
	 * 获取key值计数器当前值减1
	 * @param key           key值
	 * @return              long类型计数器值
	*/
	public synchronized long decr(String cachename, String key) {
		Cache cache = cacheManager.getCache(cachename);
		// Seeding 0 means the first decr on an absent key returns -1.
		cache.putIfAbsent(key, 0L);
		long curr = cache.get(key, Long.class);
		curr -= 1;
		cache.put(key, curr);
		return curr;
	}

	/**
	 * 次序编码-预留指定长度生成一个编码
	 * @param key           key值
	 * @param keylen        保留长度
	 * @param prefix        前缀
	 * @return              String类型字符串
	*/
	public synchronized String nextcode(String cachename, String key, int keylen, String prefix) {
		// synchronized serializes nextcode, incr and decr calls on this bean.
		long max = incr(cachename, key);
		// The overload without a prefix is used when prefix is null. The new counter value and
		// keylen are passed in both cases.
		String cur = prefix != null ? KeyGenUtils.generate(keylen, prefix, max) : KeyGenUtils.generate(keylen, max);
		log.debug("nextcode : " + cur);
		return cur;
	}

}
