package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.fields.FieldTypesEnum;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.types.CMDate;

import java.text.CollationKey;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This comparator is able to sort strings containing numbers and dates in a better consideration of less fractions
 *
 */
public final class CMComparator implements Comparator<String> {

	public enum Mode {

		// Ganzzahliger Vergleich ohne Berücksichtigung von Komma-Zahlen
		INTEGER,
		// float-Vergleich mit Berücksichtigung von Nachkommastellen
		FLOAT,
		// Bruch-Vergleich, Brüche werden in Dezimalzahlen umgerechnet
		FRACTION,

	}

	private static final int STR_STATE = 0;
	private static final int PRE_DEC_STATE = 1;
	private static final int POINT_STATE = 2;
	private static final int FRACT_STATE = 3;
	private static final int POST_DEC_STATE = 4;
	private static final int POST_FRACT_STATE = 5;
	private static final int PAD_COUNT = 10;
	private static final int LENGTH_DATE_MILLI_STR = 15;

	private final Collator collator;

	private Mode mode;
	private char decPoint;
	private Map<String, String> prepLookUp;
	private DecimalFormat decimalFormat;
	private Map<String, CollationKey> keyLookUp;
	private FieldTypesEnum fieldType;

	public CMComparator(Collator collator) {
		this.collator = collator;
		mode = Mode.INTEGER;
		decPoint = '.';
		prepLookUp = new HashMap<String, String>();
		keyLookUp = new HashMap<String, CollationKey>();
		decimalFormat = null;
	}

	public CMComparator(Locale locale) {
		this(Collator.getInstance(locale));
	}

	public CMComparator(Locale locale, FieldTypesEnum fieldType) {
		this(Collator.getInstance(locale));
		this.fieldType = fieldType;
	}

	public CMComparator() {
		this(LagoSession.getCurrent().getLocale());
	}

	@Override
	public final int compare(String lhs, String rhs) {
		int res = 0;
		// Null and empty strings both map to the key of the empty string, so they compare as
		// equal.
		CollationKey lhsKey = mapString(lhs);
		CollationKey rhsKey = mapString(rhs);
		res = lhsKey.compareTo(rhsKey);
		return res;
	}

	public void setMode(Mode mode) {
		if (this.mode != mode) {
			// Rewritten strings depend on the mode, so cached ones are dropped. Keys stay valid
			// because they are cached by the rewritten text.
			clear();
		}
		this.mode = mode;
	}

	public void setDecPoint(char decPoint) {
		this.decPoint = decPoint;
	}

	public void clear() {
		prepLookUp.clear();
	}

