package com.drasalor.common.tools.imptools;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.types.IntArray;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * CLASS ReaderImportSource - Import source on a Reader.
 */
public class ReaderImportSource extends AbstractImportSource implements Closeable {

	// Name of the import (used in diagnostics).
	private String sourceName = null;

	// List of the sort fields.
	private IntArray sortFields = null;

	// Reader for the content to import.
	private Reader reader = null;

	// Parser to extract fields for the import
	private ReaderFieldParser parser = new ReaderFieldParser();

	// Comparator for sorting.
	private StringArrComparator comparator = null;

	// Map used for string pooling of sort fields
	private HashMap<String, String> stringPool = null;

	// Buffer for records
	private ReaderImpRecord[] recordArr = null;

	// Buffer for record buffers in independent files.
	private ArrayList<ImpPartFile> fileArr = null;

	// Line number in the source (for reporting)
	private int lineNumber = 0;

	// Total number of lines parsed from the source file.
	private int lineCount = 0;

	// Last line read, used in error reports.
	private String lastLine = null;

	// Index of the next record in the buffer
	private int recordIdx = 0;

	// Maximum size of a buffer.
	private int maxBuffer = 4500000;

	// Value marking end of data (special record) or null if none
	private String eofSign = null;

	// Line number of special record
	private int eofLineNo = 0;

	// Original content line of special record
	private String eofLine = null;

	// Fields of special record
	private ArrayList<String> eofFields = null;

	// Extra comparator function for order over non-complete strings.
	private Comparator<String> extComparator = null;

	// Maximal number of file for partly-sorted input feed.
	private static final int MAX_FILES = 15;

	/**
	 * Directory for the temporary part files, created if it does not exist; null means the
	 * directory named by java.io.tmpdir.
	 */
	private String tempFilePath;

	/*
	 * Create an ReaderImportSource instance.
	 * 
	 * @params reader record source reader
	 * @params sourceName the name of the reader
	 * @params fieldDelim the field delimiter as string
	 * @params quoteChar the quote as string
	 * @params escapeChar the escape character as string
	 * @params eraseTrailing erase trailing blanks from field values
	 * @params endOfTextMark the end of text mark if text format contains multi-line
	 *         text values
	 * @return the record source
	 */

	public static ReaderImportSource newInstance(Reader reader, String sourceName, String fieldDelim,
	        String quoteChar, String escapeChar, boolean eraseTrailing, String endOfTextMark) throws ComoException {
		// No sort order is set on this path, so startRead only starts the parser and records are
		// returned in input order.
		ReaderImportSource result = new ReaderImportSource(reader, sourceName);
		result.setParserParams(ImpSpecialChar.stringToChar(fieldDelim), ImpSpecialChar.stringToChar(quoteChar),
		        ImpSpecialChar.stringToChar(escapeChar), eraseTrailing, endOfTextMark);
		// startRead must come after setParserParams because it starts the parser on the reader
		// with the current parameters.
		result.startRead();
		return result;
	}

	// Object for a part file.
	private static class ImpPartFile {

		private File file = null;

		// parser to parse the lines
		private ReaderFieldParser parser = null;

		// Record buffer.
		private ReaderImpRecord impRecord = null;

		// Reader for import data.
		private Reader reader = null;

		// Stream writer to write data to the file.
		private Writer writer;

		// Buffer to write line numbers
		private StringBuilder lineNoBuff = new StringBuilder(16);

		// Platform dependent line end.
		private String lineEnd = null;

		/**
		 * Create an ImpPartFile instance.
		 * 
		 * @param file the file reference
		 * @param parser the field parser (for write and read)
		 */

		ImpPartFile(File file, ReaderFieldParser parser) {
			if (file == null)
				throw new IllegalArgumentException("file must not be null");
			if (parser == null)
				throw new IllegalArgumentException("parser must not be null");

			this.file = file;
			this.parser = parser;
			impRecord = null;
			reader = null;
			writer = null;

			lineEnd = System.getProperty("line.separator");
		}

		/**
		 * Open the file for write.
		 * 
		 * @throws ComoException on I/O error
		 */

