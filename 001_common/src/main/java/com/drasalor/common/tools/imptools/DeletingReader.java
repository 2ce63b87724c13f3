/*
 * Buffers a reader and deletes a given file when the reader is closed.
 */
package com.drasalor.common.tools.imptools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;

/**
 * Reader that deletes its temporary file when closed.
 */
class DeletingReader extends BufferedReader {
	final ReaderImportSourceTest test;
	private final File tempFile;

	DeletingReader(ReaderImportSourceTest test, Reader reader, File file) {
		super(reader);
		this.test = test;
		this.tempFile = file;
	}

	@Override
	public void close() throws IOException {
		super.close();
		// Runs only after super.close() succeeds, so a close failure leaves the file; delete's
		// boolean result is ignored.
		tempFile.delete();
	}
}
