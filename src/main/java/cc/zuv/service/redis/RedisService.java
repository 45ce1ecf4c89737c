package cc.zuv.service.redis;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.data.geo.Circle;
import org.springframework.data.geo.Distance;
import org.springframework.data.geo.GeoResults;
import org.springframework.data.geo.Metric;
import org.springframework.data.geo.Point;
import org.springframework.data.redis.connection.DataType;
import org.springframework.data.redis.connection.RedisGeoCommands;
import org.springframework.data.redis.connection.RedisZSetCommands;
import org.springframework.data.redis.core.GeoOperations;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.ListOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.SetOperations;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(name = "spring.redis.enabled", havingValue = "true")
public class RedisService {
	private static final Logger log = LoggerFactory.getLogger(RedisService.class);
	// 通用
	@Autowired
	private RedisTemplate<String, Object> redisTemplate;

	@Autowired
	private ValueOperations<String, Object> valueOperations;
	@Autowired
	private ListOperations<String, Object> listOperations;
	@Autowired
	private SetOperations<String, Object> setOperations;
	@Autowired
	private ZSetOperations<String, Object> zsetOperations;
	@Autowired
	private HashOperations<String, String, Object> hashOperations;
	@Autowired
	private GeoOperations<String, Object> geoOperations;

	/**
	 * 判断key是否存在, <br/>
	 * return true 存在 false 不存在
	 * 
	 * @param key
	 * @return
	 */
	public boolean exists(String key) {
		return redisTemplate.hasKey(key);
	}

	/**
	 * 获取某一个key的类型
	 * 
	 * @param key
	 * @return
	 */
	public DataType type(String key) {
		return redisTemplate.type(key);
	}

	/**
	 * 删除指定key
	 * 
	 * @param keys
	 */
	public void del(String... keys) {
		log.debug("del");
		redisTemplate.delete(Arrays.asList(keys));
	}

	/**
	 * 返回匹配到的所有key，可能造成阻塞
	 * 
	 * @param pattern
	 * @return
	 */
	public Set<String> keys(String pattern) {
		return redisTemplate.keys(pattern);
	}

	/**
	 * 设置key过期时间，单位为秒，<br/>
	 * 若key不存在或者设置timeout失败返回false.
	 * 
	 * @param key
	 * @param seconds
	 * @return
	 */
	public boolean expire(String key, long seconds) {
		return redisTemplate.expire(key, seconds, TimeUnit.SECONDS);
	}

	/**
	 * 设置key在某个时间过期point in time
	 * 
	 * @param key
	 * @param unixTime
	 * @return
	 */
	public boolean expireAt(String key, long unixTime) {
		// unixTime goes straight into new Date(long), so it is milliseconds since the epoch. For
		// expiry 60 s from now, pass System.currentTimeMillis() + 60000.
		return redisTemplate.expireAt(key, new Date(unixTime));
	}

	/**
	 * 清除key的失效时间.
	 * 
	 * @param key
	 * @return
	 */
	public boolean persist(String key) {
		return redisTemplate.persist(key);
	}

	/**
	 * 获取一个key还有多少秒生存时间 精度是秒
	 * 
	 * @param key
	 * @return
	 */
	public long ttl(String key) {
		// Follows Redis TTL: -1 means the key has no expiry and -2 means the key does not exist.
		return redisTemplate.getExpire(key, TimeUnit.SECONDS);
	}

	/**
	 * 设置一个key的值，若key已存在，则覆盖之<br/>
	 * 
	 * @param key
	 * @param value
	 */
	public void set(String key, Object value) {
		valueOperations.set(key, value);
	}

	/**
	 * 若不存在key，则设置
	 * 
	 * @param key
	 * @param value
	 */
	public void setnx(String key, Object value) {
		// The setIfAbsent outcome is not returned, so the caller cannot tell whether the value was
		// written.
		valueOperations.setIfAbsent(key, value);
	}

	/**
	 * 获取key对应的值
	 * 
	 * @param key
	 * @return
	 */
	public Object get(String key) {
		return valueOperations.get(key);
	}

	/**
	 * 若字符串存在，则添加字符串到value后面
	 * 
	 * @param key
	 * @param value
	 */
	public int append(String key, String value) {
		// A missing key is created holding value. The return is the string length after appending.
		return valueOperations.append(key, value);
	}

