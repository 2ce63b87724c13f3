/*
 * Supplies sample data for serialization code: a DataContainer holding two Data objects from
 * DataExample, and a constant byte array. The two static methods do not depend on each other, and
 * the class cannot be instantiated.
 */
package com.drasalor.common.tools.serialize;

public class DataContainerExample {
	
	final private static byte []dump = new byte[]{0x61,
			-12, 0x11, -11, -100, 0x11, -10, 100, 0x21, -9, -40, -16, 0x21, -8, 0x27, 0x10,
			0x31, -7, -128, 00, 3, -24, 0x31, -6, 127, -1, -4, 0x17, 0x51, -5, 00, 0x0b,
			's','t','r','i','n','g','V','a','l','u','e',-111, -4, 00, 00, 00, 0x0f,
			00,'w', 00,'i', 00,'d', 00,'e', 00,'s', 00,'t', 00,'r', 00,'i', 00,'n', 00,'g',
			00,'V', 00,'a', 00,'l', 00,'u', 00,'e', 'o', -1,
			0x61,
			-12, 0x11, -11, -100, 0x11, -10, 100, 0x21, -9, -40, -16, 0x21, -8, 0x27, 0x10,
			0x31, -7, -128, 00, 3, -24, 0x31, -6, 127, -1, -4, 0x17, 0x51, -5, 00, 0x0b,
			's','t','r','i','n','g','V','a','l','u','e',-111, -4, 00, 00, 00, 0x0f,
			00,'w', 00,'i', 00,'d', 00,'e', 00,'s', 00,'t', 00,'r', 00,'i', 00,'n', 00,'g',
			00,'V', 00,'a', 00,'l', 00,'u', 00,'e', 'o', -1,
			'o', -1};
	
	private DataContainerExample() {}
	
	public static DataContainer createData() {
		DataContainer data = new DataContainer();
		// Each add gets a freshly built Data, so the container's two entries are distinct objects
		// with the same field values.
		data.add(DataExample.createData());
		data.add(DataExample.createData());
		return	data;
	}

	public static byte[] getByteData() {
		// Returns the shared static array rather than a copy, so any write to it is seen by every
		// later caller.
		return dump;
	}
}
