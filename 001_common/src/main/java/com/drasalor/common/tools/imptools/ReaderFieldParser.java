package com.drasalor.common.tools.imptools;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.types.IntArray;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Data field parser.  It is intended for import methods which read
 * sequentially from a single large file.
 *
 */
public class ReaderFieldParser implements Cloneable {

	/** State in the state machine - waiting for the first character */
	private final static int PARSE_START    = 0;

	/** State in the state machine - inside a (non-quoted) field */
	private final static int PARSE_FIELD    = 1;

	/** State in the state machine - directly after a delimiter */
	private final static int PARSE_DELIM    = 2;

	/** State in the state machine - directly after the start quote */
	private final static int PARSE_QUOTE    = 3;

	/** State in the state machine - inside a quoted field */
	private final static int PARSE_INQUOTE  = 4;

	/** State in the state machine - directly after an end quote */
	private final static int PARSE_ENDQUOTE = 5;

	/** State in the state machine - directly after an escape character */
	private final static int PARSE_ESCAPE   = 6;

	/** An empty string to be used as contents for empty fields */
	private final static String emptyString = "";

	/** Field delimiter (typically a comma or a semicolon for CSV files) */
	private char delimiter;

	/** Quote character */
	private char quote;

	/** Escape character (0 if quote characters are escaped by duplication) */
	private char escape;

	/** Quote characters inside quoted fields are escaped by duplication */
	private boolean quoteDupli;

	/** Primary key exists */
	private boolean primary;

	/** No data can be delivered (end of input is reached) */
	private boolean dataAvail;

	/** Erase trailing spaces of fields */
	private boolean eraseTrailing;

	/** Character sequence for ending additional contents */
	private String endOfTextMark;

	/** The last end character from the previous record */
	private char lastEnd;

	/** Last parsed line without line feed characters */
	private String lastLine;

	/** Number of lines read with parseExtraContent since the last
	 *  call to parseLine
	 */
	private  int extraLines;

	/** Reader for the data source */
	private Reader reader;

	/** Pool fields */
	private IntArray poolFields;

	/** String pool hash map for pooled fields */
	private HashMap<String, String> stringPool;

	/** Set of field numbers (0-based) with property contents */
	private Set<Integer> propFields;

	/** Property assignment character */
	private char assign;

	/** Property value delimiter character */
	private char valDelimit;


	/**
	 * Constructor
	 */
	public ReaderFieldParser () {

		// A delimiter of 0 marks the parser as unconfigured, and parseLine refuses to run until
		// setParams sets one.
		delimiter    = 0;
		quote        = 0;
		escape       = 0;
		quoteDupli   = false;
		primary      = true;
		dataAvail    = false;
		eraseTrailing = false;
		endOfTextMark = null;
		lastEnd       = 0;
		extraLines    = 0;
		lastLine      = "";
		reader       = null;
		poolFields   = null;
		stringPool   = null;
		propFields   = null;
		assign       = '=';
		valDelimit   = 0;
	}

	/**
	 * Copy constructor
	 * @param fieldParser ReaderFieldParser to be copied
	 */
	public ReaderFieldParser (ReaderFieldParser fieldParser) {

		// Copies settings only. The pool map, the pool field list and the property field set are
		// the same objects. Reader and position state start fresh, so startParser must be called
		// on the copy.
		delimiter     = fieldParser.delimiter;
		quote         = fieldParser.quote;
		escape        = fieldParser.escape;
		quoteDupli    = fieldParser.quoteDupli;
		primary       = true;
		dataAvail     = false;
		eraseTrailing = fieldParser.eraseTrailing;
		endOfTextMark = fieldParser.endOfTextMark;
		lastEnd       = 0;
		extraLines    = 0;
		lastLine      = "";
		reader        = null;
		poolFields    = fieldParser.poolFields;
		stringPool    = fieldParser.stringPool;
		propFields    = fieldParser.propFields;
		assign        = fieldParser.assign;
		valDelimit    = fieldParser.valDelimit;
	}

