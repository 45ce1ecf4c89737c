/*
 * Offers plain-text, HTML, HTML-with-inline and HTML-with-attachment sends in many overloads, each
 * of which only fills in defaults and hands off to the private send method. Overloads without a
 * sender use systemMail, and those with one recipient wrap it in a one-element array. An inline
 * part or attachment is passed as a Part lambda that send runs after the body is set, so all error
 * handling stays in send. The inline and attach helpers take a File, URL or InputStream and choose
 * their handling by its type.
 */
package cc.zuv.service.mailer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.UrlResource;
import org.springframework.mail.MailException;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

/**
 * Mail over Boot's JavaMailSender (spring.mail.*). The system sender is the account the mail
 * settings log in with (spring.mail.username). A failed send is logged and reported as false.
 */
@Service
public class MailerService implements IMailerService {

	private static final Logger log = LoggerFactory.getLogger(MailerService.class);

	@Autowired
	private JavaMailSender mailSender;

	/**
	 * The colon gives an empty default, so startup does not fail when spring.mail.username is
	 * unset.
	 */
	@Value("${spring.mail.username:}")
	private String systemMail;

	@Override
	public boolean sendText(String toMail, String subject, String content) {
		// Null cc and bcc mean those headers are skipped, html false sends the content as plain
		// text, and a null part keeps the message single-part.
		return send(systemMail, new String[] { toMail }, null, null, subject, content, false, null);
	}

	@Override
	public boolean sendText(String[] toMails, String subject, String content) {
		return send(systemMail, toMails, null, null, subject, content, false, null);
	}

	@Override
	public boolean sendText(String[] toMails, String[] ccMails, String[] bccMails, String subject, String content) {
		return send(systemMail, toMails, ccMails, bccMails, subject, content, false, null);
	}

	@Override
	public boolean sendText(String fromMail, String toMail, String subject, String content) {
		return send(fromMail, new String[] { toMail }, null, null, subject, content, false, null);
	}

	@Override
	public boolean sendText(String fromMail, String[] toMails, String[] ccMails, String[] bccMails, String subject, String content) {
		// The overloads taking fromMail differ from the others only in using it in place of
		// systemMail.
		return send(fromMail, toMails, ccMails, bccMails, subject, content, false, null);
	}

	@Override
	public boolean sendHtml(String toMail, String subject, String htmlContent) {
		// Same path as sendText but with html true, so the body is sent as text/html.
		return send(systemMail, new String[] { toMail }, null, null, subject, htmlContent, true, null);
	}

	@Override
	public boolean sendHtml(String[] toMails, String subject, String htmlContent) {
		return send(systemMail, toMails, null, null, subject, htmlContent, true, null);
	}

	@Override
	public boolean sendHtml(String[] toMails, String[] ccMails, String[] bccMails, String subject, String htmlContent) {
		return send(systemMail, toMails, ccMails, bccMails, subject, htmlContent, true, null);
	}

	@Override
	public boolean sendHtml(String fromMail, String toMail, String subject, String htmlContent) {
		return send(fromMail, new String[] { toMail }, null, null, subject, htmlContent, true, null);
	}

	@Override
	public boolean sendHtml(String fromMail, String[] toMails, String[] ccMails, String[] bccMails, String subject, String htmlContent) {
		return send(fromMail, toMails, ccMails, bccMails, subject, htmlContent, true, null);
	}

	@Override
	public boolean sendHtmlWithInline(String toMail, String subject, String htmlContent, String cid, File inline) {
		// The lambda defers adding the part until send has built a multipart helper; a
		// MessagingException or IOException it throws is caught in send.
		return send(systemMail, new String[] { toMail }, null, null, subject, htmlContent, true, helper -> inline(helper, cid, inline));
	}

	@Override
	public boolean sendHtmlWithInline(String[] toMails, String subject, String htmlContent, String cid, File inline) {
		return send(systemMail, toMails, null, null, subject, htmlContent, true, helper -> inline(helper, cid, inline));
	}

	@Override
	public boolean sendHtmlWithInline(String fromMail, String toMail, String subject, String htmlContent, String cid, File inline) {
		return send(fromMail, new String[] { toMail }, null, null, subject, htmlContent, true, helper -> inline(helper, cid, inline));
	}

	@Override
	public boolean sendHtmlWithInline(String fromMail, String[] toMails, String[] ccMails, String[] bccMails, String subject, String htmlContent, String cid, File inline) {
		return send(fromMail, toMails, ccMails, bccMails, subject, htmlContent, true, helper -> inline(helper, cid, inline));
	}

	@Override
	public boolean sendHtmlWithInline(String toMail, String subject, String htmlContent, String cid, URL inline) {
		// The URL is wrapped as a UrlResource for the helper.
		return send(systemMail, new String[] { toMail }, null, null, subject, htmlContent, true, helper -> inline(helper, cid, inline));
	}

