/*
 * Supplies the English texts for the common UI keys. Since CommonRes extends this class, these
 * pairs also act as CommonRes's own contents.
 */
package com.drasalor.common.resource.tools;

import com.drasalor.common.tools.resource.ListResource;

public class CommonRes_en extends ListResource {
	/**
	 * The keys must stay equal to the RK_ constants and to the German keys, or a lookup of that
	 * key finds no English text.
	 */
	private static final Object[][] contents = {
			{ "OK", "Ok" },
			{ "CANCEL", "Cancel" },
			{ "YES", "Yes" },
			{ "NO", "No" },
			{ "DETAILS", "Details" },
			{ "BACK", "Back" },
			{ "CLOSE", "Close" },
			{ "RESET", "Reset" },
			{ "SELECT_ALL", "Select All" },
			{ "CLEAR_SELECTION", "Clear Selection" },
			{ "LOGOUT", "Logout" },
			{ "HELP", "Help" },
			{ "SESSION_EXPIRED", "Application session expired" },
			{ "PATTERN_REQUIRED", "{0} is required" },
	};

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
