package com.drasalor.common.tools.files;

import com.drasalor.common.tools.misc.FileTools;
import com.drasalor.common.tools.misc.ZipArchiveReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tool to unzip files or copy those if not an archive and add required meta data in all cases to any created destination files.
 */
public class FileInflater {
	private FileInflater() {
		//no need for an instance!
	}

	/**
	 * Tries to unzip given source file to given destination location.
	 * If source is not considered to be an archive and the location is different to source files parent folder this
	 * will perform a simple file copy of given source into given destination and write corresponding meta data.
	 * If source is already within given destination folder just ensures source has been indexed
	 * so source file will only return at index 0 of the resulting list on success.
	 * <br><br>
	 * Required meta data will be written within zipped file and newly copied file or in case of no changed location
	 * the immediate source will be indexed so there is nothing to do anymore.
	 *
	 * @param location - target folder where source should be copied, unarchived or when an unzip operation will
	 * 	fail to unzip content of source this resulting folder may be never filled with any files
	 * @param file - file to be unzipped or copied
	 * @return list of generated final file objects or an empty list if any of the files is missing or location is no directory
	 * @throws IOException if unzip or file copy fails to execute
	 */
	public static List<File> inflate(File location, File file) throws IOException {
		// Invalid input gives an empty list instead of an exception; Collections.emptyList cannot
		// be modified by callers.
		if((location == null || !location.exists() || !location.isDirectory())
				|| file == null || !file.exists()) {
			return Collections.emptyList();
		}//fi source or destination are not existent or with destination not a directory

		List<File> output = new ArrayList<File>();

		// For a source without a meta file, setFilename() writes one next to the source, because
		// the property changes from absent to the name.
		FileMetaData meta = new FileMetaData(file);
		if(!meta.hasMetaFile()) {
			meta.setFilename(file.getName());
		}//fi no meta data found

		// There are three cases. A zip is extracted into location. Any other file is copied when
		// it lies elsewhere. A file already inside location is returned as is, using only its own
		// meta data from above.
		if(FileTools.isZipFile(file)) {
			try (ZipArchiveReader reader = new ZipArchiveReader(file);) {
				//unzip file in formFolder...
				for(File unzipped : reader.extractAll(location)) {
					//tool will simply handle existence of file part or not...
					addMetaData(file, unzipped, meta);
					// Every extracted entry gets the archive's meta data, with the archive name as
					// original file name.
					output.add(unzipped);
				}//rof (every unzipped file)
			}//yrt
		} else if(!location.equals(file.getParentFile())) {
			//file is not a zip file and we have to sync original file to given destination
			final File dst = new File(location,file.getName());
			FileTools.copy(file, dst, false);
			// The copy gets the same meta data the source has, so both carry an identical owner
			// and properties.
			addMetaData(file, dst, meta);
			output.add(dst);
		} else {
			//new non zipped file directly in target form folder, index processing as it has matching file name
			output.add(file);
		}//esle source is not a zip file and already within destination

		return output;
	}//List<File> inflate(File,File)

	/**
	 * Will simply copy all meta data found within source to destination
	 * expecting all required meta data available.
	 * @param source file whose name is stored as original file name
	 * @param destination file to receive the meta data
	 * @param sourceMeta meta data to copy
	 */
	private static void addMetaData(File source, File destination, FileMetaData sourceMeta) {
		// Existing meta data of the destination is loaded first, so properties the source lacks
		// survive. Every changed property rewrites the meta file.
		FileMetaData meta = new FileMetaData(destination);
		// The loop below also copies the source's filename property, so an original name already
		// stored in the source meta data replaces this one.
		meta.setFilename(source.getName());
		meta.setOwner(sourceMeta.getOwner());
		for(String param : sourceMeta.getPropertyNames()) {
			meta.setProperty(param, sourceMeta.getProperty(param));
		}//rof (all params)
	}//void addMetaData(File,File,FileMetaData)

}//class FileInflater
