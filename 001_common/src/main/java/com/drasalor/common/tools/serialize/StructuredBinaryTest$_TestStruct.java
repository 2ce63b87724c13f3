package com.drasalor.common.tools.serialize;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

/**
 * The Class _TestStruct.
 * 
 * This class is for testing the read and write methods of StructuredBinary. A
 * StructuredBinary is a serialization wrapper for the writing and
 * the reading operations.
 * 
 */
class _TestStruct extends StructuredBinary {

	/** The type. */
	private Types type;
	
	/** The data. */
	private Object[] data;

	/**
	 * _TestStruct.
	 * 
	 * @param type
	 *            the type
	 * @param data
	 *            the data
	 */
	_TestStruct(Types type, Object[] data) {
		this.type = type;
		this.data = data;
	}

	/**
	 * Compares two 'struct test'. The 'struct tests' are equal if they both
	 * share the same data.
	 * 
	 * @param obj
	 *            the 'struct test'
	 * @return true, if the two 'struct tests' are equal.
	 */
	public boolean equals(Object obj) {
		boolean ret = true;
		// The elements are compared only when both objects hold the same type and the same number
		// of elements.
		if (obj == null || obj instanceof _TestStruct == false) {
			ret = false;
		} else {
			_TestStruct testStruct = (_TestStruct) obj;
			if (type != testStruct.type
					|| data.length != testStruct.data.length) {
				ret = false;
			} else {
				for (int idx = 0; idx < data.length; idx++) {
					if (type == Types.DOUBLE) {
						// The array's runtime type must match `type`: Byte[], Short[], Integer[]
						// for LONG, Double[], or String[]. Otherwise these casts throw
						// ClassCastException.
						double d1 = ((Double[]) data)[idx];
						double d2 = ((Double[]) testStruct.data)[idx];
						if (d1 != d2) {
							double diff = d1 - d2;
							if (diff < 0) {
								diff = -diff;
							}
							// Doubles count as equal within an absolute tolerance of 0.00001, so
							// small rounding differences after a round trip still compare equal.
							if (diff > 0.00001) {
								ret = false;
								break;
							}
						}
					} else if (!data[idx].equals(testStruct.data[idx])) {
						ret = false;
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Reads all structured fields from the serialization stream and sets
	 * corresponding fields in the object currently attached to this object.
	 * Call this method only after providing a serialization stream using
	 * setSource().
	 * 
	 * @throws ComoException
	 */
	public void readContents() throws ComoException {
		StructuredBinary.Tag tag = new StructuredBinary.Tag();

		// Every element is reset first, so elements whose tag is missing from the stream read back
		// as 0 or "".
		clear();
		while (!eof) {
			readTag(tag);
			if (eof) {
				break;
			} else if (tag.tag <= 0 || tag.tag > data.length) {
				throw new ComoException("Blob structure damaged",
						ErrorType.INVALID_BLOB_STRUCTURE);
			}
			int idx = tag.tag - 1;
			if (type == Types.BYTE) {
				int value = readSignedCharValue();
				((Byte[]) data)[idx] = (byte) value;
			} else if (type == Types.SHORT) {
				int value = readSignedShortValue();
				((Short[]) data)[idx] = (short) value;
			} else if (type == Types.LONG) {
				long value = readSignedLongValue();
				((Integer[]) data)[idx] = (int)value;
			} else if (type == Types.DOUBLE) {
				double value = readDoubleValue();
				((Double[]) data)[idx] = value;
			} else if (type == Types.STRING) {
				String value = readStringValue();
				((String[]) data)[idx] = value;
			} else if (type == Types.WIDESTRING) {
				String value = readWidestringValue();
				((String[]) data)[idx] = value;
			}
		}
	}

	/**
	 * Writes all structured fields defined by the object currently attached at
	 * this object to the serialization stream.
	 * 
	 * @throws ComoException
	 */
	public void writeContents() throws ComoException {
		for (int idx = 0; idx < data.length; idx++) {
			if (type == Types.BYTE) {
				// Element idx is written under tag idx + 1, which matches the 1-based check in
				// readContents().
				writeSignedCharValue(idx + 1, ((Byte[]) data)[idx]);
			} else if (type == Types.SHORT) {
				writeSignedShortValue(idx + 1, ((Short[]) data)[idx]);
			} else if (type == Types.LONG) {
				writeSignedLongValue(idx + 1, ((Integer[]) data)[idx]);
			} else if (type == Types.DOUBLE) {
				writeDoubleValue(idx + 1, ((Double[]) data)[idx]);
			} else if (type == Types.STRING) {
				writeStringValue(idx + 1, ((String[]) data)[idx]);
			} else if (type == Types.WIDESTRING) {
				writeWidestringValue(idx + 1, ((String[]) data)[idx]);
			}
		}
	}

	/**
	 * Clears the contents of the object currently attached at this object.
	 */
	public void clear() {
		for (int idx = 0; idx < data.length; idx++) {
			if (type == Types.BYTE) {
				((Byte[]) data)[idx] = 0;
			} else if (type == Types.SHORT) {
				((Short[]) data)[idx] = (short) 0;
			} else if (type == Types.LONG) {
				((Integer[]) data)[idx] = 0;
			} else if (type == Types.DOUBLE) {
				((Double[]) data)[idx] = (double) 0;
			} else if (type == Types.STRING || type == Types.WIDESTRING) {
				((String[]) data)[idx] = "";
			}
		}
	}

	/**
	 * Checks if is structure empty.
	 * 
	 * @return true, if structure is empty
	 */
	public boolean isEmpty() {
		boolean ret = true;
		if (data != null && data.length != 0) {
			ret = false;
		}
		return ret;
	}

}
