package com.drasalor.common.tools.files;

import com.drasalor.common.tools.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;

/**
 * A {@link File} that can {@link #deleteIfExists()} itself. This class also implements {@link AutoCloseable} so it may
 * be used in a try-with-resources block.
 */
public class CloseableTempFile implements AutoCloseable {
	private String prefix;
	private String suffix;
	private File file;

	/**
	 * No file is created here; getFile() creates one on its first call.
	 */
	public CloseableTempFile(String prefix, String suffix) {
		this.prefix = prefix;
		this.suffix = suffix;
	}

	public CloseableTempFile(File file) {
		// This name becomes the prefix only if a later getFile() has to create a new temp file
		// after deleteIfExists(). File.createTempFile then needs it to be at least three
		// characters long.
		this.prefix = file.getName();
		this.suffix = "";
		this.file = file;
	}

	/**
	 * Obtain the {@link File} managed by this handler.
	 *
	 * @return the File
	 * @throws IOException when the temp file could not be created
	 */
	public File getFile() throws IOException {
		if (file == null) {
			// A null file means nothing exists yet, or the last one was released, so a fresh temp
			// file is created on demand.
			file = File.createTempFile(prefix, suffix);
		}

		return file;
	}

	/**
	 * Deletes the file if it has already been used. After calling this function the instance can be reused.
	 * Failures while deleting are logged.
	 *
	 * @return always false
	 * @throws IOException declared for callers, deletion errors are logged instead
	 */
	public boolean deleteIfExists() throws IOException {
		boolean result = false;

		if (file != null) {
			try {
				if (file.isDirectory()) {
					// Files.deleteIfExists cannot remove a non-empty directory, so directories are
					// deleted recursively.
					FileUtils.forceDelete(file);
				} else {
    				Files.deleteIfExists(Paths.get(file.getPath()));
				}
			} catch (IOException e) {
				Logger.APPLICATION.error("Failed to delete file or directory: " + file.getPath(), e);
			}
			// The reference is cleared even when deleting failed, so the next getFile() creates a
			// new file instead of returning the old one.
			file = null;
		}

		return result;
	}

	@Override
	public void close() throws Exception {
		deleteIfExists();
	}

	@Override
	public String toString() {
		return "CloseableTempFile [prefix=" + prefix + ", suffix=" + suffix + ", file=" + file + "]";
	}
}