	/**
	 * Example: "a12b" becomes "a0000000012b". In FLOAT mode "1.50" becomes "0000000001.5", and in
	 * FRACTION mode "1/2" becomes "0000000000.5".
	 */
	private String prepString(String str) {
		try {

			if (str != null && str.length() > 0) {

				StringBuilder result = new StringBuilder(str.length());
				StringBuilder numBuff = new StringBuilder(str.length());
				StringBuilder divBuff = null;

				boolean isDigit = false; // Hält fest, ob das aktuelle Zeichen ein Digit ist
				boolean doNum = false; // Hält fest, ob auf result ein numBuff gespeichert werden muss

				int digitCount = 0; // Hält die Anzahl der numBuff ohne Nachkomma fest
				char chr = '\0';
				int state = STR_STATE;

				if (FieldTypesEnum.FIELDTYPE_DATE.equals(fieldType) || FieldTypesEnum.FIELDTYPE_DATETIME.equals(fieldType)) {
					// Only positive times take this path. Unparseable dates (-1) and times before
					// the epoch are handled as ordinary text.
					long dateAsLong = parseDate(str);
					if (dateAsLong > 0) {
						String longString = "" + dateAsLong;
						// Pads epoch milliseconds to 15 digits so string order matches time order,
						// e.g. 1000 becomes "000000000001000".
						int noLeadingZeros = LENGTH_DATE_MILLI_STR - longString.length();
						for (int i = 0; i < noLeadingZeros; i++) {
							longString = "0" + longString;
						}

						return longString;
					}
				}

				// The extra pass at i == n sees '\0' and flushes a number that ends the string.
				for (int i = 0, n = str.length(); i <= n; i++) {

					if (i < str.length()) {
						chr = str.charAt(i);
					} else {
						chr = '\0';
					}

					if (chr >= '0' && chr <= '9') {
						isDigit = true;
					} else {
						isDigit = false;
					}

					// Ausführen des aktuellen States
					switch (state) {

					case STR_STATE:

						// Wenn Anfang einer Zahl gefunden, umschalten
						if (isDigit) {
							state = PRE_DEC_STATE;
						}
						break;

					case PRE_DEC_STATE:

						// Wenn keine Ziffer oder EOS
						if (!isDigit) {

							digitCount = numBuff.length();

							if (chr == decPoint) { // Wenn Punkt, dann Dezimalpunkt
								// In INTEGER mode the decimal point ends the number, so "1.5" is
								// read as two numbers.
								if (mode != Mode.INTEGER) {
									state = POINT_STATE;
								}
							} else { // Wenn kein Punkt nun ein Bruch?
								// Only numerators of at most two digits start a fraction.
								if (chr == '/' && mode == Mode.FRACTION && digitCount < 3) {
									state = FRACT_STATE;
								}
							}
							// Wenn nicht umgeschaltet, zurück in den String-Zustand
							if (state == PRE_DEC_STATE) {
								state = STR_STATE;
								doNum = true;
							}
						}

						break;

					case POINT_STATE:

						if (isDigit) {
							state = POST_DEC_STATE;
						} else {
							state = STR_STATE;
							doNum = true;
						}

						// The number is stored with '.' whatever decPoint is, so the output uses
						// one separator.
						numBuff.append('.');
						break;

					case FRACT_STATE:

						if (isDigit) {
							state = POST_FRACT_STATE;
						} else {
							state = STR_STATE;
							numBuff.append('/');
							doNum = true;
						}

						break;

					case POST_DEC_STATE:
					case POST_FRACT_STATE: {
						// Ende der Ziffernfolge beendet die Zahl
						if (!isDigit) {
							state = STR_STATE;
							doNum = true;
						}

						break;
					}
					}

					if (doNum) {
						boolean addBlank = true;

						doNum = false;

						// Berechnung des Bruches
						if (divBuff != null && divBuff.length() > 0) {
							int div = 0;
							// A divisor of four or more digits, or zero, leaves div at 0 and is
							// not converted.
							if (divBuff.length() < 4) {
								div = Integer.valueOf(divBuff.toString());
							}
							if (div != 0) {

								int num = Integer.valueOf(numBuff.toString());
								double dbl = ((double) num) / div;

								if (decimalFormat == null) {
									DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
									formatSymbols.setDecimalSeparator('.');
									formatSymbols.setGroupingSeparator('\0');
									decimalFormat = new DecimalFormat("0.0######", formatSymbols);
								}

								String fractStr = decimalFormat.format(dbl);
								numBuff.setLength(0);
								numBuff.append(fractStr);
								digitCount = fractStr.indexOf('.');
							} else {
								addBlank = false;
								numBuff.append('/');
								// The slash is kept, and the scan index is moved back so the next
								// pass starts at the divisor's first digit. chr = 0 keeps the current
								// character from being appended now.
								i -= divBuff.length() + 1;
								chr = 0;
							}
							divBuff.setLength(0);
						}

						// Überflüssige Nullen und Punkt im Nachkommateil entfernen
						if (numBuff.length() > digitCount) {
							while (numBuff.charAt(numBuff.length() - 1) == '0') {
								numBuff.setLength(numBuff.length() - 1);
							}
							if (numBuff.charAt(numBuff.length() - 1) == '.') {
								numBuff.setLength(numBuff.length() - 1);
							}
						}

						// Vorkommastellen mit führenden '0' auf eine
						// Gesamtbreite von PAD_COUNT bringen
						while (digitCount++ < PAD_COUNT) {
							result.append('0');
						}

						// numBuff an result anhängen
						result.append(numBuff);

						// Bei langen Zahlen ein Blank anhängen
						if (numBuff.length() > digitCount) {
							if (addBlank) {
								result.append(' ');
							}
						}

						numBuff.setLength(0);
					}

					if (state != STR_STATE) {
						if (state == POST_FRACT_STATE) {
							if (divBuff == null) {
								divBuff = new StringBuilder();
							}
							divBuff.append(chr);
						} else if (state == PRE_DEC_STATE || state == POST_DEC_STATE) {
							numBuff.append(chr);
						}
					} else {
						if (chr != '\0') {
							result.append(chr);
						}
					}
				}

				str = result.toString();
			}
		} catch (Exception e) {
			Logger.APPLICATION.error("Not able to parse the string: " + str, e);
		}
		return str;

	}

	private long parseDate(String str) {
		// Uses the session locale, not the collator's locale.
		CMDate cmDate = CMDate.getInstance(LagoSession.getCurrent().getLocale());
		Date date = cmDate.stringToDatetime(str);
		return date != null ? date.getTime() : -1;
	}

	private CollationKey mapString(String str) {
		String mapStr;
		if (str != null && str.length() > 0) {
			mapStr = prepLookUp.get(str);
			if (mapStr == null) {
				mapStr = prepString(str);
				prepLookUp.put(str, mapStr);
			}
		} else {
			mapStr = "";
		}
		CollationKey key = keyLookUp.get(mapStr);
		if (key == null) {
			key = collator.getCollationKey(mapStr);
			keyLookUp.put(mapStr, key);
		}

		return key;
	}

}
