package com.drasalor.common.tools.misc;

/**
 * Diese Klasse bietet Hilfsmethoden zur Berechnung von Prüfziffern
 * 
 */
public class Checksum {

	/**
	 * Private Constructor, to prevent instantiating of this Utility-Class.
	 */
	private Checksum() {
		// Throws, so even reflective instantiation fails.
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Berechnet aus einer gegebenen Zahl eine Prüfziffer. Berechnung: Jede Ziffer an n-ter
	 * Stelle wird mit n multipliziert. Diese Produkte werden aufaddiert und der Summenwert mod 10
	 * ergibt die Prüfziffer.
	 * 
	 * @param key Eine Zahl, aus welcher die Prüfziffer errechnet werden soll
	 * @return Im Format <String.class> die Prüfziffer
	 */
	public static String calcChecksum(int key) {
		// Example: 123 gives 1*1 + 2*2 + 3*3 = 14, so the digit is "4", and calc returns "1234".
		int val = 0;
		String keyStr = String.valueOf(key);
		char c;
		for (int i = 0, n = keyStr.length(); i < n; i++) {
			c = keyStr.charAt(i);
			// For a negative key the minus sign enters as -3, and the result can be negative; -1
			// gives "-1".
			val += (c - '0') * (i + 1);
		}
		val %= 10;
		return Integer.toString(val);
	}

	/**
	 * Konvertiert die Zahl in einen String und hängt die von calcChecksum berechnete Prüfziffer an.
	 * 
	 * @param key Zahl, von welcher die Prüfziffer berechnet werden soll
	 * @return String bestehend aus der Zahl & der Prüfziffer
	 * @see Checksum#calcChecksum(int)
	 */
	public static String calc(int key) {
		return key + calcChecksum(key);
	}
}
