/*
 * Holds the German messages for file-store error codes 0 to 17, keyed by the decimal string of
 * each code, and returns them through getContents.
 */
package com.drasalor.common.resource.tools;

public class LFSExceptionRes_de extends LFSExceptionRes {
	/**
	 * Integer.toString makes the keys "0" through "17", so a numeric code has to be turned into
	 * this string before the lookup. Code 0 carries a "no error" text, so even success has a
	 * message. The codes and their order are the same as in LFSExceptionRes_en.
	 */
	private static final String[][] contents = {
			{ Integer.toString(0), "Kein Fehler." },
			{ Integer.toString(1), "Der 'cmd' Parameter fehlt oder ist ungültig." },
			{ Integer.toString(2), "Der 'type' Parameter fehlt oder ist ungültig." },
			{ Integer.toString(3), "Der 'id' Parameter fehlt oder ist ungültig." },
			{ Integer.toString(4), "Datei konnte nicht gefunden werden." },
			{ Integer.toString(5), "Datei konnte nicht gespeichert werden." },
			{ Integer.toString(6), "Datei konnte nicht gelöscht werden." },
			{ Integer.toString(7), "Ein interner Fehler ist aufgetreten." },
			{ Integer.toString(8), "Zugriff verweigert. Benutzername oder Passwort falsch." },
			{ Integer.toString(9), "Der übergebene Dateiinfotext ist ungültig." },
			{ Integer.toString(10), "Dateien mit einer Größe von 0 Bytes dürfen nicht gespeichert werden." },
			{ Integer.toString(11), "Die Datei wird bereits verwendet und kann weder gelesen noch geschrieben werden." },
			{ Integer.toString(12), "Die Datei muss gesperrt werden, bevor die Operation durchgeführt werden kann." },
			{ Integer.toString(13), "Die Datei ist bereits durch einem anderen Benutzer gesperrt worden." },
			{ Integer.toString(14),	"Die Datei muss gemastert werden, bevor die Operation durchgeführt werden kann." },
			{ Integer.toString(15),	"Die angeforderte Operation kann derzeit nicht durchgeführt werden. Später noch einmal versuchen." },
			{ Integer.toString(16),	"Die Datei darf nicht mehr von diesem LagoFS gemastert sein, bevor die Operation durchgeführt werden kann." },
			{ Integer.toString(17), "Die Datei fehlt im LagoFS." },
	};

	/**
	 * The String[][] array is returned as Object[][], which Java allows because arrays are
	 * covariant. Storing a non-String value through that reference would throw ArrayStoreException
	 * at run time.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