	/**
	 * 设置key对应的值并指定失效时间，单位秒
	 * 
	 * @param key
	 * @param seconds
	 * @param value
	 */
	public void set(String key, Object value, long seconds) {
		valueOperations.set(key, value, seconds, TimeUnit.SECONDS);
	}

	/**
	 * 增量1 若值是非整型，会报错，若key不存在，添1，key不存在，设置为1的字符串
	 * 
	 * @param key
	 * @return
	 */
	public long incr(String key) {
		return valueOperations.increment(key, 1L);
	}

	/**
	 * 增量-1,若值是非整型，会报错，key不存在，设置key为-1的字符串
	 * 
	 * @param key
	 * @return
	 */
	public long decr(String key) {
		return valueOperations.increment(key, -1L);
	}

	/**
	 * 增量step,若值是非整型，会报错，key不存在，设置key为step的字符串
	 * 
	 * @param key
	 * @return
	 */
	public long incrBy(String key, long step) {
		return valueOperations.increment(key, step);
	}

	/**
	 * 减量step,若值是非整型，会报错，key不存在，设置key为-step的字符串
	 * 
	 * @param key
	 * @return
	 */
	public long decrBy(String key, long step) {
		return valueOperations.increment(key, -step);
	}

	/**
	 * 从左边添加元素到列表 从右向左传入。
	 * 
	 * @param key
	 * @return
	 */
	public long list_lpush(String key, Object... values) {
		// Each value is pushed to the head in turn, so list_lpush(k, a, b, c) leaves the list as
		// c, b, a.
		return listOperations.leftPushAll(key, values);
	}

	/**
	 * 从右边添加元素到列表 从左到右传入
	 * 
	 * @param key
	 * @return
	 */
	public long list_rpush(String key, Object... values) {
		// Values are appended in argument order, so list_rpush(k, a, b, c) leaves a, b, c.
		return listOperations.rightPushAll(key, values);
	}

	/**
	 * 从左边移除一个元素
	 * 
	 * @param key
	 * @return
	 */
	public Object list_lpop(String key) {
		return listOperations.leftPop(key);
	}

	/**
	 * 从右边移除一个元素
	 * 
	 * @param key
	 * @return
	 */
	public Object list_rpop(String key) {
		return listOperations.rightPop(key);
	}

	/**
	 * 获取列表的值 注意下标如果超出范围，会使用最后一个元素 可使用负数下标，从右向左找，-1表示最后一个元素
	 * 
	 * @param key
	 * @return
	 */
	public List<Object> list_range(String key, long start, long end) {
		// Both start and end are inclusive: 0..2 returns three elements and 0..-1 returns the
		// whole list.
		return listOperations.range(key, start, end);
	}

	/**
	 * 从左到右删除几个与value相同的值
	 * 
	 * @param key
	 * @param count
	 * @param value
	 * @return
	 */
	public long list_del(String key, long count, Object value) {
		// Follows Redis LREM. count > 0 removes from the head, count < 0 removes from the tail,
		// and 0 removes every match. The return is the number removed.
		return listOperations.remove(key, count, value);
	}

	/**
	 * 根据索引获取列表中的值
	 * 
	 * @param key
	 * @param index
	 * @return
	 */
	public Object list_get(String key, long index) {
		return listOperations.index(key, index);
	}

	/**
	 * 根据列表索引设置列表的值
	 * 
	 * @param key
	 * @param index
	 * @param value
	 */
	public void list_set(String key, long index, Object value) {
		// Redis rejects an index outside the list with an error instead of growing the list.
		listOperations.set(key, index, value);
	}

	/**
	 * 列表裁剪成指定起止值
	 * 
	 * @param key
	 * @param start
	 * @param end
	 */
	public void list_trim(String key, long start, long end) {
		// The bounds are kept inclusive: list_trim(k, 0, 99) keeps the first 100 elements.
		listOperations.trim(key, start, end);
	}

	/**
	 * 获取列表长度
	 * 
	 * @param key
	 */
	public long list_len(String key) {
		return listOperations.size(key);
	}

	/**
	 * 添加集合中的元素 通过逗号传参进行批量添加 返回添加元素个数
	 * 
	 * @param key
	 * @param values
	 */
	public long set_add(String key, Object... values) {
		return setOperations.add(key, values);
	}

	/**
	 * 删除集合中指定值 逗号分隔传参 返回删除的元素个数
	 * 
	 * @param key
	 * @param values
	 */
	public long set_del(String key, Object... values) {
		return setOperations.remove(key, values);
	}

