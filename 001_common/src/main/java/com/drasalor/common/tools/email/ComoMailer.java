/*
 * Sends plain-text or HTML e-mail over SMTP with optional CC recipients and file attachments. The
 * public entry points sendMessage, sendMessageHtml and send(Email) all lead into the private send,
 * which wraps MessagingException in ComoException and delegates to sendImpl. For each call,
 * sendImpl builds new Properties and a new Session from the constructor's host, port, credentials
 * and identity-check flag. It then applies the per-instance overrides, fills a MimeMessage through
 * setRecipients and setMultipart, and hands it to Transport. The overrides and the test-only
 * certificate switch are mutable instance state that every later send reads.
 */
package com.drasalor.common.tools.email;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ComoRuntimeException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.misc.StringTools;

import jakarta.activation.DataHandler;
import jakarta.activation.FileDataSource;
import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.eclipse.angus.mail.util.MailSSLSocketFactory;

public class ComoMailer {
    private static final String MAIL_SMTP_STARTTLS_ENABLE = "mail.smtp.starttls.enable";
    private static final String MAIL_SMTP_HOST = "mail.smtp.host";
    private static final String MAIL_SMTP_PORT = "mail.smtp.port";
    private static final String MAIL_SMTP_USER = "mail.smtp.user";
    private static final String MAIL_SMTP_AUTH = "mail.smtp.auth";
    private static final String MAIL_SMTP_SSL_CHECKSERVERIDENTITY = "mail.smtp.ssl.checkserveridentity";

    public static final String DEFAULT_ENCODING = "UTF-8";

    public static final String MIMETYPE_PLAIN_TEXT = "text/plain";
    public static final String MIMETYPE_HTML_TEXT = "text/html";
    public static final String CHARSET_HTML_TEXT = "charset=";

    private final String smtpHost;
    private final int smtpPort;
    private final String smtpUser;
    private final String smtpPassword;
    private final String encoding;
    private final Boolean checkServerIdentity;
    /**
     * This is set only through the package-private switch near the end; while true, each send
     * installs a socket factory that trusts all hosts.
     */
    private boolean disableCertificateCheckForJUNITs = false;
    /**
     * These entries are copied over the defaults in sendImpl, so a key set here replaces host,
     * port, STARTTLS or any other computed value. mail.smtp.auth is written after the copy, so an
     * override of that key does not stick.
     */
    private final Properties propsToOverwrite = new Properties();

    /**
     *
     * @param smtpServer
     * @param smtpUser
     * @param encoding If null or empty, defaults to UTF-8
     */
    public ComoMailer(String smtpServer, int smtpPort, String smtpUser, String smtpPassword, String encoding) {
        // Delegates with server identity checking turned off.
        this(smtpServer, smtpPort, smtpUser, smtpPassword, encoding, false);
    }

    /**
     *
     * @param smtpServer
     * @param smtpUser
     * @param encoding   If null or empty, defaults to UTF-8
     */
    public ComoMailer(String smtpServer, int smtpPort, String smtpUser, String smtpPassword, String encoding, Boolean checkServerIdentity) {
        this.smtpHost = smtpServer;
        this.smtpPort = smtpPort;
        this.smtpUser = smtpUser;
        this.smtpPassword = smtpPassword;
        this.checkServerIdentity = checkServerIdentity;
        // A null or empty encoding falls back to UTF-8; this value is used for the subject, the
        // plain body and the HTML charset parameter.
        this.encoding = encoding != null && encoding.length() > 0 ? encoding : DEFAULT_ENCODING;
    }

    /**
     * Sends a message to the list of recipients.
     *
     * @param from
     * @param to
     * @param cc
     * @param subject
     * @param message
     * @param attachments
     * @throws ComoException
     */
    public void sendMessage(String from, String[] to, String[] cc, String subject, String message, String[] attachments) throws ComoException {
        send(from, to, cc, subject, message, attachments, false);
    }

    /**
     * Sends an html message to the list of recipients.
     *
     * @param from
     * @param to
     * @param cc
     * @param subject
     * @param message
     * @param attachments
     * @throws ComoException
     */
    public void sendMessageHtml(String from, String[] to, String[] cc, String subject, String message, String[] attachments) throws ComoException {
        send(from, to, cc, subject, message, attachments, true);
    }


    /**
     * Sends a message to the list of recipients.
     *
     * @param from
     * @param to
     * @param cc
     * @param subject
     * @param message
     * @param attachments
     * @throws ComoException
     */
    private void send(String from, String[] to, String[] cc, String subject, String message, String[] attachments, boolean isHtml) throws ComoException {
        try {
            sendImpl(from, to, cc, subject, message, attachments, isHtml);
        } catch (MessagingException e) {
            throw new ComoException(ErrorType.SEND_EMAIL_FAILED, e);
        }
    }

