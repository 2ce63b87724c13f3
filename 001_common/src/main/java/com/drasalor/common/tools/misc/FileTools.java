/*
 * Static helpers for files and file names: they look up MIME types and extensions, copy, move,
 * read and delete files, create directory chains, find files by wildcard, count lines, make names
 * unique or legal, detect zip and MacBinary content, and pack a list of files into one compressed
 * byte array and back. The lookup tables, reserved names and platform flags are built once in the
 * static initializer and only read afterwards. Copy, move and delete also carry along the sidecar
 * file that FileMetaData.getMetaDataFile names for a data file, when it exists. serialize and
 * unserialize share one record layout, so a change to one must be matched in the other.
 */
package com.drasalor.common.tools.misc;

import com.drasalor.common.natives.mac.MacFile;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ComoRuntimeException;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.files.FileMetaData;
import com.drasalor.common.tools.io.StreamTools;
import com.drasalor.common.tools.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

public class FileTools {
	/**
	 * Maps a lower-case extension without its dot to a MIME type, e.g. "jpg" to "image/jpeg";
	 * filled from the mapping table below and read by getMimeType.
	 */
	private static final Map<String,String> mimeTypes;
	/**
	 * Lower-case extensions without dot that isZipFile reports as not zip, even when their first
	 * bytes carry the zip signature.
	 */
	private static final Set<String> ZIP_EXCEPTIONS;
	/**
	 * File.separator as a regular expression for String.split: a single backslash must be escaped
	 * as two, while "/" can be used as it stands.
	 */
	static final String FILE_SEPARATOR_SPLITTABLE;
	/**
	 * True when the os.name property contains "Windows"; RegexFileFilter then matches names
	 * without regard to case.
	 */
	static final boolean IS_WINDOWS;
	private static final char CARRIAGE_RETURN = '\r';
	private static final char LINE_BREAK = '\n';
	/**
	 * Reserved device names, compared in upper case and without extension by
	 * replaceIllegalCharacters.
	 */
	private static final Set<String> ILLEGAL_FILE_NAMES;
	/**
	 * As many underscores as the longest reserved name has characters; CLOCK$ is the longest with
	 * six, so a reserved name of length n is replaced by the first n of them.
	 */
	private static final String MAX_ILLEGAL_FILE_NAME;
	private static final Map<String, String> ILLEGAL_CHARACTERS;
	private static final String ILLEGAL_CHARACTER_REPLACEMENT = "_";

	static{
		// Each row holds one MIME type followed by the extensions that map to it; an extension
		// listed in two rows would keep the type of the later row.
		String[][] mapping = {
			{"application/gzip",				"gz"},
			{"application/mac-binhex40",		"hqx"},
			{"application/msexcel",				"xls","xla"},
			{"application/mshelp",				"hlp","chm"},
			{"application/mspowerpoint",		"ppt","ppz","pps","pot"},
			{"application/msword",				"doc","dot"},
			{"application/octet-stream",		"exe","com","dll","class"},
			{"application/pdf",					"pdf"},
			{"application/postscript",			"ps","eps","ai"},
			{"application/rtf",					"rtf"},
			{"application/xhtml+xml",			"xhtml"},
			{"application/xml",					"xml"},
			{"application/x-compress",			"z"},
			{"application/x-dvi",				"dvi"},
			{"application/x-httpd-php",			"php","phtml"},
			{"application/x-javascript",		"js"},
			{"application/x-macbinary",			"bin"},
			{"application/x-stuffit",			"sit"},
			{"application/x-tar",				"tar"},
			{"application/zip",					"zip"},
			{"audio/basic",						"au","snd"},
			{"audio/x-aiff",					"aif","aiff","aifc"},
			{"audio/x-midi",					"mid","midi"},
			{"audio/x-mpeg",					"mp3"},
			{"audio/x-pn-realaudio",			"ram","ra"},
			{"audio/x-wav",						"wav"},
			{"image/gif",						"gif"},
			{"image/jpeg",						"jpeg","jpg","jpe"},
			{"image/tiff",						"tiff","tif"},
			{"image/webp",						"webp"},
			{"text/comma-separated-values",		"csv"},
			{"text/tab-separated-values",		"tsv"},
			{"text/html",						"html","htm"},
			{"text/plain",						"txt"},
			{"video/mpeg",						"mpeg","mpg","mpe"},
			{"video/quicktime",					"qt","mov"},
			{"video/x-msvideo",					"avi"},
			{"video/mp4",						"mp4"},
			{"video/webm",						"webm"},
		};

		mimeTypes = new HashMap<>();
		for( int i=0; i<mapping.length; i++ ){
			String mimeType = mapping[i][0];

			for( int j=1; j<mapping[i].length; j++ ){
				mimeTypes.put(mapping[i][j], mimeType);
			}
		}

		ZIP_EXCEPTIONS = new HashSet<>();
		ZIP_EXCEPTIONS.add("docx");
		ZIP_EXCEPTIONS.add("xlsx");
		ZIP_EXCEPTIONS.add("odf");

		FILE_SEPARATOR_SPLITTABLE = File.separator.equals("\\") ? "\\\\" : File.separator;
		IS_WINDOWS = System.getProperty("os.name").indexOf("Windows") > -1;
		
		ILLEGAL_FILE_NAMES = new HashSet<>();
		ILLEGAL_FILE_NAMES.add("CON");
		ILLEGAL_FILE_NAMES.add("PRN");
		ILLEGAL_FILE_NAMES.add("AUX");
		ILLEGAL_FILE_NAMES.add("CLOCK$");
		ILLEGAL_FILE_NAMES.add("NUL");
		for (int i=0;i<10;i++){
			ILLEGAL_FILE_NAMES.add("COM"+i);
			ILLEGAL_FILE_NAMES.add("LPT"+i);
		}
		
		// Grows one underscore at a time until it matches the longest name, so the set's iteration
		// order does not change the result.
		String maxName = "";
		for (String name : ILLEGAL_FILE_NAMES){
			while (name.length()>maxName.length()){
				maxName += "_";
			}
		}
		MAX_ILLEGAL_FILE_NAME = maxName;
		
		ILLEGAL_CHARACTERS = new HashMap<>();
		ILLEGAL_CHARACTERS.put(":", ILLEGAL_CHARACTER_REPLACEMENT);
		ILLEGAL_CHARACTERS.put("\\",ILLEGAL_CHARACTER_REPLACEMENT);
		ILLEGAL_CHARACTERS.put("/", ILLEGAL_CHARACTER_REPLACEMENT);
		ILLEGAL_CHARACTERS.put("*", ILLEGAL_CHARACTER_REPLACEMENT);
		ILLEGAL_CHARACTERS.put("?", ILLEGAL_CHARACTER_REPLACEMENT);
		ILLEGAL_CHARACTERS.put("\"", ILLEGAL_CHARACTER_REPLACEMENT);
		ILLEGAL_CHARACTERS.put("<", ILLEGAL_CHARACTER_REPLACEMENT);
		ILLEGAL_CHARACTERS.put(">", ILLEGAL_CHARACTER_REPLACEMENT);
		ILLEGAL_CHARACTERS.put("|", ILLEGAL_CHARACTER_REPLACEMENT);
		ILLEGAL_CHARACTERS.put("#", ILLEGAL_CHARACTER_REPLACEMENT);
		ILLEGAL_CHARACTERS.put("{", ILLEGAL_CHARACTER_REPLACEMENT);
		ILLEGAL_CHARACTERS.put("}", ILLEGAL_CHARACTER_REPLACEMENT);
		ILLEGAL_CHARACTERS.put("&", ILLEGAL_CHARACTER_REPLACEMENT);
		ILLEGAL_CHARACTERS.put("%", ILLEGAL_CHARACTER_REPLACEMENT);
		ILLEGAL_CHARACTERS.put("^", ILLEGAL_CHARACTER_REPLACEMENT);
		ILLEGAL_CHARACTERS.put("`", ILLEGAL_CHARACTER_REPLACEMENT);
	}

