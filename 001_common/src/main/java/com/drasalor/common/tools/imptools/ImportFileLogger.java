/*
 * Opens a file for logging and passes the buffered writer, with the path as location, to the
 * inherited setParameters, so the parent logger formats and writes the records. One constructor
 * writes UTF-16 and the other a named encoding. Both reject a null or empty path first, and append
 * false truncates an existing file.
 */
package com.drasalor.common.tools.imptools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Logger writing into a text file as number of log records
 *
 */
public class ImportFileLogger extends ImportWriterLogger {


	private final File file;

	public ImportFileLogger(String filePath, boolean append) throws IOException {

		if (filePath == null || filePath.isEmpty())
			throw new IllegalArgumentException("filePath must not be empty");
		file = new File(filePath);
		Writer logWriter = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(file, append), StandardCharsets.UTF_16));
		setParameters(logWriter, filePath);
		return;
	}

	/**
	 * Returns the file this logger writes into
	 * @return The file
	 */
	public File getFile() {
		return file;
	}

	public ImportFileLogger(String filePath, String encoding, boolean append)
	throws IOException {

		if (filePath == null || filePath.isEmpty())
			throw new IllegalArgumentException("filePath must not be empty");
		if (encoding == null || encoding.isEmpty())
			throw new IllegalArgumentException("encoding must not be empty");
		file = new File(filePath);
		// An unknown encoding name throws UnsupportedEncodingException, a kind of IOException,
		// from here.
		Writer logWriter = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(file, append), encoding));
		setParameters(logWriter, filePath);
		return;
	}
}
