package com.drasalor.common.tools.filemanager;

import com.drasalor.common.media.FormatDetector;
import com.drasalor.common.natives.mac.MacFile;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.exceptions.LFSException;
import com.drasalor.common.tools.lfs3.ILFSTransferProgressListener;
import com.drasalor.common.tools.lfs3.LFSClient;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.BinHex;
import com.drasalor.common.tools.misc.File2MacBinaryInputStream;
import com.drasalor.common.tools.misc.MacBinary2FileOutputStream;
import com.drasalor.common.tools.misc.StringTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A facade including a file cache and an LFS client to manage files.
 *
 */
public class FileMgr {

    /**
     * true, if the component runs on a Macintosh machine
     */
    private boolean platformMac = false;

    /**
     * local file cache
     */
    private FileCache cache = null;

    /**
     * URL of the LFS
     */
    private URL lfs = null;

    /**
     * LFS client
     */
    private LFSClient client = new com.drasalor.common.tools.lfs3.LFSClient();

    /**
     * user name for the LFS servlet
     */
    private String user = null;

    /**
     * password for the LFS servlet
     */
    private String password = null;

    /**
     * user name for the connected database
     */
    private String dbUser = null;

    /**
     * password for the connected database
     */
    private String dbPassword = null;

    /**
     * list of Mac file types of resource formats (files of these types are encoded when uploaded)
     */
    private String[] resFormats = null;

    /**
     * true, if MacBinary encoding is used for resource files (default: true)
     */
    private boolean encodeMacBinary = true;

    /**
     * central error message in case of an internal LFSClient error
     */
    private static final String MSG_INTERNAL_ERROR = "Internal LFSClient error (probably communication error)";

    /**
     * central message when a file can't be deleted
     */
    private static final String FILE_CAN_NOT_BE_DELETED = "File can not be deleted: ";

    /**
     * constructor
     * 
     * @param cache
     *            root directory of the local file cache
     * @param lfs
     *            URL of the LFS
     * @param user
     *            user name for the LFS servlet
     * @param password
     *            password for the LFS servlet
     * @param dbUser
     *            user name to logon to the database
     * @param dbPassword
     *            password to logon to the database
     * @param resFormats
     *            resource format list (Mac type)
     */
    public FileMgr(File cache, URL lfs, String user, String password, String dbUser, String dbPassword,
	    String[] resFormats) {
	// Both cache and lfs must be non-null: the cache path and the LFS URL are dereferenced right
	// away for logging and for configuring the client.
	this.cache = new com.drasalor.common.tools.filemanager.FileCache(cache);
	this.lfs = lfs;
	this.user = user;
	this.password = password;
	this.dbUser = dbUser;
	this.dbPassword = dbPassword;
	this.resFormats = resFormats;
	Logger.FILE.trace("FileMgr, cache root: " + cache.getAbsolutePath());
	Logger.FILE.trace("FileMgr,    LFS URL: " + this.lfs.toString());
	// The client is bound to the base servlet here; setLinkUrl can later rebind it with a project
	// link.
	client.setServlet(this.lfs.toExternalForm(), this.user, this.password);
	// The platform is detected once; platformMac decides how putFile reads file metadata and which
	// info prefix it sends.
	if (System.getProperty("os.name").startsWith("Mac")) {
	    this.platformMac = true;
	}
    }

    /**
     * set a special LFS URL for this project
     * 
     * @param linkUrl
     *            project LFS URL
     */
    public void setLinkUrl(String linkUrl) {
	// A null or empty link resets the client to the plain servlet, so a previously set link is
	// dropped.
	if (StringTools.isEmpty(linkUrl)) {
	    client.setServlet(lfs.toExternalForm(), user, password);
	} else {
	    client.setServletAndLink(lfs.toExternalForm(), user, password, linkUrl);
	}
    }

    /**
     * returns the URL of the LFS
     * 
     * @return LFS URL
     */
    public URL getServletUrl() {
	return lfs;
    }

    /**
     * returns the user name for the LFS server
     * 
     * @return LFS user name
     */
    public String getLfsUser() {
	return user;
    }

    /**
     * returns the LFS password
     * 
     * @return LFS password
     */
    public String getLfsPassword() {
	return password;
    }

    /**
     * returns the database user name
     * 
     * @return DB user name
     */
    public String getDbUser() {
	return dbUser;
    }

    /**
     * returns the database password
     * 
     * @return DB password
     */
    public String getDbPassword() {
	return dbPassword;
    }