	private FileTools(){
	}

	public static String getMimeType( String filePath ){
		// The extension is taken after the last dot of the whole string, so "dir.v2/readme" yields
		// "v2/readme" and no type; a dot at index 0, as in ".gz", counts as no extension. Lookup
		// is lower-cased, so "A.PDF" gives "application/pdf"; unknown extensions give null.
		int posExtension = filePath.lastIndexOf('.');
		if( posExtension > 0 ){
			String extension = filePath.substring(posExtension+1).toLowerCase();
			return mimeTypes.get(extension);
		}

		return null;
	}

	public static String getFileExtension( File file ) {
		return getFileExtension( file, true );
	}

	/**
	 * Returns "" for null, a directory, or a name without a dot; otherwise the text from the last
	 * dot, e.g. "report.tar.gz" gives ".gz" with the separator and "gz" without. Unlike
	 * getMimeType a leading dot counts, so ".profile" yields ".profile".
	 */
	public static String getFileExtension( File file, boolean withSeparator ) {
		if (file != null && !file.isDirectory() ) {
			String filename = file.getName();
			int posExt = filename.lastIndexOf('.');
			if (posExt != -1) {
				int startIndex = withSeparator ? posExt : (posExt+1);
				return filename.substring(startIndex);
			}
			return "";
		}
		return "";
	}
	
	public static String getBaseName(File file) {
		// Strips the extension with its dot: "report.tar.gz" becomes "report.tar", and ".profile"
		// becomes the empty string.
		String name = file.getName();
		String ext = getFileExtension(file, true);
		if (ext.length() > 0) {
			name = name.substring(0, name.length() - ext.length());
		}
		return name;
	}

	public static void copy(String sourcePath, String destPath, boolean isAppend) throws IOException {
		File sourceFile = new File(sourcePath);
		File destFile = new File(destPath);
		copy(sourceFile, destFile, isAppend);
	}

	public static void copy( File sourceFile, File destFile, boolean isAppend ) throws IOException {
		// The source stream and channel are closed by this try before a data-copy failure is
		// rethrown; copyFileChannel returns that failure instead of throwing it so the metadata
		// sidecar is still copied first.
		try (FileInputStream ifis = new FileInputStream(sourceFile); FileChannel ic = ifis.getChannel()) {
			IOException firstException = copyFileChannel(sourceFile, destFile, isAppend, ic);
			if( firstException != null ){
				throw firstException;
			}
		}
	}

	/**
	 * Opens the destination, appending or truncating per isAppend, and transfers the source
	 * channel into it. An IOException from this part is caught and returned; an exception while
	 * copying the sidecar propagates directly.
	 */
	private static IOException copyFileChannel(File sourceFile, File destFile, boolean isAppend, FileChannel ic)
			throws IOException {
		IOException firstException = null;
		
		try (FileOutputStream ofis = new FileOutputStream(destFile, isAppend); FileChannel oc = ofis.getChannel();) {
			long size = ic.size();
			long position = 0;
			while (true) {
				// transferTo may move fewer bytes than asked, so the position advances by what was
				// moved and the loop repeats; once position reaches size the requested count is
				// zero, transferTo returns 0 and the loop ends. An empty source ends on the first
				// pass.
				long bytes = ic.transferTo(position, size-position, oc);
				
				if (bytes == 0) {
					break;
				}
				position += bytes;
			}
		}catch (IOException e) {
			firstException = e;
		}

		// The sidecar is copied even when the data copy failed, and always replaces the
		// destination's sidecar rather than appending to it.
		File meta = FileMetaData.getMetaDataFile(sourceFile);
		if (meta.isFile()) {
			copy(meta, FileMetaData.getMetaDataFile(destFile), false);
		}
		
		return firstException;
	}

	public static void copy(File sourceFile, File destFile, boolean isAppend, boolean withResourceFork) throws IOException, ComoException {
		// Only when the fork is requested and os.name starts with "Mac" is the copy left to
		// MacFile; every other case takes the plain channel copy.
		if (withResourceFork && System.getProperty("os.name").startsWith("Mac")) {
			MacFile macFile = new MacFile(sourceFile);
			macFile.copyTo(destFile);
		} else {
			copy(sourceFile, destFile, isAppend);
		}
	}

