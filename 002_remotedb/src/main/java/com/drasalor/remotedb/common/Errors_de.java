/*
 * Holds the German texts for the same error codes 0 to 12, under the same decimal-string keys as
 * Errors, so a given code yields the matching German message. getErrorText builds the key from the
 * code and looks it up through getObject. getContents hands out the table.
 */
package com.drasalor.remotedb.common;

import com.drasalor.common.remotedb.util.RemoteDBError;

//***********************************************************
// NAME: Errors_de
//-----------------------------------------------------------
public class Errors_de extends RemoteDBError {

	//***********************************************************
	// NAME: contents
	//-----------------------------------------------------------
	private Object[][] contents = {
		{ Integer.toString( 0 ), "Kein Fehler." },
		{ Integer.toString( 1 ), "Interner Server Fehler." },
		{ Integer.toString( 2 ), "Login verweigert." },
		{ Integer.toString( 3 ), "Es wurde keine g\u00fcltige Session-ID \u00fcbermittelt." },
		{ Integer.toString( 4 ), "Die Verbindung zum Server konnte nicht hergestellt werden." },
		{ Integer.toString( 5 ), "Das gesendete Kommando wird vom Server nicht unterst\u00fctzt." },
		{ Integer.toString( 6 ), "Der Server kann Ihre Anfrage momentan nicht bearbeiten.\nBitte versuchen Sie es sp\u00e4ter noch einmal." },
		{ Integer.toString( 7 ), "Der Datenbankname ist ung\u00fcltig." },
		{ Integer.toString( 8 ), "Herstellerspezifischer Fehlercode." },
		{ Integer.toString( 9 ), "Fehler beim Lesen des Eingabe- oder Schreiben des Ausgabe-Streams." },
		{ Integer.toString( 10 ), "Verschachtelter Aufruf eines Kommandos." },
		{ Integer.toString( 11 ), "Fortsetzung oder Abbruch eines nicht existierenden ausstehenden Kommandos." },
		{ Integer.toString( 12 ), "Das Servlet bearbeitet das Kommando." }
	};

	//***********************************************************
	// NAME: getErrorText
	//-----------------------------------------------------------
	@Override
	public String getErrorText( int nErrorCode ) {
		// Example: code 2 becomes key "2", which yields "Login verweigert."; every value in the
		// table is a String, so the cast holds.
		return (String) getObject(Integer.toString(nErrorCode));
	}
	//***********************************************************
	// NAME: getContents
	//-----------------------------------------------------------
	public Object [][] getContents() {
		// Returns the table array itself, not a copy.
		return contents;
	}
}