    /**
     * returns the list of resource formats (Mac file types) to be MacBinary
     * or BinHex encoded
     * 
     * @return list of resource formats
     */
    public String[] getResFormats() {
	// A copy is returned so callers cannot change the list that putFile matches against.
	return (resFormats != null ? resFormats.clone() : null);
    }

    /**
     * returns the LFS client of this FileMgr instance
     * 
     * @return LFS client
     */
    public LFSClient getClient() {
	return client;
    }

    /**
     * returns the local file cache of this FileMgr instance
     * 
     * @return file cache
     */
    public com.drasalor.common.tools.filemanager.FileCache getCache() {
	return cache;
    }

    /**
     * set the retry timeout in seconds
     * 
     * @param seconds timeout in seconds
     */
    public void setTryLaterInterval(int seconds) {
        client.setTryLaterInterval(seconds);
    }

    /**
     * checks if LFS file information only contains valid chars: ASCII letters or digits
     * 
     * @param info LFS file information
     * @return true or false
     */
    private boolean hasValidInfoChars(String info) {
	// Any non-ASCII character is encoded as '?' and so fails the check. An empty string passes;
	// null throws.
	byte[] bytes = info.getBytes(StandardCharsets.US_ASCII);
	for (int i = 0; i < bytes.length; i++) {
	    if ( ! (('A' <= bytes[i] && bytes[i] <= 'Z') || ('a' <= bytes[i] && bytes[i] <= 'z') || ('0' <= bytes[i] && bytes[i] <= '9'))) {
	        return false;
	    }
	}
	return true;
    }

    /**
     * read a file from the local file cache, or from the LFS if it is not
     * cached yet
     *
     * @param type
     *            file type
     * @param key
     *            file slot number
     * @param vers
     *            version number
     * @param listener
     *            LFS transfer progress listener
     * @return file
     * @throws ComoException raised error 
     */
    public File getFile(String type, int key, int vers, ILFSTransferProgressListener listener) throws ComoException {
	Logger.FILE.trace("FileMgr.getFile(type: " + type + ", key: " + key + ", version: " + vers + "), start");
	// A cached file is used as is, without asking the LFS whether a newer version exists.
	File file = cache.getFile(type, key, vers);
	if (file.exists()) {
	    Logger.FILE.trace("FileMgr.getFile(type: " + type + ", key: " + key + ", version: " + vers + "), cache hit");
	    cache.touch(file);
	    String filename = file.getName();
	    // Cached entries without a dot have no extension yet. Detection renames them, so the
	    // returned path can differ from the cache path.
	    if (filename.indexOf('.') == -1) {
		file = setExtension(file);
	    }
	    Logger.FILE.trace("FileMgr.getFile(type: " + type + ", key: " + key + ", version: " + vers + "), end");
	    return file;
	}
	Logger.FILE.trace("FileMgr.getFile(type: " + type + ", key: " + key + ", version: " + vers + "), cache miss");
	StringBuilder info = new StringBuilder();
        // The download goes to a ".tmp" sibling, so an interrupted transfer never shows up under
        // the name that the exists() check above looks for.
        File tempFile = new File(file.getAbsolutePath() + ".tmp");
	int lfsError = 0;
        tempFile.getParentFile().mkdirs();
        // The stream is closed by try-with-resources before the result code is checked, so the
        // temp file can be deleted afterwards.
        try (MacBinary2FileOutputStream fos = new MacBinary2FileOutputStream(tempFile.getAbsoluteFile())) {
            long nano = System.nanoTime();
	    lfsError = client.read(key, type, info, false, fos, listener);
            nano = System.nanoTime() - nano;
            Logger.FILE.trace("FileMgr.getFile(type: " + type + ", key: " + key + ", version: " + vers + "), retrieved from LFS in " + (nano / 1000000f) + " msec");
        } catch (IOException ioe) {
            throw new ComoException("Encountered IOException when closing file stream after reading", ErrorType.IO_EXCEPTION, ioe);
        }
	// -1 means the client failed internally, and the cause comes from getLastInternalException.
	// Any other non-zero value is an LFS error code.
	if (lfsError == -1) {
            try {
	        Files.delete(tempFile.toPath());
            } catch (Exception ioe) {
                Logger.FILE.error(FILE_CAN_NOT_BE_DELETED + tempFile, ioe);
            }
	    throwInternalError(client.getLastInternalException());
	    // throwInternalError always throws; this return only satisfies the compiler.
	    return new File("this_line_will_never_be_reached");
	} else if (lfsError != 0) {
            try {
	        Files.delete(tempFile.toPath());
            } catch (Exception ioe) {
                Logger.FILE.error(FILE_CAN_NOT_BE_DELETED + tempFile, ioe);
            }
	    throw new LFSException(lfsError);
	}
        // The "MMC" prefix is what putFile stores for BinHex uploads. The decoded file is written
        // beside the temp file under the final cache name, and the encoded temp copy is then
        // removed.
        if (info.toString().startsWith("MMC")) {
                Logger.FILE.trace("FileMgr.getFile(type: " + type + ", key: " + key + ", version: " + vers + "), start decode BinHex");
                BinHex binHex = new BinHex();
                binHex.decode(tempFile, tempFile.getParentFile(), file.getName());
                Logger.FILE.trace("FileMgr.getFile(type: " + type + ", key: " + key + ", version: " + vers + "), end decode BinHex");
                try {
                        Files.delete(tempFile.toPath());
                } catch (Exception ioe) {
                        Logger.FILE.error(FILE_CAN_NOT_BE_DELETED + tempFile, ioe);
                }
        } else {
            // Every other payload, including MacBinary ("MMB"), is renamed from the temp file to
            // the cache name unchanged.
            if ( ! tempFile.renameTo(file)) {
                throw new ComoException("Can't rename temp. file to final file name", ErrorType.IO_EXCEPTION);
            }
        }
	// set Mac file type and creator
	if (System.getProperty("os.name").startsWith("Mac")) {
	    // All prefixes written by putFile on a Mac start with "MM". After the three-character
	    // prefix come a four-character type and a four-character creator. "MMNTEXTLAGO" gives type
	    // "TEXT" (chars 3–6) and creator "LAGO" (chars 7–10). If info is too short, "????" is kept
	    // for the missing parts.
	    if (info.toString().startsWith("MM")) {
		String macType = "????";
		String macCreator = "????";
		if (info.length() >= 7) {
		    macType = info.substring(3, 7);
		}
		if (info.length() >= 11) {
		    macCreator = info.substring(7, 11);
		}
		MacFile macFile = new MacFile(file);
		macFile.setType(macType);
		macFile.setCreator(macCreator);
	    }
	}
	// The format is detected again after every download, and the renamed file is returned.
	file = setExtension(file);
	Logger.FILE.trace("FileMgr.getFile(type: " + type + ", key: " + key + ", version: " + vers + "), end");
	return file;
    }