	public static boolean move(File src, File dst) throws IOException {
		// Files.move without options fails with FileAlreadyExistsException when dst exists, and
		// any failure is thrown before the sidecar is touched. The method returns true or throws;
		// it never returns false.
		Files.move(src.toPath(), dst.toPath());
		File srcMeta = FileMetaData.getMetaDataFile(src);
		if (srcMeta.isFile()) {
			File dstMeta = FileMetaData.getMetaDataFile(dst);
			Files.move(srcMeta.toPath(), dstMeta.toPath());
		}
		return true;
	}

	public static StringBuffer readToBuffer( String path ) throws IOException {
		return readToBuffer( new File(path) );
	}


	public static StringBuffer readToBuffer( File file ) throws IOException {
		// FileReader decodes with the platform default charset; chunks of up to 10000 characters
		// are appended to a StringWriter whose backing StringBuffer is returned.
		StringWriter sw = new StringWriter();

		try (FileReader fr = new FileReader(file);) {
			int LEN = 10000;
			char charBuf[] = new char[LEN];
			int count = 0;
			while ( (count = fr.read( charBuf, 0, LEN )) > 0 ) {
				sw.write( charBuf, 0, count );
			}
		} catch( OutOfMemoryError e ){
			 // pass the buffer read so far to get more information about the location
			String fileSize = NumberFormat.getInstance(Locale.GERMAN).format(file.length());
			// Wrapping the error as an IOException lets callers that already handle IOException
			// recover, and hands them the characters read before memory ran out.
			throw new OutOfMemoryIOException("Out of memory while reading file " + file + " (file size: " + fileSize + " characters)", e, sw.getBuffer());
		}

		return sw.getBuffer();
	}

	/**
	 * IOException carrying the text read before an OutOfMemoryError stopped readToBuffer; the
	 * error itself is set as the cause.
	 */
	public static final class OutOfMemoryIOException extends IOException {
    	private static final long serialVersionUID = -8448108207495576071L;
		private final StringBuffer charsRead;

    	OutOfMemoryIOException(String msg, OutOfMemoryError cause, StringBuffer charsRead) {
			super(msg);
			this.charsRead = charsRead;
			// IOException(String) takes no cause, so it is attached here with initCause, which a
			// Throwable accepts only once.
			initCause(cause);
		}

		public StringBuffer getCharsRead() {return charsRead;}
    }

	public static byte[] readToByteBuffer( File file ) throws IOException {
		// Java arrays are indexed by int, so lengths above Integer.MAX_VALUE are refused before
		// allocation; the buffer is sized to the length seen at this moment and its backing array
		// is returned whole.
		long size = file.length();
		if( size > Integer.MAX_VALUE  ){
			throw new IOException(String.format("File too large for byte buffer: %d", size));
		}

		ByteBuffer buf = ByteBuffer.allocate((int)size);
		try( FileInputStream fis = new FileInputStream(file);
			 FileChannel fc = fis.getChannel(); ){
			fc.read(buf);
		}

		return buf.array();
	}

	public static boolean deleteDir( File name ) {
		// deleteDir and deleteDirContent recurse into each other; contents go first because
		// File.delete cannot remove a non-empty directory. A plain file has no content step and is
		// simply deleted; a path that no longer exists counts as success.
		deleteDirContent(name);

		// delete the directory itself
		return !name.exists() || name.delete();
	}

	/**
	 * Returns true without doing anything for a non-directory. For a directory it deletes each
	 * child through deleteDir and stops at the first child that cannot be removed, returning false
	 * with the rest left in place; a null from list() skips the loop and returns true.
	 */
	public static boolean deleteDirContent( File name ){
		if( name.isDirectory() ) {
			String[] children = name.list();

			// delete all children
			for( int i=0; children!=null && i<children.length; i++ ) {
				boolean success = deleteDir( new File( name, children[i] ) );
				if ( !success ) {
					return false;
				}
			}
		}
		return true;
	}



	public static void createDir( String name ) throws DirectoryCreationException {
		// Every failure, including a relative path or an existing non-directory, is raised as a
		// plain Exception inside the try and rethrown as DirectoryCreationException with "Can't
		// create directory <name>" and the inner exception as cause. An existing directory only
		// logs.
		String directory = "directory " + name;
		try{
			File file = new File(name);
			Logger.FILE.trace("Creating " + directory + "...");
			if (file.isAbsolute()){
				if (!file.exists()){
					// Example: for "/a/b/c" with only "/a" present, the list holds "/a/b" then
					// "/a/b/c", parents first, so each mkdir finds its parent in place.
					File[] dirsToCreate = getDirsToCreate(name);
					for (int i=0; i<dirsToCreate.length; i++) {
						boolean isCreated = dirsToCreate[i].mkdir();
						// mkdir also returns false when another process created the directory
						// first, so a false result fails only if the directory is still missing.
						if (!isCreated && !dirsToCreate[i].exists()) {
							throw new Exception(directory + " could not be created");
						}
					}
				}else if (file.isDirectory()){
					Logger.FILE.trace(directory + " already exists.");
				}else{
					throw new Exception(name + " is not a directory");
				}
			}else{
				throw new Exception(name + " is not an absolute path");
			}
		}
		catch (Exception e){
			throw new DirectoryCreationException("Can't create " + directory, e);
		}
	}

	/**
	 * Checked exception thrown by createDir; its constructor is package-private, so only code in
	 * this package creates it.
	 */
	public static final class DirectoryCreationException extends Exception {
		private static final long serialVersionUID = -4904879166018331157L;

		DirectoryCreationException( String msg, Throwable cause ){
			super( msg, cause );
		}

	}

