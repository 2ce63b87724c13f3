/*
 * Mutable carrier for a user's locale, client platform and program, and two time zone names.
 * Everything is held as given, without parsing or checks, and each field stays null until set.
 */
package com.drasalor.common.tools.misc;

/**
 * Transfer object of the user settings that {@link LagoUser#init(LagoUserTO)} takes over.
 */
public class LagoUserTO {

    /**
     * Kept as text rather than a java.util.Locale, in whatever form the setter receives.
     */
    private String locale;
    private OS clientPlatform;
    private String clientProgram;
    private String timeZone;
    /**
     * Held apart from timeZone, so the two can differ.
     */
    private String displayTimeZone;

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public OS getClientPlatform() {
        return clientPlatform;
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

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getDisplayTimeZone() {
        return displayTimeZone;
    }

    public void setDisplayTimeZone(String displayTimeZone) {
        this.displayTimeZone = displayTimeZone;
    }
}
