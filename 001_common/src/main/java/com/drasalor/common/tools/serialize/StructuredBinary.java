/*
 * Reads and writes a tagged big-endian binary format. Each field starts with a 16-bit word holding
 * a 12-bit field number and a 4-bit type nibble, followed by a payload sized by that type, and
 * every structure ends with a KENN_ENDSTRUCT tag. Subclasses implement writeContents and
 * readContents with the protected helpers, and storeData and loadData bind the stream around those
 * calls. Reading is stateful: readTag records the next field's type and lengths, then exactly one
 * value reader or skipValue must consume it. In compact mode writers choose the narrowest encoding
 * and readers accept it. getContent and setContent add optional zip compression.
 */
package com.drasalor.common.tools.serialize;

import com.drasalor.common.tools.database.DbGlobalDefs;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ComoRuntimeException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.misc.ZipArchiveTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Observable;
import java.util.Observer;

/**
 * SRD-Files werden mit strukturierten Kennungsdateien realisiert. Die Kennungsdateien
 * haben ein spezielles Format, das in diesem Package verwaltet wird.
 * <p>
 * Die Klasse ist abstrakt, da es viele Definitionen gibt, die dieses Format benutzen.
 * Die Entwickler klinken sich mit ihren eigenen Definitionen ein.
 * <p>
 */
public abstract class StructuredBinary extends Binary {

	/**
	 * Messages shared by all failures; read failures report INVALID_BLOB_STRUCTURE, write failures
	 * IO_EXCEPTION.
	 */
	private static final String blobStructureDamaged = "Blob structure is damaged.";
	private static final String blobStructureOutputError = "Cannot write blob structure.";
	private static final String emptyStr = "";
	/**
	 * END_BLOB is returned by the primitive readers when the stream yields no bytes, together with
	 * setting eof.
	 */
	public static final int END_BLOB = -1;
	public static final int OLDK_ENDSTRUCT = -1;
	/**
	 * KENN_ENDSTRUCT is the field number storeData writes after the contents; readTag turns it
	 * into eof for the current structure. KennMask covers the type nibble bits, which a field
	 * number must leave clear.
	 */
	public static final int KENN_ENDSTRUCT = 0xfff;
	public static final int KennMask = 0xf000;
	/*
	 * This is a simple implementation of a serialization format. The bulk of
	 * fields normally have numbers less than the max len for a short. So there
	 * is not too much room to compact short values. A single tag item has the
	 * following structure:
	 * 
	 * serialize = { tag } ; tag = 16 bit value with bits 12..15
	 * giving the type of the value. This schematic normally asks for typed data
	 * elements on deserialization. The tag numbers are used by the application -
	 * they have no relevance for other items but for communication between
	 * sender and receiver. Currently the following tag types are defined:
	 * 
	 * value = [nibble] of bit number 12..15 in tag ; nibble = |NULLKENN| | EMPTY
	 * | | SHORT | | LONG | | INT64 | | DOUBLE | | FIXED | | STRING | | BINARY |
	 * | BYTE | | KENN
	 * 
	 * NULLKENN if nibble valid NULLKENN deserialization is not possible
	 * EMPTY tag has received the default value - just a tag information
	 * with no extra data SHORT data are in form of a 16bit word LONG data are in
	 * form of a 32bit word INT64 data are in form of a 64bit word DOUBLE data is
	 * a length (16bit word), followed by so many chars, giving the double value
	 * STRING data is a length (16bit word), followed by so many chars, giving
	 * the string FIXED data are in form of a 32bit word as the value*65536
	 * WIDESTRING data is a length (32bit word), followed by so many words,
	 * giving the wstring ; if the string can meaningful stored in it's form as
	 * single byte string this encoding is preferred - see UTF8STRING
	 * UTF8STRING data are in form of a 16bit word length, followed by so many
	 * unsigned chars, giving a UTF8 coded string ; used if the string cannot be
	 * compressed down by trailing zero elimination BINARY data is a length
	 * (32bit word), followed by so many byte, giving the data BYTE data are in
	 * form of a single (unsigned) byte KENN data is a structured sequence of
	 * multiple items and terminated by an "kenn_endstruct" tag
	 * 
	 * The fields normally are optional - the field tags are task specific for
	 * the sender/receiver application.
	 */

	// Lese- und Schreibpuffer fuer 1, 2, 4 und 8 Byte
	public static final byte[] byteBuf() {
		// Each call allocates a fresh array, so the read and write helpers share no buffer between
		// calls.
		return new byte[1];
	}

	public static final byte[] shortBuf() {
		return new byte[2];
	}

	public static final byte[] longBuf() {
		return new byte[4];
	}

	public static final byte[] int64Buf() {
		return new byte[8];
	}

	/**
	 * Proprietaeres Format fuer (u)short, (u)long Werte.
	 * Unterklassen muessen den Wert der CompactFormat-Property unterstuetzen,
	 * damit Kopfdaten so wenig als moeglich belegen. Standardmaessig wirkt sich
	 * dabei nur aus, dass Null-Werte nicht abgespeichert werden.
	 */
	private static boolean IS_COMPACT;

	/**
	 * Proprietaeres Format fuer double-Werte.
	 * Unterklassen koennen auf das proprietaere Format umschalten, wenn sinnvoll.
	 */
	private static boolean IS_USE_FIXED;

	/**
	 * Komprimierung von allen strukturierten Objekten, wo es sinnvoll ist.
	 */
	private static boolean IS_COMPRESSION;

	/**
	 * Static defaults. Each instance copies IS_COMPACT, IS_USE_FIXED and IS_COMPRESSION in its
	 * field initializers, so a change here affects only objects created afterwards. IS_USE_FIXED
	 * changes only through this setter, never from the properties.
	 */
	public static void setCompactFlag(boolean isCompact) {
		StructuredBinary.IS_COMPACT = isCompact;
	}
	public static void setUseFixedFlag(boolean isUseFixed) {
		StructuredBinary.IS_USE_FIXED = isUseFixed;
	}
	public static void setCompressionFlag(boolean isCompression) {
		StructuredBinary.IS_COMPRESSION = isCompression;
	}
	public static boolean isCompressionFlag( ) {
		return IS_COMPRESSION;
	}


	/**
	 * Filled by readTag: tag is the 12-bit field number (KENN_ENDSTRUCT at structure end). len is
	 * the string byte count, set only for STRING fields and 0 otherwise; equals compares both.
	 */
	public static class Tag {
		public Tag() {
		}

		public Tag(Tag from) {
			tag = from.tag;
			len = from.len;
		}