	public static List<File> listFiles(File directory) {
		// Returns only the non-directory entries directly inside the directory, as absolute paths,
		// without recursion. A missing path, a non-directory or an unlistable directory gives an
		// empty list, never null.
		List<File> files = new ArrayList<>();

		if (directory.isDirectory()) {
			String dirPath = directory.getAbsolutePath();
			String[] fileNames = directory.list();
			if (fileNames != null) {
				for (int i=0; i<fileNames.length; i++) {
					File file = new File(dirPath + File.separator + fileNames[i]);
					if (!file.isDirectory()) {
						files.add(file);
					}
				}
			}
		}

		return files;
	}

	public static boolean isRootDir( String dirPath ) {
		// Decides by length only: longer than three characters is never a root. A path starting
		// with the separator is a root only at length one, e.g. "/"; any other path of up to three
		// characters counts, e.g. "c:\" or "c:". An empty string throws
		// StringIndexOutOfBoundsException from charAt.
		int pathLen = dirPath.length();
		if (pathLen > "c:\\".length()) {
			return false;
		}

		boolean isUnixLike = dirPath.charAt(0) == File.separatorChar;
		if (isUnixLike) {
			if (pathLen <= "/".length()) {
				return true;
			}
		}else {
			if (dirPath.length() <= "c:\\".length()) {
				return true;
			}
		}

		return false;
	}



	private static File[] getDirsToCreate( String dirPath ){
		// Walks from the full path upward by cutting at the last separator, collecting each level
		// that does not exist yet. For "/a/b/c" it visits "/a/b/c", "/a/b" and "/a"; at "/a" the
		// separator sits at index 0, so the walk stops with null. The list is built deepest first
		// and passed to CollectionTools.reverse before becoming an array.
		List<File> dirsToCreate = new ArrayList<>();
		String currentDirPath = dirPath;
		while (currentDirPath != null && !isRootDir(currentDirPath)) {
			File dir = new File(currentDirPath);

			if (!dir.exists()) {
				dirsToCreate.add(dir);
			}

			int posSep = currentDirPath.lastIndexOf(File.separator);
			currentDirPath = posSep > 0 ? currentDirPath.substring(0, posSep) : null;
		}

		CollectionTools.reverse(dirsToCreate);
		return dirsToCreate.toArray(new File[dirsToCreate.size()]);
	}

	public static String incrementFilenumber( String fileName ){
		// Numbers a name with "#n" before its last extension: "report.txt" gives "report#1.txt"
		// and "report#4.txt" gives "report#5.txt". A name whose only dot is at index 0, like
		// ".hidden", has no extension and gives ".hidden#1".
		SafeGuard.notNull(fileName, "parameter may not be null");

		String name, extension;
		int index = fileName.lastIndexOf(".");
		if (index > 0){
			name = fileName.substring(0,index);
			extension = fileName.substring(index);
		}
		else{
			name = fileName;
			extension = "";
		}
		int divider = name.lastIndexOf("#");
		// A trailing "#" with nothing after it, or a non-numeric or out-of-range tail, falls
		// through to a fresh "#1": "report#.txt" gives "report##1.txt" and "a#x" gives "a#x#1". A
		// tail of 2147483647 parses and then wraps to -2147483648 on increment.
		if (divider > -1 && divider != name.length()-1){
			String num = name.substring(divider+1);
			try{
				int inum = Integer.parseInt(num);
				inum++;
				return name.substring(0,divider+1) + inum + extension;
			}catch(NumberFormatException e){
			}
		}
		return name + "#" + 1 + extension;
	}

	public static String incrementFilenumberNoHash( String fileName ){
		// Same split into name and extension as incrementFilenumber, but the number is the run of
		// trailing digits: "file9.txt" gives "file10.txt", "file.txt" gives "file1.txt", and
		// "file007" gives "file8" since leading zeros are lost in the parse.
		SafeGuard.notNull(fileName, "parameter may not be null");

		String name, extension;
		int index = fileName.lastIndexOf(".");
		if( index > 0 ){
			name = fileName.substring(0,index);
			extension = fileName.substring(index);
		} else{
			name = fileName;
			extension = "";
		}
		index = name.length();
		while (index > 0 && Character.digit(name.charAt(index-1), 10) > -1){
			index--;
		}
		if (index < name.length()){
			// A digit run too long for an int throws NumberFormatException, so "1" is appended
			// instead: "a12345678901" gives "a123456789011".
			try{
				int num = Integer.parseInt(name.substring(index));
				num++;
				return name.substring(0,index) + num + extension;
			} catch( NumberFormatException e ){
			}
		}
		return name + "1" + extension;
	}

	/**
	 * A comparator that compares by last-modified date.
	 */
	public static final Comparator<File> LAST_MODIFIED_ORDER = new Comparator<File>(){
		@Override
		public int compare(File o1, File o2) {
			// Files with the same timestamp fall back to File.compareTo, so ties are ordered by
			// path.
			long m1 = o1.lastModified();
			long m2 = o2.lastModified();
			if (m1 < m2){
				return -1;
			}else if (m1 > m2){
				return 1;
			}else{
				// NOT NULL SAFE!
				return o1.compareTo( o2 );
			}
		}
	};

	public static File createUniqueDirectory(String prefix, String suffix, File directory) throws IOException {
		// Files.createTempDirectory picks a fresh name from the prefix, under java.io.tmpdir when
		// directory is null. A non-empty suffix is added afterwards by renaming; if renameTo fails
		// an IOException is thrown and the unsuffixed directory stays on disk.
		Path unique;
		if (directory == null) {
			File tempDir = new File(System.getProperty("java.io.tmpdir"));
			unique = Files.createTempDirectory(tempDir.toPath(), prefix);
		} else {
			unique = Files.createTempDirectory(directory.toPath(), prefix);
		}

		if (suffix != null && !suffix.isEmpty()) {
			File renamedDirectory = new File(unique.toFile().getAbsolutePath() + suffix);
			if (!unique.toFile().renameTo(renamedDirectory)) {
				throw new IOException("Failed to rename directory to include suffix.");
			}
			return renamedDirectory;
		}
		
		return unique.toFile();
	}

