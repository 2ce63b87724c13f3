package com.drasalor.common.tools.misc;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * LMailer implements a simple smtp mailer class.
 */
public class LMailer {
  /**
   * our default encoding for internals and for the smtp relaying
   */
  public static final String DEFAULT_ENCODING = "UTF-8";

  public static final String MIMETYPE_PLAIN_TEXT = "text/plain";

  public static final String MIMETYPE_HTML_TEXT = "text/html";

  private final String _smtpServer;

  private final int _port;

  private final String _smtpUser;

  private final String _smtpPassword;

  private final String _encoding;

  static {
    // javax.activation reads every META-INF/mailcap on the class path, and the jakarta mail jar's
    // comes first there with handlers of the other API; the javax.mail handlers are named first.
    MailcapCommandMap mailcap = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
    mailcap.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
    mailcap.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
    // The fallback flag ranks this multipart entry below any non-fallback multipart handler that
    // the mailcap files already define.
    mailcap.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed; x-java-fallback-entry=true");
  }

  // -------------------------------------------------------------------------
  // constructors
  // -------------------------------------------------------------------------

  public LMailer(String smtpServer) {
    this(smtpServer, DEFAULT_ENCODING);
  }

  public LMailer(String smtpServer, String encoding) {
    // Port 0 means no port is set, so send() leaves mail.smtp.port out and JavaMail uses its
    // default SMTP port.
    this(smtpServer, 0, null, null, encoding);
  }

  public LMailer(String smtpServer, String smtpUser, String smtpPassword, String encoding) {
    this(smtpServer, 0, smtpUser, smtpPassword, encoding);
  }

  public LMailer(String smtpServer, int port, String smtpUser, String smtpPassword, String encoding) {
    _smtpServer   = smtpServer;
    _port         = port;
    _smtpUser     = smtpUser;
    _smtpPassword = smtpPassword;
    // A null or empty encoding falls back to UTF-8, so _encoding is never null and is used for
    // both the subject and the body charset.
    _encoding     = (encoding != null && encoding.length() > 0) ? encoding : DEFAULT_ENCODING;
  } 

  // -------------------------------------------------------------------------

  @Override
  public String toString() {
    // The password is left out, and an unset port prints as ":0".
    return new StringBuilder("[")
        .append("SMTP server=").append(_smtpServer).append(":").append(_port).append(", ")
        .append("SMTP user=").append((_smtpUser != null) ? _smtpUser : "n.a.").append(", ")
        .append("encoding=").append(_encoding)
        .append("]")
        .toString();
  }

  public void sendMessage(
      String from, String[] to, String[] cc,
      String subject, String message,
      String[] attachments) throws Exception {
      send(from, to, cc, subject, message, attachments, false);
  }

  public void sendMessageHtml(
      String from, String[] to, String[] cc,
      String subject, String message,
      String[] attachments) throws Exception {
      send(from, to, cc, subject, message, attachments, true);
  }



  private void send(
      String from, String[] to, String[] cc,
      String subject, String message,
      String[] attachments,
      boolean isHtml)

      throws Exception {

    Properties props = new Properties();
    props.put("mail.smtp.host", _smtpServer);

    if(_port > 0) {
        props.put("mail.smtp.port", Integer.toString(_port));
    }
    // The user property needs a non-empty name, but authentication below only checks for non-null
    // values; for example, user "" with password "x" sets no mail.smtp.user yet still calls
    // connect("", "x").
    if (!StringTools.isEmpty(_smtpUser)) {
      props.put("mail.smtp.user", _smtpUser);
    }
    boolean bAUTH = ((_smtpUser != null) && (_smtpPassword != null));
    if (bAUTH) {
      props.put("mail.smtp.auth", "true");
    }

    props.put("mail.smtp.localhost", _smtpServer);  

    // A new session is built from these properties on every send rather than sharing a default
    // session.
    Session session = Session.getInstance(props);
    MimeMessage msg = new MimeMessage(session);

    msg.setFrom(new InternetAddress(from));

    // With a null or empty to array no TO header is written, so the mail can still go to the CC
    // recipients alone.
    if ((to != null) && (to.length > 0)) {
      InternetAddress to_addresses[] = new InternetAddress[to.length];
      for (int inx = 0; inx < to.length; inx++) {
        // A malformed address makes the InternetAddress constructor throw here, before any
        // connection is opened.
        to_addresses[inx] = new InternetAddress(to[inx]);
      }
      msg.setRecipients(Message.RecipientType.TO, to_addresses);
    }

    if ((cc != null) && (cc.length > 0)) {
      InternetAddress cc_addresses[] = new InternetAddress[cc.length];
      for (int inx = 0; inx < cc.length; inx++) {
        cc_addresses[inx] = new InternetAddress(cc[inx]);
      }
      msg.setRecipients(Message.RecipientType.CC, cc_addresses);
    }

    // Passing the charset lets non-ASCII subjects be encoded for the header.
    msg.setSubject(subject, _encoding);
    msg.setSentDate(new Date());

    // The body is always wrapped in a multipart, even when there are no attachments, so it becomes
    // its first part.
    MimeMultipart multipart = new MimeMultipart();

    MimeBodyPart msgPart = new MimeBodyPart();
    if(isHtml) {
        // setContent with an explicit type is needed because setText would label the part
        // text/plain.
        msgPart.setContent(message,MIMETYPE_HTML_TEXT + "; charset=" + _encoding);
    } else {
        msgPart.setText(message, _encoding);
    }
    ((Multipart) multipart).addBodyPart(msgPart);

    // A null attachments array just adds no extra parts.
    for (int inx = 0; ((attachments != null) && (inx < attachments.length)); inx++) {
      MimeBodyPart attachment = new MimeBodyPart();

      File file = new File(attachments[inx]);

      // The file is not opened here; a missing path only shows up once the content is written
      // during sending.
      FileDataSource fds = new FileDataSource(file);
      attachment.setDataHandler(new DataHandler(fds));
      // Only the base name is sent as the attachment name, so the local directory path stays out
      // of the message.
      attachment.setFileName(file.getName());

      ((Multipart) multipart).addBodyPart(attachment);
    }
    msg.setContent((Multipart) multipart);

    Transport tr = session.getTransport("smtp");

    // Credentials are passed only when both user and password are non-null; otherwise connect()
    // uses the session properties alone.
    if (bAUTH){
      tr.connect(_smtpUser, _smtpPassword);
    } else {
      tr.connect();
    }

    try {
      // saveChanges fills in derived headers such as the multipart content type before the message
      // is written.
      msg.saveChanges();
      // The recipient list is TO and CC combined, matching the headers set above.
      tr.sendMessage(msg, msg.getAllRecipients());
    } finally {
        // The transport is closed even when sending throws, and the exception still reaches the
        // caller.
        tr.close();
    }
  }


}
