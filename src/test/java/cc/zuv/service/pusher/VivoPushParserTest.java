/*
 * Sends vivo notifications through VivoPushParser to registration ids, aliases and all users,
 * reading the task that VivoStandIn keeps under each returned task id: its app, targets and
 * payload. It also forces the parser's token to expire and counts the tokens the server issued for
 * app 2001. Refused or empty sends must give null, and an unknown appid must throw.
 */
package cc.zuv.service.pusher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import cc.zuv.service.ServiceStartupApplication;
import cc.zuv.service.pusher.vivo.VivoPushConfig;
import cc.zuv.service.pusher.vivo.VivoPushParser;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.util.ReflectionTestUtils;

import standin.StandIns;
import standin.VivoStandIn;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = ServiceStartupApplication.class)
@TestPropertySource(locations = "classpath:pusher-test.properties")
public class VivoPushParserTest {

	private static VivoStandIn vivo;

	private final Map<String, String> custom = Collections.singletonMap("k", "v");

	@BeforeClass
	public static void standins() throws Exception {
		vivo = StandIns.start().vivo();
	}

	@Test
	public void sendsEveryFormThroughEachApp() {
		VivoPushParser one = VivoPushConfig.getParser("2001");
		String regid = one.send_regid_launchapp("t", "c", custom, null, "reg-1");
		VivoStandIn.Push push = vivo.tasks.get(regid);
		assertEquals("2001", push.appId);
		assertEquals(Arrays.asList("reg-1"), push.targets);
		// Launching the app is skipType 1 with the package name as skipContent; the web form puts
		// the URL there instead, and the page form is skipType 3.
		assertEquals(1, push.payload.get("skipType").getAsInt());
		assertEquals("cc.zuv.app.one", push.payload.get("skipContent").getAsString());
		assertEquals("v", push.payload.getAsJsonObject("clientCustomMap").get("k").getAsString());

		String alias = one.send_alias_launchweb("t", "c", "https://zuv.example", custom, null, "alice");
		assertEquals(Arrays.asList("alice"), vivo.tasks.get(alias).targets);
		assertEquals("https://zuv.example", vivo.tasks.get(alias).payload.get("skipContent").getAsString());
		String all = one.send_all_launchpage("t", "c", "intent://main", custom, null);
		// A push to all is recorded with the single target *.
		assertEquals(Arrays.asList("*"), vivo.tasks.get(all).targets);
		assertEquals(3, vivo.tasks.get(all).payload.get("skipType").getAsInt());

		String list = one.send_regids_launchapp("t", "list", custom, null, "reg-1", "reg-2");
		assertEquals(Arrays.asList("reg-1", "reg-2"), vivo.tasks.get(list).targets);
		String aliases = one.send_aliases_launchweb("t", "list", "https://zuv.example", custom, null, "alice", "bob");
		assertEquals(Arrays.asList("alice", "bob"), vivo.tasks.get(aliases).targets);

		// a token past its day is fetched again
		long tokens = vivo.tokens.values().stream().filter("2001"::equals).count();
		// Setting the private expiredate field to 0 makes the cached token look expired, so the
		// next send fetches exactly one more.
		ReflectionTestUtils.setField(one, "expiredate", 0L);
		assertNotNull(one.send_regid_launchapp("t", "again", custom, null, "reg-1"));
		assertEquals(tokens + 1, vivo.tokens.values().stream().filter("2001"::equals).count());

		String other = VivoPushConfig.getParser("2002").send_regid_launchapp("t", "c", custom, null, "reg-9");
		assertEquals("2002", vivo.tasks.get(other).appId);
	}

	@Test
	public void refusalsGiveNoTask() {
		assertNull(new VivoPushParser("2001", "vivo-key-1", "wrong", "cc.zuv.app.one", false).send_regid_launchapp("t", "c", custom, null, "reg-1"));
		// Passing no registration ids after the fixed arguments gives null.
		assertNull(VivoPushConfig.getParser("2001").send_regids_launchapp("t", "c", custom, null));
		try {
			VivoPushConfig.getParser("999");
			throw new AssertionError("parser of an unknown appid");
		} catch (IllegalArgumentException e) {
			assertNotNull(e.getMessage());
		}
	}

}