	/**
	 * Filters the given files by type.
	 * @return the files and/or directories selected by the flags
	 */
	public static List<File> filter(Collection<File> files, boolean addDirectories, boolean addFiles ){
		// Keeps input order; an entry that is neither file nor directory, such as a missing path,
		// is dropped whatever the flags.
		List<File> filtered = new ArrayList<>();
		for( File file : files ){
			if( file.isFile() && addFiles ){
				filtered.add(file);
			}
			if( file.isDirectory() && addDirectories ){
				filtered.add(file);
			}
		}
		return filtered;
	}

	/**
	 * <p>Finds all files matching the given wildcard expression. If the expression
	 * stands for a directory, it is added, too.</p>
	 *
	 * @param wildcardExpression a wildcard expression containing * and ? or a simple file or directory path
	 * @param findDirectories if <code>true</code>, directories are added, too.
	 * @return a list of all paths matching the wildcard expression
	 *
	 */
	public static List<File> findFiles(String wildcardExpression, boolean findDirectories) {
		// A path that exists as given is returned alone with no wildcard handling; an existing
		// directory only when findDirectories is set.
		File location = new File(wildcardExpression);
		if (location.exists()) {
			if (location.isFile() || (location.isDirectory() && findDirectories)) {
				return Arrays.asList(location);
			}else {
				return Collections.<File>emptyList();
			}
		}

		List<File> files = new ArrayList<>();
		String searchPath = new File(wildcardExpression).getPath();

		// deal with the 2 versions of UNC paths
		location = null;
		// A UNC prefix is cut off before splitting, since splitting "\\server\share" would yield
		// empty leading tokens; the prefix itself becomes the starting location.
		for (String uncPrefix : new String[] {"\\\\", "\\\\?\\UNC\\", "//", "//?/UNC/"}){
			if (searchPath.startsWith(uncPrefix)){
				searchPath = searchPath.substring(uncPrefix.length());
				location = new File(uncPrefix);
				break;
			}
		}

		String[] tokens = searchPath.split(FILE_SEPARATOR_SPLITTABLE);
		int last = tokens.length-1;

		for (int i=0; i<tokens.length; i++) {
			String token = tokens[i];
			if (token.indexOf('*')>-1 || token.indexOf('?')>-1) {
				// A wildcard token met with no location yet is resolved against "/", not the
				// working directory, so a relative "*.txt" searches the root.
				if (location == null) {
					location = new File("/");
				}

				if (location.isDirectory()){
					File[] matches = location.listFiles(new RegexFileFilter(token));
					if (matches != null) {
						if (i == last) {
							for (File match : matches) {
								if (match.isFile() || (match.isDirectory() && findDirectories) ) {
									files.add(match);
								}
							}
							// On the last token the searched directory itself is added when
							// directories are wanted, even if none of its entries matched.
							if (findDirectories) {
								files.add(location);
							}
						}else if (matches.length > 0) {
							// i < last
							StringBuilder rest = new StringBuilder();
							for (int k=i+1; k<tokens.length; k++) {
								if (k > i+1) {
									rest.append(File.separator);
								}
								rest.append(tokens[k]);
							}
							for (File match : matches) {
								if (match.isDirectory()) {
									File recursive = new File(match,rest.toString());
									files.addAll(findFiles(recursive.getPath(),findDirectories));
								}
							}
							return files;
						}
					}
				}
			}else {
				// last is a file or a directory
				location = new File(location,token+File.separator);
				if (i == last) {
					if (location.isFile() || (location.isDirectory() && findDirectories)) {
						files.add(location);
					}
					if (location.isFile() && findDirectories) {
						// the parent must also be a directory, if a file exists as child
						File parent = location.getParentFile();
						if( parent != null && parent.isDirectory() ){
							files.add(parent);
						}
					}
				}
			}
		}

		return files;
	}


	/**
	 * FileFilter matching a single name against one wildcard token.
	 */
	private static final class RegexFileFilter implements FileFilter {
		private final Pattern pattern;

