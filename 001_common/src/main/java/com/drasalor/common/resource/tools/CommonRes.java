/*
 * Names the keys of the shared UI texts and loads the list resource for a locale through ResMgr,
 * under this class's fully qualified name. Because it extends CommonRes_en, its own contents are
 * the English table.
 */
package com.drasalor.common.resource.tools;

import com.drasalor.common.tools.resource.ListResource;
import com.drasalor.common.tools.resource.ResMgr;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * List of common TR text resources.
 */
public class CommonRes extends CommonRes_en {
	/**
	 * Each RK_ value equals a key in both CommonRes_en and CommonRes_de, so any of them can be
	 * looked up in whichever table create returns.
	 */
	public static final String RK_PATTERN_REQUIRED = "PATTERN_REQUIRED";
	public static final String RK_SESSION_EXPIRED = "SESSION_EXPIRED";
	public static final String RK_OK = "OK";
	public static final String RK_CANCEL = "CANCEL";
	public static final String RK_YES = "YES";
	public static final String RK_NO = "NO";
	public static final String RK_DETAILS = "DETAILS";
	public static final String RK_BACK = "BACK";
	public static final String RK_CLOSE = "CLOSE";
	public static final String RK_RESET = "RESET";
	public static final String RK_SELECT_ALL = "SELECT_ALL";
	public static final String RK_CLEAR_SELECTION = "CLEAR_SELECTION";
	public static final String RK_LOGOUT = "LOGOUT";
	public static final String RK_HELP = "HELP";

	public static ListResource create(Locale locale) throws MissingResourceException {
		// The name comes from the class object, so the base name stays correct if the class is
		// renamed or moved.
		final String className = CommonRes.class.getName();

		return ResMgr.getResource(className, locale);
	}
}
