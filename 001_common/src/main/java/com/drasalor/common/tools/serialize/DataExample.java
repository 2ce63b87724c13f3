/*
 * Builds one sample Data with every field set to a fixed value and exposes a constant byte array;
 * each createData call returns a new object.
 */
package com.drasalor.common.tools.serialize;

public class DataExample {
	
	final private static byte []dump = new byte[]{
			0x11, -11, -100, 0x11, -10, 100, 0x21, -9, -40, -16, 0x21, -8, 0x27, 0x10,
			0x31, -7, -128, 00, 3, -24, 0x31, -6, 127, -1, -4, 0x17, 0x51, -5, 00, 0x0b,
			's','t','r','i','n','g','V','a','l','u','e',-111, -4, 00, 00, 00, 0x0f,
			00,'w', 00,'i', 00,'d', 00,'e', 00,'s', 00,'t', 00,'r', 00,'i', 00,'n', 00,'g',
			00,'V', 00,'a', 00,'l', 00,'u', 00,'e', 'o', -1};
	
	private DataExample() {}
	
	public static Data createData() {
		Data data = new Data();
		data.signed8BitValue = -100;
		data.unsigned8BitValue = 100;
		data.signed16BitValue = -10000;
		data.unsigned16BitValue = 10000;
		// These long literals are Integer.MIN_VALUE + 1000 and, below, Integer.MAX_VALUE - 1000,
		// so both fall inside the 32-bit signed range.
		data.signed32BitValue = -2147482648L;
		data.unsigned32BitValue = 2147482647L;
		data.stringValue = "stringValue";
		data.widestringValue = "widestringValue";
		return	data;
	}

	public static byte[] getByteData() {
		return dump;
	}
}