		/**
		 * Only the text before the first separator is used, after new File normalises the path; on
		 * Windows the pattern is lower-cased here and names in accept, so matching ignores case.
		 * When the split leaves no tokens, e.g. for a lone separator, pattern stays null and
		 * accept rejects every file.
		 */
		public RegexFileFilter(String wildcardExpression) {
			wildcardExpression = new File(wildcardExpression).getPath();

			String[] tokens = wildcardExpression.split(FILE_SEPARATOR_SPLITTABLE);
			if( tokens!=null && tokens.length>0 ){
				String regexp;
				if( IS_WINDOWS ){
					regexp = regularFromWildcardExpression(tokens[0].toLowerCase());
				} else {
					regexp = regularFromWildcardExpression(tokens[0]);
				}
				pattern = Pattern.compile(regexp);
			} else {
				pattern = null;
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean accept(File file) {
			if (pattern == null) {
				return false;
			}
			String name = file.getName();
			if (IS_WINDOWS) {
				name = name.toLowerCase();
			}
			// matches() requires the whole name to fit, so "*.txt" accepts "a.txt" but not
			// "a.txt.bak".
			return pattern.matcher(name).matches();
		}
	}


	/**
	 * Turns * into .* and ? into . and escapes the regex metacharacters, so "a?.t*" becomes
	 * "a.\.t.*"; every other character is copied unchanged.
	 */
	public static String regularFromWildcardExpression(String wildcardExpression) {
		StringBuilder buf = new StringBuilder();
		char[] chars = wildcardExpression.toCharArray();
		for (char c : chars) {
			if (c == '*') {
				buf.append(".*");
			}else if (c == '?') {
				buf.append('.');
			}else if ("+()^$.{}[]|\\".indexOf(c) > -1) {
				buf.append("\\").append(c);
			}else {
				buf.append(c);
			}
		}
		return buf.toString();
	}

	public static int countLines(File file) throws IOException {
		// Returns -1 for a null, missing or empty file, so those cases cannot be told apart;
		// otherwise counting starts from the first 8192-byte read.
		int result = -1;
		if (file != null && file.exists()) {
			try (FileInputStream stream = new FileInputStream(file); FileChannel channel = stream.getChannel()) {
				ByteBuffer buf = ByteBuffer.allocate(8192);
				int length = channel.read(buf);
				if (length <= 0) {
					result = -1;
				} else {
					result = countLinesInBuffer(buf, channel, length);
				}
			}
		}
		return result;
	}

	private static int countLinesInBuffer(ByteBuffer buf, FileChannel channel, int length) throws IOException {
		// Counts line breaks plus one, with "\r\n" as one break and a lone "\r" or "\n" as one
		// each: "a\r\nb\nc" gives 3 and "a\n" gives 2. The carriage flag outlives buffer refills,
		// so a "\r\n" split across two reads still counts once.
		int count = 1;
		boolean carriage = false;
		while (length > 0) {
			byte[] bytes = buf.array();
			for (int i = 0; i < length; i++) {
				count = updateLineCount(bytes[i], carriage, count);
				carriage = bytes[i] == CARRIAGE_RETURN;
			}
			// clear() resets position and limit so the next read fills the array from index 0,
			// which the loop above relies on when it reads bytes 0 to length.
			buf.clear();
			length = channel.read(buf);
		}
		return count;
	}

	private static int updateLineCount(byte currentByte, boolean carriage, int count) {
		if (currentByte == LINE_BREAK) {
			if(!carriage) {
				return count + 1;
			}
		} else if(currentByte == CARRIAGE_RETURN) {
			return count + 1;
		}
		return count;
	}

	public static File makeUnique(File parent, String name, String suffix){
		// Tries name+suffix first, then inserts "_1", "_2" and so on until no such file exists:
		// with "report.pdf" and "report_1.pdf" taken, the result is "report_2.pdf". Nothing is
		// created; the caller gets a name free as of the last check.
		File file = new File(parent, name + suffix);

		int number = 1;
		while (file.exists()){
			String infix = "_" + number;
			file = new File(parent,name + infix + suffix);
			number++;
		}

		return file;
	}

	public static File makeUnique(File file) {
		// The suffix keeps its dot, so "a.txt" is numbered "a_1.txt"; a name without a dot gets
		// suffix "" and becomes "a_1".
		File parent = file.getParentFile();

		String name = file.getName();
		String suffix = getFileExtension(file);
		if (suffix.length() > 0) {
			name = name.substring(0, name.length() - suffix.length());
		}

		return makeUnique(parent, name, suffix);
	}

	public static File makeUnique(File file, String wildcardExpression){
		// The expression is reduced to its last name part and cut at each "*". String.split drops
		// trailing empty strings, so "a*" gives one token, "*a*.docx" gives "", "a" and ".docx",
		// and a lone "*" gives none, leaving prefix and suffix empty.
		wildcardExpression = new File(wildcardExpression).getName();
		String[] tokens = wildcardExpression.split("\\*");

		StringBuilder prefix = new StringBuilder();
		String suffix = "";
		if (tokens.length == 1){
			// file name is e.g. a*
			prefix.append(tokens[0]);
		}else if (tokens.length > 1){
			// file name is e.g. *a*.docx
			int n = tokens.length-1;
			for (int i=0; i<n; i++){
				prefix.append(tokens[i]);
			}

			suffix = tokens[tokens.length-1];
		}

		String filename = file.getName();
		// Example with "*a*.docx": prefix "a", suffix ".docx". File "areport.docx" fits both, so
		// the middle "report" is kept and the base becomes "areport". File "x.pdf" does not fit,
		// so its whole name joins the prefix and the suffix is still added, giving "x.pdf.docx"
		// before numbering.
		if (filename.startsWith(prefix.toString()) && filename.endsWith(suffix)){
			// check whether we have another part in between
			prefix.append(filename.substring(prefix.length(),filename.length()-suffix.length()));
		}else{
			prefix.append(filename);
		}

		return makeUnique(file.getParentFile(),prefix.toString(),suffix);
	}

	public static boolean hasContent(File file) throws IOException {
		// Stops at the first byte above the space character, so a file of only spaces, tabs and
		// line breaks has no content; bytes from 128 up read as 128..255 and count as content. A
		// missing file gives false.
		if (file.exists()) {
			try (FileInputStream fis = new FileInputStream(file)) {
				for(int b = fis.read(); b > -1; b = fis.read()) {
					if(b > ' ') { return true; }
				}
			}
		}
		return false;
	}

	/**
	 * Replaces all illegal characters in a file name, like : \ / * ? " &lt; &gt; | # { } &amp; % ^ `.
	 * The reserved names CON, PRN, NUL, AUX, CLOCK$, COM0..COM9 and LPT0..LPT9 are replaced, too.
	 */
	public static String replaceIllegalCharacters(String filename){
		// Null and empty names are returned unchanged. Trimming comes after the replacement, so
		// outer spaces go but inner spaces stay.
		if (filename == null || filename.isEmpty()){
			return filename;
		}
		String name = com.drasalor.common.tools.misc.StringTools.replaceAll(filename, ILLEGAL_CHARACTERS);
		name = name.trim();
		
		// we must handle the extension separately, for the check with the illegal file name
		int lastDot = name.lastIndexOf('.');
		String ext = null;
		if (lastDot > -1){
			ext = name.substring(lastDot);
			name = name.substring(0,lastDot);
		}
		
		// replace a reserved name by underscores of the same length
		if (ILLEGAL_FILE_NAMES.contains(name.toUpperCase())){
			// Reserved names are at most six characters, the length of MAX_ILLEGAL_FILE_NAME, so
			// this substring stays in range.
			name = MAX_ILLEGAL_FILE_NAME.substring(0,name.length());
		}
		
		// put back the extension
		if (ext != null){
			name += ext;
		}
		
		return name;
	}

	/**
	 * Replaces all illegal characters in a file-path.
	 * Create a new file with the same path whereas the name of the file gets replaced.
	 * Returns the new file object with replacements.
	 */
	public static File replaceIllegalCharacters(File file){
		
		// Collects the names from leaf to root; the stack yields them root first, each is cleaned
		// on its own, and the path is rebuilt with the separators between parts untouched. A null
		// file gives null.
		Deque<String> parts = new ArrayDeque<>();
		while (file != null){
			parts.push(file.getName());
			file = file.getParentFile();
		}
		
		File resultFile = null;
		while (!parts.isEmpty()){
			String part = replaceIllegalCharacters(parts.pop());
			if (resultFile == null){
				resultFile = new File(part);
			}else{
				resultFile = new File(resultFile,part);
			}
		}
		return resultFile;
	}

	/**
	 * Deletes the given file by first tries to delete it directly. If this fails
	 * it then makes the file writable for the current user (only)
	 * and tries again to delete it.
	 * @param file the file that should be deleted
	 * @return true if the file was deleted or is no regular file, false otherwise
	 */
	public static boolean deleteFile( File file ){
		// Null, a missing path or a directory are left alone and give true.
		boolean success = true;
		if (file != null && file.isFile()){
			success = file.delete();

			if (!success){
				// A read-only flag can block deletion on some platforms, so the file is made
				// writable before the second attempt.
				file.setWritable(true);
				success = file.delete();
			}
			if (!success){
                // invoke gc and retry to release a possibly still open handle

                int i = 0;
                // max wait-time and number of tries
                int t = 5000;
                // Up to 20 further tries, each after System.gc() with 5000/20 = 250 ms of sleep
                // between, about five seconds at most; an interrupt ends the retries at once.
                int n = 20;
                while((i < n) && !success){
                        System.gc();
                        success = file.delete();
                        if(!success){
                                try {
									Thread.sleep(t/n);
									i++;
								} catch (InterruptedException e) {
									break;
								}
                        }else{
                                break;
                        }
                }
			}

			// delete the corresponding meta data file, too
			if (success) {
				// Goes through this method, so the sidecar gets the same retries; its outcome does
				// not change the returned value.
				File meta = FileMetaData.getMetaDataFile(file);
				if (meta != null && meta.isFile()) {
					deleteFile(meta);
				}
			}
		}
		return success;
	}

	/**
	 * Determines the length of the data fork of a MacBinary file.
	 * @param file - The MacBinary file to test.
	 * @return The length of the file's data fork.
	 * @throws IOException
	 */
	public static long getDataForkLength(File file) throws IOException {
		// -1 marks that no MacBinary header was found, triggering the fallback below.
		long size = -1;

		// Check for the MacBinary header
		InputStream fIn = new FileInputStream(file);
		try	{
			byte[] buf = new byte[128];

			// A read returning fewer than 128 bytes, as for a shorter file, skips the header
			// check, so the whole file length is used.
			if (fIn.read(buf) == buf.length) {
				int[] header = new int[buf.length];
				for (int i=0; i<buf.length; i++) {
					// Java bytes are signed, so values move to 0..255 before the header check,
					// e.g. byte -1 becomes 255.
					header[i] = buf[i];
					if(header[i] < 0){
						header[i] += 256;
					}
				}
				if (MacBinary2OutputStream.isMacBinaryHeader(header)) {
					size = MacBinary2OutputStream.getDataForkLength(header);
				}
			}
		} finally {
			fIn.close();
		}

		// No MacBinary header found --> file contains a data fork
		if (size < 0) {
			size = file.length();
		}

		return size;
	}

	/**
	 * @param path the file to be checked
	 * @return true if path is a zip file
	 */
	public static boolean isZipFile(File path) {
		// docx, xlsx and odf are excluded by extension before the content check; the extension is
		// lower-cased, so "A.DOCX" is excluded too.
		String ext = getFileExtension(path,false).toLowerCase();

		if (ZIP_EXCEPTIONS.contains(ext)) {
			return false;
		}
		return isZipped(path);
	}

	/**
	 * @param path the file to be checked
	 * @return true if path is a zip file, according to the magic bytes
	 */
	public static boolean isZipped(File path) {
		boolean isZipped = false;
		if (path == null || !path.isFile()) {
			return false;
		} else {
			try {
				// Reads the first four bytes; a shorter file leaves the rest zero. Any IOException
				// while opening or reading gives false.
				byte[] magic = new byte[4];
				InputStream is = new FileInputStream(path);
				try {
					is.read(magic);
				} finally {
					is.close();
				}
				if (ZipArchiveTools.isZipFileFormat(magic)) {
					isZipped = true;
				}
			} catch (IOException e) {
				isZipped = false;
			}
		}
		return isZipped;
	}

	/**
	 * Serializes a list of files to a byte array.
	 */
	public static byte[] serialize(List<File> fileArr) throws IOException {
		// Layout before compression: an int count, then per file its name via writeUTF and an int
		// length, or -1 for a directory, followed by that many raw bytes. Only the last name part
		// is stored, directory children are not, and everything is held in memory.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(os);


		dos.writeInt(fileArr.size());

		for (File file : fileArr) {
			// writeUTF prefixes two length bytes and throws UTFDataFormatException when the
			// encoded name exceeds 65535 bytes.
			dos.writeUTF(file.getName());
			if( file.length() > Integer.MAX_VALUE ){
				throw new IOException("Files larger than " + Integer.MAX_VALUE + " bytes not supported.");
			}

			if (file.isDirectory()) {
				dos.writeInt(-1);  //just to indicate, that it is a directory not to take the size of nothing
			} else {
				dos.writeInt((int)file.length());
				byte[] buf = new byte[8192];
				int len;

				try(InputStream is = new FileInputStream(file)){
					while ((len = is.read(buf)) > 0) {
						dos.write(buf, 0, len);
					}
				}
			}
		}

		// Closing flushes the data stream into os; the bytes are copied out before os is reset and
		// reused as the compression target.
		dos.close();
		byte[] bytes = os.toByteArray();
		os.reset();
		ZipArchiveTools.compress(bytes, os);

		return os.toByteArray();
	}

	/**
	 * Creates a folder in temp and unique and returns files unserialized to this directory.
	 * This files should be deleted and the folder also.
	 */
	public static File[] unserialize(byte[] serializedFileArr) throws IOException {
		//decompress
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ZipArchiveTools.uncompress(serializedFileArr, os);
		ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());

		DataInputStream dis = new DataInputStream(is);

		// With six bytes per entry at the least, 60 remaining bytes allow at most 10 entries; a
		// larger or negative count is refused before the array is allocated.
		int length = dis.readInt();
		// every entry holds at least a name length and a size field
		if (length < 0 || length > dis.available() / 6) {
			throw new IOException("Invalid number of files: " + length);
		}
		File[] fileArr = new File[length];

		if (length > 0) {
			// The folder, prefixed "lfa" under java.io.tmpdir, is created only when there is at
			// least one entry; an empty list returns an empty array.
			File folder = FileTools.createUniqueDirectory("lfa", "", null);
			for (int i=0; i < fileArr.length; i++) {
				String name = dis.readUTF();
				int l = dis.readInt();
				// A size larger than the bytes left is refused; -1 passes and marks a directory.
				if (l > dis.available()) {
					throw new IOException("Invalid file size: " + l);
				}

				// only the plain name is used so that no file is written outside the folder
				File target = FileTools.makeUnique(folder, new File(name).getName(), "");
				if (l > -1) {
					OutputStream fos = new FileOutputStream(target);
					try {
						byte[] buf = new byte[l];
						dis.read(buf);
						fos.write(buf);
					} finally {
						fos.close();
					}
				} else {
					target.mkdir();
				}
				fileArr[i] = target;
			}
		}

		return fileArr;
	}

