/*
 * Drives JPushParser against the JPushStandIn returned by StandIns. It sets aliases and tags on
 * devices, then checks which devices each audience reaches and what each push carried. The server
 * object is shared by the class, and devices resets it before each test to two devices: reg-1
 * online and reg-2 offline. Each send returns a message id that keys the recorded push in
 * jpush.pushes, and 0 means no push was made.
 */
package cc.zuv.service.pusher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cc.zuv.service.pusher.jpush.JPushParser;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.JPushStandIn;
import standin.StandIns;

/** JPushParser built as its caller builds it, against the JPush stand-in. */
public class JPushParserTest {

	private static JPushStandIn jpush;

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own parser.
	 */
	private final JPushParser parser = new JPushParser(StandIns.JPUSH_KEY, StandIns.JPUSH_SECRET, 1, false);

	@BeforeClass
	public static void standins() throws Exception {
		jpush = StandIns.start().jpush();
	}

	@Before
	public void devices() {
		// Both maps are cleared so that message ids and reached lists from the other test do not
		// mix in.
		jpush.devices.clear();
		jpush.pushes.clear();
		jpush.devices.put("reg-1", new JPushStandIn.Device());
		jpush.devices.put("reg-2", new JPushStandIn.Device());
		// reg-2 is offline, yet the push to all below still lists it as reached.
		jpush.devices.get("reg-2").online = false;
	}

	@Test
	public void pushesToEachAudience() {
		Map<String, String> extras = Collections.singletonMap("k", "v");
		// After these three calls, reg-1 has alias alice and tags vip and hz, while reg-2 has only
		// vip.
		assertTrue(parser.set_alias("reg-1", "alice"));
		assertTrue(parser.set_tags("reg-1", "vip", "hz"));
		assertTrue(parser.set_tags("reg-2", "vip"));

		long all = parser.send(parser.build_notification(parser.audience_all(), "hello all"));
		JsonObject push = jpush.pushes.get(all);
		assertEquals("hello all", push.getAsJsonObject("notification").get("alert").getAsString());
		assertEquals(2, push.getAsJsonArray("reached").size());

		long alias = parser.send(parser.build_transmission(parser.audience_alias("alice"), "body", "title", extras));
		assertEquals("[\"reg-1\"]", jpush.pushes.get(alias).get("reached").toString());
		assertEquals("body", jpush.pushes.get(alias).getAsJsonObject("message").get("msg_content").getAsString());

		// Matches either tag: only reg-1 has hz, and no device has none.
		long or = parser.send(parser.build_android_notification(parser.audience_tags_or("hz", "none"), "a", "t", extras));
		assertEquals("[\"reg-1\"]", jpush.pushes.get(or).get("reached").toString());
		// Needs both tags: reg-2 lacks hz, so only reg-1 matches.
		long and = parser.send(parser.build_ios_notification(parser.audience_tags_and("vip", "hz"), "i", extras));
		assertEquals("[\"reg-1\"]", jpush.pushes.get(and).get("reached").toString());
		long regid = parser.send(parser.build_android_ios_notification(parser.audience_regid("reg-2"), "ai", "t", extras));
		assertEquals("[\"reg-2\"]", jpush.pushes.get(regid).get("reached").toString());
		// The combined builder targets two platforms.
		assertEquals(2, jpush.pushes.get(regid).getAsJsonArray("platform").size());
		assertTrue(parser.send(parser.build_android(parser.audience_all(), "a", "t", "c", extras)) > 0);
		assertTrue(parser.send(parser.build_ios(parser.audience_all(), "a", "t", "c", extras)) > 0);
		// With the last two flags set, the iOS notification carries an empty sound.
		long silent = parser.send(parser.build_android_ios(parser.audience_all(), "a", "t", "c", extras, true, true));
		assertEquals("", jpush.pushes.get(silent).getAsJsonObject("notification").getAsJsonObject("ios").get("sound").getAsString());

		String schedule = parser.send(parser.build_notification(parser.audience_all(), "later"), "2030-01-01 10:00:00", "morning");
		assertNotNull(schedule);
		// schedules is not cleared in devices, so this expects the scheduled push to be the first
		// one recorded.
		assertEquals("morning", jpush.schedules.get(0).get("name").getAsString());

		String report = parser.get_message_report(String.valueOf(all));
		// Both devices received the push to all sent at the start of the test.
		assertTrue(report, report.contains("\"android_received\":2"));
		// The result is not checked; the call only has to complete without an exception.
		parser.get_user_report("2026-12-01", 3);

		// a push that reaches nobody, and a wrong master secret, give no message id
		assertEquals(0L, parser.send(parser.build_notification(parser.audience_alias("nobody"), "x")));
		JPushParser wrong = new JPushParser(StandIns.JPUSH_KEY, "jpushwrongsecret00000001", 1, false);
		assertEquals(0L, wrong.send(wrong.build_notification(wrong.audience_all(), "x")));
	}

	@Test
	public void readsAndChangesDevices() {
		assertTrue(parser.set_alias("reg-1", "alice"));
		assertEquals("alice", parser.get_alias("reg-1"));
		assertTrue(parser.set_tags("reg-1", "a", "b"));
		assertTrue(parser.add_tag("reg-1", "c"));
		assertEquals(Arrays.asList("a", "b", "c"), parser.get_tags("reg-1"));
		assertTrue(parser.del_tag("reg-1", "b"));
		assertEquals(Arrays.asList("a", "c"), parser.get_tags("reg-1"));
		assertTrue(parser.clear_alias_tags("reg-1"));
		assertEquals("", parser.get_alias("reg-1"));
		// clear_alias_tags leaves the alias as an empty string, unlike an unknown device such as
		// reg-9, whose alias is null.
		assertTrue(parser.get_tags("reg-1").isEmpty());

		assertTrue(parser.get_user_onlinestatus("reg-1"));
		assertFalse(parser.get_user_onlinestatus("reg-2"));
		assertNull(parser.get_alias("reg-9"));
		assertFalse(parser.set_alias("reg-9", "x"));
	}

}