		void startWrite() throws ComoException {
			try {
				// The file is opened in UTF-8 and truncated; startRead on the same part reads it
				// back in UTF-8, so both encodings must stay in step.
				writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8"));
			} catch (Exception ex) {
				throw new ComoException("Open import temporary file for writing " + file.getAbsolutePath() + " failed",
				        ErrorType.IO_EXCEPTION, ex);
			}
		}

		/**
		 * Write a record.
		 * 
		 * @param record Buffered record to write.
		 * @throws ComoException on I/O error
		 */

		void writeRecord(ReaderImpRecord record) throws ComoException {
			try {
				// Each record is stored with its source line number as an extra first field, e.g.
				// line 42 with delimiter ';' and data "a;b" becomes "42;a;b". readRecord parses
				// that field back and removes it.
				lineNoBuff.append(record.lineNo);
				lineNoBuff.append(parser.getDelimiter());
				writer.write(lineNoBuff.toString()); // write the line number
				writer.write(record.line); // write the data

				// check whether the data contains text mark (empty line at end). If true,
				// write it to the same file with the last field.
				if (parser.getEndOfTextMark() != null && !record.fields.isEmpty()) {
					writer.write(lineEnd);
					writer.write(record.fields.get(record.fields.size() - 1));
					writer.write(parser.getEndOfTextMark()); // write endOfTextMark
				}
				writer.write(lineEnd);
				// The buffer is reused for every record and must be emptied after each write.
				lineNoBuff.delete(0, lineNoBuff.length());
			} catch (Exception ex) {
				throw new ComoException("Writing to import temporary file " + file.getAbsolutePath() + " failed",
				        ErrorType.IO_EXCEPTION, ex);
			}
		}

		/**
		 * Close the file after writing.
		 * 
		 * @throws ComoException on I/O error
		 */

		void endWrite() throws ComoException {
			try {
				writer.close();
				writer = null;
			} catch (Exception ex) {
				throw new ComoException("Close import temporary file for writing " + file.getAbsolutePath() + " failed",
				        ErrorType.IO_EXCEPTION, ex);
			}
		}

		/**
		 * Write all records in the array.
		 * 
		 * @param records the buffer
		 * @throws ComoException on I/O error
		 */

		void write(ReaderImpRecord[] records) throws ComoException {
			if (records == null || records.length == 0) {
				return;
			}

			startWrite();
			for (int i = 0; i < records.length; i++) {
				writeRecord(records[i]);
			}
			endWrite();
		}

		/**
		 * Read the next record.
		 * 
		 * @return true if a record was read, false if the file is complete.
		 * @throws ComoException on I/O error
		 */

		boolean readRecord() throws ComoException {
			// The record is reset first, so after the end of the file its fields are null.
			// startRead must have been called before, or impRecord is null.
			boolean retStatus = parser.dataAvailable();
			impRecord.fields = null;
			impRecord.line = null;
			impRecord.lineNo = 0;

			if (retStatus) { // data available - read in lines
				impRecord.fields = parser.parseLine();

				if (impRecord.fields != null) {
					impRecord.line = parser.getLastLine();
					if (!impRecord.fields.isEmpty()) { // line contains data
						// The first field is the line number written by writeRecord;
						// Integer.parseInt throws NumberFormatException if it is not a number.
						impRecord.lineNo = Integer.parseInt(impRecord.fields.get(0));
						impRecord.fields.remove(0);
					} else { // not the correct format of the input line
						// -1 marks a line that produced no fields at all.
						impRecord.lineNo = -1;
					}
				} else {
					// parseLine returning null also ends the file, even when dataAvailable said
					// more data might follow.
					retStatus = false;
				}
			}

			return retStatus;
		}

		/**
		 * Open the file for reading.
		 * 
		 * @param comparator the comparator to use to compare values in comparison
		 *        fields
		 * @throws ComoException on I/O error
		 */

		void startRead(StringArrComparator comparator) throws ComoException {
			impRecord = new ReaderImpRecord(comparator);
			impRecord.fields = null; // make sure buffer is clear (for compare)
			parser.setPrimary(false);
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
				parser.startParser(reader);
			} catch (Exception ex) {
				throw new ComoException("Opening of import temporary file " + file.getAbsolutePath() + " failed",
				        ErrorType.IO_EXCEPTION, ex);
			}
		}