	/**
	 * Returns true if the file looks to be a processed ._-file by the osx-finder.
	 */
	public static boolean isAppleDoubleResourceFork(File file) {
		// "._photo.jpg" counts only when a regular file "photo.jpg" sits in the same directory;
		// other names and orphaned "._" files give false.
		boolean resourceFork = false;
		String name = file.getName();
		if(name.startsWith("._")){
			String s = name.substring(2);
			file = new File(file.getParentFile(), s);
			resourceFork = file.isFile();
		}
		return resourceFork;
	}

	public static boolean isFile( String path ){
		if( StringTools.isEmpty(path) ){
			return false;
		}
		return new File(path).isFile();
	}

	/**
	 * Flushes the file to the disk.
	 */
	public static boolean sync(File file){
		try {
			// Append mode keeps the existing content, which a plain FileOutputStream would
			// truncate; a missing file is created empty. FileDescriptor.sync forces buffered data
			// to the device, and any IOException gives false.
			try (FileOutputStream fos = new FileOutputStream(file, true)) {
				fos.getFD().sync();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean isEmptyDirectory(File dir) {
		boolean empty = false;
		// False for a non-directory or one that cannot be listed. True when every entry is
		// .DS_Store, __MACOSX or thumbs.db; only thumbs.db is compared ignoring case.
		File[] files = dir.isDirectory() ? dir.listFiles() : null;
		if (files != null) {
			empty = true;
			for (File file : files) {
				String name = file.getName();
				// system specific files
				if (!".DS_Store".equals(name) &&
						!"__MACOSX".equals(name) && 
						!"thumbs.db".equalsIgnoreCase(name)
						) {
					empty = false;
					break;
				}
			}
		}
		return empty;
	}

	public static File getRelativePath(File master, File slave) {
		// The base is master's parent directory, not master itself: master "/p/doc.xml" and slave
		// "/p/img/a.png" give "img/a.png". If the base never appears among slave's parents the
		// loop runs to the top of slave's path.
		master = master.getParentFile();
		File relative = new File(slave.getName());

		while ((slave = slave.getParentFile()) != null && !slave.equals(master)) {
			relative = new File(slave.getName(), relative.getPath());
		}

		return relative;
	}

	public static byte[] readToByteBuffer(Class<?> clazz, String resourceName) {
		byte[] buf = null;
		// A name without a leading "/" is resolved relative to the class's package. Returns null
		// when the resource is missing or reading it throws IOException.
		try (InputStream is = clazz.getResourceAsStream(resourceName)) {
			if (is != null) {
				buf = StreamTools.toByteArray(is);
			}
		} catch (IOException e) {
		}
		return buf;
	}

	/**
	 * Changes the extension of the file name if it is not yet equals the extension.
	 * @param newExtension is the extension without the dot like rtf
	 * @param fileName is the filename with or without an extesion
	 * @return returns the filename of the fileName plus the newExtension. If extension is empty fileName is unchanged.
	 */
	public static String changeFileNameExtension(String newExtension, String fileName){
		// Example: "a.txt" with "rtf" gives "a.rtf", "a" gives "a.rtf", and "a.rtf" stays.
		// FilenameUtils.isExtension is case-sensitive, so "a.RTF" becomes "a.rtf".
		String fileNameNew = "";

		if(StringTools.isEmpty(newExtension)){
			fileNameNew = fileName == null ? "" : fileName;
			return fileNameNew;
		}

		if(!FilenameUtils.isExtension(fileName, newExtension)){
			fileNameNew = fileName;
			String noExt = FilenameUtils.removeExtension(fileName);
			fileNameNew = noExt + "." + newExtension;
		} else if (fileName != null) {
			fileNameNew = fileName;
		}

		return fileNameNew;
	}
	 /**
	  * Writes the bytes to the provided file.
	  * @param outputFile The file to write the bytes to.
	  * @param bytes The bytes to write to the file.
	  */
	public static void writeBytesToFile(File outputFile, byte[] bytes) {
		 // Creates or truncates the file and writes all bytes. Any exception, including a
		 // NullPointerException from null bytes in the resource setup, is logged and rethrown
		 // unchecked as ComoRuntimeException.
		 try (ByteArrayOutputStream outStream = new ByteArrayOutputStream(bytes.length);
				 FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
			 fileOutputStream.write(bytes);
		 } catch (Exception e) {
			 Logger.APPLICATION.error(e);
			 throw new ComoRuntimeException(e);
		 }
	 }
}
