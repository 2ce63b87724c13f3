/*
 * Maps operating system names to enum constants. getEnum matches a name by prefix against each
 * constant's aliases in declaration order, and fromSystemProperty feeds it the JVM's os.name
 * property. fromUserAgent instead guesses from keywords in a browser user agent string.
 */
package com.drasalor.common.tools.misc;

/**
 * A list of common Operating Systems.
 * Order matters because getEnum returns the first prefix match. MAC_OS_X precedes CLASSIC_MAC,
 * since "Mac OS X" starts with "Mac OS". MS_DOS precedes WINDOWS, so "Windows 98" maps to MS_DOS.
 */

public enum OS {
    LINUX("Linux"),
    MAC_OS_X("Mac OS X"),
    CLASSIC_MAC("Mac OS"),
    MS_DOS("Windows 95", "Windows 98", "Windows Me"),
    WINDOWS("Windows"),
    OS_2("OS/2"),
    SOLARIS("Solaris"),
    SUN_OS("SunOS"),
    MPE_IX("MPE/iX"),
    HP_UX("HP-UX"),
    AIX("AIX"),
    OS_390("OS/390"),
    FREE_BSD("FreeBSD"),
    IRIX("Irix"),
    DIGITAL_UNIX("Digital Unix"),
    NETWARE("NetWare"),
    OSF1("OSF1"),
    OPEN_VMS("OpenVMS"),
    UNKNOWN("<Unknown>");

    /**
     * Aliases tested by getEnum; the first one also serves as the display name.
     */
    private final String[] value;

    OS(String... value) {
        this.value = value;
    }

    /**
     * Returns the first recognized value.
     *
     * @return the first name of the operating system.
     */
    @Override
    public String toString() {
        // UNKNOWN prints as "<Unknown>".
        return value[0];
    }

    public static OS getEnum(final String osName) {
        // Null or empty names, and names matching no alias, yield UNKNOWN; matching is
        // case-sensitive.
        if (osName != null && osName.length() > 0) {
            for (final OS os : OS.values()) {
                for (final String name : os.value) {
                    if (osName.startsWith(name)) {
                        return os;
                    }
                }
            }
        }
        return UNKNOWN;
    }

    /**
     * Determines the operating system from the passed user agent String.
     *
     * @param userAgent
     *          an operating system string.
     *
     * @return the Operating System.
     */
    public static OS fromUserAgent(final String userAgent) {
        OS clientPlatform = OS.UNKNOWN;
        if (null != userAgent && userAgent.length() > 0) {
            // Checks run in the order WIN, MAC, X11 on the upper-cased text, so the first keyword
            // found decides; anything else stays UNKNOWN.
            if (userAgent.toUpperCase().contains("WIN")) {
                clientPlatform = OS.WINDOWS;
            } else if (userAgent.toUpperCase().contains("MAC")) {
                // Any MAC hit maps to MAC_OS_X, never to CLASSIC_MAC.
                clientPlatform = OS.MAC_OS_X;
            } else if (userAgent.toUpperCase().contains("X11")) {
                clientPlatform = OS.LINUX;
            }

        }
        return clientPlatform;
    }

    /**
     * Determines the operating system from the <code>os.name</code> system
     * parameter.
     *
     * @return the Operating System.
     */
    public static OS fromSystemProperty() {
        return getEnum(System.getProperty("os.name"));
    }


}