		/**
		 * Close the file.
		 * 
		 * @throws ComoException on I/O error.
		 */

		void close() throws ComoException {
			try {
				// Deletes the temporary file after closing it, so a part file can be read only
				// once.
				reader.close();
				parser = null;
				if (impRecord != null) {
					if (impRecord.fields != null) {
						impRecord.fields.clear();
					}
					impRecord.line = null;
					impRecord = null;
				}
				file.delete();
			} catch (Exception ex) {
				throw new ComoException("Closing of import temporary file " + file.getAbsolutePath() + " failed",
				        ErrorType.IO_EXCEPTION, ex);
			}
		} // close
	} // class ImpPartFile

	/**
	 * Create an empty ReaderImportSource.
	 * 
	 * Note: - The parser has to be set up - The source reader stream has to be
	 * defined - startRead() has to be called to initiate the data read
	 */

	public ReaderImportSource() {
		sortFields = null;
		parser = new ReaderFieldParser();
		comparator = null;
		stringPool = null;
		recordArr = null;
		fileArr = null;
		lineNumber = 0;
		lineCount = 0;
		lastLine = null;
		recordIdx = 0;
		maxBuffer = 4500000;
		eofSign = null;
		eofLineNo = 0;
		eofLine = null;
		eofFields = null;
	}

	/**
	 * Create an instance.
	 * 
	 * Note: The source reader stream has to be defined. [The parser has to be set
	 * up]. [startRead() has to be called to initiate the data read]
	 * 
	 * @param reader the record source
	 * @param sourceName the reader name
	 */

	public ReaderImportSource(Reader reader, String sourceName) {
		this();
		setSource(reader, sourceName);
	}

	/**
	 * Create an instance with an comparator extension.
	 * 
	 * Note: The source reader stream has to be defined. [The parser has to be set
	 * up]. [startRead() has to be called to initiate the data read]
	 * 
	 * @param comparator an optional extension to sort by comparing non-complete
	 *        fields
	 */

	public ReaderImportSource(Comparator<String> comparator) {
		this();
		this.extComparator = comparator;
	}

	public ReaderImportSource(String tempFilePath) {
		this();
		this.tempFilePath = tempFilePath;
	}

	/**
	 * Get the parser instance.
	 * 
	 * @return the internal parser
	 */

	public ReaderFieldParser getParser() {
		return parser;
	}

	/**
	 * Insert a file part in the file list.
	 * 
	 * @param partFile the part file to insert
	 */

	private void insertPartFile(ImpPartFile partFile) {
		// Keeps fileArr ordered by the current record of each part file, so fileArr.get(0) always
		// holds the smallest pending record. Example with keys [b, d, f] and a new e: d is lower
		// so the search moves right, f is higher at the lower bound, so e goes in at index 2.
		int curIdx = 0;
		int comp;
		if (!fileArr.isEmpty()) {
			int lowBnd = 0;
			int upperBnd = fileArr.size() - 1;

			while (true) {
				curIdx = (lowBnd + upperBnd) >> 1;
				ImpPartFile compFile = fileArr.get(curIdx);
				comp = comparator.compare(partFile.impRecord.fields, compFile.impRecord.fields);
				// The search stops on an equal key but the file is still added, in front of the
				// equal entry; no record is dropped.
				if (comp == 0) { // equal values found
					break; // ignore repeated value
				}

				if (lowBnd >= upperBnd) {
					if (comp > 0) { // new part is higher
						++curIdx; // so it has to be added to the right
					}
					break;
				}

				if (comp < 0) { // this value is higher
					// Nothing is left to the left of curIdx, so the new file goes in front of the
					// compared one.
					if (curIdx == lowBnd) { // value not found
						break; // add here
					}
					upperBnd = curIdx - 1; // search in lower part
				} else { // comp > 0 - the new value is higher
					lowBnd = curIdx + 1; // search in higher part
				}
			} // until found insert position
		}

		fileArr.add(curIdx, partFile);
	} // insertPartFile

	/**
	 * Add a partial file and read its first record into the fileArr.
	 * 
	 * @param partFile the partial file
	 * @throws ComoException on I/O error
	 */

	private void addPartFile(ImpPartFile partFile) throws ComoException {
		// Part files are only written from non-empty buffers, so the first read normally yields a
		// record for the ordered insert.
		partFile.startRead(comparator);
		partFile.readRecord();
		insertPartFile(partFile);

	} // addPartFile

	/**
	 * Create a temporary file with a unique name.
	 * 
	 * @return the new file.
	 */

	private static File getTempFile(String tempFilePath) throws ComoException {
		final String IMP_SUFFIX = ".imp";
		final String TEMP_FILE_PREFIX = "Std";

		try {
			Path dir;
			if (tempFilePath != null) {
				dir = Paths.get(tempFilePath);
			} else {
				dir = Paths.get(System.getProperty("java.io.tmpdir"));
			}

			if (!Files.exists(dir)) {
				Files.createDirectories(dir);
			}
			// createTempFile gives a unique name of the form Std<random>.imp in the chosen
			// directory. Every exception here, including the canWrite failure, is thrown again
			// wrapped in a new ComoException.
			Path tempPath = Files.createTempFile(dir, TEMP_FILE_PREFIX, IMP_SUFFIX);
			File tempFile = tempPath.toFile();
			if (!tempFile.canWrite()) {
				throw new ComoException("ReaderImportSource cannot write temp file " + tempFile.getAbsolutePath(),
				        ErrorType.IO_EXCEPTION);
			}

			return tempFile;
		} catch (Exception e) {
			throw new ComoException("ReaderImportSource temp file I/O error", ErrorType.IO_EXCEPTION, e);
		}
	} // getTempFile

	/**
	 * Order the buffered records and copy them into a work file.
	 * 
	 * @param recBuffer the record buffer
	 * @throws ComoException on I/O error
	 */

	private void writeArray(ArrayList<ReaderImpRecord> recBuffer) throws ComoException {
		try {
			if (!recBuffer.isEmpty()) {
				File tmpFile = getTempFile(tempFilePath);
				ReaderImpRecord[] impRecArr = recBuffer.toArray(new ReaderImpRecord[recBuffer.size()]);
				// The part file gets its own parser clone with pooling off, because the shared
				// string pool is cleared once this buffer is written.
				ReaderFieldParser parserClone = parser.clone();
				parserClone.setPooling(null, null);

				// The records are sorted by their own ordering before writing, so each part file
				// is sorted by itself and the files can be merged later.
				Arrays.sort(impRecArr);

				if (fileArr == null) {
					fileArr = new ArrayList<ImpPartFile>();
				}
				ImpPartFile partFile = new ImpPartFile(tmpFile, parserClone);
				partFile.write(impRecArr);
				fileArr.add(partFile);

				// Fields and pooled strings are released once written, so memory use stays near
				// maxBuffer.
				for (int i = 0; i < recBuffer.size(); i++) {
					recBuffer.get(i).fields.clear();
				}
				recBuffer.clear();

				if (stringPool != null) {
					stringPool.clear();
				}
			}
		} catch (Exception ex) {
			throw new ComoException("ReaderImportSource I/O error", ErrorType.IO_EXCEPTION, ex);
		}

	} // writeArray

	/**
	 * Reduce the number of files for sorted merge.
	 * 
	 * @throws ComoException on I/O error
	 */

	@SuppressWarnings("resource")
	private void reduceFiles() throws ComoException {
		// Merges the part files in several passes so that at most MAX_FILES are open at once.
		// Example with 40 files: 26 is capped to 15, so 15 are merged into 1 (25 left). Then
		// 25+1+1-15=12 are merged (13 left, 2 new). Then all 13 are opened, and 13+2=15 fit.
		ReaderImpRecord impRecord = new ReaderImpRecord(comparator);
		ArrayList<ImpPartFile> disposeList = new ArrayList<ImpPartFile>();
		ArrayList<ImpPartFile> newFileArr = new ArrayList<ImpPartFile>();

		parser.setPooling(null, null);
		// The end-of-input record is held aside while merging so it is still returned last.
		ArrayList<String> heldEofFields = eofFields;
		eofFields = null;
		int numFiles;
		while (true) {
			disposeList.addAll(fileArr);
			fileArr.clear();

			while (!disposeList.isEmpty()) // while there remain files to process
			{
				if (disposeList.size() > MAX_FILES) {
					// The batch size is chosen so that the remaining files plus the new and merged
					// ones approach MAX_FILES; it is never more than MAX_FILES.
					numFiles = disposeList.size() + newFileArr.size() + 1 - MAX_FILES;
					if (numFiles > MAX_FILES) {
						numFiles = MAX_FILES;
					}
				} else {
					numFiles = MAX_FILES;
				}

				// Files are taken from the end of the list and opened through addPartFile, which
				// reads each file's first record into fileArr in key order.
				for (int i = disposeList.size() - 1; i >= 0 && fileArr.size() < numFiles; --i) {
					addPartFile(disposeList.get(i));
					disposeList.remove(i);
				}

				if (disposeList.isEmpty() && fileArr.size() + newFileArr.size() <= MAX_FILES) {
					break; // the current list of work file is final
				}

				// Write the next batch of records to a new file.
				ImpPartFile partFile = new ImpPartFile(getTempFile(tempFilePath), parser.clone());
				partFile.startWrite();

				// this.readRecord pops the smallest record from the open files in fileArr and
				// closes and deletes each file once it is used up. It also sets lineNumber and
				// lastLine, so the original line numbers carry over into the merged file.
				while ((impRecord.fields = readRecord()) != null) {
					impRecord.lineNo = lineNumber;
					impRecord.line = lastLine;
					partFile.writeRecord(impRecord);
				}

				partFile.endWrite();
				newFileArr.add(partFile);

				fileArr.clear();
			} // until all old files processed

			// All open and newly merged files fit within the limit; otherwise the new files become
			// the input of another pass.
			if (fileArr.size() + newFileArr.size() <= MAX_FILES) {
				break;
			}

			fileArr.addAll(newFileArr);
			newFileArr.clear();
			disposeList.clear();
		} // until file list sorted completely

		// Open the final reduced files, clean up.
		for (int i = 0; i < newFileArr.size(); ++i) {
			addPartFile(newFileArr.get(i));
		}
		newFileArr.clear();
		disposeList.clear();
		eofFields = heldEofFields;
	} // reduceFiles

	/**
	 * Prepare the source for reading.
	 * 
	 * @exception ComoException if the operation fails
	 */

	@Override
	public void startRead() throws ComoException {
		if (reader == null) {
			throw new IllegalStateException("reader must be set before reading");
		}

		// All read state is reset, so startRead can be called again on a new reader.
		lineNumber = 0;
		lineCount = 0;
		lastLine = null;
		recordIdx = 0;
		comparator = null;
		recordArr = null;
		fileArr = null;
		eofLineNo = 0;
		eofLine = null;
		eofFields = null;

		parser.startParser(reader); // get the parser ready to work

		// Without sort fields the reader stays open and readRecord streams lines one at a time.
		if (sortFields == null || sortFields.size() <= 0) {
			return; // No order defined - read sequentially.
		}

		int bufferLineNo = 0;
		int bufferSize = 0;
		ArrayList<ReaderImpRecord> tmpBuffer = new ArrayList<ReaderImpRecord>(10000);
		ArrayList<String> fields = null;
		String line = null;
		comparator = new StringArrComparator(sortFields, extComparator);

		if (stringPool == null) {
			stringPool = new HashMap<String, String>(); // use a pool for string values
		} else {
			stringPool.clear();
		}

		parser.setPooling(sortFields, stringPool); // set pool values for parser
		// read lines to buffer and look for eofSign
		while (parser.dataAvailable()) {
			if ((fields = parser.parseLine()) == null) {
				break;
			}
			++bufferLineNo;
			// lineCount also counts empty lines, which are skipped as records.
			++lineCount;
			if (fields.isEmpty()) {
				continue; // ignore empty lines
			}

			line = parser.getLastLine();
			// The eof record ends the input: it is held back, lines after it are not read, and
			// readRecord returns it after all sorted records.
			if (eofSign != null && fields.size() == 1 && eofSign.equals(fields.get(0))) {
				eofFields = fields;
				eofLine = line;
				eofLineNo = bufferLineNo;
				break;
			}

			// The buffer size is measured in characters of the line text. With the default
			// 4500000, the buffer is written to a part file after about 4.5 million characters.
			bufferSize += line.length();
			ReaderImpRecord impRec = new ReaderImpRecord(comparator, bufferLineNo, line, fields);
			tmpBuffer.add(impRec);
			if (hasExtraContent()) {
				// The record keeps the number of its first line; the extra lines of a multi-line
				// value are added afterwards so the following records keep their source line
				// numbers.
				bufferLineNo += parser.getExtraLines();
			}

			if (bufferSize > maxBuffer) {
				writeArray(tmpBuffer);
				bufferSize = 0;
			}

		} // end while data available && fields != null

		// Once any part file exists, the rest of the buffer is written as well and everything is
		// merged from files; otherwise the records are sorted in memory.
		if (fileArr != null) {
			writeArray(tmpBuffer);
			reduceFiles();
		} else {
			recordArr = tmpBuffer.toArray(new ReaderImpRecord[tmpBuffer.size()]);
			Arrays.sort(recordArr);
		}
		closeReader();
	}

	/**
	 * Finish the reading of the source.
	 */

	@Override
	public void endRead() throws ComoException {
		// Closes and deletes every part file still open, including files not read to the end.
		if (fileArr != null && !fileArr.isEmpty()) {
			for (int i = 0; i < fileArr.size(); ++i) {
				fileArr.get(i).close();
			}
			fileArr.clear();
		}

		if (null != stringPool) {
			// free the string pool of the parser
			parser.setPooling(null, null);
			stringPool.clear();
		}

		recordArr = null;
	} // endRead;

	@Override
	public void close() throws IOException {
		// The reader is set to null after closing, so further calls do nothing.
		if (null != reader) {
			reader.close();
			reader = null;
		}
	}

	/**
	 * Close the reader.
	 */

	public void closeReader() throws ComoException {
		try {
			this.close();
		} catch (Exception ex) {
			throw new ComoException("Closing of input reader failed", ErrorType.IO_EXCEPTION, ex);
		}
	}

	/**
	 * Get the name of the record source.
	 */

	@Override
	public String getSourceName() {
		return this.sourceName;
	}

	/**
	 * Get the next record from the source.
	 * 
	 * @return the next record, return null only on end of file. If the record fails
	 *         to read due to a system error, an exception is thrown. If nothing
	 *         went wrong but the end of file is not reached and the record was
	 *         ignored (need not mean it was an error in the input record) it
	 *         returns an empty list to force the calling code to read the source
	 *         record.
	 * @exception ComoException if the operation fails
	 */

	@Override
	public List<String> readRecord() throws ComoException {
		List<String> stringArr = null;
		ReaderImpRecord impRecord = null;
		lastLine = null;

		// Three modes: streaming from the reader, a sorted in-memory array, or merging the sorted
		// part files.
		if (fileArr == null) // no charged work files
		{
			if (recordArr == null) // no parsed records yet
			{
				if (reader != null) // stream open
				{
					// The extra lines of the previous multi-line value are added before the next
					// line is parsed.
					if (hasExtraContent()) {
						lineNumber += parser.getExtraLines();
					}
					stringArr = parser.parseLine(); // returns null on end of file

					if (stringArr != null) // record read and line set
					{
						lastLine = parser.getLastLine();
						++lineNumber;
						++lineCount;
					} else // no more lines - close reader and set up
					{
						closeReader();
					}
				}
			} else // buffer available
			{
				if (recordIdx < recordArr.length) // records in buffer
				{
					impRecord = recordArr[recordIdx];
					stringArr = impRecord.fields;
					lastLine = impRecord.line;
					lineNumber = impRecord.lineNo;
					// leave buffered record in array - will be dispose on clear.
				}
			}
		} else if (!fileArr.isEmpty()) // work files - sort while reading
		{
			ImpPartFile partFile = fileArr.get(0);
			impRecord = partFile.impRecord;
			// The returned fields are taken before partFile.readRecord replaces the fields of the
			// shared record.
			stringArr = impRecord.fields;
			lastLine = impRecord.line;
			lineNumber = impRecord.lineNo;

			if (partFile.readRecord()) {
				// The file is moved only if its new record is greater than the next file's; on
				// equal keys it stays in front.
				if (fileArr.size() > 1 && (comparator.compare(impRecord.fields, fileArr.get(1).impRecord.fields) > 0)) {
					fileArr.remove(0);
					insertPartFile(partFile);
				}
			} else {
				// readRecord has already set the fields to null, so close does not clear the list
				// being returned.
				partFile.close();
				fileArr.remove(0);
			}
		}

		// recordIdx is only used by the in-memory array; it also advances in the other modes.
		++recordIdx;

		// eofFields is only set by a sorted startRead, so in streaming mode the eof sign is never
		// applied.
		if (stringArr == null && eofFields != null) // last record when buffered
		{
			stringArr = eofFields;
			lastLine = eofLine;
			lineNumber = eofLineNo;

			eofFields = null;
			eofLine = null;
		}

		return stringArr;
	} // readRecord

	/**
	 * Get the current line number.
	 * 
	 * @return the line number
	 */

	@Override
	public int getLineNumber() {
		return lineNumber;
	}

	/**
	 * Get the number of lines read from the source.
	 * 
	 * @return the number of lines
	 */

	@Override
	public int getLineCount() {
		return lineCount;
	}

	/**
	 * Get the last line read from the source.
	 * 
	 * @return the line as string
	 */

	@Override
	public String getLastLine() {
		return lastLine;
	}

	/**
	 * Define an order of the reader.
	 * 
	 * @param order list with indexes of key fields.
	 */

	@Override
	public void setSortOrder(IntArray order) {
		sortFields = order;
	}

	/**
	 * Set the parser parameters.
	 * 
	 * @param fieldDelim the field delimiter as string
	 * @param quoteChar the quote as string
	 * @param escapeChar the escape character as string
	 * @param eraseTrailing erase trailing blanks from field values
	 * @param endOfTextMark the end of text mark if text format contains multi-line
	 *        text values
	 */

	public void setParserParams(char fieldDelim, char quoteChar, char escapeChar, boolean eraseTrailing,
	        String endOfTextMark) {
		parser.setParams(fieldDelim, quoteChar, escapeChar, endOfTextMark);
		parser.setEraseTrailing(eraseTrailing);
	}

	/**
	 * Set the reader.
	 * 
	 * @param reader the record source reader
	 * @param sourceName a name for the reader (used for diagnostics)
	 */

	public void setSource(Reader reader, String sourceName) {
		if (reader == null) {
			throw new IllegalArgumentException("reader must not be null");
		}
		if (sourceName == null || sourceName.length() == 0) {
			throw new IllegalArgumentException("sourceName must not be empty");
		}

		this.reader = reader;
		this.sourceName = sourceName;
	}

	/**
	 * Set the maximum buffer size before writing into a file.
	 * 
	 * @param maxBuffer the maximum buffer in bytes
	 */

	public void setMaxBuffer(int maxBuffer) {
		// There is no lower bound: 0 or less makes every non-empty line go to its own part file.
		this.maxBuffer = maxBuffer;
	}

	/**
	 * Set the end-of-input (eof) sign. The parser checks this sign (if set) and
	 * marks the end of input if it is found.
	 * 
	 * @param sign the eof sign (maybe null)
	 */

	public void setEofSign(String sign) {
		eofSign = sign;
	}

	/**
	 * Check whether source contains a endOfTextMark. This function is called to
	 * check eventually existing extra content for a field value.
	 * 
	 * @return true if a source-dependent end-of-text-field marker is set, false
	 *         otherwise
	 */

	@Override
	public boolean hasExtraContent() {
		return parser.getEndOfTextMark() != null;
	}
}
// class ReaderImportSource