	/**
	 * 移除集合中的一个元素
	 * 
	 * @param key
	 */
	public Object set_pop(String key) {
		// Removes a random member, not a fixed one. An empty or missing set yields null.
		return setOperations.pop(key);
	}

	/**
	 * 获取集合元素个数
	 * 
	 * @param key
	 */
	public long set_size(String key) {
		return setOperations.size(key);
	}

	/**
	 * 获取集合所有元素
	 * 
	 * @param key
	 */
	public Set<Object> set_members(String key) {
		return setOperations.members(key);
	}

	/**
	 * 元素是否在集合中
	 * 
	 * @param key
	 */
	public boolean set_ismember(String key, Object member) {
		return setOperations.isMember(key, member);
	}

	/**
	 * 随机获取集合中的一个元素
	 * 
	 * @param key
	 */
	public Object set_randmember(String key) {
		return setOperations.randomMember(key);
	}

	/**
	 * 随机从集合中获取count个不同元素 若果超出了size，返回size个元素
	 */
	public Set<Object> set_distinctrandmembers(String key, long count) {
		return setOperations.distinctRandomMembers(key, count);
	}

	/**
	 * 随机从集合中获取count个元素，可能有重复 若果超出了size，返回size个元素
	 * 
	 * @param key
	 * @return
	 */
	public List<Object> set_randmembers(String key, long count) {
		return setOperations.randomMembers(key, count);
	}

	/**
	 * 将给定集合与其他集合做并集
	 * 
	 * @param key
	 * @param keys
	 */
	public Set<Object> set_union(String key, String... keys) {
		// With no extra keys, the result is just the members of key. A missing key counts as an
		// empty set.
		return setOperations.union(key, Arrays.asList(keys));
	}

	/**
	 * 将给定集合与其他集合做交集
	 * 
	 * @param key
	 * @param keys
	 */
	public Set<Object> set_inter(String key, String... keys) {
		return setOperations.intersect(key, Arrays.asList(keys));
	}

	/**
	 * 将给定集合与其他集合做差集
	 * 
	 * @param key
	 * @param keys
	 */
	public Set<Object> set_diff(String key, String... keys) {
		// Only members of key that are in none of the other sets remain.
		return setOperations.difference(key, Arrays.asList(keys));
	}

	/**
	 * 给有序集合指定键key添加元素，对应的分数为score，value一直，则更新分数
	 * 
	 * @param key
	 * @param score
	 * @param value
	 * @return
	 */
	public boolean zset_add(String key, double score, Object value) {
		// Returns true only when value is newly added. Updating the score of an existing value
		// returns false.
		return zsetOperations.add(key, value, score);
	}

	/**
	 * 移除有序集合中指定元素,逗号分隔可传入多个value值，返回删除的元素个数
	 * 
	 * @param key
	 * @param values
	 * @return
	 */
	public long zset_del(String key, Object... values) {
		return zsetOperations.remove(key, values);
	}

	/**
	 * 增加有序集合中指定元素的分数
	 * 
	 * @param key
	 * @param value
	 * @param delta
	 * @return
	 */
	public double zset_incrscoreby(String key, Object value, double delta) {
		return zsetOperations.incrementScore(key, value, delta);
	}

	/**
	 * 减少有序集合中指定元素的分数
	 * 
	 * @param key
	 * @param value
	 * @param delta
	 * @return
	 */
	public double zset_decrscoreby(String key, Object value, double delta) {
		return zsetOperations.incrementScore(key, value, -delta);
	}

	/**
	 * 增加一分
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public double zset_incrscore(String key, Object value) {
		return zsetOperations.incrementScore(key, value, 1);
	}

	/**
	 * 减少一分
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public double zset_decrscore(String key, Object value) {
		return zsetOperations.incrementScore(key, value, -1);
	}

	/**
	 * 通过索引区间，获取有序集合中指定区间值
	 * 
	 * @param key
	 * @param start
	 * @param end
	 * @return
	 */
	public Set<Object> zset_range(String key, long start, long end) {
		// Indices follow ascending score and are inclusive at both ends, as in list_range.
		return zsetOperations.range(key, start, end);
	}

