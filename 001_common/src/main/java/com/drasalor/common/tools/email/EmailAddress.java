/*
 * Parses and holds an e-mail address with an optional display name. parseSender substitutes a
 * fixed default address when the input is null or empty. parseRecipients splits a comma-separated
 * list, keeps only entries that pass validate, and logs each rejected entry. The constructor
 * accepts either the combined form "Name" <addr> or a bare address with a separate name, and
 * getFullAddress rebuilds the combined form whenever a name is present.
 */
package com.drasalor.common.tools.email;

import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.message.CMMessageFormat;
import com.drasalor.common.tools.misc.StringTools;

import jakarta.mail.internet.InternetAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmailAddress {

    public static EmailAddress parseSender(String sender) {
        if (sender == null || sender.isEmpty()) {
            sender = "no-reply@sender.example";
        }
        return new EmailAddress(sender);
    }

    public static List<EmailAddress> parseRecipients(String recipients) {
        List<EmailAddress> list = new ArrayList<>();
        if (recipients != null && !recipients.isBlank()) {
            for (String r : recipients.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
                r = r.trim();
                if (!r.isEmpty()) {
                    EmailAddress addr = new EmailAddress(r);
                    if (addr.isValid()) {
                        list.add(addr);
                    } else {
                        Logger.APPLICATION.error("Invalid email address: " + r);
                    }
                }
            }
        }
        return list;
    }

    public static boolean validate(String fullAddress) {
        if (StringTools.isEmpty(fullAddress)) {
            return false;
        }
        // Validity is judged by jakarta.mail InternetAddress parsing plus validate(); any
        // exception thrown by either counts as invalid.
        try {
            InternetAddress ia = new InternetAddress(fullAddress);
            ia.validate();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private final String address;
    private final String name;

    public EmailAddress(String address, String fullName) {
        SafeGuard.notEmptyString(address, "E-Mail address missing");

        // The whole trimmed input must match; group 1 becomes the name and group 2 the address,
        // and the fullName argument is then ignored.
        Pattern pattern = Pattern.compile("\"(.*)\" <(.*)>");
        Matcher matcher = pattern.matcher(address.trim());
        if (matcher.matches() && matcher.groupCount() == 2) {
            this.address = matcher.group(2);
            this.name = matcher.group(1);
        } else {
            // In this branch the address is stored exactly as passed, without trimming.
            this.address = address;

            // A blank name is normalised to null, so getFullAddress falls back to the bare
            // address.
            if (fullName != null) {
                fullName = fullName.trim();
                if (StringTools.isEmpty(fullName)) {
                    fullName = null;
                }
            }
            this.name = fullName;
        }
    }

    public EmailAddress(String address) {
        this(address, null);
    }

    public boolean isValid() {
        return validate(address);
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getFullAddress() {
        if (StringTools.isEmpty(name)) {
            return address;
        }
        return CMMessageFormat.format("\"{0}\" <{1}>", name, address);
    }

    @Override
    public String toString() {
        return getFullAddress();
    }
}
