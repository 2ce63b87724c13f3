/*
 * Holds a 16.16 fixed-point number in one int whose raw value is the real value times 65536.
 * float2FixValue and fixValue2Float convert between the two scales, while set, add, subtract and
 * min work directly on raw values.
 */
package com.drasalor.common.tools.types;

/**
 * Fixkommazahl, gespeichert als 16bit Vorkommateil und 16bit Nachkommateil
 */
public class Fixed {

	/**
	 * Raw scaled value, e.g. 1.0 is stored as 65536 and 0.5 as 32768.
	 */
	int value;

	public Fixed() {
		value = 0;
	}

	public Fixed(final Fixed nFixValue) {
		value = nFixValue.value;
	}

	public Fixed(final int nFixValue) {
		value = nFixValue;
	}

	public Fixed(final long nFixValue) {
		// The cast keeps only the low 32 bits of the long.
		value = (int) nFixValue;
	}

	/**
	 * Rohe Darstellung als Integerwert
	 */
	public int getFixValue() {
		return value;
	}

	public void set(final Fixed value) {
		this.value = value.value;
	}

	public void setFixValue(final int value) {
		this.value = value;
	}

	public void setFixValue(final long value) {
		this.value = (int) value;
	}

	public void add(final Fixed operand) {
		// Raw values share one scale, so adding them adds the real numbers; int overflow wraps
		// around.
		value += operand.value;
	}

	public void subtract(final Fixed operand) {
		value -= operand.value;
	}

	public void clear() {
		value = 0;
	}

	public boolean isNull() {
		return value == 0;
	}

	public static int float2FixValue(final double nFloatValue) {
		// Scales by 65536 and truncates toward zero, e.g. 1.25 gives 81920 and 0.00001 gives 0.
		final int nFixValue = (int) (nFloatValue * 0x10000);
		return nFixValue;
	}

	public double toDouble() {
		return fixValue2Float(value);
	}

	public static double fixValue2Float(final int nFixValue) {
		final double nFloatValue = nFixValue / (double) 0x10000;
		return nFloatValue;
	}

	public static Fixed fixDivFix(final Fixed nFix1, final Fixed nFix2) {
		throw new IllegalArgumentException("Not implemented yet");
	}

	public static Fixed fixMulFix(final Fixed nFix1, final Fixed nFix2) {
		throw new IllegalArgumentException("Not implemented yet");
	}

	/**
	 * Liefert das kleinste Argument
	 */
	public static Fixed min(final Fixed nFix1, final Fixed nFix2) {
		// Raw ints order like the real values because the scale is positive; on a tie nFix2 is
		// returned.
		return nFix1.getFixValue() < nFix2.getFixValue() ? nFix1 : nFix2;
	}

	/**
	 * Führendes 16-Bit Word (High Word) eines Integers
	 */
	private static short hiWord(final int value) {
		final short result = (short) (value >> 16);
		return result;
	}

	/**
	 * Nachfolgendes 16-Bit Word (Low Word) eines Integers
	 */
	private static short loWord(final int value) {
		final short result = (short) value;
		return result;
	}

	@Override
	public String toString() {
		final double d = fixValue2Float(value);
		return Double.toString(d);
	}

	public static boolean compareEquals(final double value1, final double value2) {
		final int v1 = float2FixValue(value1);
		final int v2 = float2FixValue(value2);
		// After truncation to raw units, values at most 1/65536 apart count as equal, e.g. 1.0 and
		// 1.00001 both map to 65536.
		return Math.abs(v1 - v2) <= 1;
	}

}