		public int tag;
		public int len;

		@Override
		public int hashCode() {
			return 27;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof Tag)) {
				return false;
			}
			Tag t = (Tag) o;
			return len == t.len && tag == t.tag;
		}
	}

	/**
	 * Type of the field whose tag was read last. NULLKENN means its value has been consumed and
	 * readTag may run again; KENN stays set after readStructValue, which readTag also accepts.
	 */
	Types currentType = Types.NULLKENN;
	/**
	 * Payload size of a BINARY field, read as 32 bits by readTag; reset to 0 for every other tag.
	 */
	long binaryLength = 0;
	/**
	 * Set by readTag: byte count for STRING, UTF8STRING, DOUBLE and BCD, char count for
	 * WIDESTRING, and for BYTE the byte value itself, which is why BYTE fields need no further
	 * read.
	 */
	int currentLength = 0;
	protected InputStream rd = null;
	protected OutputStream wr = null;
	/**
	 * True once the stream gave no more bytes or the end tag of the current structure was read;
	 * subclass read loops and skipValue stop on it.
	 */
	protected boolean eof = false;

	/**
	 * Per-instance copies of the static flags, taken when the object is created.
	 */
	private boolean compact = IS_COMPACT;
	private boolean useFixed = IS_USE_FIXED;
	private boolean compression = IS_COMPRESSION;

	static {
		// Load-time defaults from DbGlobalDefs; the observer re-reads the same two properties on
		// every notification, updating the statics but not existing instances.
		setCompactFlag(DbGlobalDefs.isProperty("com.drasalor.lago.blob.compact"));
		setCompressionFlag(DbGlobalDefs.isProperty("com.drasalor.lago.blob.compression"));
		
		DbGlobalDefs.getObservable().addObserver(new Observer() {
			/**
			 * Uebernimmt geaenderte Properties aus DbGlobalDefs.
			 */
			@Override
			public void update(Observable o, Object arg) {
				setCompactFlag(DbGlobalDefs.isProperty("com.drasalor.lago.blob.compact"));
				setCompressionFlag(DbGlobalDefs.isProperty("com.drasalor.lago.blob.compression"));
			}
		});
	}


	protected boolean isCompact() {
		return compact;
	}

	protected void setCompact(boolean compact) {
		this.compact = compact;
	}

	protected boolean isUseFixed() {
		return useFixed;
	}

	protected void setUseFixed(boolean useFixed) {
		this.useFixed = useFixed;
	}

	/**
	 * Sagt dem Container, ob die Daten komprimiert gespeichert werden sollen.
	 * 
	 * @return true => komprimieren
	 */
	public boolean isCompression() {
		// Consulted by getContent, which zips the storeData output when true; setContent
		// overwrites it with whether the loaded bytes were compressed.
		return compression;
	}

	/**
	 * Default ist der Wert von isCompressionFlag() bei der Erzeugung.
	 * 
	 * @param isCompression
	 *            true => komprimieren
	 */
	public void setCompression(boolean isCompression) {
		this.compression = isCompression;
	}

	/**
	 * Maps a signed byte to 0..255, e.g. -1 becomes 255.
	 */
	private static final int get8BitUnsigned(final byte b) {
		if (b < 0) {
			return b + 256;
		} else {
			return b;
		}
	}

	/**
	 * Counterpart of get8BitUnsigned for 0..255: 200 becomes 200 - 256 = -56, stored as 0xC8.
	 */
	private static final void set8BitUnsigned(int nByte, final byte buf[]) {
		if (nByte > 0x80) {
			buf[0] = (byte) (nByte - 256);
		} else {
			buf[0] = (byte) nByte;
		}
	}

	/**
	 * Maps a 4-bit code back to a character. Codes 14 and 15 yield char 0, which readBCDString
	 * drops, so the padding nibble disappears; 10 gives '.'.
	 */
	private static char decodeBCD(int bcd) {
		char chr = 0;
		if (bcd >= 0 && bcd <= 9) {
			chr = (char) ('0' + bcd);
		} else if (bcd == BCD_POINT) {
			chr = '.';
		} else if (bcd == BCD_MINUS) {
			chr = '-';
		} else if (bcd == BCD_PLUS) {
			chr = '+';
		} else if (bcd == BCD_EXPO) {
			chr = 'e';
		}
		return chr;
	}

	// BCD-Implementierung
	private static final int BCD_POINT = 10;

	/**
	 * Codes 10 to 13 carry the non-digit characters; BCD_UNDEF pads an odd-length string and marks
	 * characters without a code.
	 */
	private static final int BCD_MINUS = 11;

	private static final int BCD_PLUS = 12;

	private static final int BCD_EXPO = 13;

	private static final int BCD_UNDEF = 14;

	/**
	 * Both ',' and '.' map to BCD_POINT, so a comma is read back as '.', and 'E' comes back as
	 * 'e'. Other characters yield BCD_UNDEF, which mayWriteBCD rules out before writing.
	 */
	private static int encodeBCD(char ch) {
		int bcd = BCD_UNDEF;
		if (ch >= '0' && ch <= '9') {
			bcd = ch - '0';
		} else if (ch == '.' || ch == ',') {
			bcd = BCD_POINT;
		} else if (ch == '-') {
			bcd = BCD_MINUS;
		} else if (ch == '+') {
			bcd = BCD_PLUS;
		} else if (ch == 'e' || ch == 'E') {
			bcd = BCD_EXPO;
		}
		return bcd;
	}

	/**
	 * Returns END_BLOB and sets eof when no byte could be read; readTag uses it for the BYTE value
	 * and the BCD length.
	 */
	private final int read8BitUnsigned() throws ComoException {
		try {
			final byte[] buf = byteBuf();
			final int nByte = rd.read(buf);
			if (nByte == 1) {
				return get8BitUnsigned(buf[0]);
			} else {
				eof = true;
				return END_BLOB;
			}
		} catch (final IOException e) {
			throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE, e); 
		}
	}

	private final void write8BitUnsigned(final int nByte) throws ComoException {
		try {
			final byte[] buf = byteBuf();
			set8BitUnsigned(nByte, buf);
			wr.write(buf);
		} catch (final Exception e) {
			throw new ComoException(blobStructureOutputError, ErrorType.IO_EXCEPTION, e);
		}
	}

	private final void write8BitSigned(final int nByte) throws ComoException {
		try {
			final byte[] buf = byteBuf();
			buf[0] = (byte) nByte;
			wr.write(buf);
		} catch (final Exception e) {
			throw new ComoException(blobStructureOutputError, ErrorType.IO_EXCEPTION, e);
		}
	}

	/**
	 * Big-endian: buf {0x12, 0x34} gives 0x34 + (0x12 << 8) = 0x1234.
	 */
	private static final int get16BitUnsigned(final byte[] buf) {
		byte nByte = buf[0];
		short nHi = nByte;
		if (nHi < 0) {
			nHi += 256;
		}
		nByte = buf[1];
		short nLo = nByte;
		if (nLo < 0) {
			nLo += 256;
		}
		final int result = nLo + (nHi << 8);
		return result;
	}

	/**
	 * The low byte is derived by subtracting the sign-extended high byte: for 0xFF80, nHi is -1,
	 * so 0xFF80 + 256 = 0x10080, whose low byte 0x80 is stored.
	 */
	private static final void set16BitUnsigned(final int nShort, final byte[] buf) {
		final byte nHi = (byte) (nShort >> 8);
		buf[0] = nHi;
		final byte nLo = (byte) (nShort - (nHi << 8));
		buf[1] = nLo;
	}

	/**
	 * Reads a big-endian 16-bit word. A read returning 0 bytes sets eof and returns END_BLOB; any
	 * other count below 2 is treated as a damaged structure.
	 */
	private final int read16BitUnsigned() throws ComoException {
		try {
			final byte[] buf = shortBuf();
			final int nByte = rd.read(buf);
			if (nByte == 2) {
				return get16BitUnsigned(buf);
			} else if (nByte != 0) {
				throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
			} else {
				eof = true;
				return END_BLOB;
			}
		} catch (final Exception e) {
			throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE, e);
		}
	}

	private final void write16BitUnsigned(final int nShort) throws ComoException {
		try {
			final byte[] buf = shortBuf();
			set16BitUnsigned(nShort, buf);
			wr.write(buf);
		} catch (final Exception e) {
			throw new ComoException(blobStructureOutputError, ErrorType.IO_EXCEPTION, e);
		}
	}

	/**
	 * Two's complement from the unsigned word: 0xFFFE (65534) becomes 65534 - 65536 = -2.
	 */
	private final int read16BitSigned() throws ComoException {
		int nResult = read16BitUnsigned();
		if (nResult >= 0x8000) {
			nResult -= 0x10000;
		}
		return nResult;
	}

	/**
	 * Counterpart of read16BitSigned: -2 becomes 0x10000 - 2 = 0xFFFE. Tags with a type nibble of
	 * 8 or above arrive here as positive values up to 0xFFFF and pass unchanged.
	 */
	private final void write16BitSigned(int nShort) throws ComoException {
		if (nShort < 0) {
			nShort = 0x10000 + nShort;
		}
		write16BitUnsigned(nShort);
	}

	/**
	 * Big-endian: bytes 00 01 00 00 give 1 << 16 = 65536; the result is always in 0..0xFFFFFFFF.
	 */
	private static final long get32BitUnsigned(final byte[] buf) {
		byte nByte = buf[0];
		long nHi3 = nByte;
		if (nHi3 < 0) {
			nHi3 += 256;
		}
		nHi3 <<= 24;
		nByte = buf[1];
		long nHi2 = nByte;
		if (nHi2 < 0) {
			nHi2 += 256;
		}
		nHi2 <<= 16;
		nByte = buf[2];
		long nHi1 = nByte;
		if (nHi1 < 0) {
			nHi1 += 256;
		}
		nHi1 <<= 8;
		nByte = buf[3];
		long nLo = nByte;
		if (nLo < 0) {
			nLo += 256;
		}
		final long result = nLo + nHi1 + nHi2 + nHi3;
		return result;
	}

	/**
	 * Stores the value big-endian, e.g. 65536 gives 00 01 00 00.
	 */
	private static final void set32BitUnsigned(final long nLong, final byte[] buf) {
		final byte nHi3 = (byte) (nLong >> 24);
		final byte nHi2 = (byte) (nLong >> 16);
		final byte nHi1 = (byte) (nLong >> 8);
		final byte nLo = (byte) (nLong % 256);
		buf[0] = nHi3;
		buf[1] = nHi2;
		buf[2] = nHi1;
		buf[3] = nLo;
	}

	/**
	 * Same end-of-data rule as read16BitUnsigned, for four bytes; used for LONG and FIXED payloads
	 * and the BINARY and WIDESTRING lengths.
	 */
	private final long read32BitUnsigned() throws ComoException {
		try {
			final byte[] buf = longBuf();
			final int nByte = rd.read(buf);
			if (nByte == 4) {
				return get32BitUnsigned(buf);
			} else if (nByte != 0) {
				throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
			} else {
				eof = true;
				return END_BLOB;
			}
		} catch (final Exception e) {
			throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE, e);
		}
	}

	private final void write32BitUnsigned(long nLong) throws ComoException {

		try {
			final byte[] buf = longBuf();
			set32BitUnsigned(nLong, buf);
			wr.write(buf);
		} catch (final Exception e) {
			throw new ComoException(blobStructureOutputError, ErrorType.IO_EXCEPTION, e);
		}
	}

	/**
	 * Example: 0xFFFFFFFF becomes -1.
	 */
	private final long read32BitSigned() throws ComoException {
		long nResult = read32BitUnsigned();
		if (nResult >= 0x80000000L) {
			nResult -= 0x100000000L;
		}
		return nResult;
	}

	/**
	 * Example: -1 becomes 0x100000000 - 1 = 0xFFFFFFFF before the unsigned write.
	 */
	private final void write32BitSigned(long nLong) throws ComoException {
		if (nLong < 0) {
			final long tmp = 0x100000000L;
			nLong = tmp + nLong;
		}
		write32BitUnsigned(nLong);
	}

	/**
	 * Shifts each byte in at the low end; bits shifted past 64 fall away, so the top byte sets the
	 * sign and eight 0xFF bytes give -1.
	 */
	private static final long get64BitSigned(final byte[] buf) {
		long result = 0;
		byte nByte = buf[0];
		for (int i = 0; i < 8; i++) {
			nByte = buf[i];
			long byteLong;
			if ((byteLong = nByte) < 0) {
				byteLong += 256;
			}
			result = (result << 8) + byteLong;
		}
		return result;
	}

	/**
	 * Fills from buf[7] backwards with the low byte each round; the arithmetic shift keeps the
	 * sign, so -1 gives eight 0xFF bytes.
	 */
	private static final void set64BitSigned(long nLong, final byte[] buf) {
		for (int i = 0; i < 8; i++) {
			final long byteLong = nLong & 0xFF;
			buf[7 - i] = (byte) byteLong;
			nLong >>= 8;
		}
	}

	/**
	 * INT64 payload, with the same end-of-data rule as the shorter readers.
	 */
	private final long read64BitSigned() throws ComoException {
		try {
			final byte[] buf = int64Buf();
			final int nByte = rd.read(buf);
			if (nByte == 8) {
				return get64BitSigned(buf);
			} else if (nByte != 0) {
				throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
			} else {
				eof = true;
				return END_BLOB;
			}
		} catch (final Exception e) {
			throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE, e);
		}
	}

	private final void write64BitSigned(long nLong) throws ComoException {

		try {
			final byte[] buf = int64Buf();
			set64BitSigned(nLong, buf);
			wr.write(buf);
		} catch (final Exception e) {
			throw new ComoException(blobStructureOutputError, ErrorType.IO_EXCEPTION, e);
		}
	}

	/**
	 * Decodes currentLength bytes, two characters per byte, high nibble first. Example: bytes 0x1A
	 * 0x5E yield '1', '.', '5', and the padding nibble E is dropped, giving "1.5".
	 */
	private final String readBCDString() throws ComoException {
		if (currentLength == 0) {
			return emptyStr;
		}
		final StringBuilder buffer = new StringBuilder(currentLength * 2);
		final byte[] buf = new byte[currentLength];
		try {
			final int nByte = rd.read(buf);
			if (nByte < buf.length) {
				throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
			} else {
				for (int i = 0; i < buf.length; i++) {
					final int digits = get8BitUnsigned(buf[i]);
					// zuerst 1. Nibble des Bytes, dann 2. Nibble
					char chr = decodeBCD(digits >> 4);
					if (chr != 0) {
						buffer.append(chr);
					}
					chr = decodeBCD(digits & 0x0f);
					if (chr != 0) {
						buffer.append(chr);
					}
				}
			}
		} catch (final IOException e) {
			throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE, e);
		}
		return buffer.toString();
	}

	/**
	 * Ermittelt, ob sich die Stringinformation als BCD codieren laesst. 0-9
	 * koennen hier als Ziffern nebst den Zeichen .,-+e und E (nach IEEE) dran,
	 * also z.B. +00001.10e-3 kommen.
	 * 
	 * @param str
	 *            auf BCD zu ueberpruefender String
	 * @return true, wenn sich alle Stringzeichen direkt oder als Synonym in BCD
	 *         ausdruecken lassen
	 */
	private static boolean mayWriteBCD(String str) {
		// Checks only the character set, not that the text is a valid number; Double.toString
		// output such as "1.0E10" passes.
		boolean ret = true;
		for (int idx = 0; idx < str.length(); idx++) {
			char chr = str.charAt(idx);
			if ((chr < '0' || chr > '9') && chr != '.' && chr != ',' && chr != '-' && chr != '+' && chr != 'e'
					&& chr != 'E') {
				ret = false;
				break;
			}
		}
		return ret;
	}

	/**
	 * Schreibt einen String in Form von BCD-Codierten Zeichen.
	 * 
	 * @param str
	 *            zu schreibender String
	 * @throws ComoException
	 *             eine Ausgabefehlermeldung wird erzeugt
	 */
	private void writeBCDString(String str) throws ComoException {
		// Layout: one length byte, then (n + 1) / 2 bytes of two nibbles each. Example: "12.5"
		// gives length 2 and bytes 0x12 0xA5. Strings over 30 characters are rejected.
		if (str.length() > 30) {
			throw new IllegalArgumentException("string to long for BCD number");
		}

		byte[] buff = new byte[(str.length() + 1) >> 1];
		int idx;
		for (idx = 0; idx < str.length(); idx++) {
			char chr = str.charAt(idx);
			int bcd = encodeBCD(chr);
			// Even index sets the high nibble; the following odd index adds the low nibble into
			// the same byte.
			if ((idx & 1) == 0) {
				buff[idx >> 1] = (byte) (bcd << 4);
			} else {
				buff[idx >> 1] += (byte) bcd;
			}
		}
		// Example: "1.5" leaves idx at 3, so byte 1 becomes 0x50 + 14 = 0x5E.
		if ((idx & 1) != 0) {
			// ungerades Stringende auffuellen
			buff[idx >> 1] += BCD_UNDEF;
			idx++;
		}
		try {
			write8BitUnsigned(buff.length);
			wr.write(buff);
		} catch (Exception e) {
			throw new ComoException(blobStructureOutputError, ErrorType.IO_EXCEPTION, e);
		}
	}

	/**
	 * Puts the type nibble in bits 12 to 15 above the field number: field 5 with nibble 3 gives
	 * 0x3005.
	 */
	protected void writeTag(int tag, int nibble) throws ComoException {

		int value = tag;
		value |= nibble << 12;
		write16BitSigned(value);
	}

	/**
	 * May run only when the previous value was consumed (NULLKENN) or a nested structure was just
	 * read (KENN); otherwise the structure is reported damaged. The caller must then consume the
	 * field with one value reader or skipValue.
	 */
	protected void readTag(final Tag tag) throws ComoException {
		tag.len = 0;
		tag.tag = 0;
		if (currentType != Types.NULLKENN && currentType != Types.KENN) {
			throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
		}
		// Clear the previous field's lengths so EMPTY and fixed-size types see 0.
		binaryLength = 0;
		currentLength = 0;
		int ikenn = read16BitUnsigned();
		if (!eof) {
			if (ikenn != END_BLOB) {
				currentType = Types.getEnum((ikenn & 0xF000) >> 12);
			}
			// Typed field: read the length or inline value that follows the tag, sized by type.
			if (ikenn != END_BLOB && currentType != Types.NULLKENN) {

				tag.tag = ikenn & 0x0fff;
				if (currentType == Types.BYTE || currentType == Types.BCD) {
					// For BYTE this is the value itself, for BCD the byte count.
					currentLength = read8BitUnsigned();
				} else if (currentType == Types.STRING || currentType == Types.UTF8STRING
						|| currentType == Types.DOUBLE) {
					currentLength = read16BitUnsigned();
				} else if (currentType == Types.BINARY) {
					binaryLength = read32BitUnsigned();
				} else if (currentType == Types.WIDESTRING) {
					// The WIDESTRING char count is 32 bits; negative counts are rejected.
					currentLength = (int) read32BitSigned();
					if (currentLength < 0) {
						throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
					}
				}
			} else { // kennung

				// A NULLKENN nibble marks a structure header: the whole word is the field number,
				// and a second word follows whose nibble and low 12 bits are read as type and
				// length.
				tag.tag = ikenn;
				if (tag.tag == END_BLOB) {
					tag.tag = KENN_ENDSTRUCT;
				}
				currentLength = read16BitUnsigned();
				if (!eof) {
					currentType = Types.getEnum((currentLength & 0xF000) >> 12);
					// Only DOUBLE, STRING and BYTE keep a length from the second word; a NULLKENN
					// nibble there makes the field a nested structure (KENN).
					if (currentType == Types.DOUBLE || currentType == Types.STRING || currentType == Types.BYTE) {
						// zur Sicherheit auf die 8bit, 16bit Typen einschraenken.
						currentLength &= 0x0fff;
					} else {
						currentLength = 0;
					}
					if (currentType == Types.NULLKENN) {
						currentType = Types.KENN;
					}
				}
			}
			// eof at this point means the stream ended inside a tag, which counts as damage.
			if (eof) {
				throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
			}
			// The end tag closes the current structure; eof tells the subclass loop or skipValue
			// to stop.
			if (tag.tag == KENN_ENDSTRUCT) {
				eof = true;
			}
		}
		// tag.len is filled only for STRING fields.
		if (!eof && currentType == Types.STRING) {
			tag.len = currentLength;
		}
	}

	/**
	 * Liefert den Inhaltstyp der aktuell abgespeicherte Info
	 */
	protected Types getType() {
		// Collapses encodings to the logical type: FIXED and BCD are read by readDoubleValue and
		// UTF8STRING by readWidestringValue, so callers can dispatch on DOUBLE and WIDESTRING
		// alone.
		Types type = currentType;
		if (type == Types.FIXED || type == Types.BCD) {
			type = Types.DOUBLE;
		} else if (type == Types.UTF8STRING) {
			type = Types.WIDESTRING;
		}
		return type;
	}

	/**
	 * The byte was already read by readTag into currentLength; EMPTY yields 0 because readTag
	 * cleared it. The finally marks the field consumed even when throwing.
	 */
	protected int readUnsignedCharValue() throws ComoException {
		try {
			int bval = 0;
			if (currentType != Types.BYTE && currentType != Types.EMPTY) {
				throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
			} else {
				bval = currentLength;
			}
			return bval;
		} finally {
			currentType = Types.NULLKENN;
		}
	}

	protected void writeUnsignedCharValue(int tag, int data) throws ComoException {
		// In compact mode a zero is a bare EMPTY tag with no payload.
		if (data == 0 && isCompact()) {
			writeTag(tag, Types.EMPTY.value);
		} else {
			writeTag(tag, Types.BYTE.value);
			write8BitUnsigned(data);
		}
	}

	/**
	 * Reinterprets the stored byte as signed: 200 becomes -56.
	 */
	protected int readSignedCharValue() throws ComoException {
		try {
			int bval;
			if (currentType != Types.BYTE && currentType != Types.EMPTY) {
				throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
			} else {
				bval = currentLength;
				if (bval >= 0x80) {
					bval -= 256;
				}
			}
			return bval;
		} finally {
			currentType = Types.NULLKENN;
		}
	}

	protected void writeSignedCharValue(int tag, int data) throws ComoException {
		if (data == 0 && isCompact()) {
			writeTag(tag, Types.EMPTY.value);
		} else {
			writeTag(tag, Types.BYTE.value);
			write8BitSigned(data);
		}
	}

	/**
	 * Accepts SHORT, the BYTE form compact writers use for 1..255 (value already in
	 * currentLength), and EMPTY for 0.
	 */
	protected int readSignedShortValue() throws ComoException {
		int result = 0;
		try {
			if (currentType == Types.SHORT) {
				result = read16BitSigned();
				if (eof) {
					throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
				}
			} else if (currentType == Types.BYTE) {
				result = currentLength;
			} else if (currentType != Types.EMPTY) {
				throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
			}
		} finally {
			currentType = Types.NULLKENN;
		}
		return result;
	}

	/**
	 * Writes nothing for 0 unless force is set, so the field is absent from the stream.
	 */
	protected void writeSignedShortValue(int tag, int data, boolean force) throws ComoException {
		if (force || data != 0) {
			writeSignedShortValue(tag, data);
		}
	}

	/**
	 * Compact mode narrows 1..255 to BYTE and 0 to EMPTY; negatives and larger values always take
	 * SHORT. Example: 300 gives a SHORT tag followed by 01 2C.
	 */
	protected void writeSignedShortValue(int tag, int data) throws ComoException {
		if (isCompact() && data < 256 && data >= 0) {
			if (data == 0) {
				writeTag(tag, Types.EMPTY.value);
			} else {
				writeUnsignedCharValue(tag, data);
			}
		} else {
			writeTag(tag, Types.SHORT.value);
			write16BitSigned(data);
		}
	}

	/**
	 * Same accepted types as readSignedShortValue, but the SHORT word is not sign-extended.
	 */
	protected int readUnsignedShortValue() throws ComoException {
		int result = 0;
		try {
			if (currentType == Types.SHORT) {
				result = read16BitUnsigned();
				if (eof) {
					throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
				}
			} else if (currentType == Types.BYTE) {
				result = currentLength;
			} else if (currentType != Types.EMPTY) {
				throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
			}
		} finally {
			currentType = Types.NULLKENN;
		}
		return result;
	}

	protected void writeUnsignedShortValue(int tag, int data) throws ComoException {
		if (isCompact() && data < 256 && data >= 0) {
			if (data == 0) {
				writeTag(tag, Types.EMPTY.value);
			} else {
				writeUnsignedCharValue(tag, data);
			}
		} else {
			writeTag(tag, Types.SHORT.value);
			write16BitUnsigned(data);
		}
	}

	/**
	 * Falls back to readUnsignedShortValue for the SHORT, BYTE and EMPTY forms compact writers use
	 * for 0..0xFFFF; any other type is rejected there.
	 */
	protected long readSignedLongValue() throws ComoException {
		long result = 0;
		try {
			if (currentType == Types.EMPTY) {
				// nichts
			} else if (currentType == Types.LONG) {
				result = read32BitSigned();
				if (eof) {
					throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
				}
			} else {
				result = readUnsignedShortValue();
			}
		} finally {
			currentType = Types.NULLKENN;
		}
		return result;
	}

	protected void writeSignedLongValue(int tag, long data, boolean force) throws ComoException {
		if (force || data != 0) {
			writeSignedLongValue(tag, data);
		}
	}

	/**
	 * Compact example: 300 goes to writeUnsignedShortValue, which writes SHORT since 300 exceeds
	 * 255. 70000 or -1 take a full LONG.
	 */
	protected void writeSignedLongValue(int tag, long data) throws ComoException {
		if (data < 0x10000L && data >= 0 && isCompact()) {
			if (data == 0) {
				writeTag(tag, Types.EMPTY.value);
			} else {
				writeUnsignedShortValue(tag, (int) data);
			}
		} else {
			writeTag(tag, Types.LONG.value);
			write32BitSigned(data);
		}
	}

	/**
	 * Like readSignedLongValue, but LONG payloads are not sign-extended and range over
	 * 0..0xFFFFFFFF.
	 */
	protected long readUnsignedLongValue() throws ComoException {
		long result = 0;
		try {
			if (currentType == Types.EMPTY) {
				// nichts
			} else if (currentType == Types.LONG) {
				result = read32BitUnsigned();
				if (eof) {
					throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
				}
			} else {
				result = readUnsignedShortValue();
			}
		} finally {
			currentType = Types.NULLKENN;
		}
		return result;
	}

	protected void writeUnsignedLongValue(int tag, long data) throws ComoException {

		if (isCompact() && data < 0x10000L && data >= 0) {
			if (data == 0) {
				writeTag(tag, Types.EMPTY.value);
			} else {
				writeUnsignedShortValue(tag, (int) data);
			}
		} else {
			writeTag(tag, Types.LONG.value);
			write32BitUnsigned(data);
		}
	}

	/**
	 * Narrower forms go to readUnsignedLongValue, matching writeSignedInt64Value, which writes
	 * 0..0xFFFFFFFF through writeUnsignedLongValue in compact mode.
	 */
	protected long readSignedInt64Value() throws ComoException {
		long result = 0;
		try {
			if (currentType == Types.EMPTY) {
				// nichts
			} else if (currentType == Types.INT64) {
				result = read64BitSigned();
				if (eof) {
					throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
				}
			} else {
				result = readUnsignedLongValue();
			}
		} finally {
			currentType = Types.NULLKENN;
		}
		return result;
	}

	protected void writeSignedInt64Value(int tag, long data) throws ComoException {
		if (isCompact() && data < 0x100000000L && data >= 0) {
			if (data == 0) {
				writeTag(tag, Types.EMPTY.value);
			} else {
				writeUnsignedLongValue(tag, data);
			}
		} else {
			writeTag(tag, Types.INT64.value);
			write64BitSigned(data);
		}
	}

	/**
	 * DOUBLE is text read through readStringValue after retagging as STRING, BCD is nibble text,
	 * FIXED is a 32-bit value scaled by 65536, and EMPTY gives 0.0. Text that Double.parseDouble
	 * rejects yields 0.0 instead of an error.
	 */
	protected double readDoubleValue() throws ComoException {
		double result = 0.0;
		try {
			if (currentType == Types.DOUBLE || currentType == Types.BCD) {
				String str;
				if (currentType == Types.DOUBLE) {
					currentType = Types.STRING;
					str = readStringValue();
				} else {
					str = readBCDString();
				}
				//Nur die wichtigsten Parse-Exceptions auswerten
				try {
					result = Double.parseDouble(str);
				} catch (NumberFormatException e) {
					result = 0.0;
				} 
			} else if (currentType == Types.FIXED) {
				final long fixed = read32BitSigned();
				if (eof) {
					throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
				}
				// Example: 98304 / 65536.0 = 1.5.
				result = fixed / 65536.0;
			} else if (currentType != Types.EMPTY) {
				throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
			}
		} finally {
			currentType = Types.NULLKENN;
		}
		return result;
	}

	protected void writeDoubleValue(int tag, double data, boolean force) throws ComoException {
		if (force || data != 0.0) {
			writeDoubleValue(tag, data);
		}
	}

	/**
	 * In compact mode 0.0 gives EMPTY. With useFixed, magnitudes from 0.01 up to below 0x7fff
	 * become FIXED. Otherwise the Double.toString text goes as BCD if compact and mayWriteBCD
	 * accepts it, else as DOUBLE text with a 16-bit length.
	 */
	protected void writeDoubleValue(int tag, double data) throws ComoException {
		if (data == 0.0 && isCompact()) {
			writeTag(tag, Types.EMPTY.value);
		}
		// Try to store the numeric value as compressed FIXED data instead of string...
		else if (isCompact() && isUseFixed() && ((data >= 0.01 && data < 0x7fff) || (data <= -0.01 && data > -0x7fff))) {
			long fixed = 0;
			double round;
			if (data < 0) {
				round = -0.5;
			} else {
				round = 0.5;
			}
			// Rounds half away from zero to units of 1/65536: 1.5 gives 98304.5, truncated to
			// 98304, and 0.01 gives 655, read back as about 0.009995.
			fixed = (long) (data * 65536 + round);
			writeTag(tag, Types.FIXED.value);
			write32BitSigned(fixed);
		} else {
			/* Try to store the numeric value as compressed BCD data */
			String str = Double.toString(data);
			/* Everything seems to be right for compressed BCD - store it as BCD */
			if (isCompact() && mayWriteBCD(str)) {
				writeTag(tag, Types.BCD.value);
				writeBCDString(str);
			} else {
				// The length is the char count of the Double.toString text, whose bytes follow.
				writeTag(tag, Types.DOUBLE.value);
				/*
				 * Double have exponents etc.pp... There are hard chances to
				 * compact it
				 */
				write16BitSigned(str.length());
				try {
					wr.write(str.getBytes());
				} catch (final IOException e) {
					throw new ComoException(blobStructureOutputError, ErrorType.IO_EXCEPTION, e);
				}
			}
		}
	}

	/**
	 * Bytes widen one-to-one to chars 0..255, the counterpart of ISO_8859_1 in writeStringValue. A
	 * read returning fewer than currentLength bytes is treated as damage.
	 */
	protected String readStringValue() throws ComoException {
		String str = emptyStr;
		try {
			if (currentType == Types.STRING) {
				if (currentLength != 0) {
					final StringBuilder buffer = new StringBuilder(currentLength);
					final byte[] buf = new byte[currentLength];
					try {
						final int nByte = rd.read(buf);
						if (nByte == -1 || nByte < buf.length) {
							throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
						} else {
							for (int i = 0; i < buf.length; i++) {
								final char c = (char) get8BitUnsigned(buf[i]);
								buffer.append(c);
							}
							str = buffer.toString();
						}
					} catch (final IOException e) {
						throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE, e);
					}
				}
			} else if (currentType != Types.EMPTY) {
				throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
			}
		} finally {
			currentType = Types.NULLKENN;
		}
		return str;
	}

	protected void writeStringValue(int tag, String data) throws ComoException {
		if (data == null) {
			throw new IllegalArgumentException("value must not be null");
		}
		// A field number using bits 12 to 15 would overwrite the type nibble in writeTag.
		if ((tag & KennMask) != 0) {
			throw new IllegalArgumentException("tag conflicts with internal structure storage");
		}
		if (data.isEmpty() && isCompact()) {
			writeTag(tag, Types.EMPTY.value);
		} else {
			writeTag(tag, Types.STRING.value);
			// The char count equals the byte count because ISO_8859_1 writes one byte per char.
			write16BitUnsigned(data.length());
			try {
				// one byte per char, as readStringValue reads it back
				wr.write(data.getBytes(StandardCharsets.ISO_8859_1));
			} catch (final IOException e) {
				throw new ComoException(blobStructureOutputError, ErrorType.IO_EXCEPTION, e);
			}
		}
	}

	/**
	 * WIDESTRING reads currentLength 16-bit code units, UTF8STRING decodes currentLength bytes as
	 * UTF-8, and EMPTY gives "".
	 */
	protected String readWidestringValue() throws ComoException {
		String str = emptyStr;
		try {
			if (currentType == Types.WIDESTRING) {
				if (currentLength < 0) {
					throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
				}
				final StringBuilder buffer = new StringBuilder();
				for (int i = 0; i < currentLength; i++) {
					final char c = (char) read16BitUnsigned();
					if (eof) {
						throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
					}
					buffer.append(c);
				}
				str = buffer.toString();
			} else if (currentType == Types.UTF8STRING) {
				final StringBuilder buffer = new StringBuilder(currentLength);
				final byte[] data = new byte[currentLength];
				try {
					final int nByte = rd.read(data);
					if (nByte < data.length) {
						throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
					} else {
						final ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
						final InputStreamReader utf8Reader = new InputStreamReader(byteStream, "UTF-8");
						int chr;
						while ((chr = utf8Reader.read()) >= 0) {
							buffer.append((char) chr);
						}
						utf8Reader.close();
						str = buffer.toString();
					}
				} catch (final IOException e) {
					throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE, e);
				}
			} else if (currentType != Types.EMPTY) {
				throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
			}
		} finally {
			currentType = Types.NULLKENN;
		}
		return str;
	}

	protected void writeWidestringValue(int tag, String data, boolean force) throws ComoException {
		// Writes nothing for null or empty text unless force is set.
		if (force || (data != null && !data.isEmpty())) {
			writeWidestringValue(tag, data);
		}
	}

	/**
	 * UTF-8 with a 16-bit byte length is used only in compact mode and only if the encoded bytes
	 * are fewer than twice the char count, i.e. smaller than the WIDESTRING payload. Otherwise a
	 * 32-bit char count and one 16-bit unit per char follow. Example: "abc" encodes to 3 bytes,
	 * below 6, so UTF8STRING with length 3.
	 */
	protected void writeWidestringValue(int tag, String data) throws ComoException {
		if (data.isEmpty() && isCompact()) {
			writeTag(tag, Types.EMPTY.value);
		} else {
			// Try to store string mostly as ascii-compressed UTF8 string - but
			// leave smilleys and other big code points
			// uncompressed...
			boolean lengthFailurePassed = true;
			if (isCompact() && data.length() < 65535) {
				final Charset utf8CharSet = Charset.forName("UTF-8");
				final ByteBuffer byteBuff = utf8CharSet.encode(data);
				final byte[] constData = byteBuff.array();
				int length = constData.length;
				// Trims trailing zero bytes of the encoder's backing array, which can be larger
				// than the encoded content.
				while (constData[length - 1] == 0) {
					length--;
				}
				if (length < data.length() * 2 && length < 65535) {
					lengthFailurePassed = false;
					writeTag(tag, Types.UTF8STRING.value);
					write16BitUnsigned(length);
					try {
						wr.write(constData, 0, length);
					} catch (final Exception e) {
						throw new ComoException(blobStructureOutputError, ErrorType.IO_EXCEPTION, e);
					}
				}
			}
			// Otherwise - store it as unicode - we cannot compress...
			if (lengthFailurePassed) {
				writeTag(tag, Types.WIDESTRING.value);
				write32BitSigned(data.length());
				for (int i = 0; i < data.length(); i++) {
					write16BitUnsigned(data.charAt(i));
				}
			}
		}
	}

	/**
	 * 0 for EMPTY, since readTag cleared binaryLength, and for every non-binary type.
	 */
	protected int getBinLen() {
		long nLen = 0;
		if (currentType == Types.BINARY || currentType == Types.EMPTY) {
			nLen = binaryLength;
		}
		return (int) nLen;
	}

	/**
	 * Accepts BINARY, or EMPTY only when length is 0. A length of 0 means the whole payload; it
	 * must fit data from index on and not exceed binaryLength, else IllegalArgumentException. The
	 * unread tail is skipped to leave the stream at the next tag: with binaryLength 10 and length
	 * 4, 4 bytes are read and 6 skipped.
	 */
	protected void readBinaryValue(byte[] data, int index, int length) throws ComoException {
		switch (currentType) {
			case BINARY:
				break;
			case EMPTY:
				if (length == 0) {
					break;
				}
				// fall through
			default:
				throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
		}
		// Cleared before the size checks, so an IllegalArgumentException still leaves the field
		// marked consumed.
		currentType = Types.NULLKENN;
		if (length == 0) {
			length = (int) binaryLength;
		}
		if (data.length - index < length || length > binaryLength) {
			throw new IllegalArgumentException();
		} else {
			try {
				final int nByte = rd.read(data, index, length);
				if (nByte == -1 || nByte < length) {
					throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
				} else {
					final long remaining = binaryLength - length;
					if (remaining > 0) {
						rd.skip(remaining);
					}
				}
			} catch (final IOException e) {
				throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE, e);
			}
		}
	}

	/**
	 * Reads amount bytes (all of them if 0) and stores each as 0..255 from startPos on;
	 * desIntArray must have room for them.
	 */
	protected void readBinaryValue(int[] desIntArray, int startPos, int amount) throws ComoException {
		if (amount == 0) {
			amount = (int) binaryLength;
		}

		final byte[] single = new byte[amount];
		readBinaryValue(single, 0, single.length);
		int value = 0;
		int counter = 0;
		for (int i = 0; i < single.length; i++) {
			value = get8BitUnsigned(single[i]);
			desIntArray[startPos + counter] = value;
			counter++;
		}
	}

	/**
	 * Layout: tag, 32-bit byte count, raw bytes; compact mode writes an empty array as EMPTY.
	 */
	protected void writeBinaryValue(int tag, byte[] data) throws ComoException {
		if (data.length == 0 && isCompact()) {
			writeTag(tag, Types.EMPTY.value);
		} else {
			writeTag(tag, Types.BINARY.value);
			write32BitUnsigned(data.length);
			try {
				wr.write(data);
			} catch (final IOException e) {
				throw new ComoException(blobStructureOutputError, ErrorType.IO_EXCEPTION, e);
			}
		}
	}

	/**
	 * Hands the shared stream to the nested object, whose readContents reads up to its own end
	 * tag. currentType stays KENN, which readTag accepts for the next field.
	 */
	protected void readStructValue(StructuredBinary value) throws ComoException {
		if (currentType != Types.KENN) {
			throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
		}
		value.loadData(rd);
	}

	protected void writeStructValue(int tag, StructuredBinary data, boolean force) throws ComoException {
		if (force || (data != null && !data.isEmpty())) {
			writeStructValue(tag, data);
		}
	}

	/**
	 * The nested object takes this object's checksum setting for the write, and the finally sets
	 * it back to false even on failure. The nested storeData appends its own end tag.
	 */
	protected void writeStructValue(int tag, StructuredBinary data) throws ComoException {
		try {
			data.setWriteChecksum(this.isWriteChecksum());
			writeTag(tag, Types.KENN.value);
			data.storeData(wr);
		} finally {
			data.setWriteChecksum(false);
		}
	}

	/**
	 * A nested structure is skipped by reading and skipping tags recursively until its end tag
	 * sets eof, which is then cleared so the enclosing structure continues. Other types skip their
	 * payload: 0 bytes for BYTE and EMPTY, 2 for SHORT, 4 for LONG and FIXED, 8 for INT64,
	 * binaryLength for BINARY, two per char for WIDESTRING, and currentLength for STRING,
	 * UTF8STRING, DOUBLE and BCD.
	 */
	protected void skipValue() throws ComoException {
		if (currentType == Types.NULLKENN) {
			throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE);
		} else if (currentType == Types.KENN) {
			currentType = Types.NULLKENN;
			final Tag tag = new Tag();
			while (!eof) {
				readTag(tag);
				if (!eof) {
					skipValue();
				}
			}
			eof = false;
		} else {
			long len = 0;
			if (currentType == Types.BYTE || currentType == Types.EMPTY) {
				len = 0;
			} else if (currentType == Types.SHORT) {
				len = 2;
			} else if (currentType == Types.LONG || currentType == Types.FIXED) {
				len = 4;
			} else if (currentType == Types.INT64) {
				len = 8;
			} else if (currentType == Types.BINARY) {
				len = binaryLength;
			} else if (currentType == Types.WIDESTRING) {
				len = currentLength * 2L;
			} else {
				len = currentLength;
			}
			currentType = Types.NULLKENN;
			if (len > 0) {
				try {
					rd.skip(len);
				} catch (final IOException e) {
					throw new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE, e);
				}
			}
		}
	}

	/**
	 * Binds rd only for the duration of readContents and drops it in the finally. A stream with
	 * nothing available reads nothing and just sets eof. currentType is reset even after a failure
	 * before the exception is rethrown, with IOException wrapped as damage.
	 */
	@Override
	void loadData(final InputStream rd) throws ComoException {
		try {
			this.rd = rd;
			currentType = Types.NULLKENN;
			eof = false;
			ComoException e = null;
			try {
				if (this.rd.available() > 0) {
					readContents();
				} else {
					eof = true;
				}
			} catch (final IOException e2) {
				e = new ComoException(blobStructureDamaged, ErrorType.INVALID_BLOB_STRUCTURE, e2);
			} catch (final ComoException f) {
				e = f;
			}
			currentType = Types.NULLKENN;
			if (e != null) {
				throw e;
			}
		} finally {
			this.rd = null;
		}
	}

	/**
	 * Zip-compressed input is detected and unpacked first; compression records whether it was, so
	 * getContent writes the same form back.
	 */
	public void setContent(byte[] aContent) throws ComoException {
		this.setCompression(false);
		if(ZipArchiveTools.isCompressed(aContent)) {
			try (final ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
				ZipArchiveTools.uncompress(aContent, baos);
				aContent = baos.toByteArray();
			} catch (IOException e) {
				throw new ComoException(ErrorType.IO_EXCEPTION, e);
			}
			this.setCompression(true);
		}
		try (ByteArrayInputStream bis = new ByteArrayInputStream(aContent)) {
			this.loadData(bis);
		} catch (IOException e) {
			throw new ComoException(ErrorType.IO_EXCEPTION, e);
		}
	}


	/**
	 * Serializes through storeData into memory, through a zip stream from ZipArchiveTools when
	 * compression is set; a ComoException from storeData inside that callback is rethrown as
	 * ComoRuntimeException.
	 */
	public byte[] getContent() throws ComoException {
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			if (this.isCompression()) {
				ZipArchiveTools.getOutputStream(baos, (zos) -> {
					try {
						this.storeData(zos);
					} catch (ComoException e) {
						throw new ComoRuntimeException("Can't write the data", e);
					}
				});
			} else {
				this.storeData(baos);
			}
			return baos.toByteArray();
		} catch (IOException e) {
			throw new ComoException(ErrorType.IO_EXCEPTION, e);
		}
	}

	/**
	 * Writes the contents followed by the KENN_ENDSTRUCT tag with the KENN nibble, the terminator
	 * readTag turns into eof. The stream reference lives only for this call.
	 */
	@Override
	void storeData(final OutputStream wr) throws ComoException {
		try {
			this.wr = wr;
			currentType = Types.NULLKENN;
			ComoException e = null;
			try {
				writeContents();
				writeTag(KENN_ENDSTRUCT, Types.KENN.value);
			} catch (final ComoException f) {
				e = f;
			}
			currentType = Types.NULLKENN;
			if (e != null) {
				throw e;
			}
		} finally {
			this.wr = null;
		}
	}

	/**
	 * Implementations call readTag repeatedly, stop when eof is set, and consume each field with
	 * exactly one value reader, readStructValue or skipValue.
	 */
	public abstract void readContents() throws ComoException;

	/**
	 * Implementations emit fields with the write helpers; the end tag is added by storeData.
	 */
	public abstract void writeContents() throws ComoException;

	@Override
	public int hashCode() {
		return 42;
	}
}