    /**
     * read a file from the local file cache, or from the LFS if it is not
     * cached yet
     *
     * @param type
     *            file type
     * @param key
     *            file slot number
     * @param vers
     *            version number
     * @return file
     * @throws ComoException raised error 
     */
    public File getFile(String type, int key, int vers) throws ComoException {
	return getFile(type, key, vers, null);
    }

    /**
     * write a file (and all its resources) to the LFS and optionally to the cache
     *
     * @param file
     *            file to write
     * @param type
     *            file type
     * @param key
     *            file slot number
     * @param vers
     *            version number
     * @param update
     *            true, if this is an update
     * @param keepInCache
     *            true, if file should be cached
     * @throws ComoException raised error 
     */
    public void putFile(File file, String type, int key, int vers, boolean update, boolean keepInCache) throws ComoException {
	int lfsError = 0;
	// This is the cache path for this version. A temporary BinHex archive is placed next to it.
	File newFile = cache.getFile(type, key, vers);
	File hqxFile = new File(newFile.getAbsolutePath() + ".hqx");
	// These defaults only reach the info string on a Mac. Elsewhere the info is just "II".
	String macType = "TEXT";
	String macCreator = "LAGO";
	long dataLen = 0;
	long resLen = 0;
	boolean encode = false;

	try {
	    if (platformMac) {
		MacFile macFile = new MacFile(file);
		macType = macFile.getType();
		macCreator = macFile.getCreator();
                // Type and creator are blanked together, so the info never carries one without the
                // other. A blank type then matches no resource format unless the list holds an
                // empty entry.
                if ( ! hasValidInfoChars(macType) || ! hasValidInfoChars(macCreator)) {
                    macType = "";
                    macCreator = "";
                }
		// check if the Mac file type matches any listed resource format (MacBinary or BinHex encoding)
		if (resFormats != null) {
		    for (int i = 0; i < resFormats.length; i++) {
			if (macType.equals(resFormats[i])) {
			    encode = true;
			    break;
			}
		    }
		}
		// dataLen and resLen are only set on a Mac, so encode stays false on other platforms.
		dataLen = file.length();
                if (encode) {
		    resLen = macFile.getResourceForkSize();
                    if (!encodeMacBinary) {
                        BinHex binHex = new BinHex();
                        binHex.encode(file, hqxFile);
                    }
                }
	    }

	    if (encode) {
                if (encodeMacBinary) {
                    int headerLen = 128;
                    // MacBinary stores a 128-byte header, then the data and resource forks, each
                    // padded to a multiple of 128. With dataLen 300 and resLen 0: 300 % 128 = 44,
                    // so dataPad = 84 and the length is 128 + 384 + 0 = 512. The cast to int
                    // overflows once the total exceeds Integer.MAX_VALUE.
                    long dataPad = ((dataLen % 128L) == 0L ? 0L : (128L - (dataLen % 128L)));
                    long resPad = ((resLen % 128L) == 0L ? 0L : (128L - (resLen % 128L)));
                    int macBinLen = (int)(headerLen + dataLen + dataPad + resLen + resPad);
                    try (File2MacBinaryInputStream fis = new File2MacBinaryInputStream(file)) {
                        lfsError = client.putFile(fis, macBinLen, type, key, "MMB" + macType + macCreator);
                    }
                } else {
                    lfsError = client.putFile(hqxFile, type, key, "MMC" + macType + macCreator);
                }
	    } else {
		// Unencoded uploads still carry type and creator with "MMN" on a Mac, so getFile can
		// restore them.
		lfsError = client.putFile(file, type, key, (platformMac ? "MMN" + macType + macCreator : "II"));
	    }
	} catch (Exception e) {
	    // Any failure in this block, including from MacFile or BinHex, is reported as an internal
	    // client error.
	    throwInternalError(e);
	}

	if (lfsError == -1) {
	    throwInternalError(client.getLastInternalException());
	} else if (lfsError != 0) {
	    throw new LFSException(lfsError);
	}

	// The cache copy is made only after the upload succeeded. An LFS error leaves the cache
	// untouched.
	if (keepInCache) {
	    newFile.getParentFile().mkdirs();
	    if (platformMac) {
		MacFile macFile = new MacFile(file);
		macFile.copyTo(newFile);
	    } else {
                try (FileInputStream fis = new FileInputStream(file);
                        FileOutputStream fos = new FileOutputStream(newFile)) {
                    try (BufferedInputStream bis = new BufferedInputStream(fis);
                            BufferedOutputStream bos = new BufferedOutputStream(fos)) {
                        int b;
                        // The copy goes byte by byte; the buffered streams keep this from turning
                        // into one system call per byte.
                        while ((b = bis.read()) != -1) {
                            bos.write(b);
                        }
                    }
                    fos.flush();
                } catch (FileNotFoundException fnfe) {
                    throw new ComoException("caught FileNotFoundException when copying " + file.getAbsolutePath() + " to cache",
                            ErrorType.FILE_NOT_FOUND_EXCEPTION, fnfe);
                } catch (IOException ioe) {
                    throw new ComoException("caught IOException when copying " + file.getAbsolutePath() + " to cache", ErrorType.IO_EXCEPTION, ioe);
                }
	    }
	    // The cache entry is renamed to its detected extension; the new name is not returned to
	    // the caller.
	    setExtension(newFile);
	}
	if (encode && !encodeMacBinary) {
	    // The archive exists only on this path. Failing to delete it raises an error even though
	    // the upload already succeeded.
	    if (!hqxFile.delete()) {
		throw new ComoException("can't delete temporary HQX archive " + hqxFile.getAbsolutePath(), ErrorType.IO_EXCEPTION);
	    }
	}
    }