	/**
	 * Get field numbers that contain properties
	 * @return Property field numbers (0-based) set
	 */
	public Set<Integer> getPropFields () {

		return  propFields;
	}

	/**
	 * Set property fields, assignment and value delimiter characters
	 * @param propFields Property field numbers (0-based) set
	 * @param assign     Assignment character between key and value
	 * @param valDelimit Character for delimiting/ending property values,
	 *                   it is ignored if a field is quoted
	 */
	public void setPropFields (Set <Integer> propFields,
			char assign, char valDelimit) {

		this.propFields = propFields;
		this.assign     = assign;
		this.valDelimit = valDelimit;
	}

	/**
	 * Set the parser parameters
	 * @param delimiter Field delimiter character
	 * @param quote Quote character (0 for no quote)
	 * @param escape Escape character (the quote character for escaping
	 *               quotes by duplication)
	 * @param endOfTextMark End of text marker for parsing extra content
	 *                      (see parseExtraContent method)
	 */
	public void setParams (char delimiter, char quote, char escape,
			String endOfTextMark) {

		this.quoteDupli = false;
		this.delimiter  = delimiter;
		this.quote      = quote;
		// A quote equal to the escape means quotes are escaped by doubling. Escape then becomes 0,
		// which never matches input.
		if (quote == escape) {
			this.quoteDupli = true;
			escape = 0;
		}
		this.escape = escape;
		// An empty mark is stored as null, which turns extra content parsing off.
		if (endOfTextMark != null && endOfTextMark.isEmpty())
			endOfTextMark = null;
		this.endOfTextMark = endOfTextMark;
		return;
	}

	/**
	 * Get whether the primary key exists
	 * @return true - yes
	 */
	public boolean getPrimary() {

		return primary;
	}

	/**
	 * Set whether the primary key exists
	 * @param primary Primary key exists
	 */
	public void setPrimary (boolean primary) {

		this.primary = primary;
		return;
	}

	/**
	 * Get whether trailing spaces in fields will be erased
	 * @return Erase (yes or no)
	 */
	public boolean getEraseTrailing() {

		return eraseTrailing;
	}

	/**
	 * Set whether trailing spaces in fields will be erased.
	 * @param eraseTrailing Erase (yes or no)
	 */
	public void setEraseTrailing (boolean eraseTrailing) {

		this.eraseTrailing = eraseTrailing;
	}


	/**
	 * Get the currently used field delimiter
	 * @return The field delimiter character
	 */
	public final char getDelimiter() {

		return delimiter;
	}

	/**
	 * Get the currently used end-of-input mark for searching extra content
	 * @return The mark
	 */
	public final String getEndOfTextMark() {

		return endOfTextMark;
	}

	/**
	 * Set fields which are pooled.  If such a field has been entered in the
	 * string pool, the contents in the string pool will be used
	 * @param poolFields Fields which are pooled
	 * @param stringPool Hash table holding the entry for pooled fields
	 */
	public void setPooling (IntArray poolFields, HashMap<String, String> stringPool) {

		if (poolFields != null && stringPool == null)
			throw new IllegalArgumentException ("string pool must not be null");
		this.poolFields = poolFields;
		this.stringPool = stringPool;
		return;
	}

	@Override
	public ReaderFieldParser clone() {

		return (new ReaderFieldParser (this));
	}

	/**
	 * Start parsing data from a Reader
	 * @param reader The open Reader
	 */
	public void startParser (Reader  reader) {

		if (reader == null)
			throw new IllegalArgumentException ("reader must not be null");
		// Resets only the input state. lastLine and extraLines keep their values until the next
		// parseLine.
		dataAvail = true;
		lastEnd   = 0;
		this.reader = reader;
		return;
	}

	/**
	 * Whether data can be delivered.  This may be end of input or parsing
	 * was not started.
	 * @return true: data can be delivered
	 *         false: end of input for input file.
	 */
	public final boolean dataAvailable() {

		return dataAvail;
	}

