/*
 * Exercises RedisService against a running Redis: plain keys with expiry and counters, then lists,
 * sets, sorted sets, hashes and geo members. Every key lives under the zt: prefix, and clean
 * deletes all of them before each test, so the counts and ranges below start from nothing. Some
 * checks depend on how values are stored, such as incrementing a stored 5L and the quoted members
 * in lexical ranges.
 */
package cc.zuv.service.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.geo.Distance;
import org.springframework.data.geo.Metrics;
import org.springframework.data.geo.Point;
import org.springframework.data.redis.connection.DataType;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * RedisService through RedisServiceStartupApplication, against the Redis server on
 * 127.0.0.1:6379 that .ci/run starts.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = RedisServiceStartupApplication.class, properties = "spring.redis.enabled=true")
public class RedisServiceTest {

	@Autowired
	private RedisService redis;

	@Before
	public void clean() {
		// Collects every zt: key first, then deletes them all in one call.
		redis.del(redis.keys("zt:*").toArray(new String[0]));
	}

	@Test
	public void keysExpiryStringsAndCounters() throws Exception {
		// The object is read back as a RedisServiceTests.RedisDomain, so its type survives
		// storage.
		redis.set("zt:author", new RedisServiceTests.RedisDomain(1, "alex"));
		RedisServiceTests.RedisDomain author = (RedisServiceTests.RedisDomain) redis.get("zt:author");
		assertEquals(1, author.getId());
		assertEquals("alex", author.getCode());
		assertTrue(redis.exists("zt:author"));
		assertEquals(DataType.STRING, redis.type("zt:author"));
		assertEquals(Collections.singleton("zt:author"), redis.keys("zt:a*"));

		// Redis reports -1 for a key that exists without an expiry, and -2 for a missing key.
		assertEquals(-1L, redis.ttl("zt:author"));
		assertTrue(redis.expire("zt:author", 100));
		assertTrue(redis.ttl("zt:author") > 90);
		assertTrue(redis.persist("zt:author"));
		assertEquals(-1L, redis.ttl("zt:author"));
		// expireAt takes an absolute time in milliseconds; 50000 ms ahead gives a TTL of at most
		// 50 seconds.
		assertTrue(redis.expireAt("zt:author", System.currentTimeMillis() + 50000));
		long ttl = redis.ttl("zt:author");
		assertTrue(ttl > 40 && ttl <= 50);
		redis.set("zt:short", "v", 1);
		// Sleeps past the one-second expiry set on zt:short.
		Thread.sleep(1500);
		assertFalse(redis.exists("zt:short"));
		assertEquals(-2L, redis.ttl("zt:short"));

		redis.setnx("zt:name", "first");
		// The second setnx finds the key already set and changes nothing.
		redis.setnx("zt:name", "second");
		assertEquals("first", redis.get("zt:name"));

		// Starting from no key: 0+1 = 1, then +10 = 11, -3 = 8 and -1 = 7.
		assertEquals(1L, redis.incr("zt:count"));
		assertEquals(11L, redis.incrBy("zt:count", 10));
		assertEquals(8L, redis.decrBy("zt:count", 3));
		assertEquals(7L, redis.decr("zt:count"));
		assertEquals(7L, redis.get("zt:count"));
		redis.set("zt:stored", 5L);
		// Passes only if the stored form of 5L is one that Redis can increment.
		assertEquals(6L, redis.incr("zt:stored"));
		redis.del("zt:count", "zt:stored");
		assertFalse(redis.exists("zt:count"));
	}