	/**
	 * 通过索引区间，获取有序集合中指定区间值，倒序排序
	 * 
	 * @param key
	 * @param start
	 * @param end
	 * @return
	 */
	public Set<Object> zset_revrange(String key, long start, long end) {
		return zsetOperations.reverseRange(key, start, end);
	}

	/**
	 * 通过分数区间，获取有序集合中指定区间值
	 * 
	 * @param key
	 * @param min
	 * @param max
	 * @return
	 */
	public Set<Object> zset_range_by_score(String key, double min, double max) {
		// min and max are both inclusive.
		return zsetOperations.rangeByScore(key, min, max);
	}

	/**
	 * 通过分数区间，获取有序集合中指定区间值
	 * 
	 * @param key
	 * @param min
	 * @param max
	 * @param offset 下标偏移量
	 * @param count  返回元素个数
	 * @return
	 */
	public Set<Object> zset_range_by_score(String key, double min, double max, long offset, long count) {
		return zsetOperations.rangeByScore(key, min, max, offset, count);
	}

	/**
	 * 通过索引区间，获取有序集合中指定区间值 包含score和value
	 * 
	 * @param key
	 * @param start
	 * @param end
	 * @return
	 */
	public Set<ZSetOperations.TypedTuple<Object>> zset_range_with_scores(String key, long start, long end) {
		return zsetOperations.rangeWithScores(key, start, end);
	}

	/**
	 * 通过分数区间，获取有序集合中指定区间值 包含score和value
	 * 
	 * @param key
	 * @param min
	 * @param max
	 * @return
	 */
	public Set<ZSetOperations.TypedTuple<Object>> zset_range_by_score_with_scores(String key, double min, double max) {
		return zsetOperations.rangeByScoreWithScores(key, min, max);
	}

	/**
	 * 通过分数区间，获取有序集合中指定区间值，包含score和value
	 * 
	 * @param key
	 * @param min
	 * @param max
	 * @param offset 下标偏移量
	 * @param count  返回元素个数
	 * @return
	 */
	public Set<ZSetOperations.TypedTuple<Object>> zset_range_by_score_with_scores(String key, double min, double max,
			long offset, long count) {
		return zsetOperations.rangeByScoreWithScores(key, min, max, offset, count);
	}

	/**
	 * 通过字典区间返回有序集合的成员范围
	 * 
	 * @param key
	 * @param min
	 * @param max
	 * @return
	 */
	public Set<Object> zset_range_by_lex(String key, Object min, Object max) {
		// min is inclusive and max exclusive: min "a", max "c" returns "a" and "b…" but not "c".
		// Lexical ranges only order correctly when all members share the same score.
		RedisZSetCommands.Range ranger = new RedisZSetCommands.Range().gte(min).lt(max);
		return zsetOperations.rangeByLex(key, ranger);
	}

	/**
	 * 通过字典区间返回有序集合的成员范围
	 * 
	 * @param key
	 * @param min
	 * @param max
	 * @param offset
	 * @param count
	 * @return
	 */
	public Set<Object> zset_range_by_lex(String key, Object min, Object max, int offset, int count) {
		RedisZSetCommands.Range ranger = new RedisZSetCommands.Range().gte(min).lt(max);
		RedisZSetCommands.Limit counter = new RedisZSetCommands.Limit().offset(offset).count(count);
		return zsetOperations.rangeByLex(key, ranger, counter);
	}

	/**
	 * 以Map集合的形式添加到hash类型中 同名的key对应的值覆盖
	 * 
	 * @param key
	 * @param map
	 */
	public void hmap_setmap(String key, Map<String, Object> map) {
		hashOperations.putAll(key, map);
	}

	/**
	 * 获取hash中指定域的所有数据 通过逗号分隔
	 * 
	 * @param key
	 * @param fields
	 * @return
	 */
	public List<Object> hmap_getfields(String key, String... fields) {
		// Values come back in the order of fields, with null for a field that is absent.
		return hashOperations.multiGet(key, Arrays.asList(fields));
	}

	/**
	 * 获取map中的值
	 * 
	 * @param key
	 * @return
	 */
	public Map<String, Object> hmap_getmap(String key) {
		return hashOperations.entries(key);
	}

	/**
	 * 添加一个字段到hash中
	 * 
	 * @param key   键
	 * @param field 键的key
	 * @param value 值
	 */
	public void hmap_set(String key, String field, Object value) {
		hashOperations.put(key, field, value);
	}

