/*
 * Gives callers key-based read, write, evict and counter operations on caches taken from the L3
 * cache manager by name, looking the cache up again on every call. The bean is created only when
 * the enabled property equals "true".
 */
package cc.zuv.service.cache.l3cache;

import cc.zuv.service.cache.manager.L3CacheManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * 三级缓存操作封装
 */
@Component
@ConditionalOnProperty(name = "spring.cache.l3cache.enabled", havingValue = "true")
public class Layer3CacheService {

    @Autowired
    private L3CacheManager layer3CacheManager;

    /**
     * 判断key是否存在
     * 
     * @param cache
     * @return
     */
    public boolean exists(String cache, Object key) {
        // Checks the wrapper, not the value, so a key stored with a null value still counts as
        // present.
        return null != layer3CacheManager.getCache(cache).get(key);
    }

    /**
     * 删除key
     * 
     * @param key
     */
    public void del(String cache, Object key) {
        layer3CacheManager.getCache(cache).evict(key);
    }

    /**
     * 写入缓存
     * 
     * @param key
     * @param value
     */
    public void set(String cache, Object key, Object value) {
        layer3CacheManager.getCache(cache).put(key, value);
    }

    /**
     * 写入缓存
     * 
     * @param key
     * @param value
     */
    public void setnx(String cache, Object key, Object value) {
        // Leaves an existing entry untouched and writes only when the key is absent.
        layer3CacheManager.getCache(cache).putIfAbsent(key, value);
    }

    /**
     * 获取缓存
     * 
     * @param key
     * @return
     */
    public <T> T get(String cache, Object key, Class<T> type) {
        return layer3CacheManager.getCache(cache).get(key, type);
    }

    /**
     * 自增计数器，1个数据
     * 
     * @param key
     * @return
     */
    public synchronized long incr(String cache, Object key) {
        // The key must already hold a Long. A missing entry yields null, and unboxing it throws
        // NullPointerException.
        long curr = layer3CacheManager.getCache(cache).get(key, Long.class);
        // Because the method is synchronized, the read and write cannot interleave with other incr
        // or decr calls on this bean. For example, 5 becomes 6, and 6 is returned.
        layer3CacheManager.getCache(cache).put(key, curr += 1);
        return curr;
    }

    /**
     * 自减计数器
     * 
     * @param key
     * @return
     */
    public synchronized long decr(String cache, Object key) {
        long curr = layer3CacheManager.getCache(cache).get(key, Long.class);
        // Mirrors incr. For example, 5 becomes 4.
        layer3CacheManager.getCache(cache).put(key, curr -= 1);
        return curr;
    }

}