	/**
	 * Get the last parsed line contents.  It does not include the line feed
	 * characters.
	 * @return The last parsed line
	 */
	public final String getLastLine() {

		return lastLine;
	}

	/**
	 * Get the number of extra lines which were read when parsing extra
	 * content.
	 * @return The number of extra content lines
	 */
	public final int getExtraLines() {

		return extraLines;
	}

	/**
	 * Parse extra content following a data row up to the end of text mark.
	 * @return The looked up extra content
	 * @throws ComoException Thrown for error conditions: end of input found,
	 *                       I/O error
	 */
	private String parseExtraContent()
	throws ComoException {

		// number of characters in the current line
		int lineLength  = 0;
		// Reads up to the next line ending with endOfTextMark, which need not fill the whole line:
		// with mark "END", a line "textEND" ends the content after "text". The mark is removed.
		// Line ends before the first content are skipped, later ones are kept as read. End of
		// input without the mark throws, but a mark right before end of input is accepted.
		int lastChar    = 0;
		int curChar;
		StringBuilder contentBuffer = new StringBuilder (256);

		try {
			for (;;) {
				curChar = reader.read();
				// lineLength also counts the line end that began the line. A length of 1 is
				// therefore either one character on the first line or a bare line end. The LF of a
				// CR LF pair is not counted, but a repeated CR or LF (an empty line) is counted,
				// as is a bare line end just before end of input.
				if (curChar == '\n' || curChar == '\r' || curChar < 0) {
					// Check whether the line had contents
					if (lineLength > 1 || (lineLength > 0 && (lastChar != 10 && lastChar != 13 ||
							lastChar == curChar || curChar < 0)))
						extraLines++;
					// Check for the end of text marker
					if (lineLength >= endOfTextMark.length()) {
						// buffLength is where the mark would start in the buffer. The comparison
						// runs backwards from the mark's last character.
						int buffLength = contentBuffer.length() - endOfTextMark.length();
						int idx = endOfTextMark.length() - 1;
						while (idx >= 0) {
							if (endOfTextMark.charAt(idx) != contentBuffer.charAt(buffLength + idx))
								break;
							idx--;
						}
						if (idx < 0) {
							contentBuffer.setLength(buffLength);
							break;
						}
					}
					if (curChar < 0)
						throw new ComoException ("End of input inside extra text",
								ErrorType.IO_EXCEPTION);
					lineLength = 0;
				}
				if (contentBuffer.length() > 0 || (curChar != '\n' && curChar != '\r')) {
					lineLength++;
					contentBuffer.append ((char) curChar);
				}
				lastChar = curChar;
			}
		} catch (IOException e) {
			throw new ComoException ("Import line parser I/O error",
					ErrorType.IO_EXCEPTION, e);
		}
		return (contentBuffer.toString());
	}