    /**
     * detect the file format and set its extension and returns the new
     * file
     *
     * @param file
     *            file
     * @return new file
     * @throws ComoException raised error 
     */
    public static File setExtension(File file) throws ComoException {

	// If no format is detected, this unchanged path is returned and the file is not renamed.
	File newFile = new File(file.getAbsolutePath());
        FormatDetector.Format detectedFormat = null;
        long nano = System.nanoTime();
	try (FileInputStream fis = new FileInputStream(file)) {
            FormatDetector detector = new FormatDetector();
            detector.initialize(file.getName());
            byte[] buf = new byte[16];
            int bytesRead;
            // The file is fed to the detector in 16-byte chunks until it reports enough bytes or
            // the file ends. Only the bytes actually read are passed on, so a short last read adds
            // no stale data.
            while ((!detector.hasSufficientBytes()) && ((bytesRead = fis.read(buf)) != -1)) {
                detector.addBytes(Arrays.copyOfRange(buf, 0, bytesRead));
            }
            detectedFormat = detector.getDetectedFormat();
        } catch (IOException ioe) {
            throw new ComoException("Can't read file " + file.getAbsolutePath(), ErrorType.IO_EXCEPTION, ioe);
        }
        nano = System.nanoTime() - nano;
        Logger.FILE.trace("FormatDetector ran for " + (nano / 1000000f) + " msec");
        if (detectedFormat != null) {
            String ext = detectedFormat.fileExt;
            String name = file.getName();
            int pos = name.lastIndexOf('.');
            // Everything after the last dot is replaced. "A7.tmp" with extension "jpg" becomes
            // "A7.jpg", and a name without a dot gets ".jpg" appended.
            if (pos > -1) {
                name = name.substring(0, pos + 1) + ext;
            } else {
                name = name + "." + ext;
            }
            newFile = new File(file.getParentFile(), name);
            if ( ! file.renameTo(newFile)) {
                throw new ComoException("Can't set file extension for file " + file.getAbsolutePath(), ErrorType.IO_EXCEPTION);
            }
        }
	return newFile;
    }

