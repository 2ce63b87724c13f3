package com.drasalor.common.tools.types;

//Eventuell veraltet
@Deprecated
public class Bitmap {
	
	// Bitmap formats
	public static final int BMPFMT_UNDEF = 0;
	public static final int BMPFMT_JPEG = 1;
	public static final int BMPFMT_UNCOMP = 2;
	
	private byte[] data = null;
	private int format = BMPFMT_UNDEF;

	public Bitmap() {
	}

	/**
	 * Stores the array reference as given, without a copy, and accepts any int as format.
	 */
	public Bitmap(byte[] bitmapData, int bitmapFormat) {
		data = bitmapData;
		format = bitmapFormat;
	}

	/**
	 * @return the data
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * @return the format
	 */
	public int getFormat() {
		return format;
	}

	/**
	 * @param bitmapData the data to set
	 * @param bitmapFormat the format to set
	 */
	public void setData(byte[] bitmapData, int bitmapFormat) {
		data = bitmapData;
		format = bitmapFormat;
	}
	
	/**
	 * Reports byte count and numeric format, e.g. "Size = 1024 Format = 1"; a null array prints
	 * "<null>".
	 */
	public String toString() {
		if(data == null) {
			return "<null>";	
		}else {
			return "Size = " + data.length + " Format = " + format;
		}
	}

}
