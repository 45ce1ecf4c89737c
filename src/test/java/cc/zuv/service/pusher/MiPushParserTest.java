/*
 * Builds Xiaomi messages with MiPushParser and sends them to each kind of target, then reads the
 * form fields that XiaomiStandIn recorded under the returned message id. Parsers come from the
 * static MiPushConfig.getParser by appid, inside the Spring context loaded with
 * pusher-test.properties. Apps 3001 and 3002 are told apart by the secret that reaches the server.
 * Refused sends give null, unknown message ids give false, and unknown appids throw
 * IllegalArgumentException.
 */
package cc.zuv.service.pusher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cc.zuv.service.ServiceStartupApplication;
import cc.zuv.service.pusher.xiaomi.MiPushConfig;
import cc.zuv.service.pusher.xiaomi.MiPushParser;

import com.xiaomi.xmpush.server.Message;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringRunner;

import standin.StandIns;
import standin.XiaomiStandIn;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = ServiceStartupApplication.class)
@TestPropertySource(locations = "classpath:pusher-test.properties")
public class MiPushParserTest {

	private static XiaomiStandIn xiaomi;

	/**
	 * Each entry is sent as a field named extra. followed by its key, so k arrives as extra.k.
	 */
	private final Map<String, String> extras = Collections.singletonMap("k", "v");

	@BeforeClass
	public static void standins() throws Exception {
		xiaomi = StandIns.start().xiaomi();
	}

	/**
	 * Fails with a NullPointerException if no push was recorded under id.
	 */
	private Map<String, String> sent(String id) {
		return xiaomi.pushes.get(id).fields;
	}

	@Test
	public void sendsToEveryTargetThroughEachApp() throws Exception {
		MiPushParser one = MiPushConfig.getParser("3001");
		// Launching the app is recorded as notify_effect 1; launching a web page, below, is
		// recorded as 3, with the URL in extra.web_uri.
		Message app = one.bldNotificationLaunchApp("title", "desc", "payload", null, 1000, extras);
		String regid = one.send_regid(app, "reg-1");
		assertEquals("reg-1", sent(regid).get("registration_id"));
		assertEquals("title", sent(regid).get("title"));
		assertEquals("desc", sent(regid).get("description"));
		assertEquals("cc.zuv.app.one", sent(regid).get("restricted_package_name"));
		assertEquals("1", sent(regid).get("extra.notify_effect"));
		assertEquals("v", sent(regid).get("extra.k"));
		assertEquals("xiaomi-secret-1", xiaomi.pushes.get(regid).secret);

		Message web = one.bldNotificationLaunchWeb("t", "d", "p", null, "https://zuv.example", 1000, extras);
		String regids = one.send_regid(web, "reg-1", "reg-2");
		// Several registration ids, like several aliases below, are joined with commas in one
		// field.
		assertEquals("reg-1,reg-2", sent(regids).get("registration_id"));
		assertEquals("3", sent(regids).get("extra.notify_effect"));
		assertEquals("https://zuv.example", sent(regids).get("extra.web_uri"));
		Message page = one.bldNotificationLaunchPage("t", "d", "p", null, "intent://main", 1000, extras);
		assertEquals("alice", sent(one.send_alias(page, "alice")).get("alias"));
		assertEquals("alice,bob", sent(one.send_alias(one.bldNotification("t", "d", "p", null, 1000, extras), "alice", "bob")).get("alias"));
		Message transmit = one.bldTransmission("t", "d", "p", 1000, extras);
		String account = one.send_account(transmit, "acc-1");
		assertEquals("acc-1", sent(account).get("user_account"));
		// A transmission is sent with pass_through 1.
		assertEquals("1", sent(account).get("pass_through"));
		assertNotNull(one.send_account(transmit, "acc-1", "acc-2"));
		// The endpoint depends on the number of topics: none sends to all, one sets the topic
		// field, and two or more go to multi_topic.
		assertTrue(xiaomi.pushes.get(one.send_tag(transmit)).path.endsWith("/message/all"));
		assertEquals("news", sent(one.send_tag(transmit, "news")).get("topic"));
		assertTrue(xiaomi.pushes.get(one.send_tag(transmit, "news", "vip")).path.endsWith("/message/multi_topic"));
		// status is true for the message sent at the start of the test.
		assertTrue(one.status(regid));

		// A message built by the first parser can be sent through the second, and the server then
		// sees the second app's secret.
		String other = MiPushConfig.getParser("3002").send_regid(one.bldNotification("t", "d", "p", null, 1000, extras), "reg-9");
		assertEquals("xiaomi-secret-2", xiaomi.pushes.get(other).secret);
	}

	@Test
	public void subscribesTopics() throws Exception {
		MiPushParser one = MiPushConfig.getParser("3001");
		one.subscript(null, "sports", "reg-1");
		one.subscript(null, "sports", "reg-2", "reg-3");
		one.subscriptAlias(null, "sports", "alice");
		// Registration ids and the alias share one subscriber set per topic.
		assertEquals(new HashSet<>(Arrays.asList("reg-1", "reg-2", "reg-3", "alice")), xiaomi.topics.get("sports"));
		one.unsubscript(null, "sports", "reg-2");
		one.unsubscript(null, "sports", "reg-1", "reg-3");
		one.unsubscriptAlias(null, "sports", "alice");
		assertTrue(xiaomi.topics.get("sports").isEmpty());
		// With no registration ids given, subscript returns null.
		assertNull(one.subscript(null, "sports"));
	}

	@Test
	public void refusalsGiveNoId() throws Exception {
		// A parser built directly with a mismatched credential returns null instead of a message
		// id.
		MiPushParser wrong = new MiPushParser("3001", "xiaomi-key-1", "wrong", "cc.zuv.app.one", true);
		assertNull(wrong.send_regid(wrong.bldNotification("t", "d", "p", null, 1000, extras), "reg-1"));
		assertFalse(MiPushConfig.getParser("3002").status("no-such-message"));
		try {
			MiPushConfig.getParser("999");
			throw new AssertionError("parser of an unknown appid");
		} catch (IllegalArgumentException e) {
			assertNotNull(e.getMessage());
		}
	}

}
