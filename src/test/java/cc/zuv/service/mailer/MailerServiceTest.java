/*
 * Sends mail through the IMailerService bean and reads what the GreenMail SMTP server received,
 * checking headers, bodies, inline images, attachments, and that an unreachable server gives
 * false. GreenMail starts once for the class and keeps every message it gets, so each test starts
 * from purged mailboxes and purges again between sends. received waits for the expected count
 * before reading. part and find walk the nested multiparts of a received message to pick out an
 * inline or attached part by MIME type.
 */
package cc.zuv.service.mailer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.BodyPart;
import javax.mail.Message.RecipientType;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.context.junit4.SpringRunner;

import standin.SmtpServer;

/**
 * IMailerService through MailerServiceStartupApplication with the shipped mail settings, against
 * GreenMail on 127.0.0.1:3025.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = MailerServiceStartupApplication.class)
public class MailerServiceTest {

	/**
	 * Started once in server and shared by every test; its mailboxes carry messages over between
	 * tests unless purged.
	 */
	private static GreenMail smtp;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Autowired
	private IMailerService mailer;

	@BeforeClass
	public static void server() {
		smtp = SmtpServer.start();
	}

	@Before
	public void clean() throws Exception {
		// Without this purge, messages left by an earlier test would be counted by received and
		// read at index 0.
		smtp.purgeEmailFromAllMailboxes();
	}

	private MimeMessage[] received(int count) {
		// waitForIncomingEmail returns false after 5000 ms if fewer than count messages arrived,
		// which fails the test; the array holds every message still stored, not only the newest.
		assertTrue(smtp.waitForIncomingEmail(5000, count));
		return smtp.getReceivedMessages();
	}

	@Test
	public void textAndHtmlReachEveryRecipient() throws Exception {
		// The subject and body are not ASCII, so the asserts below also check that the encoding
		// survives delivery; this form passes no sender, and the From header is expected to be
		// SmtpServer.SYSTEM_MAIL.
		assertTrue(mailer.sendText("a@mail.example", "plain 主题", "本周工作"));
		MimeMessage text = received(1)[0];
		assertEquals("plain 主题", text.getSubject());
		assertEquals(SmtpServer.SYSTEM_MAIL, text.getFrom()[0].toString());
		assertEquals("本周工作", text.getContent());
		assertTrue(text.getContentType().startsWith("text/plain"));
		// Cleared so that the next wait counts only the copies of the HTML message.
		smtp.purgeEmailFromAllMailboxes();

		String[] to = { "a@mail.example", "b@mail.example" };
		assertTrue(mailer.sendHtml("boss@mail.example", to, new String[] { "c@mail.example" }, new String[] { "d@mail.example" }, "html",
				"<h3>hello</h3>"));
		// one copy for each of the two recipients, the cc and the bcc
		MimeMessage[] copies = received(4);
		// The asserts below read only the first of these copies.
		assertEquals(4, copies.length);
		MimeMessage html = copies[0];
		assertEquals("boss@mail.example", html.getFrom()[0].toString());
		assertEquals("a@mail.example, b@mail.example", GreenMailUtil.getAddressList(html.getRecipients(RecipientType.TO)));
		assertEquals("c@mail.example", GreenMailUtil.getAddressList(html.getRecipients(RecipientType.CC)));
		// The bcc address receives a copy, but no copy carries a BCC header.
		assertNull(html.getRecipients(RecipientType.BCC));
		assertEquals("<h3>hello</h3>", html.getContent().toString().trim());
		assertTrue(html.getContentType().startsWith("text/html"));
	}

	@Test
	public void inlinePartsAndAttachments() throws Exception {
		File image = tmp.newFile("dot.png");
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 0 };
		Files.write(image.toPath(), png);
		// The HTML refers to the image as cid:neo006, and the fourth argument gives that same id
		// to the inline part.
		assertTrue(mailer.sendHtmlWithInline("a@mail.example", "inline", "<img src='cid:neo006'>", "neo006", image));
		MimeMessage inline = received(1)[0];
		BodyPart picture = part(inline, "image/png");
		// The Content-ID header holds the id given to the mailer, wrapped in angle brackets.
		assertEquals("<neo006>", picture.getHeader("Content-ID")[0]);
		// The image bytes must come back unchanged after being encoded into the message.
		assertArrayEquals(png, IOUtils.toByteArray(picture.getInputStream()));
		assertTrue(GreenMailUtil.getBody(inline).contains("cid:neo006"));
		smtp.purgeEmailFromAllMailboxes();

		// This overload takes a recipient array and reads the image from an InputStream instead of
		// a file.
		assertTrue(mailer.sendHtmlWithInline(new String[] { "a@mail.example" }, "stream", "<img src='cid:s1'>", "s1", new ByteArrayInputStream(png)));
		assertEquals("<s1>", part(received(1)[0], "image/png").getHeader("Content-ID")[0]);
		smtp.purgeEmailFromAllMailboxes();

		File report = tmp.newFile("report.txt");
		Files.write(report.toPath(), "quarterly".getBytes(StandardCharsets.UTF_8));
		assertTrue(mailer.sendHtmlWithAttach("a@mail.example", "attach", "see attachment", report));
		BodyPart file = part(received(1)[0], "text/plain");
		// When no name is passed, the attachment keeps the file's own name.
		assertEquals("report.txt", file.getFileName());
		assertEquals("quarterly", IOUtils.toString(file.getInputStream(), StandardCharsets.UTF_8));
		smtp.purgeEmailFromAllMailboxes();

		// The URL overload takes an explicit sender and attachment name, so the part is named
		// figures.txt although its content comes from report.txt.
		assertTrue(mailer.sendHtmlWithAttach("boss@mail.example", "a@mail.example", "attach", "see attachment", "figures.txt",
				report.toURI().toURL()));
		// Only the name is checked here; the content is the same file attached above.
		assertEquals("figures.txt", part(received(1)[0], "text/plain").getFileName());
	}

	@Test
	public void aSendThatCannotReachTheServerIsFalse() {
		// A separate non-web context is started on port 3026, where no server is expected to
		// listen; try-with-resources closes it so it does not outlive the test.
		try (ConfigurableApplicationContext ctx = new SpringApplicationBuilder(MailerServiceStartupApplication.class).web(false)
				.run("--spring.mail.port=3026")) {
			// A failure to connect must come back as false, not as a thrown exception.
			assertFalse(ctx.getBean(IMailerService.class).sendText("a@mail.example", "lost", "nobody listens"));
		}
	}

	/** The first body part of that type, searched through nested multiparts. */
	private static BodyPart part(MimeMessage message, String type) throws Exception {
		BodyPart found = find((Multipart) message.getContent(), type);
		assertTrue("no " + type + " part", found != null);
		return found;
	}

	/**
	 * Searches depth first: each part is checked before the parts nested inside it, and the first
	 * match in that order wins; returns null when nothing matches. Only parts with a file name or
	 * a Content-ID count, so a body part of the same MIME type is passed over.
	 */
	private static BodyPart find(Multipart multipart, String type) throws Exception {
		for (int i = 0; i < multipart.getCount(); i++) {
			BodyPart part = multipart.getBodyPart(i);
			if (part.isMimeType(type) && (part.getFileName() != null || part.getHeader("Content-ID") != null)) {
				return part;
			}
			if (part.getContent() instanceof MimeMultipart) {
				BodyPart inner = find((Multipart) part.getContent(), type);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}

}
