/*
 * Sends Oppo notifications through OppoPushParser for each target kind and click action, checking
 * the last push that OppoStandIn recorded: app key, target type and value, and notification
 * fields. Each parser gets a token from the server, which oppo.tokens keeps as token to app key.
 * The refusal test makes that token stale to show that a send then fails with null.
 */
package cc.zuv.service.pusher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import cc.zuv.service.ServiceStartupApplication;
import cc.zuv.service.pusher.oppo.OppoPushConfig;
import cc.zuv.service.pusher.oppo.OppoPushParser;

import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringRunner;

import standin.OppoStandIn;
import standin.StandIns;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = ServiceStartupApplication.class)
@TestPropertySource(locations = "classpath:pusher-test.properties")
public class OppoPushParserTest {

	private static OppoStandIn oppo;

	/**
	 * Sent as the JSON string {"k":"v"} in action_parameters.
	 */
	private final Map<String, Object> extra = Collections.<String, Object> singletonMap("k", "v");

	@BeforeClass
	public static void standins() throws Exception {
		oppo = StandIns.start().oppo();
	}

	/**
	 * The newest recorded push; every check right after a send reads this.
	 */
	private OppoStandIn.Push last() {
		return oppo.sent.get(oppo.sent.size() - 1);
	}

	@Test
	public void sendsEveryFormThroughEachApp() {
		OppoPushParser one = OppoPushConfig.getParser("1001");
		assertNotNull(one.send_regid_launchapp("t", "c", extra, "reg-1"));
		assertEquals("oppo-key-1", last().appKey);
		// The target types seen here are 1 for all, 2 for a registration id and 3 for an alias.
		assertEquals(2, last().targetType);
		assertEquals("reg-1", last().targetValue);
		// Launching the app is click action 0, and launching an activity, below, is 4.
		assertEquals("0", last().notification.get("click_action_type"));
		assertEquals("{\"k\":\"v\"}", last().notification.get("action_parameters"));

		one.send_regid_launchaction("t", "c", "cc.zuv.ACTION", extra, "reg-1");
		assertEquals("cc.zuv.ACTION", last().notification.get("click_action_activity"));
		one.send_alias_launchweb("t", "c", "https://zuv.example", extra, "alice");
		assertEquals(3, last().targetType);
		assertEquals("alice", last().targetValue);
		assertEquals("https://zuv.example", last().notification.get("click_action_url"));
		one.send_alias_launchactivity("t", "c", "cc.zuv.Main", extra, "alice");
		assertEquals("4", last().notification.get("click_action_type"));

		String task = one.send_all_launchscheme("all", "everyone", "zuv://home", extra);
		assertNotNull(task);
		assertEquals(1, last().targetType);
		assertEquals("everyone", last().notification.get("content"));
		assertEquals("zuv://home", last().notification.get("click_action_url"));
		assertNotNull(one.send_regids_launchapp("t", "list", extra, "reg-1", "reg-2"));
		// Several registration ids are sent as a JSON array in targetValue.
		assertEquals("[\"reg-1\",\"reg-2\"]", last().targetValue);

		// the second app gets a token of its own
		assertNotNull(OppoPushConfig.getParser("1002").send_regid_launchapp("t", "c", extra, "reg-9"));
		assertEquals("oppo-key-2", last().appKey);
		assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("oppo-key-1", "oppo-key-2")), new java.util.HashSet<>(oppo.tokens.values()));
	}

	@Test
	public void refusalsGiveNoId() {
		assertNull(new OppoPushParser("1001", "oppo-key-1", "wrong", "cc.zuv.app.one", false).send_regid_launchapp("t", "c", extra, "reg-1"));
		// a token the server no longer knows
		OppoPushParser fresh = new OppoPushParser("1001", "oppo-key-1", "oppo-master-1", "cc.zuv.app.one", false);
		// A snapshot of the tokens the server knew before this parser fetched its own.
		java.util.Set<String> known = new java.util.HashSet<>(oppo.tokens.keySet());
		fresh.refreshToken();
		// Keeping only the snapshot drops the token that refreshToken just fetched, so the parser
		// now holds a token the server does not accept.
		oppo.tokens.keySet().retainAll(known);
		// With that token refused, the send returns null.
		assertNull(fresh.send_all_launchapp("t", "c", extra));
		try {
			OppoPushConfig.getParser("999");
			throw new AssertionError("parser of an unknown appid");
		} catch (IllegalArgumentException e) {
			assertNotNull(e.getMessage());
		}
	}

}
