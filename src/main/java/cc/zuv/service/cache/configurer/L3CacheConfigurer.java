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
import org.springframework.core.io.ClassPathResource;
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
		return new DynamicEhCacheCacheManager(ehCacheManagerFactoryBean().getObject());
	}

	@Bean
	public EhCacheManagerFactoryBean ehCacheManagerFactoryBean() {
		EhCacheManagerFactoryBean cacheManagerFactoryBean = new EhCacheManagerFactoryBean();
		cacheManagerFactoryBean.setConfigLocation(new ClassPathResource("ehcache.xml"));
		cacheManagerFactoryBean.setShared(true);
		return cacheManagerFactoryBean;
	}

	@Bean("redisCacheManager")
	public RedisCacheManager redisCacheManager(RedisTemplate<String, Object> redisTemplate) {
		RedisCacheManager cacheManager = new RedisCacheManager(redisTemplate);
		// Keys are stored as <cache>:<key>, so a key is unique within its cache name.
		cacheManager.setUsePrefix(true);
		// Entries with no per-cache setting expire after one hour.
		cacheManager.setDefaultExpiration(3600);
		return cacheManager;
	}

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