	@Test
	public void listsAndSets() {
		assertEquals(3L, redis.list_rpush("zt:list", "b", "c", "d"));
		assertEquals(4L, redis.list_lpush("zt:list", "a"));
		// rpush b c d followed by lpush a gives a b c d.
		assertEquals(Arrays.asList("a", "b", "c", "d"), redis.list_range("zt:list", 0, -1));
		assertEquals("c", redis.list_get("zt:list", 2));
		// After the set the list is a b x d; the two pops then remove a and d, leaving b x.
		redis.list_set("zt:list", 2, "x");
		assertEquals("a", redis.list_lpop("zt:list"));
		assertEquals("d", redis.list_rpop("zt:list"));
		redis.list_rpush("zt:list", "b", "b");
		// The rpush makes b x b b; removing two b values from the head leaves x b.
		assertEquals(2L, redis.list_del("zt:list", 2, "b"));
		assertEquals(Arrays.asList("x", "b"), redis.list_range("zt:list", 0, -1));
		// Keeps only index 1, which is the b.
		redis.list_trim("zt:list", 1, 1);
		assertEquals(1L, redis.list_len("zt:list"));

		assertEquals(3L, redis.set_add("zt:s1", "a", "b", "c"));
		redis.set_add("zt:s2", "b", "c", "d");
		assertEquals(new HashSet<>(Arrays.asList("a", "b", "c", "d")), redis.set_union("zt:s1", "zt:s2"));
		assertEquals(new HashSet<>(Arrays.asList("b", "c")), redis.set_inter("zt:s1", "zt:s2"));
		assertEquals(Collections.singleton("a"), redis.set_diff("zt:s1", "zt:s2"));
		assertTrue(redis.set_ismember("zt:s1", "a"));
		assertEquals(1L, redis.set_del("zt:s1", "a"));
		assertEquals(2L, redis.set_size("zt:s1"));
		assertTrue(redis.set_members("zt:s1").contains(redis.set_randmember("zt:s1")));
		// Distinct random members are capped by the set size, 2 here, while the plain form may
		// repeat and returns all 5 asked for.
		assertEquals(2, redis.set_distinctrandmembers("zt:s1", 5).size());
		assertEquals(5, redis.set_randmembers("zt:s1", 5).size());
		// pop removes the member it returns, taking zt:s2 from 3 members to 2.
		assertTrue(redis.set_members("zt:s2").contains(redis.set_pop("zt:s2")));
		assertEquals(2L, redis.set_size("zt:s2"));
	}

	@Test
	public void sortedSets() {
		assertTrue(redis.zset_add("zt:z", 1, "a"));
		redis.zset_add("zt:z", 2, "b");
		redis.zset_add("zt:z", 3, "c");
		assertEquals(new LinkedHashSet<>(Arrays.asList("a", "b", "c")), redis.zset_range("zt:z", 0, -1));
		assertEquals(Arrays.asList("c", "b", "a"), Arrays.asList(redis.zset_revrange("zt:z", 0, -1).toArray()));
		// The score of a goes 1+4 = 5, then 4, 5 and 5-2 = 3, leaving b at 2, a at 3 and c at 3.
		assertEquals(5.0, redis.zset_incrscoreby("zt:z", "a", 4), 0);
		assertEquals(4.0, redis.zset_decrscore("zt:z", "a"), 0);
		assertEquals(5.0, redis.zset_incrscore("zt:z", "a"), 0);
		assertEquals(3.0, redis.zset_decrscoreby("zt:z", "a", 2), 0);
		// equal scores order by member
		assertEquals(Arrays.asList("b", "a", "c"), Arrays.asList(redis.zset_range("zt:z", 0, -1).toArray()));
		// Scores from 2.5 to 3 take a and c.
		assertEquals(Arrays.asList("a", "c"), Arrays.asList(redis.zset_range_by_score("zt:z", 2.5, 3).toArray()));
		// Scores from 2 to 3 give b a c; offset 2 with count 5 leaves only c.
		assertEquals(Collections.singletonList("c"), Arrays.asList(redis.zset_range_by_score("zt:z", 2, 3, 2, 5).toArray()));
		// The first member is b, with score 2.
		assertEquals(2.0, redis.zset_range_with_scores("zt:z", 0, 0).iterator().next().getScore(), 0);
		assertEquals(2, redis.zset_range_by_score_with_scores("zt:z", 2.5, 3).size());
		// Offset 1 with count 1 over b a c returns a single member.
		assertEquals(1, redis.zset_range_by_score_with_scores("zt:z", 2, 3, 1, 1).size());
		assertEquals(1L, redis.zset_del("zt:z", "c"));

		// lexical ranges compare the stored form: members are JSON strings, quoted
		for (String member : Arrays.asList("a", "b", "c", "d")) {
			redis.zset_add("zt:lex", 0, member);
		}
		// The upper bound "c" is left out of the result, while the lower bound "a" is included.
		assertEquals(Arrays.asList("a", "b"), Arrays.asList(redis.zset_range_by_lex("zt:lex", "\"a\"", "\"c\"").toArray()));
		// The bounds "a" to "z" cover a b c d; offset 1 with count 2 gives b c.
		assertEquals(Arrays.asList("b", "c"), Arrays.asList(redis.zset_range_by_lex("zt:lex", "\"a\"", "\"z\"", 1, 2).toArray()));
	}

