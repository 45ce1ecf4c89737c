/*
 * Builds the shared RedisTemplate and exposes each of its typed operation views as a bean, so
 * services can inject ValueOperations, HashOperations and the others directly. Values pass through
 * a wrapper around the generic Jackson serializer that changes only what is read back.
 */
package cc.zuv.service.redis;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.GeoOperations;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.ListOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.SetOperations;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * The template RedisService and the redis cache managers use: String keys and hash keys, JSON
 * values carrying their class, so objects come back as stored. Numbers are stored bare, so
 * increment works on them, and whole numbers read back as Long.
 */
@Configuration
public class RedisTemplateConfigurer {

	@Bean
	public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory factory) {
		GenericJackson2JsonRedisSerializer generic = new GenericJackson2JsonRedisSerializer();
		// Wraps the generic serializer instead of using it directly: serialize passes straight
		// through and only deserialize post-processes the result.
		RedisSerializer<Object> json = new RedisSerializer<Object>() {
			@Override
			public byte[] serialize(Object value) {
				return generic.serialize(value);
			}

			@Override
			public Object deserialize(byte[] bytes) {
				// JSON keeps no difference between int and long: counters are longs
				Object value = generic.deserialize(bytes);
				// E.g. a counter written as 5 reads back as Long 5 instead of Integer 5, so a cast
				// to Long does not fail; values too large for an int already come back as Long,
				// and other values pass unchanged.
				return value instanceof Integer ? Long.valueOf((Integer) value) : value;
			}
		};
		RedisTemplate<String, Object> template = new RedisTemplate<>();
		template.setConnectionFactory(factory);
		// Keys and hash keys are stored as plain UTF-8 strings, so they stay readable and can be
		// matched by key patterns.
		template.setKeySerializer(new StringRedisSerializer());
		template.setHashKeySerializer(new StringRedisSerializer());
		template.setValueSerializer(json);
		template.setHashValueSerializer(json);
		return template;
	}

	/**
	 * Each operations view comes from the same template, so it shares its serializers and
	 * connection factory.
	 */
	@Bean
	public ValueOperations<String, Object> valueOperations(RedisTemplate<String, Object> redisTemplate) {
		return redisTemplate.opsForValue();
	}

	@Bean
	public ListOperations<String, Object> listOperations(RedisTemplate<String, Object> redisTemplate) {
		return redisTemplate.opsForList();
	}

	@Bean
	public SetOperations<String, Object> setOperations(RedisTemplate<String, Object> redisTemplate) {
		return redisTemplate.opsForSet();
	}

	@Bean
	public ZSetOperations<String, Object> zsetOperations(RedisTemplate<String, Object> redisTemplate) {
		return redisTemplate.opsForZSet();
	}

	@Bean
	public HashOperations<String, String, Object> hashOperations(RedisTemplate<String, Object> redisTemplate) {
		return redisTemplate.opsForHash();
	}

	@Bean
	public GeoOperations<String, Object> geoOperations(RedisTemplate<String, Object> redisTemplate) {
		return redisTemplate.opsForGeo();
	}

}