	/**
	 * Parse the next line of data in the file
	 * @return The parsed data or null if the end of input is reached
	 * @throws ComoException Thrown for error conditions: I/O error, syntax error
	 */
	public ArrayList<String>parseLine()
	throws ComoException {

		if (delimiter == 0)
			throw new IllegalStateException ("Parameters must be set");
		if (reader == null)
			throw new IllegalStateException ("Reader must be set");
		// lastLine is cleared even when null is returned.
		lastLine = "";
		if (! dataAvail)
			return (null);

		int  state      = PARSE_START;
		int  prevState  = PARSE_FIELD;
		int  curChar    = 0;
		boolean run      = dataAvail;
		boolean saveLine = false;
		StringBuilder    fieldBuffer = new StringBuilder (256);
		StringBuilder    lineBuffer  = new StringBuilder (256);
		ArrayList<String> fieldList  = null;

		extraLines  = 0;
		try {
			boolean assignProp = false;
			boolean propQuote  = false;

			while (run) {
				curChar = reader.read();
				// The byte order mark U+FEFF and the swapped U+FFFE are dropped only before the
				// first character of a record, but at the start of every record, not only at the
				// start of input.
				if (state == PARSE_START &&
						(curChar == 65279 || curChar == 65534))
					;   // 16-bit Byte-Order mark / superfluous byte-order char
				else {
					// read() gives -1 at end of input, and a NUL character is treated the same, so
					// a quote or escape set to 0 never matches. A pending escape is kept literally
					// and an open quote is a syntax error. A partial record is finished as if a
					// line end followed.
					if (curChar <= 0) {
						dataAvail = false;
						// end of input
						if (state == PARSE_ESCAPE) {
							fieldBuffer.append (escape);
							state = prevState;
						}
						if (state == PARSE_QUOTE || state == PARSE_INQUOTE)
							throw new ComoException ("End of input inside" +
									" quoted string",
									ErrorType.IMPORT_LINEPARSERSYNTAX);
						// Input ending before a new record starts makes this call return null.
						if (state == PARSE_START)
							break;           // end of file
						run = false;
						curChar = '\n';      // pretend to have found a line end
					}

					// Index of the field being collected, which is the number of fields already
					// completed.
					int fieldIndex = fieldList != null ?
							fieldList.size() : 0;
					boolean propField = (propFields != null &&
							propFields.contains(fieldIndex));

					switch (state) {

					case PARSE_START:
						// skip the second character of a two-character line
						// end (e.g. \r\n) of the previous line
						if ((curChar == '\n' || curChar == '\r') &&
								curChar != lastEnd && lastEnd != 0) {
							// Only one character is skipped. After "\r\n" the "\n" is dropped, but
							// a "\n" after a "\n" equals lastEnd and starts an empty record.
							lastEnd = 0;
							break;
						}
						state = PARSE_DELIM;
						// Without a primary key, lastLine starts after the first delimiter,
						// because saveLine only turns true when a field is completed.
						saveLine = primary;
						// the first character is handled like one after a delimiter
						// fall through

					case PARSE_DELIM:
						if (curChar == quote)
							state = PARSE_QUOTE;
						else if (curChar == escape) {
							prevState = PARSE_FIELD;
							state = PARSE_ESCAPE;
						}
						else if (curChar == '\n' || curChar == '\r') {
							run = false;    // a line end is a delimiter
							// A blank line gives an empty field list, not null and not one empty
							// field, because ENDQUOTE skips the field completion below. A line end
							// after a delimiter, as in "a,", adds a trailing "" field.
							if (fieldList == null && fieldBuffer.isEmpty())
								// set to quoted for an empty line
								state = PARSE_ENDQUOTE;
						}
						else if (curChar != delimiter)
							state = PARSE_FIELD;
						break;

					case PARSE_FIELD:
						// In a property field, a quote right after the assign character opens a
						// quoted value whose quotes are kept. With ',' as delimiter, a="1,2";b=3
						// stays one unchanged field.
						if (assignProp && curChar == quote) {
							state = PARSE_QUOTE;
							propQuote = propField;
						}
						// Check for an assignment character in a property field
						assignProp = (propField && curChar == assign);
						if (curChar == delimiter)
							state = PARSE_DELIM;
						else if (curChar == escape) {
							prevState = state;
							state = PARSE_ESCAPE;
							break;
						}
						else if (curChar == '\n' || curChar == '\r') {
							run = false;
							state = PARSE_DELIM;
						}
						break;

					case PARSE_QUOTE:
					case PARSE_INQUOTE:
						if (curChar == escape)  {
							prevState = PARSE_INQUOTE;
							state = PARSE_ESCAPE;
							break;
						}
						if (curChar == quote)
							state = PARSE_ENDQUOTE;
						else
							state = PARSE_INQUOTE;
						break;

					case PARSE_ENDQUOTE:
						// The closing quote is not stored. A quote right after it re-enters the
						// quoted text and is stored once, so "a""b" gives a"b.
						if (curChar == delimiter)
							state = PARSE_DELIM;
						else if (curChar == '\n' || curChar == '\r') {
							run = false;
							state = PARSE_DELIM;
						}
						else if (curChar == quote)
							state = PARSE_INQUOTE;
						else if (propField && curChar == valDelimit)
							state = PARSE_FIELD;
						else if (quoteDupli) {
							fieldBuffer.append((char) quote);
							state = PARSE_INQUOTE;
						}
						else {
							lineBuffer.append ((char) curChar);
							throw new ComoException ("Illegal character after" +
									" quoted string: " + lineBuffer.toString(),
									ErrorType.IMPORT_LINEPARSERSYNTAX);
						}
						break;

					case PARSE_ESCAPE:
						// An escape before escape, quote, delimiter, CR or LF keeps only that
						// character; before anything else the escape is kept too. With '\' as
						// escape, a\,b gives a,b and a\x stays a\x. Outside quotes only one
						// character is escaped, so with CR LF the CR stays in the field and the LF
						// ends the record.
						if (curChar != escape && curChar != quote &&
								curChar != delimiter && curChar != '\n' && curChar != '\r')
							fieldBuffer.append((char) escape);
						state = prevState;
						break;
					}	// switch
					// create field list if not yet created and before a
					// character has been filled with content
					if (fieldList == null && state != PARSE_START)
						fieldList  = new ArrayList<String> ();
					// run is false once a line end is read, so lastLine never holds the line end.
					if (saveLine && run)
						lineBuffer.append((char) curChar);
					if (state == PARSE_INQUOTE ||
							state == PARSE_FIELD ||
							(propField && propQuote &&
							(state == PARSE_QUOTE || state == PARSE_ENDQUOTE))) {
						fieldBuffer.append((char) curChar);
						// the quoted property value ends with the closing quote
						if (propField && propQuote && state == PARSE_ENDQUOTE)
							propQuote = false;
					}
					else if (state == PARSE_DELIM) {
						saveLine = true;
						if (fieldList == null)
							fieldList  = new ArrayList<String> ();
						// erase trailing spaces
						if (eraseTrailing && fieldBuffer.length() > 0) {
							// Only blanks (' ') are removed, also from quoted fields. "ab  "
							// becomes ab, and a field of blanks becomes "".
							int charIdx = fieldBuffer.length() - 1;
							while (charIdx >= 0 && fieldBuffer.charAt(charIdx) == ' ')
								charIdx--;
							if (charIdx + 1 < fieldBuffer.length())
								fieldBuffer.setLength(charIdx + 1);
						}
						// Empty fields get the constant "" and are never pooled.
						if (fieldBuffer.isEmpty())
							fieldList.add("");
						else {
							String field = fieldBuffer.toString();
							// Without a primary key, pool field numbers skip the first field, so
							// the second field of the record is pool field 0.
							int fieldIdx = fieldList.size();
							if (! primary)
								fieldIdx--;
							// The first occurrence of a value goes into the pool. Later equal
							// values are replaced by that stored instance, so repeats share one
							// String. The map may be shared with clones.
							if (stringPool != null && poolFields.find(fieldIdx) >= 0) {
								String poolStr = stringPool.get(field);
								if (poolStr == null)
									stringPool.put(field, field);
								else
									field = poolStr;
							}
							fieldList.add(field);
							fieldBuffer.delete(0, fieldBuffer.length());
						}
					}
				}
			}
			// Kept for the next call, which then drops the LF of a CR LF pair.
			lastEnd  = (char) curChar;
			lastLine = lineBuffer.toString();
		} catch (IOException e) {
			throw new ComoException ("Import line parser I/O error", ErrorType.IO_EXCEPTION, e);
		}

		// check and return extra content
		if (fieldList != null && ! fieldList.isEmpty() && endOfTextMark != null)
			fieldList.add(parseExtraContent());
		// null only when no data is available or input ends before a record. A blank line gives an
		// empty list.
		return (fieldList);
	}
}
