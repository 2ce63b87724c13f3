/*
 * Defines the common base for tagged binary readers and writers: subclasses supply storeData,
 * loadData, isEmpty and clear, and the base derives a CRC-32 checksum by serializing the object
 * into memory. The writeChecksum flag is the only shared state, and getChecksum raises it for the
 * duration of one storeData call.
 */
package com.drasalor.common.tools.serialize;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 * Abstract super class for readers and writers of tagged binary formats.
 * 
 */
abstract class Binary {

	/**
	 * True only while getChecksum runs storeData, so a subclass can tell a checksum pass from a
	 * normal store through isWriteChecksum.
	 */
	private boolean writeChecksum = false;

	protected Binary() {

	}

	protected boolean isWriteChecksum() {
		return writeChecksum;
	}

	protected void setWriteChecksum(boolean writeChecksum) {
		this.writeChecksum = writeChecksum;
	}

	/**
	 * Calculate a checksum about the data in this binary.
	 * 
	 * @return a signed int value, representing the calculated checksum.
	 */
	public int getChecksum() throws ComoException {
		int checksum = 0;

		try (ByteArrayOutputStream writer = new ByteArrayOutputStream();) {
			setWriteChecksum(true);

			storeData(writer);

			writer.flush();

			CRC32 crcCalculator = new CRC32();
			crcCalculator.update(writer.toByteArray());
			// CRC32 yields an unsigned 32-bit value in a long; the cast keeps the low 32 bits, so
			// 0xFFFFFFFF becomes -1.
			checksum = (int) crcCalculator.getValue();
		} catch (IOException ioException) {
			throw new ComoException("IO-Error during calculation of checksum", ErrorType.IO_EXCEPTION, ioException);
		} finally {
			// Reset in finally so that a failing storeData never leaves the object in checksum
			// mode.
			setWriteChecksum(false);
		}

		return checksum;
	}

	/**
	 * Concrete subclass has to overwrite to store its data into the data
	 * stream.
	 */
	abstract void storeData(OutputStream writer) throws ComoException;

	/**
	 * Concrete subclass has to overwrite to load its data from the data stream.
	 */
	abstract void loadData(InputStream reader) throws ComoException;

	public abstract boolean isEmpty();

	/**
	 * Clear the content of this binary.
	 */
	public abstract void clear();
}
