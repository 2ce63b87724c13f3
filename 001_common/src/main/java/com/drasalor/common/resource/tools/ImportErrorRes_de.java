/*
 * Holds the German messages for import errors, keyed by the decimal string of a numeric error
 * code. getContents hands out the table.
 */
package com.drasalor.common.resource.tools;

import com.drasalor.common.tools.resource.ListResource;

public class ImportErrorRes_de extends ListResource {
	/**
	 * String.valueOf turns each code into text, such as 100 into "100", so a lookup must use that
	 * string and not the number. Codes are grouped by tens, as their texts show: 100s parser, 110s
	 * database, 120s configuration, 130s field conversion, 140s menus, 150s import keys, 160s
	 * reference keys, 170s consistency, 200s catalogs, 210 variants, 220s types, 230s attributes,
	 * 240s documents, 250s components and 260s assemblies. The codes are the same as in
	 * ImportErrorRes_en, so a new code needs an entry in both tables, or one language has no text
	 * for it. Code 111 is joined from two literals with +, which still yields one constant string.
	 */
	private static final Object[][] contents = {
			{ String.valueOf(100), "Syntax-Fehler im Zeilenparser des Imports" },
			{ String.valueOf(101), "Syntax-Fehler im Parser für Zuweisungslisten" },

			{ String.valueOf(110), "Fehler in einem Datenbankzugriff wärend des Imports" },
			{ String.valueOf(111), "Ein doppelter Eintrag im Schlüsselfeld ist in der "
					+ "Tabelle nicht erlaubt" },

			{ String.valueOf(120), "Die Importkonfiguration ist fehlerhaft" },
			{ String.valueOf(121), "Die Importzeile enthält nicht genug Felder" },
			{ String.valueOf(122), "Es sind zu viele Fehler im Import aufgetreten" },
			{ String.valueOf(123), "Das Feature ist nicht implementiert" },

			{ String.valueOf(130), "Das Feld kann nicht in eine Zahl konvertiert werden" },
			{ String.valueOf(131), "Das Feld kann nicht in Datum/Uhrzeit konvertiert werden" },
			{ String.valueOf(132), "Das Feld kann nicht in einen Preis konvertiert werden" },
			{ String.valueOf(133),
					"Das Feld kann nicht in einen logischen Wert konvertiert werden" },
			{ String.valueOf(134), "Die Zeichenkette ist zu lang für das Datenbankfeld" },
			{ String.valueOf(135), "Der Wert für das Feld darf nicht leer sein" },

			{ String.valueOf(140),
					"Zum Menüschlüssel der Felddefinition wurde kein Menü gefunden" },
			{ String.valueOf(141), "Das Feld enthält keinen gültigen Menü-Eintrag" },

			{ String.valueOf(150), "Der Importschlüssel darf nicht leer sein" },
			{ String.valueOf(151), "Es wurden keine Daten zum Importschlüssel gefunden" },
			{ String.valueOf(152),
					"Es wurden mehrere Datenbankschlüssel zum Importschlüssel gefunden" },
			{ String.valueOf(153),
					"Es existieren mehrere Importschlüssel zum Datenbankschlüssel" },
			{ String.valueOf(154),
					"Der Importschlüssel ist zwischen den Varianten unterschiedlich" },

			{ String.valueOf(160), "Das Feld für einen Fremdschlüssel ist leer" },
			{ String.valueOf(161), "Zum Feldinhalt wurde kein Fremdschlüssel gefunden" },

			{ String.valueOf(170), "Die Importdaten sind inkonsistent" },
			{ String.valueOf(171),
					"Globale Felder unterscheiden sich zwischen den Katalogvarianten" },

			{ String.valueOf(200), "Der Katalogname enthält Zeichen, die nicht erlaubt sind" },
			{ String.valueOf(201), "Der Katalog ist gesperrt, ein Import ist nicht möglich" },
			{ String.valueOf(202), "Der Katalog wurde aus der Datenbank gelöscht" },

			{ String.valueOf(210),
					"Die Katalog-Variante der Import-Definition existiert nicht in der Datenbank" },

			{ String.valueOf(220), "Der Artikeltyp wurde in der Datenbank nicht gefunden" },
			{ String.valueOf(221), "Der Elementtyp wurde in der Datenbank nicht gefunden" },
			{ String.valueOf(222), "Der Merkmalstyp wurde in der Datenbank nicht gefunden" },

			{ String.valueOf(230), "Das Merkmal ist im Import doppelt definiert" },
			{ String.valueOf(231), "Ein leerer Merkmalsname ist nicht erlaubt" },

			{ String.valueOf(240), "Der Seitenbereich des Dokumentes ist ungültig" },
			{ String.valueOf(241), "Es existieren bereits Dokumente in dem angegebenen Seitenbereich" },
			{ String.valueOf(242), "Die Seitenrasterzuordnung ist ungültig" },
			{ String.valueOf(243), "Die Benutzer- und Gruppenzuordnung ist ungültig" },
			
			{ String.valueOf(250), "Der Komponententyp ist unbekannt" },
			{ String.valueOf(251), "Die Konfiguration für den Komponentenimport läßt diesen Vorgang nicht zu" },

			{ String.valueOf(260), "Die kleinste gemeinsame Baugruppe wurde nicht gefunden" },
			{ String.valueOf(261), "Die kleinste gemeinsame Baugruppe ist nicht gesetzt" },

	};

	/**
	 * Returns the static array itself, so every caller gets the same rows. Writing into it would
	 * change the table for all later lookups in this JVM.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
