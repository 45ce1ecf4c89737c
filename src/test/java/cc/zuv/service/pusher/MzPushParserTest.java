/*
 * Sends a message to push ids through MzPushParser for each configured Meizu app, checking the
 * newest record that MeizuStandIn keeps. Parsers come by appid from MzPushConfig, inside the
 * Spring context loaded with pusher-test.properties. A refused send gives null, and an unknown
 * appid throws IllegalArgumentException.
 */
package cc.zuv.service.pusher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import cc.zuv.service.ServiceStartupApplication;
import cc.zuv.service.pusher.meizu.MzPushConfig;
import cc.zuv.service.pusher.meizu.MzPushParser;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringRunner;

import standin.MeizuStandIn;
import standin.StandIns;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = ServiceStartupApplication.class)
@TestPropertySource(locations = "classpath:pusher-test.properties")
public class MzPushParserTest {

	private static MeizuStandIn meizu;

	@BeforeClass
	public static void standins() throws Exception {
		meizu = StandIns.start().meizu();
	}

	@Test
	public void pushesThroughEachConfiguredApp() {
		// Marks both ids as registered before the first send targets them.
		meizu.registered.add("pid-1");
		meizu.registered.add("pid-2");
		String first = MzPushConfig.getParser("100001").send_dev("title", "content", "pid-1", "pid-2");
		assertNotNull(first);
		// The newest record is the last entry of pushes, and its msgId must equal the id that
		// send_dev returned.
		MeizuStandIn.Push push = meizu.pushes.get(meizu.pushes.size() - 1);
		assertEquals(first, push.msgId);
		assertEquals("100001", push.appId);
		assertEquals(Arrays.asList("pid-1", "pid-2"), push.pushIds);
		assertEquals("title", push.title);
		assertEquals("content", push.content);

		// pid-9 was never added to registered, yet the send still returns an id.
		String second = MzPushConfig.getParser("100002").send_dev("other", "text", "pid-9");
		assertNotNull(second);
		assertEquals("100002", meizu.pushes.get(meizu.pushes.size() - 1).appId);

		// a wrong secret is refused by the server's sign check; an unknown app has no parser
		assertNull(new MzPushParser("100001", "wrong", "cc.zuv.app.one", false).send_dev("t", "c", "pid-1"));
		try {
			MzPushConfig.getParser("999");
			throw new AssertionError("parser of an unknown appid");
		} catch (IllegalArgumentException e) {
			assertEquals("未找到对应appid=[999]的配置，请核实！", e.getMessage());
		}
	}

}