	/**
	 * Writes only when field is absent. The outcome is not returned.
	 */
	public void hmap_set_nx(String key, String field, Object value) {
		hashOperations.putIfAbsent(key, field, value);
	}

	/**
	 * 获取
	 * 
	 * @param key
	 * @param field
	 * @return
	 */
	public Object hmap_get(String key, Object field) {
		return hashOperations.get(key, field);
	}

	/**
	 * 删除一个或者多个字段
	 * 
	 * @param key
	 * @param fields
	 * @return
	 */
	public long hmap_del(String key, Object... fields) {
		return hashOperations.delete(key, fields);
	}

	/**
	 * 判断hash的key是否存在
	 * 
	 * @param key
	 * @param field
	 * @return
	 */
	public boolean hmap_exists(String key, Object field) {
		return hashOperations.hasKey(key, field);
	}

	/**
	 * 获取hash中key的数量
	 * 
	 * @param key
	 * @return
	 */
	public long hmap_fieldlen(String key) {
		return hashOperations.size(key);
	}

	/**
	 * 获取hash的所有key
	 * 
	 * @param key
	 * @return
	 */
	public Set<String> hmap_fileds(String key) {
		return hashOperations.keys(key);
	}

	/**
	 * 获取hash的所有值
	 * 
	 * @param key
	 * @return
	 */
	public List<Object> hmap_values(String key) {
		return hashOperations.values(key);
	}

	/**
	 * 为key的field加value的值
	 * 
	 * @param key
	 * @param field
	 * @param value
	 * @return
	 */
	public long hmap_incrby(String key, String field, long value) {
		// The field must hold an integer. A missing field starts at 0, so the result equals value.
		return hashOperations.increment(key, field, value);
	}

	/**
	 * 为key中field减value的值
	 * 
	 * @param key
	 * @param field
	 * @param value
	 * @return
	 */
	public long hmap_decrby(String key, String field, long value) {
		return hashOperations.increment(key, field, -value);
	}

	/**
	 * 为key中field加1
	 * 
	 * @param key
	 * @param field
	 * @return
	 */
	public long hmap_incr(String key, String field) {
		return hashOperations.increment(key, field, 1L);
	}

	/**
	 * 为key中的field减1
	 * 
	 * @param key
	 * @param field
	 * @return
	 */
	public long hmap_decr(String key, String field) {
		return hashOperations.increment(key, field, -1L);
	}

	/**
	 * x is longitude and y is latitude, the order Redis GEOADD expects.
	 */
	public void geo_add(String key, double x, double y, Object value) {
		geoOperations.geoAdd(key, new Point(x, y), value);
	}

	public void geo_del(String key, Object... values) {
		geoOperations.geoRemove(key, values);
	}

	public List<Point> geo_pos(String key, Object... values) {
		// The list follows the order of values, with null for a member that is not in the key.
		return geoOperations.geoPos(key, values);
	}

	public Distance geo_dist(String key, Object val1, Object val2, Metric metric) {
		return geoOperations.geoDist(key, val1, val2, metric);
	}

	/**
	 * Without a metric, the distance is in meters. A missing member gives null.
	 */
	public Distance geo_dist(String key, Object val1, Object val2) {
		return geoOperations.geoDist(key, val1, val2);
	}

	public GeoResults<RedisGeoCommands.GeoLocation<Object>> geo_radius(String key, Circle circle) {
		return geoOperations.geoRadius(key, circle);
	}

	public GeoResults<RedisGeoCommands.GeoLocation<Object>> geo_radius(String key, Circle circle,
			RedisGeoCommands.GeoRadiusCommandArgs args) {
		return geoOperations.geoRadius(key, circle, args);
	}

	public GeoResults<RedisGeoCommands.GeoLocation<Object>> geo_radius_by_member(String key, Object value,
			Distance distance) {
		return geoOperations.geoRadiusByMember(key, value, distance);
	}

	/**
	 * This overload takes distance in meters.
	 */
	public GeoResults<RedisGeoCommands.GeoLocation<Object>> geo_radius_by_member(String key, Object value,
			double distance) {
		return geoOperations.geoRadiusByMember(key, value, distance);
	}

	public GeoResults<RedisGeoCommands.GeoLocation<Object>> geo_radius_by_member(String key, Object value,
			Distance distance, RedisGeoCommands.GeoRadiusCommandArgs args) {
		return geoOperations.geoRadiusByMember(key, value, distance, args);
	}

}
