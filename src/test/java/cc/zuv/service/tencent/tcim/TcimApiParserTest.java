/*
 * Runs TcimApiParser from the Spring context, with Tencent IM enabled through inline properties,
 * against a local IM server started once per class. The test reads and changes that server's
 * accounts, online set and groups directly. One test walks accounts and a group from creation to
 * deletion and checks each parser result against the server's recorded state. It then shows that a
 * parser with a different secret key is refused.
 */
package cc.zuv.service.tencent.tcim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cc.zuv.service.ServiceStartupApplication;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

import standin.StandIns;
import standin.TcimStandIn;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = ServiceStartupApplication.class, properties = { "tencent.tcim.enabled=true", "tencent.tcim.appid=1400000001",
		"tencent.tcim.secret-key=tcim-test-secret", "tencent.tcim.admin-user=administrator", "tencent.tcim.sig-expire=86400" })
public class TcimApiParserTest {

	private static TcimStandIn tcim;

	@Autowired
	private TcimApiParser parser;

	@BeforeClass
	public static void standins() throws Exception {
		tcim = StandIns.start().tcim();
	}

	@Test
	public void accountsAndGroups() {
		assertTrue(parser.genUserSig("alice", null).length() > 20);
		assertTrue(parser.account_import("alice", "Alice", "http://face.example/a.png"));
		assertTrue(parser.account_import("bob", "Bob", null));
		// account_import sends the nickname, which the server stores under Nick.
		assertEquals("Alice", tcim.accounts.get("alice").get("Nick").getAsString());
		assertTrue(parser.account_check("alice", "bob"));
		assertTrue(parser.account_exist("alice"));
		assertFalse(parser.account_exist("carol"));
		// Marking an account online on the server is what account_state and account_online then
		// report.
		tcim.online.add("alice");
		assertTrue(parser.account_state("alice", "bob"));
		assertTrue(parser.account_online("alice"));
		assertFalse(parser.account_online("bob"));

		assertTrue(parser.group_create("Public", "team", "g-1", null, "alice", "intro", "notice", 100, "FreeAccess"));
		// Creating the same group id again returns false rather than throwing.
		assertFalse(parser.group_create("Public", "team", "g-1", null, "alice", "intro", "notice", 100, "FreeAccess"));
		assertTrue(parser.group_exist("g-1"));
		// Order matters: the update passes "Off" for muting all, and the later
		// group_update_shutup(true) turns it On, which is the value checked.
		assertTrue(parser.group_update("g-1", "renamed", null, "intro 2", "notice 2", 200, "NeedPermission", "Off"));
		assertTrue(parser.group_update_shutup("g-1", true));
		TcimStandIn.Group group = tcim.groups.get("g-1");
		assertEquals("renamed", group.info.get("Name").getAsString());
		assertEquals("On", group.info.get("ShutUpAllMember").getAsString());
		assertEquals(200, group.info.get("MaxMemberCount").getAsInt());
		// The overload with 60 and a member mutes only that member; the server records an end time
		// in epoch seconds that lies after now.
		assertTrue(parser.group_update_shutup("g-1", 60L, "alice"));
		assertTrue(group.mutedUntil.get("alice") > System.currentTimeMillis() / 1000);
		assertTrue(parser.group_send_message("g-1", "alice", "hello"));
		// The form with a JSON body, description and extension is stored with a Desc in its
		// MsgContent, while the plain text send becomes a TIMTextElem.
		assertTrue(parser.group_send_message("g-1", "alice", "{\"k\":1}", "desc", "ext"));
		assertEquals("TIMTextElem", group.messages.get(0).getAsJsonArray("MsgBody").get(0).getAsJsonObject().get("MsgType").getAsString());
		assertEquals("hello", group.messages.get(0).getAsJsonArray("MsgBody").get(0).getAsJsonObject().getAsJsonObject("MsgContent").get("Text").getAsString());
		assertEquals("desc", group.messages.get(1).getAsJsonArray("MsgBody").get(0).getAsJsonObject().getAsJsonObject("MsgContent").get("Desc").getAsString());
		assertTrue(parser.group_send_notification("g-1", "system"));
		assertEquals("system", group.notices.get(0));
		// The creator is reported with role Owner and is the group's only member.
		List<TcimApiParser.UserRoleItem> roles = parser.group_get_userrole("g-1", "alice");
		assertEquals("alice", roles.get(0).getMember_Account());
		assertEquals("Owner", roles.get(0).getRole());
		assertEquals(1, parser.group_get_member("g-1").size());

		assertTrue(parser.group_destroy("g-1"));
		assertFalse(parser.group_exist("g-1"));
		// Sending to a destroyed group returns false instead of throwing.
		assertFalse(parser.group_send_message("g-1", "alice", "gone"));
		assertTrue(parser.account_delete("bob"));
		assertFalse(parser.account_exist("bob"));

		// the stand-in refuses a usersig made with another secret key
		TcimProperties wrong = new TcimProperties();
		wrong.setEnabled(true);
		wrong.setAppid(1400000001L);
		wrong.setSecretKey("not-the-key");
		wrong.setAdminUser("administrator");
		wrong.setSigExpire(86400L);
		// This parser is built outside Spring with the wrong key, so the import returns false and
		// the account is never created.
		assertFalse(new TcimApiParser(wrong).account_import("carol", "Carol", null));
		assertNull(tcim.accounts.get("carol"));
	}

}
