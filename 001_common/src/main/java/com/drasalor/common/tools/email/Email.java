/*
 * Holds one outgoing message: its sender, subject, body and HTML flag, plus growable lists of
 * receivers, CCs and attachment files that ComoMailer.send(Email) reads. toString gives a summary
 * for logs that masks addresses and flattens tab and line-break characters in the subject.
 */
package com.drasalor.common.tools.email;

import com.drasalor.common.tools.message.CMMessageFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Email {
    private static final String MASK_PLACEHOLDER = "***";
    private final EmailAddress sender;
    private final String subject;
    private final String body;
    private final boolean isHtml;
    private final List<EmailAddress> receivers;
    private final List<EmailAddress> ccs;
    private final List<File> attachments;

    /**
     * Defaults to a plain-text body.
     */
    public Email(EmailAddress sender, String subject, String body) {
        this(sender, subject, body, false);
    }

    public Email(EmailAddress sender, String subject, String body, boolean isHtml) {
        this.subject = subject;
        this.sender = sender;
        this.body = body;
        // The lists start empty, and their getters return these same instances, so callers can add
        // to them directly as well as through the add methods.
        this.receivers = new ArrayList<>();
        this.ccs = new ArrayList<>();
        this.attachments = new ArrayList<>();
        this.isHtml = isHtml;
    }


    public EmailAddress getSender() {
        return sender;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public List<EmailAddress> getReceivers() {
        return receivers;
    }

    public void addReceiver(EmailAddress receiver) {
        receivers.add(receiver);
    }

    public List<EmailAddress> getCCs() {
        return ccs;
    }

    public void addCC(EmailAddress cc) {
        ccs.add(cc);
    }

    public List<File> getAttachments() {
        return attachments;
    }

    public void addAttachment(File file) {
        attachments.add(file);
    }

    @Override
    public String toString() {
        // Only the sender, receivers and subject appear; the body, CCs and attachments are left
        // out.
        return CMMessageFormat.format("{0} to {1}: \"{2}\"", maskEmail(sender), maskEmails(receivers), sanitize(subject));
    }

    public boolean isHtml() {
        return isHtml;
    }

    /**
     * Keeps the first character of the address and everything from the first @ on, replacing the
     * rest of the local part with the placeholder. A five-character local part becomes its first
     * letter, then ***, then the domain. A null address, a missing @, or a local part of zero or
     * one character gives just the placeholder.
     */
    public static String maskEmail(EmailAddress email) {
        if (email == null) {
            return MASK_PLACEHOLDER;
        }
        String address = email.getAddress();
        if (address == null) {
            return MASK_PLACEHOLDER;
        }
        int at = address.indexOf('@');
        if (at <= 1) {
            return MASK_PLACEHOLDER;
        }
        return address.substring(0, 1) + MASK_PLACEHOLDER + address.substring(at);
    }

    private String maskEmails(List<EmailAddress> emails) {
        // Null and empty lists both print as []; otherwise the masked entries print in list form,
        // comma-separated inside brackets.
        if (emails == null || emails.isEmpty()) {
            return "[]";
        }
        return emails.stream()
                .map(Email::maskEmail)
                .toList()
                .toString();
    }

    /**
     * Each CR, LF or tab becomes one space, so a CRLF turns into two spaces; null becomes an empty
     * string.
     */
    private String sanitize(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\n", " ")
                .replace("\r", " ")
                .replace("\t", " ");
    }
}
