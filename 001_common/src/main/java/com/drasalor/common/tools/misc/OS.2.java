package com.drasalor.common.tools.misc;

/**
 * Order matters because getEnum returns the first prefix match. MAC_OS_X precedes CLASSIC_MAC,
 * since "Mac OS X" starts with "Mac OS". MS_DOS precedes WINDOWS, so "Windows 98" maps to MS_DOS.
 */
public enum OS {

	LINUX( "Linux" ),

	MAC_OS_X( "Mac OS X" ),

	CLASSIC_MAC( "Mac OS" ),

	MS_DOS( "Windows 95", "Windows 98", "Windows Me" ),

	WINDOWS( "Windows" ),

	OS_2( "OS/2" ),

	SOLARIS( "Solaris" ),

	SUN_OS( "SunOS" ),

	MPE_IX( "MPE/iX" ),

	HP_UX( "HP-UX" ),

	AIX( "AIX" ),

	OS_390( "OS/390" ),

	FREE_BSD( "FreeBSD" ),

	IRIX( "Irix" ),

	DIGITAL_UNIX( "Digital Unix" ),

	NETWARE( "NetWare" ),

	OSF1( "OSF1" ),

	OPEN_VMS( "OpenVMS" ),

	UNKNOWN( "<Unknown>" );

	private final String[] value;

	private OS(String... value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// The first name doubles as the display name.
		return this.value[0];
	}

	public static OS getEnum( final String osName ) {
		if (osName != null && osName.length() > 0) {
			for (final OS os : values()) {
				for (final String name : os.value) {
					// Case-sensitive prefix match on the OS name.
					if (osName.startsWith( name )) {
						return os;
					}
				}
			}
		}
		return UNKNOWN;
	}

	/******
	 * OS extracted from User-Agent String sent by Browser
	 *******/
	public static OS fromUserAgent( final String userAgent ) {
		OS clientPlatform = UNKNOWN;
		if (userAgent != null && userAgent.length() > 0) {
			// Windows is tested first. Any "MAC" maps to MAC_OS_X, never CLASSIC_MAC; every other
			// platform stays UNKNOWN.
			if (userAgent.toUpperCase().contains( "WIN" )) {
				clientPlatform = WINDOWS;
			} else if (userAgent.toUpperCase().contains( "MAC" )) {
				clientPlatform = MAC_OS_X;
			}
		}
		return clientPlatform;
	}
}
