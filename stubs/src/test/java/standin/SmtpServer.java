/*
 * SMTP for the mail program: GreenMail (com.icegreen, test scope) on 127.0.0.1:3025, the address
 * of the shipped settings, with a user for the system sender (spring.mail.username). Tests call
 * start() once per JVM. By hand it also prints each mail it receives: see the README.
 */
package standin;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.mail.internet.MimeMessage;

public class SmtpServer {

	public static final int PORT = 3025;
	public static final String SYSTEM_MAIL = "system@mail.example";

	private static GreenMail running;

	public static void main(String[] args) throws Exception {
		GreenMail mail = start();
		System.out.println("SMTP on 127.0.0.1:" + PORT);
		// GreenMail lists the messages mailbox by mailbox, not in arrival order
		Set<MimeMessage> printed = Collections.newSetFromMap(new IdentityHashMap<>());
		for (;; Thread.sleep(1000)) {
			for (MimeMessage received : mail.getReceivedMessages()) {
				if (printed.add(received)) {
					System.out.println(GreenMailUtil.getWholeMessage(received));
				}
			}
		}
	}

	public static synchronized GreenMail start() {
		if (running == null) {
			running = new GreenMail(new ServerSetup(PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
			running.setUser(SYSTEM_MAIL, SYSTEM_MAIL, "system-password");
			running.start();
		}
		return running;
	}

}