	@Override
	public boolean sendHtmlWithInline(String[] toMails, String subject, String htmlContent, String cid, URL inline) {
		return send(systemMail, toMails, null, null, subject, htmlContent, true, helper -> inline(helper, cid, inline));
	}

	@Override
	public boolean sendHtmlWithInline(String fromMail, String toMail, String subject, String htmlContent, String cid, URL inline) {
		return send(fromMail, new String[] { toMail }, null, null, subject, htmlContent, true, helper -> inline(helper, cid, inline));
	}

	@Override
	public boolean sendHtmlWithInline(String fromMail, String[] toMails, String[] ccMails, String[] bccMails, String subject, String htmlContent, String cid, URL inline) {
		return send(fromMail, toMails, ccMails, bccMails, subject, htmlContent, true, helper -> inline(helper, cid, inline));
	}

	@Override
	public boolean sendHtmlWithInline(String toMail, String subject, String htmlContent, String cid, InputStream inline) {
		// The stream is read fully into memory by inline and is not closed here, so the caller
		// keeps ownership of it.
		return send(systemMail, new String[] { toMail }, null, null, subject, htmlContent, true, helper -> inline(helper, cid, inline));
	}

	@Override
	public boolean sendHtmlWithInline(String[] toMails, String subject, String htmlContent, String cid, InputStream inline) {
		return send(systemMail, toMails, null, null, subject, htmlContent, true, helper -> inline(helper, cid, inline));
	}

	@Override
	public boolean sendHtmlWithInline(String fromMail, String toMail, String subject, String htmlContent, String cid, InputStream inline) {
		return send(fromMail, new String[] { toMail }, null, null, subject, htmlContent, true, helper -> inline(helper, cid, inline));
	}

	@Override
	public boolean sendHtmlWithInline(String fromMail, String[] toMails, String[] ccMails, String[] bccMails, String subject, String htmlContent, String cid, InputStream inline) {
		return send(fromMail, toMails, ccMails, bccMails, subject, htmlContent, true, helper -> inline(helper, cid, inline));
	}

	@Override
	public boolean sendHtmlWithAttach(String toMail, String subject, String htmlContent, File attach) {
		// With a null cid, attach names the attachment after File.getName().
		return send(systemMail, new String[] { toMail }, null, null, subject, htmlContent, true, helper -> attach(helper, null, attach));
	}

	@Override
	public boolean sendHtmlWithAttach(String[] toMails, String subject, String htmlContent, File attach) {
		return send(systemMail, toMails, null, null, subject, htmlContent, true, helper -> attach(helper, null, attach));
	}

	@Override
	public boolean sendHtmlWithAttach(String fromMail, String toMail, String subject, String htmlContent, File attach) {
		return send(fromMail, new String[] { toMail }, null, null, subject, htmlContent, true, helper -> attach(helper, null, attach));
	}

	@Override
	public boolean sendHtmlWithAttach(String fromMail, String[] toMails, String[] ccMails, String[] bccMails, String subject, String htmlContent, File attach) {
		return send(fromMail, toMails, ccMails, bccMails, subject, htmlContent, true, helper -> attach(helper, null, attach));
	}

	/**
	 * With a null cid the name is the last segment of the URL path, e.g. path /docs/a.pdf gives
	 * a.pdf.
	 */
	@Override
	public boolean sendHtmlWithAttach(String fromMail, String toMail, String subject, String htmlContent, URL attach) {
		return send(fromMail, new String[] { toMail }, null, null, subject, htmlContent, true, helper -> attach(helper, null, attach));
	}

	/**
	 * Here cid serves as the attachment's file name, not as a content id; a null cid falls back to
	 * the name from the path.
	 */
	@Override
	public boolean sendHtmlWithAttach(String[] toMails, String subject, String htmlContent, String cid, URL attach) {
		return send(systemMail, toMails, null, null, subject, htmlContent, true, helper -> attach(helper, cid, attach));
	}

	@Override
	public boolean sendHtmlWithAttach(String fromMail, String toMail, String subject, String htmlContent, String cid, URL attach) {
		return send(fromMail, new String[] { toMail }, null, null, subject, htmlContent, true, helper -> attach(helper, cid, attach));
	}

	@Override
	public boolean sendHtmlWithAttach(String fromMail, String[] toMails, String[] ccMails, String[] bccMails, String subject, String htmlContent, String cid, URL attach) {
		return send(fromMail, toMails, ccMails, bccMails, subject, htmlContent, true, helper -> attach(helper, cid, attach));
	}

