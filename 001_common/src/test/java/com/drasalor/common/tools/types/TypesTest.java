/*
 * Checks several value types: `CMProperties` built from command-line arguments with typed getters
 * and defaults, `CMDate` parsing with a valid flag and locale forms, `CMPrice` conversion to
 * database cents, a `CMLoginToken` round trip through `PwCrypt`, and an `IntArray` that keeps its
 * values sorted and unique.
 */
package com.drasalor.common.tools.types;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.misc.PwCrypt;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class TypesTest {

	@Test
	void propertiesFromCommandLineArguments() throws Exception {
		// Options start with "-" or "--". A quoted value keeps its space and dash and loses the
		// quotes, and an option with no value (`--verbose`) reads as true.
		CMProperties props = CMProperties.fromArgs(new String[] {"-port", "8080", "--verbose", "-name", "\"a -b\"", "-ratio", "x"});
		assertEquals(8080, props.getRequiredInt("port"));
		assertTrue(props.getBool("verbose"));
		assertEquals("a -b", props.getProperty("name"));
		// "x" does not parse as a double, so the default 1.5 is returned.
		assertEquals(1.5, props.getDouble("ratio", 1.5));
		assertFalse(props.getBool("missing", false));
		// A value with no option name before it is rejected.
		assertThrows(IllegalArgumentException.class, () -> CMProperties.fromArgs(new String[] {"value"}));
	}

	@Test
	void dateParsingTellsValidFromInvalid() {
		Pair<Date, Boolean> parsed = CMDate.parseStr("2024-03-15");
		assertTrue(parsed.getSecond());
		Calendar cal = new GregorianCalendar();
		cal.setTime(parsed.getFirst());
		assertEquals(2024, cal.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, cal.get(Calendar.MONTH));
		assertEquals(15, cal.get(Calendar.DAY_OF_MONTH));
		// An empty string yields the default date together with a false valid flag, so callers can
		// tell it from a parsed date.
		assertEquals(CMDate.getDefaultDate(), CMDate.parseStr("").getFirst());
		assertFalse(CMDate.parseStr("").getSecond());
		cal.setTime(CMDate.parseStr("2024-03-15 12:30 am").getFirst());
		// 12:30 am is half past midnight, hour 0.
		assertEquals(0, cal.get(Calendar.HOUR_OF_DAY));
		assertDoesNotThrow(() -> CMDate.stringLocaleIndependentToDatetime("2024-03-15"));
		// a date time in another locale's form keeps its time
		CMDate us = CMDate.getInstance(Locale.US);
		// The US instance still accepts the day.month.year form; the two times lie one minute
		// apart, which is 60000 ms.
		assertEquals(60_000, us.stringToDatetime("15.03.2024 10:31:00").getTime() - us.stringToDatetime("15.03.2024 10:30:00").getTime());
	}

	@Test
	void priceConvertsToDatabaseCents() {
		// With German separators, "12," has no decimal digits, so it means 12.00 and becomes 1200
		// cents.
		assertEquals("1200", CMPrice.convertToDBPrice("12,", Locale.GERMANY));
	}

	@Test
	void loginTokenRoundTripThroughPwCrypt() {
		PwCrypt crypter = new PwCrypt(PwCrypt.Method.PWC80);
		String token = new CMLoginToken("scott", "tiger").getToken(crypter);
		// The constructor taking a token and the crypter reverses `getToken`, giving back both
		// plain parts.
		CMLoginToken back = new CMLoginToken(token, crypter);
		assertEquals("scott", back.getPlainUsername());
		assertEquals("tiger", back.getPlainPassword());
	}

	@Test
	void intArraySortsAndKeepsValuesUnique() {
		IntArray array = IntArray.newInstance(5, 3, 9);
		array.setSortFlag(true); // sorts now and keeps later values in order
		// 3 is already present, so `addUni` rejects it; 4 is inserted in sorted place, between 3
		// and 5.
		assertFalse(array.addUni(3));
		assertTrue(array.addUni(4));
		assertArrayEquals(new int[] {3, 4, 5, 9}, array.getArray());
	}
}
