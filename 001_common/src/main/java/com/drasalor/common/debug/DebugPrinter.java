package com.drasalor.common.debug;

import com.drasalor.common.tools.misc.FileTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Writes debug text to one stream, either a given stream or a daily rolling file. Each write is
 * flushed immediately.
 */
public final class DebugPrinter {

	public static final String DEFAULT_PRINTER_NAME = "__default__";

	private final String _name;
	private PrintStream _outStream;
	private final boolean _isCloseOutStream;
	private final Object _dailyMonitor = new Object();

	/**
	 * This feature allows to archive the output into a daily rolling files.
	 */
	private boolean _dailyRotation = false;
	/**
	 * Needed when dailyRotation is true.
	 */
	private int _lastDay = -1;
	/**
	 * Needed when dailyRotation is true.
	 */
	private Calendar _calendar;
	/**
	 * Needed when dailyRotation is true. <br>
	 * Path to the directory where the daily rolling output files will be placed.
	 */
	private File _outFilePath;
	/**
	 * Needed when dailyRotation is true. <br>
	 * File pattern as coded format for SimpleDateFormat to be used as postfix for the
	 * daily rolling output file.
	 */
	private String _outFilePattern;


    /**
     * Constructor for DebugPrinter.
     */

    public DebugPrinter(String name, PrintStream outStream) {
    	this(name, outStream, false);
    }
    
    /**
     * When doCloseOutStream is false, close() only flushes, which keeps shared streams such as
     * System.out open.
     */
    public DebugPrinter(String name, PrintStream outStream, boolean doCloseOutStream) {
        _outStream = outStream;
        _name = name;
        _isCloseOutStream = doCloseOutStream;
        if(_name==null) throw new IllegalArgumentException("Debug printer name missing");
        if(_outStream==null) throw new IllegalArgumentException("Debug printer output stream missing");

    }

	public DebugPrinter(String name, File filePath, String filePattern) throws FileNotFoundException {
		_name = name;
		// The printer owns the file streams it opens, so close() closes them.
		_isCloseOutStream = true;

		_dailyRotation = true;
		_calendar =  Calendar.getInstance();
		_outFilePath = filePath;
		_outFilePattern = filePattern;
		// The first file is opened here, so a directory that cannot be created fails at
		// construction.
		checkDailyStream();

	}

	private void checkDailyStream() throws FileNotFoundException {

		// print and println take this same monitor before calling here. Java monitors are
		// reentrant, so the nested lock does not block.
		synchronized(_dailyMonitor) {

			_calendar.setTimeInMillis(System.currentTimeMillis());
			int today = _calendar.get(Calendar.DAY_OF_YEAR);

			// Only the day of the year is compared. _lastDay starts at -1, so the first call
			// always opens a file.
			if ( today != _lastDay) {

				_lastDay = today;

				// Close an existing previous stream

				if (null != _outStream) {
					_outStream.close();
				}

				// Convert date to the file pattern provided, ensure that the file name is valid, make sure
				// that the path exists, if not create, and finally create the PrintStream.

				SimpleDateFormat sdf = new SimpleDateFormat(_outFilePattern);
				String fName = sdf.format(_calendar.getTime());
				// Example: name "srv" with pattern "yyyyMMdd" gives "srv." followed by the
				// formatted day. Illegal file name characters are replaced.
				fName = FileTools.replaceIllegalCharacters(_name + "." + fName);

				if (!_outFilePath.exists()) {
					boolean success = _outFilePath.mkdirs();
					if (!success) {
						throw new FileNotFoundException("Cannot create path for debug printer: " + _outFilePath.getAbsolutePath());
					}
				}

				File outFile = new File(_outFilePath, fName);
				try {
					  // Opened in append mode, so reopening on the same day continues the existing
					  // file. Autoflush is off because each write flushes explicitly.
					  _outStream = new PrintStream(new FileOutputStream(outFile, true), false, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					Error assertionError = new AssertionError("UTF-8 not supported.");
					assertionError.initCause(e);
					throw assertionError;
				}
			}

		}

	}

    String getName() {
    	return _name;
    }
    
    /**
	 * Prints given <code>message</code> without line separator to
	 * registered output stream.
	 * 
	 * @param message a message to print
	 * @throws IllegalStateException in case the stream is already closed
	 */
    void print(String message) throws IllegalStateException {
    	if(_dailyRotation) {
    		synchronized(_dailyMonitor) {
    			try{
	    			checkDailyStream();
    			}catch(FileNotFoundException e){
    				// The open failure surfaces to the caller as the IllegalStateException below.
    				_outStream = null;
    			}
    		}
    	}
    	if(_outStream==null) throw new IllegalStateException("Stream has been closed");
    	_outStream.print(message);
        _outStream.flush();
    }
    
    /**
	 * Prints given <code>message</code> and line separator to
	 * registered output stream.
	 * 
	 * @param message a message to print and append a new line on
	 * @throws IllegalStateException in case the stream is already closed
	 */
    public void println(String message) throws IllegalStateException {
    	if(_dailyRotation) {
    		synchronized(_dailyMonitor) {
    			try{
	    			checkDailyStream();
    			}catch(FileNotFoundException e){
    				_outStream = null;
    			}
    		}
    	}
    	if(_outStream==null) throw new IllegalStateException("Stream has been closed");
    	_outStream.println(message);
        _outStream.flush();
    }
    
    void close(){
    	if(_outStream!=null){
			_outStream.flush();
			if(_isCloseOutStream){
				_outStream.close();
			}
    		// Set to null so any later print or println throws IllegalStateException.
    		_outStream = null;
    	}
    }
    
    /**
	 * Returns the underlying output stream.
	 * 
	 * @return the output stream
	 */
    PrintStream getOutStream() {
        // Used by DebugContext to detect printers that share the same stream.
        return _outStream;
    }

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[DebugPrinter: ")
			.append("name=").append(_name)
			.append(", out=").append(_outStream)
			.append(", close=").append(_isCloseOutStream)
			.append(']');
		return sb.toString();
	}
}
