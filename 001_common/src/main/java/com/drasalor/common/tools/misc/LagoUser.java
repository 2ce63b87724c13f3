/*
 * Describes a logged-in user with two login tokens, one for the application and one for the
 * database. It also holds a fixed full name, e-mail and cluster key, plus mutable id, locale,
 * client and time zone settings. The constructor sets both time zones to the JVM default and
 * leaves locale null; init later overwrites those settings from a LagoUserTO.
 */
package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.email.EmailAddress;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.types.CMLoginToken;

import java.util.Locale;
import java.util.TimeZone;

public final class LagoUser {
    private final CMLoginToken credentials;
    private final CMLoginToken dbCredentials;
    private final String fullname;
    private final EmailAddress emailAddress;
    private final int clusterKey;

    private int id;
    private String uuid;
    private Locale locale;
    private OS clientPlatform;
    private String clientProgram;
    private TimeZone timeZone;
    private TimeZone displayTimeZone;

    public LagoUser(CMLoginToken credentials, CMLoginToken dbCredentials, String fullname,
                    EmailAddress emailAddress, int clusterKey) {
        // Both tokens go through SafeGuard.notNull before assignment, since getName and
        // getPassword call into credentials without a null check of their own.
        SafeGuard.notNull(credentials);
        SafeGuard.notNull(dbCredentials);
        this.credentials = credentials;
        this.dbCredentials = dbCredentials;
        this.fullname = fullname;
        this.emailAddress = emailAddress;
        this.clusterKey = clusterKey;
        this.timeZone = TimeZone.getDefault();
        this.displayTimeZone = TimeZone.getDefault();
    }

    public LagoUser(CMLoginToken credentials, String fullname) {
        // Uses the same token for application and database access, with no e-mail address and
        // cluster key 0.
        this(credentials, credentials, fullname, null, 0);
    }

    public CMLoginToken getCredentials() {
        return credentials;
    }

    public CMLoginToken getDbCredentials() {
        return dbCredentials;
    }

    public String getName() {
        return credentials.getPlainUsername();
    }

    public String getFullname() {
        return fullname;
    }

    public String getPassword() {
        return credentials.getPlainPassword();
    }

    public EmailAddress getEmailAddress() {
        return emailAddress;
    }

    public int getClusterKey() {
        return clusterKey;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public OS getClientPlatform() {
        // Returns OS.UNKNOWN rather than null while no platform has been set.
        return clientPlatform != null ? clientPlatform : OS.UNKNOWN;
    }

    public void setClientPlatform(OS clientPlatform) {
        this.clientPlatform = clientPlatform;
    }

    public String getClientProgram() {
        return clientProgram;
    }

    public void setClientProgram(String clientProgram) {
        this.clientProgram = clientProgram;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public TimeZone getDisplayTimeZone() {
        return displayTimeZone;
    }

    public void setDisplayTimeZone(TimeZone displayTimeZone) {
        this.displayTimeZone = displayTimeZone;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getName());
        // With name "admin" and fullname "Administrator" this gives "admin (Administrator)"; a
        // null or empty fullname yields just "admin".
        if (fullname != null && fullname.length() > 0) {
            sb.append(" (").append(fullname).append(')');
        }
        return sb.toString();
    }

    public void init(LagoUserTO user) {
        // LocaleTools.parseLocale turns null, empty or "none" into a locale with empty language,
        // country and variant, and turns "de_DE" into language de and country DE.
        this.locale = LocaleTools.parseLocale(user.getLocale());
        this.clientPlatform = user.getClientPlatform();
        this.clientProgram = user.getClientProgram();
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown string
        // becomes GMT rather than raising an error. init does not touch id or uuid.
        this.timeZone = TimeZone.getTimeZone(user.getTimeZone());
        this.displayTimeZone = TimeZone.getTimeZone(user.getDisplayTimeZone());
    }
}