    /**
     * Delete a file from the LFS and the local cache.
     *
     * @param type
     *            file type
     * @param key
     *            file slot number
     * @throws ComoException raised error 
     */
    public void delFile(String type, int key) throws ComoException {
	delFile(type, key, false, false);
    }

    /**
     * Delete a file from the LFS and the local cache.
     *
     * @param type
     *            file type
     * @param key
     *            file slot number
     * @param local
     *            delete only the local instance
     * @param sync
     *            synchronize changes
     * @throws ComoException raised error 
     */
    public void delFile(String type, int key, boolean local, boolean sync) throws ComoException {
	int lfsError = client.del(key, type, local, sync);
	if (lfsError == -1) {
	    throwInternalError(client.getLastInternalException());
	} else if (lfsError != 4 && lfsError != 0) {
	    throw new LFSException(lfsError);
	}
	// The version-1 path is only used to find the cache folder for this type and key.
	File file = cache.getFile(type, key, 1);
	File folder = file.getParentFile();
	File[] files = folder.listFiles();
	if (files != null) {
	    for (int i = 0; i < files.length; i++) {
		file = files[i];
		// Every cached version ("v") and snapshot ("s") of this type and key is removed, with
		// whatever follows. The first failure stops the loop and leaves the remaining files in
		// place.
		if (file.getName().startsWith(type + key + "v") || file.getName().startsWith(type + key + "s")) {
                    try {
                        Files.delete(file.toPath());
                    } catch (Exception ioe) {
                        throw new ComoException("Can't delete file " + file.getAbsolutePath() + " from cache", ErrorType.IO_EXCEPTION);
                    }
		}
	    }
	}
    }

    /**
     * copy a file in the LFS
     *
     * @param fromType
     *            file type of the source original
     * @param fromKey
     *            slot number of the source original
     * @param toType
     *            file type of the destination copy
     * @param toKey
     *            slot number of the destination copy
     * @throws ComoException raised error 
     */
    public void copyFile(String fromType, int fromKey, String toType, int toKey) throws ComoException {
	int lfsError = client.copy(fromKey, fromType, toKey, toType);
	if (lfsError == -1) {
	    throwInternalError(client.getLastInternalException());
	} else if (lfsError != 0) {
	    throw new LFSException(lfsError);
	}
    }

    /**
     * checks, if a file exists or not
     *
     * @param type
     *            file type
     * @param key
     *            file slot number
     * @throws ComoException raised error 
     * @return {@code true} if the file exists, {@code false} otherwise
     */
    public boolean existFile(String type, int key) throws ComoException {
	int[] vers = new int[1];
	int lfsError = client.exist(key, type, false, vers);
	// 4 means the file does not exist. Any other error throws instead of returning false.
	if (lfsError == 4) {
	    return false;
	} else if (lfsError == -1) {
	    throwInternalError(client.getLastInternalException());
	} else if (lfsError != 0) {
	    throw new LFSException(lfsError);
	}
	return true;
    }

    /**
     * throw internal ComoException
     *
     * @param t
     *            Exception root cause
     * @exception ComoException always
     */
    private void throwInternalError(Throwable t) throws ComoException {
	// This always throws. The LFS URL is included so the message shows which server failed.
	throw new ComoException(MSG_INTERNAL_ERROR + " (LFS URL: " + lfs.toString() + ")", ErrorType.IO_EXCEPTION, t);
    }
}
