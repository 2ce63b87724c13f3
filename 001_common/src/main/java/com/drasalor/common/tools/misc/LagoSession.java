/*
 * Keeps session settings per thread: a ThreadLocal maps each thread to one LagoSession, which
 * getCurrent creates on first use and setCurrent swaps or clears. The session holds the user,
 * locale, time zones and several flags. The locale and time zone getters fall back to the JVM
 * defaults and store that value in the field on first read.
 */
package com.drasalor.common.tools.misc;

import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings({"ClassWithTooManyFields",
        "JavaDoc",
        "JavaDoc",
        "JavaDoc",
        "JavaDoc",
        "MethodWithMultipleReturnPoints",
        "AssignmentToNull"})
public class LagoSession {
    // A session set here is visible only to the thread that set it. It stays bound to that thread
    // until setCurrent(null) removes it, which matters for threads that are reused.
    private static ThreadLocal<LagoSession> lookUp = new ThreadLocal<>();

    private TimeZone timeZone;
    private Locale locale;
    private LagoUser user;
    private TimeZone realUserTimeZone;
    private String sid;
    private int catalogType;

    /**
     * Provides back the session object which is registered for the current thread
     * @return LagoSession object
     */
    public static LagoSession getCurrent() {
        LagoSession session = lookUp.get();
        // Creates and registers an empty session on first use, so this method never returns null
        // and later calls on the same thread return the same object.
        if (session == null) {
            session = new LagoSession();
            lookUp.set(session);
        }
        return session;
    }

    /**
     * Register new session for the calling thread
     * @param session the new session
     * @return the previous session that belonged to this thread or <code>null</code> if no session is present
     */
    public static LagoSession setCurrent(LagoSession session) {
        LagoSession result = lookUp.get();
        // Null removes the entry instead of storing null, so the next getCurrent on this thread
        // builds a fresh session.
        if (session != null) {
            lookUp.set(session);
        } else {
            lookUp.remove();
        }
        return result;
    }

    private boolean lagoNew = false;
    private boolean tooltipEnable = true;
    private BrowserInfo browserInfo;
    private ApplicationId applicationId;

    public TimeZone getTimeZone() {
        // The default is read once and stored, so a later change of the JVM default time zone does
        // not reach a session that was already asked.
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public Locale getLocale() {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public LagoUser getUser() {
        return user;
    }

    public void setUser(LagoUser user) {
        this.user = user;
    }

    public String getUsername() {
        // Returns an empty string, not null, while no user is set.
        return user != null ? user.getName() : "";
    }

    public TimeZone getRealUserTimeZone() {
        // Falls back to getTimeZone and stores the result, so a setTimeZone after the first read
        // leaves this value unchanged unless setRealUserTimeZone is also called.
        if (realUserTimeZone == null) {
            realUserTimeZone = getTimeZone();
        }
        return realUserTimeZone;
    }

    public void setRealUserTimeZone(TimeZone realUserTimeZone) {
        this.realUserTimeZone = realUserTimeZone;
    }

    public ApplicationId getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(ApplicationId applicationId) {
        this.applicationId = applicationId;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getCatalogType() {
        return catalogType;
    }

    public void setCatalogType(int catalogType) {
        this.catalogType = catalogType;
    }

    public boolean isLagoNew() {
        return lagoNew;
    }

    public void setLagoNew(boolean lagoNew) {
        this.lagoNew = lagoNew;
    }

    public boolean isTooltipEnable() {
        return tooltipEnable;
    }

    public void setTooltipEnable(boolean tooltipEnable) {
        this.tooltipEnable = tooltipEnable;
    }

    public BrowserInfo getBrowserInfo() {
        return browserInfo;
    }

    public void setBrowserInfo(BrowserInfo browserInfo) {
        this.browserInfo = browserInfo;
    }
}