    private void sendImpl(String from, String[] to, String[] cc, String subject, String message, String[] attachments, boolean isHtml) throws MessagingException {
        // Authentication is used only when both user and password are non-null; an empty user
        // still counts here, although the user property below is skipped when empty.
        boolean bAUTH = smtpUser != null && smtpPassword != null;
        // A port of 0 counts as unconfigured and fails with an unchecked exception before any
        // session is built.
        if (smtpPort == 0) {
            throw new ComoRuntimeException("Cannot send emails: SMTP port is not set");
        }

        Properties props = new Properties();
        props.put(MAIL_SMTP_HOST, smtpHost);
        // The Boolean is written as the text true or false.
        props.put(MAIL_SMTP_SSL_CHECKSERVERIDENTITY, this.checkServerIdentity.toString());
        props.put(MAIL_SMTP_PORT, Integer.toString(smtpPort));
        // STARTTLS is requested on every send, whatever the port.
        props.put(MAIL_SMTP_STARTTLS_ENABLE, "true");

        if (!StringTools.isEmpty(smtpUser)) {
            props.put(MAIL_SMTP_USER, smtpUser);
        }

        // A GeneralSecurityException while creating the factory is ignored, and the send goes on
        // without this socket factory.
        if (disableCertificateCheckForJUNITs) {
            try {
                MailSSLSocketFactory sf = new MailSSLSocketFactory();
                sf.setTrustAllHosts(true);

                props.put("mail.smtp.ssl.socketFactory", sf);
            } catch (GeneralSecurityException e) {
                // ignore
            }
        }

        // Applied after the defaults above, so caller overrides win over them.
        propsToOverwrite.forEach(props::put);

        Session session;
        // With credentials, the authenticator answers login requests with the stored user and
        // password; without them, auth is set to false explicitly.
        if (bAUTH) {
            // set sendmail authentication
            props.put(MAIL_SMTP_AUTH, "true");
            Authenticator auth = new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(smtpUser, smtpPassword);
                }
            };
            // Obtain a sendmail session object by using Session factory method
            session = Session.getInstance(props, auth);
        } else {
            props.put(MAIL_SMTP_AUTH, "false");
            session = Session.getInstance(props);
        }

        try {
            // message setup
            MimeMessage msg = new MimeMessage(session);
            msg.setSubject(subject, encoding);
            msg.setSentDate(new Date());
            // The sender is always set; TO and CC are set only for non-null, non-empty arrays.
            setRecipients(from, to, cc, msg);
            setMultipart(message, attachments, isHtml, msg);

            // sends the e-mail
            Transport.send(msg, msg.getAllRecipients());

        } catch (MessagingException e) {
            // A failure while building or transmitting the message is rethrown as
            // ComoRuntimeException, keeping the original message and cause.
            throw new ComoRuntimeException(String.format("Cannot send emails: %s", e.getMessage()), e);
        }
    }

    private void setRecipients(String from, String[] to, String[] cc, MimeMessage msg) throws MessagingException {
        msg.setFrom(new InternetAddress(from));

        // Each string is parsed by InternetAddress, so one malformed entry stops the whole send
        // with a MessagingException.
        if (to != null && to.length > 0) {
            InternetAddress[] toAddresses = new InternetAddress[to.length];
            for (int inx = 0; inx < to.length; inx++) {
                toAddresses[inx] = new InternetAddress(to[inx]);
            }
            msg.setRecipients(Message.RecipientType.TO, toAddresses);
        }

        if (cc != null && cc.length > 0) {
            InternetAddress[] ccAddresses = new InternetAddress[cc.length];
            for (int inx = 0; inx < cc.length; inx++) {
                ccAddresses[inx] = new InternetAddress(cc[inx]);
            }
            msg.setRecipients(Message.RecipientType.CC, ccAddresses);
        }
    }

    /**
     * Builds a multipart whose first part is the body, followed by one part per attachment path in
     * array order.
     */
    private void setMultipart(String message, String[] attachments, boolean isHtml, MimeMessage msg) throws MessagingException {
        // Create the message part
        MimeMultipart multipart = new MimeMultipart();
        // create the first part of the multipart object  (message and html formatting).
        MimeBodyPart msgPart = new MimeBodyPart();
        // HTML is set through setContent with an explicit type; with the default encoding this
        // becomes text/html; charset=UTF-8. Plain text goes through setText with the same
        // encoding.
        if (isHtml) {
            // Fill the message
            msgPart.setContent(message, MIMETYPE_HTML_TEXT + "; " + CHARSET_HTML_TEXT + encoding);
        } else {
            msgPart.setText(message, encoding);
        }
        ((Multipart) multipart).addBodyPart(msgPart);

        // create the second part of the multipart object  (attachment).
        for (int inx = 0; attachments != null && inx < attachments.length; inx++) {
            // Each path becomes a file data source, and the attachment is named by the last path
            // component only.
            MimeBodyPart attachment = new MimeBodyPart();
            File file = new File(attachments[inx]);
            FileDataSource fds = new FileDataSource(file);
            attachment.setDataHandler(new DataHandler(fds));
            attachment.setFileName(file.getName());
            ((Multipart) multipart).addBodyPart(attachment);
        }

        // Put parts in message
        msg.setContent((Multipart) multipart);
    }

    /**
     * Adapts an Email to the array-based send: attachments become absolute paths, and receiver and
     * CC lists become full-address strings.
     */
    public void send(Email email) throws ComoException {
        List<File> attachments = email.getAttachments();
        String[] aAttachments = null;
        // Without attachments the array stays null, which setMultipart treats as no attachments.
        if (attachments != null) {
            aAttachments = new String[attachments.size()];
            for (int i = 0; i < aAttachments.length; i++) {
                aAttachments[i] = attachments.get(i).getAbsolutePath();
            }
        }
        // The sender's full address is read directly, so the Email must have a non-null sender;
        // the HTML flag picks the body type.
        send(email.getSender().getFullAddress(), toArray(email.getReceivers()), toArray(email.getCCs()), email.getSubject(), email.getBody(), aAttachments, email.isHtml());
    }

    private String[] toArray(List<EmailAddress> list) {
        // A null list gives an empty array, which setRecipients then skips.
        return list == null ? new String[0] : list.stream().map(EmailAddress::getFullAddress).toArray(String[]::new);
    }

    // should be called for JUNIT usage only
    void disableCertificateCheckForJUNITs() {
        // This affects every later send on this instance, and nothing here switches it back.
        disableCertificateCheckForJUNITs = true;
    }

    /**
     * Stored values go into the session properties on every later send, after the defaults.
     */
    public void overwriteProperty(String key, String value) {
        propsToOverwrite.put(key, value);
    }
}