	@Test
	public void hashesAndGeo() {
		redis.hmap_setmap("zt:h", Collections.<String, Object> singletonMap("name", "alex"));
		redis.hmap_set("zt:h", "city", "hz");
		// city already exists, so hz stays.
		redis.hmap_set_nx("zt:h", "city", "bj");
		assertEquals("hz", redis.hmap_get("zt:h", "city"));
		assertEquals(Arrays.asList("alex", "hz"), redis.hmap_getfields("zt:h", "name", "city"));
		// n starts absent: 0+5 = 5, then +1 = 6, -2 = 4 and -1 = 3.
		assertEquals(5L, redis.hmap_incrby("zt:h", "n", 5));
		assertEquals(6L, redis.hmap_incr("zt:h", "n"));
		assertEquals(4L, redis.hmap_decrby("zt:h", "n", 2));
		assertEquals(3L, redis.hmap_decr("zt:h", "n"));
		Map<String, Object> map = redis.hmap_getmap("zt:h");
		// The counter is read back from the map as a Long.
		assertEquals(3L, map.get("n"));
		assertEquals(new HashSet<>(Arrays.asList("name", "city", "n")), redis.hmap_fileds("zt:h"));
		assertEquals(3, redis.hmap_values("zt:h").size());
		assertTrue(redis.hmap_exists("zt:h", "n"));
		assertEquals(1L, redis.hmap_del("zt:h", "n"));
		// name and city remain after n is deleted.
		assertEquals(2L, redis.hmap_fieldlen("zt:h"));

		redis.geo_add("zt:geo", 120.15, 30.28, "hangzhou");
		redis.geo_add("zt:geo", 121.47, 31.23, "shanghai");
		redis.geo_add("zt:geo", 116.40, 39.90, "beijing");
		List<Point> points = redis.geo_pos("zt:geo", "hangzhou", "nowhere");
		assertEquals(120.15, points.get(0).getX(), 0.001);
		// A member that was never added has a null position in the list.
		assertNull(points.get(1));
		Distance distance = redis.geo_dist("zt:geo", "hangzhou", "shanghai", Metrics.KILOMETERS);
		assertTrue(distance.getValue() > 150 && distance.getValue() < 180);
		Set<Object> near = new HashSet<>();
		redis.geo_radius_by_member("zt:geo", "hangzhou", new Distance(300, Metrics.KILOMETERS)).forEach(r -> near.add(r.getContent().getName()));
		// Within 300 km of hangzhou are hangzhou itself and shanghai; beijing lies beyond that
		// radius.
		assertEquals(new HashSet<>(Arrays.asList("hangzhou", "shanghai")), near);
		redis.geo_del("zt:geo", "shanghai");
		// After geo_del, shanghai has no position.
		assertNull(redis.geo_pos("zt:geo", "shanghai").get(0));
	}

}
