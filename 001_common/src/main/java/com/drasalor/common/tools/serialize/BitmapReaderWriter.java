/*
 * Reads a bitmap blob made of tagged records and hands the payload bytes, with a format guessed
 * from the leading bytes, to the Bitmap given at construction. readContents loops over tags until
 * end of input and throws on any tag other than CMBMP_Kenn. clear resets the bitmap to an empty
 * array with format 0.
 */
package com.drasalor.common.tools.serialize;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.types.Bitmap;

/**
 * 
 * Reads bitmap data from a tagged binary blob into a {@link Bitmap}.
 * 
 * @deprecated
 */
@Deprecated
public class BitmapReaderWriter extends StructuredBinary {

	Bitmap bitmap = null;

	private static final int CMBMP_Kenn = 777;

	/**
	 * A null bitmap is rejected at construction, so readContents and clear always have a target.
	 */
	public BitmapReaderWriter(Bitmap bmp) {
		if (bmp == null)
			throw new IllegalArgumentException();
		bitmap = bmp;
	}

	public Bitmap getBitmap() {
		return bitmap;

	}

	/**
	 * Überschreiben, um die spezifischen Datenbereiche zu lesen
	 * 
	 * @throws ComoException
	 */
	@Override
	public void readContents() throws ComoException
	{
		Tag tag = new Tag();

		while (!eof) {
			readTag(tag);
			if (eof)
				break;

			switch (tag.tag) {
			case CMBMP_Kenn:
				// A length of zero or less is skipped rather than read; buf then stays null, and
				// the size > 4 check below keeps it from being dereferenced.
				int size = getBinLen();
				byte[] buf = null;
				if (size > 0) {
					buf = new byte[size];
					readBinaryValue(buf, 0, size);
				} else {
					skipValue();
				}
				// Only payloads longer than four bytes reach the bitmap, so a payload of 1 to 4
				// bytes is read and then dropped. Format stays 0 when neither signature matches.
				if (size > 4) {
					// erstmal raten, welches Format es ist
					byte b0 = buf[0];
					byte b1 = buf[1];
					byte b2 = buf[2];
					byte b3 = buf[3];
					int format = 0;
					// JPG-Daten beginnen mit FF D8 FF E0
					if (b0 == (byte) 0xFF && b1 == (byte) 0xD8 && b2 == (byte) 0xFF && b3 == (byte) 0xE0) {
						format = 1; // 1: jpg
					}
					// PNG-Daten beginnen mit 89 50 4E 47
					else if (b0 == (byte) 0x89 && b1 == (byte) 0x50 && b2 == (byte) 0x4E && b3 == (byte) 0x47) {
						format = 2; // 2: png
					}
					bitmap.setData(buf, format);
				}
				break;
			default:
				throw new ComoException("Blob structure is damaged.", ErrorType.INVALID_BLOB_STRUCTURE);
			}
		}
	}

	/**
	 * Überschreiben, um die spezifischen Datenbereiche zu schreiben
	 * 
	 * @throws ComoException
	 */
	@Override
	public void writeContents() throws ComoException
	{
		SafeGuard.isTrue(false, "BitmapReaderWriter.writeContents not yet implemented.");
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void clear() {
		if (bitmap != null)
			bitmap.setData(new byte[0], 0);
	}

}
