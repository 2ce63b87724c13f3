/*
 * Sends mail through both mailer classes to an in-process GreenMail SMTP server, inspects what
 * arrived, and checks address parsing and masking. Each test gets a fresh server on a free
 * loopback port with one user. The server is started before the test and stopped after it, so
 * received messages never carry over. The mailers get that host, port and credentials, and the
 * server's authentication decides whether a send succeeds.
 */
package com.drasalor.common.tools.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.exceptions.ComoRuntimeException;
import com.drasalor.common.tools.misc.LMailer;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ComoMailer (jakarta.mail) and LMailer (javax.mail) against a GreenMail SMTP server on loopback. */
class MailerTest {

    /**
     * Holds the attachment file written for the plain text mail.
     */
    @TempDir
    Path dir;
    GreenMail smtp;
    int port;

    @BeforeEach
    void start() {
        // Port 0 with dynamicPort lets the server pick a free port, which is read back below for
        // the mailers.
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        smtp.start();
        // Sends must authenticate as this user; any other password is rejected.
        smtp.setUser("bob@example.org", "bob", "secret");
        port = smtp.getSmtp().getPort();
    }

    @AfterEach
    void stop() {
        smtp.stop();
    }

    @Test
    void comoMailerSendsTextWithAttachmentAndHtmlEmail() throws Exception {
        File report = dir.resolve("report.txt").toFile();
        Files.writeString(report.toPath(), "numbers");
        ComoMailer mailer = new ComoMailer("127.0.0.1", port, "bob", "secret", null);
        // One To and one Cc recipient plus one attachment path; the umlaut subject checks that
        // header encoding survives the round trip.
        mailer.sendMessage("bob@example.org", new String[] {"ann@example.org"}, new String[] {"cy@example.org"},
                "Grüße", "plain body", new String[] {report.getPath()});

        Email email = new Email(EmailAddress.parseSender("\"Bob B\" <bob@example.org>"), "html", "<b>bold</b>", true);
        // Parsing drops the invalid entry and the empty one after the trailing comma, so the HTML
        // mail gets a single receiver.
        EmailAddress.parseRecipients("ann@example.org, not an address, ").forEach(email::addReceiver);
        mailer.send(email);

        MimeMessage[] received = smtp.getReceivedMessages();
        // the first mail reaches its To and its Cc recipient
        assertEquals(3, received.length);
        // Messages are looked up by subject because the order of receipt is not relied on.
        MimeMessage first = bySubject(received, "Grüße");
        assertEquals("Grüße", first.getSubject());
        assertEquals("cy@example.org", first.getRecipients(Message.RecipientType.CC)[0].toString());
        // The plain mail is multipart: the body text first, then the attachment.
        Multipart parts = (Multipart) first.getContent();
        assertEquals("plain body", parts.getBodyPart(0).getContent());
        assertEquals("report.txt", parts.getBodyPart(1).getFileName());
        assertEquals("numbers", GreenMailUtil.getBody(parts.getBodyPart(1)));

        MimeMessage html = bySubject(received, "html");
        assertEquals("Bob B", ((InternetAddress) html.getFrom()[0]).getPersonal());
        assertEquals(1, html.getAllRecipients().length);
        // The HTML body goes out as UTF-8 HTML in the first part.
        assertTrue(((Multipart) html.getContent()).getBodyPart(0).getContentType().startsWith("text/html; charset=UTF-8"));

        ComoMailer wrong = new ComoMailer("127.0.0.1", port, "bob", "nope", null);
        // A wrong password fails at the server and surfaces as ComoRuntimeException.
        assertThrows(ComoRuntimeException.class, () -> wrong.sendMessage("bob@example.org", new String[] {"ann@example.org"}, null, "x", "y", null));
        // STARTTLS is only tried by default; made a must, this server (which offers none) is refused
        mailer.overwriteProperty("mail.smtp.starttls.required", "true");
        assertThrows(ComoRuntimeException.class, () -> mailer.sendMessage("bob@example.org", new String[] {"ann@example.org"}, null, "x", "y", null));
    }

    /**
     * Returns the first message with exactly this subject, or fails the test if none has it.
     */
    private static MimeMessage bySubject(MimeMessage[] messages, String subject) throws Exception {
        for (MimeMessage message : messages) {
            if (subject.equals(message.getSubject())) {
                return message;
            }
        }
        throw new AssertionError("no mail " + subject);
    }

    @Test
    void lMailerSendsHtml() throws Exception {
        // The older mailer sends HTML with non-ASCII text, which must come back unchanged.
        new LMailer("127.0.0.1", port, "bob", "secret", null)
                .sendMessageHtml("bob@example.org", new String[] {"ann@example.org"}, null, "old mailer", "<i>här</i>", null);
        MimeMessage received = smtp.getReceivedMessages()[0];
        assertEquals("old mailer", received.getSubject());
        assertEquals("<i>här</i>", ((Multipart) received.getContent()).getBodyPart(0).getContent());
    }

    @Test
    void addressesParseAndMask() {
        // The incomplete middle address is dropped, leaving two, the second carrying its quoted
        // display name.
        List<EmailAddress> list = EmailAddress.parseRecipients("ann@example.org,bad@,\"Cy\" <c@example.org>");
        assertEquals(2, list.size());
        assertEquals("Cy", list.get(1).getName());
        assertFalse(EmailAddress.validate(""));
        // With no sender given, a fixed default sender address is used.
        assertEquals("no-reply@sender.example", EmailAddress.parseSender(null).getAddress());
        // Masking keeps the first letter of the local part and the whole domain.
        assertEquals("a***@example.org", Email.maskEmail(list.get(0)));
        // a one-letter local part is masked whole
        assertEquals("***", Email.maskEmail(new EmailAddress("x@example.org")));
        com.drasalor.common.tools.misc.EmailAddress old = new com.drasalor.common.tools.misc.EmailAddress("d@example.org");
        assertTrue(old.isValid());
        // A comma inside a quoted display name does not split the entry, in either parser.
        assertEquals(2, EmailAddress.parseRecipients("\"Doe, John\" <j@example.org>, ann@example.org").size());
        assertEquals(2, com.drasalor.common.tools.misc.EmailAddress.parseRecipients("\"Doe, John\" <j@example.org>, ann@example.org").size());
    }
}
