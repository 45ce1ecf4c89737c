/*
 * Drives LDAPConnector through a full entry lifecycle against an in-memory UnboundID directory on
 * a free local port. The server is started once per class with the dc=zuv,dc=cc base, an admin
 * bind identity and a schema that accepts serialized Java objects, and it is shut down afterwards.
 * The connector stages attributes with setCreateAttr or setModifyAttr and applies them on
 * createEntry or modifyEntry. searchEntry opens a cursor; next() advances it and the attribute
 * getters read the current entry.
 */
package cc.zuv.service.storage.ldap;

import static cc.zuv.service.support.Failures.failure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.zuv.ZuvException;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.schema.Schema;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

import javax.naming.AuthenticationException;
import javax.naming.NameNotFoundException;
import javax.naming.directory.DirContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** LDAPConnector against UnboundID's in-memory directory server on 127.0.0.1. */
public class LDAPConnectorTest {

	private static final String BASE = "ou=people,dc=zuv,dc=cc";

	private static InMemoryDirectoryServer server;
	private static String url;

	@BeforeClass
	public static void server() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=zuv,dc=cc");
		config.addAdditionalBindCredentials("cn=admin,dc=zuv,dc=cc", "admin-secret");
		// the standard schema and RFC 2713's, for Java objects bound through JNDI
		config.setSchema(Schema.mergeSchemas(Schema.getDefaultStandardSchema(), new Schema(new Entry("dn: cn=schema",
				"attributeTypes: ( 1.3.6.1.4.1.42.2.27.4.1.6 NAME 'javaClassName' EQUALITY caseExactMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.15 SINGLE-VALUE )",
				"attributeTypes: ( 1.3.6.1.4.1.42.2.27.4.1.7 NAME 'javaCodebase' EQUALITY caseExactIA5Match SYNTAX 1.3.6.1.4.1.1466.115.121.1.26 )",
				"attributeTypes: ( 1.3.6.1.4.1.42.2.27.4.1.8 NAME 'javaSerializedData' SYNTAX 1.3.6.1.4.1.1466.115.121.1.40 SINGLE-VALUE )",
				"attributeTypes: ( 1.3.6.1.4.1.42.2.27.4.1.13 NAME 'javaClassNames' EQUALITY caseExactMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.15 )",
				"objectClasses: ( 1.3.6.1.4.1.42.2.27.4.2.1 NAME 'javaContainer' SUP top STRUCTURAL MUST cn )",
				"objectClasses: ( 1.3.6.1.4.1.42.2.27.4.2.4 NAME 'javaObject' SUP top ABSTRACT MUST javaClassName MAY ( javaClassNames $ javaCodebase $ description ) )",
				"objectClasses: ( 1.3.6.1.4.1.42.2.27.4.2.5 NAME 'javaSerializedObject' SUP javaObject AUXILIARY MUST javaSerializedData )"))));
		// Port 0 lets the system pick a free port, so url can only be built from getListenPort
		// after startListening.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
		server = new InMemoryDirectoryServer(config);
		// The parent entries must exist before any person can be created under BASE.
		server.add("dn: dc=zuv,dc=cc", "objectClass: top", "objectClass: domain", "dc: zuv");
		server.add("dn: " + BASE, "objectClass: top", "objectClass: organizationalUnit", "ou: people");
		server.startListening();
		url = "ldap://127.0.0.1:" + server.getListenPort();
	}

	@AfterClass
	public static void stop() {
		server.shutDown(true);
	}

	/**
	 * Stages six attributes and creates the entry; each person reporting a cn count of 1 shows
	 * createEntry consumes the staged attributes rather than carrying them into the next entry.
	 */
	private static void person(LDAPConnector ldap, String uid, String cn, String mail) {
		ldap.setCreateAttr("objectClass", "top");
		ldap.setCreateAttr("objectClass", "inetOrgPerson");
		ldap.setCreateAttr("uid", uid);
		ldap.setCreateAttr("cn", cn);
		ldap.setCreateAttr("sn", cn);
		ldap.setCreateAttr("mail", mail);
		ldap.createEntry("uid=" + uid + "," + BASE);
	}

	@Test
	public void entriesThroughTheirLife() {
		LDAPConnector ldap = new LDAPConnector(url, "cn=admin,dc=zuv,dc=cc", "admin-secret").connect();
		assertTrue(ldap.isConnected());
		person(ldap, "alice", "Alice", "alice@zuv.example");
		person(ldap, "bob", "Bob", "bob@zuv.example");

		// Subtree scope from BASE with a limit of 10 finds both people; getRunningDn gives each
		// name relative to BASE, as uid=..., not the full DN.
		ldap.setSearchScope("subtree");
		ldap.setSearchLimit(10);
		ldap.searchEntry(BASE, "(objectClass=inetOrgPerson)");
		Set<String> found = new HashSet<>();
		while (ldap.next()) {
			found.add(ldap.getRunningDn() + ":" + ldap.getStringAttribute("mail") + ":" + ldap.getAttributeSize("cn"));
		}
		assertEquals(new HashSet<>(java.util.Arrays.asList("uid=alice:alice@zuv.example:1", "uid=bob:bob@zuv.example:1")), found);

		// Staged changes apply only on modifyEntry, and the second entry's mail can end up empty
		// only because the first modifyEntry consumed its own staged changes.
		ldap.setModifyAttr("mail", "a2@zuv.example", DirContext.ADD_ATTRIBUTE);
		ldap.setModifyAttr("cn", "Alice Smith", DirContext.REPLACE_ATTRIBUTE);
		ldap.modifyEntry("uid=alice," + BASE);
		ldap.setModifyAttr("mail", "bob@zuv.example", DirContext.REMOVE_ATTRIBUTE);
		ldap.modifyEntry("uid=bob," + BASE);
		assertEquals("Alice Smith", ldap.search("uid=alice," + BASE, "cn"));
		// One-level scope still finds the entry because it sits directly under BASE; its mail now
		// has two values, with the added one at index 1.
		ldap.setSearchScope("onelevel");
		ldap.searchEntry(BASE, "(uid=alice)");
		assertTrue(ldap.next());
		assertEquals(2, ldap.getAttributeSize("mail"));
		assertEquals("a2@zuv.example", ldap.getStringAttribute("mail", 1));
		assertFalse(ldap.next());
		ldap.searchEntry(BASE, "(uid=bob)");
		assertTrue(ldap.next());
		// A removed attribute reads as an empty string, not null or an exception.
		assertEquals("", ldap.getStringAttribute("mail"));

		// a Java object bound under a name (JNDI stores it serialized), then unbound
		ldap.bindEntry("cn=settings," + BASE, new java.util.Date(1000L));
		// JNDI stores the Date through the javaSerializedObject schema merged above, and search
		// can read back its javaClassName.
		assertEquals("java.util.Date", ldap.search("cn=settings," + BASE, "javaClassName"));
		ldap.unbindEntry("cn=settings," + BASE);
		// After unbinding, reading the name fails with a ZuvException whose cause is JNDI's
		// NameNotFoundException.
		assertTrue(failure(() -> ldap.search("cn=settings," + BASE, "cn")).getCause() instanceof NameNotFoundException);

		ldap.deleteEntry("uid=bob," + BASE);
		ZuvException missing = failure(() -> ldap.search("uid=bob," + BASE, "cn"));
		assertTrue(missing.getCause() instanceof NameNotFoundException);
		ldap.deleteEntry("uid=alice," + BASE);
		ldap.disconn();
		assertFalse(ldap.isConnected());

		// A wrong password makes connect() itself throw, with JNDI's AuthenticationException as
		// the cause.
		ZuvException refused = failure(() -> new LDAPConnector(url, "cn=admin,dc=zuv,dc=cc", "wrong").connect());
		assertTrue(refused.getCause() instanceof AuthenticationException);
	}

}
