/*
 * Supplies the German texts for the common UI keys as key-value pairs, with umlauts and ß written
 * as HTML entities.
 */
package com.drasalor.common.resource.tools;

import com.drasalor.common.tools.resource.ListResource;

public class CommonRes_de extends ListResource {
	/**
	 * The keys must match the RK_ constants in CommonRes. The {0} in PATTERN_REQUIRED is a
	 * positional placeholder that is filled in when the text is formatted.
	 */
	private static final Object[][] contents = {
			{ "OK", "Ok" },
			{ "CANCEL", "Abbrechen" },
			{ "YES", "Ja" },
			{ "NO", "Nein" },
			{ "DETAILS", "Details" },
			{ "CLOSE", "Schlie&szlig;en" },
			{ "RESET", "Zur&uuml;cksetzen" },
			{ "SELECT_ALL", "Alles ausw." },
			{ "CLEAR_SELECTION", "Ausw. aufheben" },
			{ "BACK", "Zur&uuml;ck" },
			{ "LOGOUT", "Abmelden" },
			{ "HELP", "Hilfe" },
			{ "SESSION_EXPIRED", "Anwendungssitzung abgelaufen" },
			{ "PATTERN_REQUIRED", "{0} wird ben&ouml;tigt" },
	};

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