	/**
	 * With a null cid the attachment is named "attachment".
	 */
	@Override
	public boolean sendHtmlWithAttach(String fromMail, String toMail, String subject, String htmlContent, InputStream attach) {
		return send(fromMail, new String[] { toMail }, null, null, subject, htmlContent, true, helper -> attach(helper, null, attach));
	}

	@Override
	public boolean sendHtmlWithAttach(String[] toMails, String subject, String htmlContent, String cid, InputStream attach) {
		return send(systemMail, toMails, null, null, subject, htmlContent, true, helper -> attach(helper, cid, attach));
	}

	@Override
	public boolean sendHtmlWithAttach(String fromMail, String toMail, String subject, String htmlContent, String cid, InputStream attach) {
		return send(fromMail, new String[] { toMail }, null, null, subject, htmlContent, true, helper -> attach(helper, cid, attach));
	}

	@Override
	public boolean sendHtmlWithAttach(String fromMail, String[] toMails, String[] ccMails, String[] bccMails, String subject, String htmlContent, String cid, InputStream attach) {
		return send(fromMail, toMails, ccMails, bccMails, subject, htmlContent, true, helper -> attach(helper, cid, attach));
	}

	/** What a mail carries beside its text: an inline part or an attachment. */
	private interface Part {
		/**
		 * May throw either checked exception; send catches both and reports false.
		 */
		void add(MimeMessageHelper helper) throws MessagingException, IOException;
	}

	/**
	 * Returns true only after mailSender.send returns, and false when building or sending fails
	 * with a MessagingException, MailException or IOException. Other runtime exceptions are not
	 * caught, e.g. a null toMails makes setTo throw IllegalArgumentException to the caller.
	 */
	private boolean send(String fromMail, String[] toMails, String[] ccMails, String[] bccMails, String subject, String content,
			boolean html, Part part) {
		try {
			MimeMessage message = mailSender.createMimeMessage();
			// Multipart mode is on only when there is a part to add, since addInline and
			// addAttachment need a multipart helper.
			MimeMessageHelper helper = new MimeMessageHelper(message, part != null);
			helper.setFrom(fromMail);
			helper.setTo(toMails);
			// Null skips the header; an empty array is passed on as it is.
			if (ccMails != null) {
				helper.setCc(ccMails);
			}
			if (bccMails != null) {
				helper.setBcc(bccMails);
			}
			helper.setSubject(subject);
			// The body is set before any part is added, so inline parts sit beside a body that
			// already refers to them by cid.
			helper.setText(content, html);
			if (part != null) {
				part.add(helper);
			}
			mailSender.send(message);
			return true;
		} catch (MessagingException | MailException | IOException e) {
			// Only the exception message is logged, without stack trace or recipients.
			log.error("发送失败 {}", e.getMessage());
			return false;
		}
	}

	/** The HTML refers to the part as cid:<cid>. A stream's type is guessed from its bytes. */
	private static void inline(MimeMessageHelper helper, String cid, Object inline) throws MessagingException, IOException {
		// Callers pass only a File, URL or InputStream, so the last branch treats what is left as
		// a stream.
		if (inline instanceof File) {
			// For a File the helper derives the content type from the file name.
			helper.addInline(cid, (File) inline);
		} else if (inline instanceof URL) {
			helper.addInline(cid, new UrlResource((URL) inline));
		} else {
			// The whole stream is read into memory so its bytes can first be checked for their
			// type and then used as the part.
			byte[] data = IOUtils.toByteArray((InputStream) inline);
			// Wrapped in a ByteArrayInputStream because the guesser needs a stream that supports
			// mark and reset; it checks leading bytes, e.g. a PNG header gives image/png, and
			// returns null for unknown data.
			String type = URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(data));
			// A byte resource has no file name to infer a type from, so one is always given, with
			// application/octet-stream when nothing was recognised.
			helper.addInline(cid, new ByteArrayResource(data), type != null ? type : "application/octet-stream");
		}
	}

	/** The attachment is named by the cid when one is given, else by the file or the URL path. */
	private static void attach(MimeMessageHelper helper, String cid, Object attach) throws MessagingException, IOException {
		if (attach instanceof File) {
			helper.addAttachment(cid != null ? cid : ((File) attach).getName(), (File) attach);
		} else if (attach instanceof URL) {
			String path = ((URL) attach).getPath();
			// lastIndexOf is -1 when the path has no slash, so +1 keeps the whole path; e.g.
			// /files/report.pdf gives report.pdf.
			helper.addAttachment(cid != null ? cid : path.substring(path.lastIndexOf('/') + 1), new UrlResource((URL) attach));
		} else {
			// A ByteArrayResource is used because the helper refuses a resource whose stream can
			// be read only once; the content type is inferred from the name.
			helper.addAttachment(cid != null ? cid : "attachment", new ByteArrayResource(IOUtils.toByteArray((InputStream) attach)));
		}
	}

}
