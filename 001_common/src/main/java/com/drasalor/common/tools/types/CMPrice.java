package com.drasalor.common.tools.types;

import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.misc.StringTools;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Convenience-Klasse für den Preis eines Artikels. Der Preis kann in verschiedenen Repräsentierungen vorliegen:
 * <ol>
 * <li>1999 (dbPriceString, Ein Preis von 19.99 wird in der DB mit 1999 gespeichert, d.h. immer ganzzahlig)
 * <li>19.99 (floatPriceRepresentation, die Repräsentierung als {@link BigDecimal})
 * <li>NLS(19.99) (realPrice, die lokalisierte Repräsentierung, d.h. in Deutschland wird statt Punkt ein Komma
 * verwendet)
 * </ol>
 * Folgende Funktionen helfen den Preis zu konvertieren:
 * <ul>
 * <li>Klasse: getFloatPriceRepresentation()
 * <li>Klasse: convertToRealPrice() convertToDBPrice()
 * </ul>
 * Ein leerer Preis ("") bedeutet, dass kein Preis vorhanden ist.
 */
public final class CMPrice {

    /**
     * Same value the constructor stores for a null price, so a price equal to NO_PRICE means no
     * price is set.
     */
    public static final String NO_PRICE = "";

    /**
     * Der Preis, wie er in der DB erwartet wird (z.B. 1.99 -> 199). Es steht KEIN Dezimaltrennzeichen in diesem String.
     * Ist kein Preis vorhanden, ist der String leer, niemals <code>null</code>.
     */
    private final String dbPriceString;

    /**
     * Diese Klasse dient dem Sortieren von Preisen
     */
    public static class CMPriceComparator implements Comparator<CMPrice> {
        @Override
        public int compare(CMPrice field1, CMPrice field2) {
            // A price that fails to parse compares as zero. A null on either side makes the pair
            // compare as equal.
            BigDecimal dec1 = new BigDecimal(0);
            BigDecimal dec2 = new BigDecimal(0);
            if ((field1 != null) && (field2 != null)) {
                try {
                    // getPrice is never null, and an empty price reads as 0.00, so "no price"
                    // sorts together with zero.
                    dec1 = CMPrice.getFloatPriceRepresentation(field1.getPrice());
                    dec2 = CMPrice.getFloatPriceRepresentation(field2.getPrice());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                return dec1.compareTo(dec2);
            }
            return 0;
        }
    };

    // *********************** CONSTRUCTOR ************************

    /**
     * Normaler Ctor.
     *
     * @param price Über diesen String wird der Preis gesetzt. Ist dieser <code>null</code>, so wird ein leerer Preis
     *            gesetzt.
     */
    public CMPrice(final String price) {
        // Keeps dbPriceString non-null, which equals and hashCode rely on.
        dbPriceString = price != null ? price : "";
    }

    // *********************** PUBLIC METHODEN ************************

