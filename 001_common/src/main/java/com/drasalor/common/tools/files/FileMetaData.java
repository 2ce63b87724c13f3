package com.drasalor.common.tools.files;

import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.FileTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * A {@link File} is represented by one or no meta data file using file extension <code>".metadata"</code> and stores meta data such as original file name or user name.
 */
public class FileMetaData {
	/**
	 * The meta file path is the absolute file path plus this extension, e.g. "/data/a.pdf" gives
	 * "/data/a.pdf.metadata".
	 */
	private final static String META_EXT = ".metadata";

	/**
	 * Will be bound to any source as process should only create one source per user and any files are marked with users name in order to avoid duplicates.
	 */
	public final static String OWNER = "owner";

	/**
	 * Name of original file.
	 */
	public final static String FILENAME = "filename";

	/**
	 * Used to identify any file part.
	 */
	public final static String PATTERN = "pattern";

	/**
	 * Used to identify any pattern part.
	 */
	public final static String SOURCE = "source";

	/**
	 * Used to store iteration for transformation data.
	 */
	public final static String ITERATION = "iteration";

	/** File to represent. */
	private final File file;

	/** Optional meta data file or null. */
	private final File meta;
	private final Properties props;

	public FileMetaData(File file) {
		this.file = file;
		// meta is null only when the given file is null.
		this.meta = getMetaDataFile(file);
		this.props = new Properties();

		//read all possible values
		if(meta != null && meta.exists()) {
			read();
		}//fi possible meta data found
	}//new FileMetaData(...)

	/**
	 * Returns whether any meta file was found.
	 * @return true if file exist
	 */
	public boolean hasMetaFile() {
		// This requires a non-null file at construction, since meta is dereferenced without a
		// check.
		return meta.exists();
	}//boolean hasMetaFile()

	/**
	 * Determine the corresponding meta data file to any given file - just tries to append meta file extension to given file.
	 * @param file whose meta file is of interest
	 * @return the corresponding meta data file or null if given file is null
	 */
	public static File getMetaDataFile(File file) {
		if(file == null) {
			return null;
		}//fi no file

		return new File(file.getAbsolutePath() + META_EXT);
	}//File getMetaDataFile(File)

	/**
	 * Read all content of possible stored file meta data.
	 */
	private void read() {
		if(meta == null) {
			return;
		}//fi no meta data file

		try {
			InputStream fIn = new FileInputStream(meta);
			try {
				// A failed read is only logged; properties keep whatever was loaded so far.
				props.load(fIn);
			} finally {
				fIn.close();
			}
		} catch (IOException ex) {
			Logger.APPLICATION.error("Reading meta data for file '" + file + "' failed.", ex);
		}//yrt
	}//void read()

	/**
	 * Write all content to possible file meta data.
	 */
	private void write() {
		if(meta == null) {
			return;
		}//fi no meta data file

		try (OutputStream fOut = new FileOutputStream(meta);) {
			// Every write replaces the whole meta file with all current properties.
			props.store(fOut, file.getName() + " meta data");
		} catch (IOException ex) {
			Logger.APPLICATION.error("Writing meta data for file '" + file + "' failed.", ex);
		}//yrt
	}//void write()

	public String getOwner() {
		return getProperty(OWNER);
	}//String getOwner()

	public void setOwner(String owner) {
		setProperty(OWNER, owner);
	}//void setOwner(String)

	public String getFilename() {
		return getProperty(FILENAME);
	}//String getFilename()

	public void setFilename(String filename) {
		setProperty(FILENAME,filename);
	}//void setFilename(String)

	/**
	 * Store given value for property with given name into this meta data.
	 * Triggers to write new meta data if given value modifies former stored value.
	 * @param name the property name
	 * @param value or null to just empty the value
	 */
	public void setProperty(String name, String value) {
		// Null or empty names are ignored without notice.
		if(name != null && name.length() > 0) {
			if(value == null) {
				// A null value is stored as "", the same value getProperty() returns for a missing
				// name, so the two read alike.
				value = "";
			}//fi null value to avoid any possible exception

			Object old = props.setProperty(name, value);
			// Properties.setProperty returns the previous value or null, so the file is written
			// only on a real change. Storing "" under a new name still writes.
			if(!value.equals(old)) {
				write();
			}//fi new value
		}//fi valid name
	}//void setProperty(String,String)

	/**
	 * Returns property for given property name.
	 * @param name property identifier
	 * @return its stored value or empty string
	 */
	public String getProperty(String name) {
		// Absent names read as "" rather than null.
		return props.getProperty(name, "");
	}//String getProperty(String)

	/**
	 * Get names of all features stored in this meta object.
	 * @return the current list of known property names.
	 */
	public List<String> getPropertyNames() {
		Enumeration<?> iter = props.propertyNames();
		List<String> names = new ArrayList<String>();
		while(iter.hasMoreElements()) {
			// props is only filled by load() and setProperty(), both of which store Strings, so
			// the cast holds.
			names.add((String) iter.nextElement());
		}//elihw
		return names;
	}//List<String> getPropertyNames()

	/**
	 * Tries to delete a corresponding meta data file.
	 * @return true if there is no meta data file reference or the file could be removed
	 */
	public boolean remove() {
		if(meta == null) {
			return true;
		}//fi

		return meta.delete();
	}//boolean remove()

	/**
	 * Finds and deletes any meta data file belonging to given file.
	 * @param file whose meta data file should be removed
	 * @return true if there was no meta data file or it has been removed
	 */
	public static boolean removeMetaData(File file) {
		File meta = getMetaDataFile(file);
		return FileTools.deleteFile(meta);
	}//boolean removeMetaData(File)

	/**
	 * Tests whether given file can be considered to be a meta data file by being an existing file and name pattern of any meta file.
	 * @param candidate whose name should be checked
	 * @return true if given file is considered to be a meta data file
	 */
	public static boolean isMetaFile(File candidate) {
		if(candidate == null) {
			return false;
		}//fi no file found

		if(!candidate.getName().endsWith(META_EXT)) {
			return false;
		}//fi not a meta data file

		String path = candidate.getAbsolutePath();
		// The extension is stripped to find the owning file: "/d/a.pdf.metadata" gives "/d/a.pdf".
		// A meta-named file whose companion is missing is rejected.
		File file = new File(path.substring(0, path.length() - META_EXT.length()));

		return file.exists();
	}//boolean isMetaFile(File)

	/**
	 * Deletes directly given file with any meta data file connected.
	 * @param file to be deleted
	 * @return true if file has been removed or does not even exist
	 */
	public static boolean deleteFile(File file) {
		if(file == null) {
			return true;
		}//fi

		// The meta file goes first and its result is ignored; the return value reflects only the
		// main file.
		removeMetaData(file);
		return FileTools.deleteFile(file);
	}//boolean deleteFile(File)

}//class FileMetaData
