package com.drasalor.common.tools.imptools;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Date;

/**
 * Logger writing into a java.io.Writer as number of log records.
 * The calling method should minimize the number of calls to this class
 * for reducing file system access and computation overhead.
 *
 */
public class ImportWriterLogger extends AbstractImportLogger
implements Closeable {

	/** Line separator system property */
	private static final String LINE_SEPARATOR = "line.separator";

	/** The java.io.Writer to write into */
	private Writer logWriter;

	/** Current date format to be used (set in constructor) */
	private DateFormat dateFormat;

	/** Location of the logger (set in constructor) */
	private String location;

	/** Line end as String */
	private String lineEnd;

	/**
	 * Create a log writer to a java.io.Writer.  Use a short date and medium
	 * time format.
	 * @param logWriter The java.io.Writer already opened for writing.
	 *                  It will be closed by this class's close() method
	 * @param location  Location to be used in log records, it is normally the
	 *                  file or device name
	 */
	public ImportWriterLogger(Writer logWriter, String location) {

		setParameters (logWriter, location);
		lineEnd = System.getProperty (LINE_SEPARATOR);
	}

	/**
	 * Create a log writer to a java.io.Writer.
	 * @param logWriter The java.io.Writer already opened for writing.
	 *                  It will be closed by this class's close() method
	 * @param location  Location to be used in log records, it is normally the
	 *                  file or device name
	 * @param dateFormat The DateFormat to use for formatting the date/time
	 */
	public ImportWriterLogger(Writer logWriter, String location, DateFormat dateFormat) {

		setParameters (logWriter, location, dateFormat);
		lineEnd = System.getProperty (LINE_SEPARATOR);
	}

	/**
	 * Constructor only for derived classes, setParameters must
	 * be called to use this class.
	 */
	protected ImportWriterLogger() {

		// The fields stay null until setParameters; writeLog and close throw NullPointerException
		// before that.
		logWriter  = null;
		location   = null;
		dateFormat = null;
		lineEnd = System.getProperty (LINE_SEPARATOR);
	}

	/**
	 * Set logging parameters.  Use a short date and medium time format.
	 * @param logWriter The java.io.Writer already opened for writing.
	 *                  It will be closed by this class's close() method
	 * @param location  Location to be used in log records, it is normally the
	 *                  file or device name
	 */
	protected void setParameters(Writer logWriter, String location) {

		// Uses the default locale's formats, i.e. short date and time with seconds.
		setParameters (logWriter, location,
				DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM));
	}

	/**
	 * Set logging parameters
	 * @param logWriter The java.io.Writer already opened for writing.
	 *                  It will be closed by this class's close() method
	 * @param location  Location to be used in log records, it is normally the
	 *                  file or device name
	 * @param dateFormat The DateFormat to use to format the date/time
	 */
	protected void setParameters(Writer logWriter, String location,
			DateFormat dateFormat) {

		// All three are required, and the location must also be non-empty.
		if (logWriter == null)
			throw new IllegalArgumentException("logWriter must not be null");
		if (location == null || location.isEmpty())
			throw new IllegalArgumentException("location must not be empty");
		if (dateFormat == null)
			throw new IllegalArgumentException("dateFormat must not be null");
		this.logWriter  = logWriter;
		this.location   = location;
		this.dateFormat = dateFormat;
		return;
	}

	public String getLogLocation () {

		return  location;
	}

	/** Get the java.io.Writer of the logger.
	 * @return The java.io.Writer
	 */
	public Writer getWriter() {

		return logWriter;
	}

	@Override
	protected void writeLog(String prefix, String message, String location)
	throws IOException {

		// Writes "<date time> <prefix> at <location>: <message>". Without a prefix this becomes
		// "<date time> <location>: ...", and without both "<date time>: ...". The location
		// argument is written, not the field.
		if (message == null || message.isEmpty())
			throw new IllegalArgumentException ("Message must not be empty");
		logWriter.write(dateFormat.format(new Date()));
		if (prefix != null && ! prefix.isEmpty()) {
			logWriter.write(' ');
			logWriter.write(prefix);
		}
		if (location != null && ! location.isEmpty()) {
			if (prefix != null && ! prefix.isEmpty())
				logWriter.write(" at ");
			else
				logWriter.write(' ');
			logWriter.write(location);
		}
		logWriter.write(": ");
		// Each "\n" in the message becomes the platform line end.
		logWriter.write(message.replace("\n", lineEnd));
		int found;
		// A line end is appended unless the original message already ends with lineEnd. Where
		// lineEnd is "\n", a message ending in "\n" gets no second one.
		if ((found = message.lastIndexOf(lineEnd)) < 0 ||
				found != (message.length() - lineEnd.length()))
			logWriter.write(lineEnd);
		// Each record is flushed, so output is complete without close. This is the per-call cost
		// noted in the class comment.
		logWriter.flush();
	}

	@Override
	public void close() throws IOException {

		// Closes the writer handed to this logger, which owns it.
		logWriter.close();
	}
}