    /**
     * @return der Preis als String, wie er in der Datenbank erwartet wird, d.h. immer als ganzzahliger Wert (z.B. 1999
     *         statt 19.99). Falls kein Preis hinterlegt ist, wird ein leerer String zurückgegeben.
     */
    public String getPrice() {
        return dbPriceString;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof CMPrice)) {
            return false;
        }
        // Compares the raw DB strings, not their numeric value, so "0199" and "199" are not equal.
        return dbPriceString.equals(((CMPrice) obj).dbPriceString);
    }

    // *********************** STATISCHE FUNKTION       *****************

    /**
     * @return Verwendeter Trenner zwischen Vor- und Nachkommaanteil bei der Notierung des Preises in der
     *         <strong>aktuellen Landeseinstellung</strong> (z.B. ist der Dezimaltrenner in Deutschland ein Komma statt
     *         eines Punktes). Das bedeutet, wenn z.B. "1,99 EUR" angezeigt werden sollen, kann der Trenner mit dieser
     *         Methode herausgefunden werden.
     */
    public static String getPriceSeparator() {
        // Reads the default locale at call time, so results change if the default locale is
        // switched.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // The monetary separator is used, which in some locales differs from the plain decimal
        // separator.
        return String.valueOf(symbols.getMonetaryDecimalSeparator());
    }

    /**
     * @param locale Herausfinden, wie der Dezimaltrenner für diese {@link Locale} ist
     * @return Verwendeter Trenner zwischen Vor- und Nachkommaanteil bei der Notierung des Preises in der übergebenen
     *         {@link Locale} (z.B. ist der Dezimaltrenner in Deutschland ein Komma statt eines Punktes). Das bedeutet,
     *         wenn z.B. "1,99 EUR" angezeigt werden sollen, kann der Trenner mit dieser Methode herausgefunden werden.
     */
    public static String getPriceSeparator(final Locale locale) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
        return String.valueOf(symbols.getMonetaryDecimalSeparator());
    }

    /**
     * @return Verwendeter Trenner zwischen den Tausendereinheiten bei der Notierung des Preises in der
     *         <strong>aktuellen Landeseinstellung</strong> (z.B. ist der Tausendertrenner in Deutschland ein Punkt statt
     *         eines Kommas). Das bedeutet, wenn z.B. "1.000,00 EUR" angezeigt werden sollen, kann der Trenner mit dieser
     *         Methode herausgefunden werden.
     */
    public static String getPriceGroupingSeparator() {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        return String.valueOf(symbols.getGroupingSeparator());
    }

    /**
     * @param locale Herausfinden, wie der Tausendertrenner für diese {@link Locale} ist
     * @return Verwendeter Trenner zwischen den Tausendereinheiten bei der Notierung des Preises in der übergebenen
     *         {@link Locale} (z.B. ist der Tausendertrenner in Deutschland ein Punkt statt eines Kommas). Das bedeutet,
     *         wenn z.B. "1.000,00 EUR" angezeigt werden sollen, kann der Trenner mit dieser Methode herausgefunden
     *         werden.
     */
    public static String getPriceGroupingSeparator(final Locale locale) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
        return String.valueOf(symbols.getGroupingSeparator());
    }

    /**
     * Konvertiert einen Server-DB-String in einen {@link BigDecimal} (z.B. 1999 => 19.99)
     */
    public static BigDecimal getFloatPriceRepresentation(final String dbPriceString) {
        SafeGuard.notNull(dbPriceString, "The price must not be null");
        // Bei weniger als 2 Zeichen wird 0.00 verwendet
        String tempStr = null;
        if (dbPriceString.length() < 2) {
            tempStr = "0.00";
        } else {
            // The last two digits are always the cents: "1999" gives 19.99, and "99" gives ".99",
            // which BigDecimal reads as 0.99.
            String vorPrice = dbPriceString.substring(0, dbPriceString.length() - 2); // alle ausser den letzten 2 (Cents)
            String nachPrice = dbPriceString.substring(dbPriceString.length() - 2); // die nachkommazahlen
            tempStr = vorPrice + "." + nachPrice;
        }
        // Any non-digit input throws NumberFormatException here.
        return new BigDecimal(tempStr);
    }

    /**
     * Konvertiert einen Server-DB-String unter Verwendung der aktuell eingestellten {@link Locale} in einen
     * User-String (z.B. 1999 => 19.99)
     */
    public static String convertToRealPrice(final String dbPriceString) {
        return convertToRealPrice(dbPriceString, Locale.getDefault());
    }

    /**
     * Konvertiert einen Server DB-String unter Verwendung der übergebenen {@link Locale} in einen
     * User-String (z.B. 1999 => 19.99)
     */
    public static String convertToRealPrice(final String dbPriceString, final Locale locale) {
        SafeGuard.notNull(dbPriceString, "The price must not be null");
        // An empty price means "no price" and is returned as is, instead of being formatted as
        // 0.00.
        if (dbPriceString.isEmpty()) {
            return "";
        }
        String retStr = null;
        BigDecimal temp = getFloatPriceRepresentation(dbPriceString);

        // The currency format adds the symbol and grouping, e.g. 1234.5 in Locale.GERMANY gives
        // "1.234,50 €". The grouping separator survives the trimming below.
        NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
        retStr = nf.format(temp).trim();

        // Das Format soll nur den Preis und keine Sonderzeichen enthalten
        while (!Character.isDigit(retStr.charAt(0))) {
            retStr = retStr.substring(1);
        }

        while (!Character.isDigit(retStr.charAt(retStr.length() - 1))) {
            retStr = retStr.substring(0, retStr.length() - 1);
        }
        return retStr.trim();
    }

    /**
     * Konvertiert einen User-String in einen Server-DB-String unter Verwendung der Default-{@link Locale} (z.B. 19.99
     * EUR => 1999)<br/>
     * Im Englishen müssen Komma und 1000erTrennpunkt vertauscht werden!
     */
    public static String convertToDBPrice(final String realPrice) {
        return convertToDBPrice(realPrice, Locale.getDefault());
    }

    /**
     * Konvertiert einen User-String in einen Server-DB-String unter Verwendung der übergebenen {@link Locale} (z.B. 19.99
     * EUR => 1999)<br/>
     * Im Englishen müssen Komma und 1000erTrennpunkt vertauscht werden!
     */
    public static String convertToDBPrice(final String realPriceString, final Locale locale) {
        // Null and empty both map to the empty "no price" string.
        if ((realPriceString == null) || realPriceString.isEmpty()) {
            return "";
        }
        String tempStr = realPriceString;
        int index = 0;
        int length = 0;

        // Trennzeichen aus Preis entfernen, damit der String geparsed werden kann
        tempStr = tempStr.replaceAll("\\" + getPriceGroupingSeparator(locale), "");

        // Grouping separators are already gone, e.g. German "1.234,56" is now "1234,56", so this
        // finds the decimal separator.
        index = tempStr.indexOf(getPriceSeparator(locale));
        // Without a decimal separator the whole string is the integer part. With the separator at
        // position 0 or 1, e.g. "0,50", no leading zeros are stripped.
        if (index == -1) {
            length = tempStr.length();
        } else if (index < 2) {
            // wenn der Punkt oder das Komma an Stelle 0 oder 1 steht, hat der Vorkommateil weniger als 2 Stellen
            length = 0;
        } else {
            length = index;
        }
        index = 0;

        // Prüfe auf führende '0'
        for (int i = 0; i < length; i++) {
            if (tempStr.charAt(i) != '0') {
                break;
            }
            index++;
        }

        tempStr = tempStr.substring(index, tempStr.length());
        index = tempStr.indexOf(getPriceSeparator(locale));
        if (index == -1) {
            tempStr = tempStr + "00";
        } else {
            // Extra fraction digits are cut off, not rounded: "1,999" gives "199".
            if (tempStr.length() > (index + 3)) {
                // Nachkommateil härter abschneiden
                tempStr = tempStr.substring(0, index + 3);
            }
            if (tempStr.length() == (index + 1)) {
                tempStr = tempStr + "00"; // 12, => 12,00
            }
            if (index == 0) {
                tempStr = "0" + tempStr; // ,99 => 0,99
            }
            if (tempStr.length() == (index + 2)) {
                tempStr = tempStr + "0"; // 1,9 => 1,90
            }
            // With exactly two fraction digits left, dropping the separator yields cents: "12,50"
            // gives "1250".
            tempStr = tempStr.replaceAll("\\" + getPriceSeparator(locale), "");
        }

        // A zero price ends here as "000": "0" is stripped to "", padded to "00", then to "000".
        // ",00" ends the same way via "0,00". pricesEmpty treats "000" as empty.
        if (tempStr.length() == 2) {
            tempStr = tempStr + "0"; // 00 => 000
        }

        return tempStr;
    }

    /**
     * Gibt einen Preis-String für den Flashopen
     *
     * @param realPriceString
     * @param priceNumber
     * @return String für Flashpopup
     */
    public static String getFlashPriceString(final String realPriceString, final short priceNumber) {
        // Example: ("19,99", 2) gives "19,99 (#2)".
        return realPriceString + " (#" + priceNumber + ")";
    }

    /**
     * Testen ob alle uebergebenen Preise leer sind bzw. 000 beinhalten
     *
     * @param priceVal Preisstrings
     * @return true = leer oder 000
     */
    public static boolean pricesEmpty(final String... priceVal) {
        // "000" is the DB form of a zero price. With no arguments, allMatch returns true.
        return Arrays.stream(priceVal).allMatch(p -> StringTools.isEmpty(p) || p.equals("000"));
    }

    /**
     * @return Dummy-Hashcode: <code>dbPriceString.hashCode()</code>
     * @see #equals(Object)
     * @see Object#hashCode()
     */
	@Override
	public int hashCode() {
		// Uses the same field as equals, so equal prices share a hash code.
		return dbPriceString.hashCode();
	}
}
