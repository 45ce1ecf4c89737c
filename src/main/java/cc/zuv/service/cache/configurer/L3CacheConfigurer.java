/*
 * Registers a three-tier cache setup when L3Condition matches: an in-memory map cache, an ehcache
 * tier and a redis tier, each as its own named bean, plus a primary "cacheManager" that holds all
 * three. The ehcache and redis tiers reuse the factory methods of the l2cache configurers. The
 * combined manager gets the tier beans by injection, not by direct calls.
 */
package cc.zuv.service.cache.configurer;

import cc.zuv.service.cache.condition.L3Condition;
import cc.zuv.service.cache.manager.DynamicEhCacheCacheManager;
import cc.zuv.service.cache.manager.L3CacheManager;

import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.cache.ehcache.EhCacheManagerFactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * 
 *         L3Level memory, ehcache and redis
 */
@Configuration
@Conditional(L3Condition.class)
public class L3CacheConfigurer {

	@Bean("memCacheManager")
	public ConcurrentMapCacheManager memCacheManager() {
		return new ConcurrentMapCacheManager();
	}

	@Bean("ehCacheManager")
	public DynamicEhCacheCacheManager ehCacheCacheManager() {
		// Inside a @Configuration class this call goes through the container, so it yields the
		// registered factory bean and the ehcache manager it made, not a second one.
		return new DynamicEhCacheCacheManager(ehCacheManagerFactoryBean().getObject());
	}

	/** The ehcache tier set up as l2cache's ehcache one is. */
	@Bean
	public EhCacheManagerFactoryBean ehCacheManagerFactoryBean() {
		return new L2EhcacheCacheConfigurer().ehCacheManagerFactoryBean();
	}

	/** The redis tier set up as l2cache's redis one is. */
	@Bean("redisCacheManager")
	public RedisCacheManager redisCacheManager(RedisTemplate<String, Object> redisTemplate) {
		return new L2RedisCacheConfigurer().redisCacheManager(redisTemplate);
	}

	/**
	 * Primary, so an unqualified CacheManager injection gets this combined manager; each tier
	 * stays reachable by its own bean name.
	 */
	@Bean("cacheManager")
	@Primary
	public L3CacheManager initMixCacheManager(ConcurrentMapCacheManager memCacheManager,
			DynamicEhCacheCacheManager ehCacheManager, RedisCacheManager redisCacheManager) {
		L3CacheManager cacheManager = new L3CacheManager();
		cacheManager.setMemCacheManager(memCacheManager);
		cacheManager.setEhCacheCacheManager(ehCacheManager);
		cacheManager.setRedisCacheManager(redisCacheManager);
		return cacheManager;
	}

}
