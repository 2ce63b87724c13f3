package com.drasalor.common.tools.filemanager;

import com.drasalor.common.media.ItemSet;
import com.drasalor.common.media.MediaAnalyzer;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.exceptions.LFSException;
import com.drasalor.common.tools.lfs3.ILFSTransferProgressListener;
import com.drasalor.common.tools.lfs3.LFSClient;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.StringTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * A facade class to access files in the LFS using the LFS client. Files are synchronized between 
 * a file-based read-only local cache and the LFS.
 * Note: this class does NOT need specific database information. It does only read specific
 * LFS data type/key data.
 *
 */
public class RawDataFileMgr {

    /**
     * local read-only file cache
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
     * constructor
     *
     * @param cache root directory of the local file cache
     * @param lfs   URL of the LFS
     * @param user  user name for the LFS servlet
     * @param password password for the LFS servlet
     */
    public RawDataFileMgr(File cache, URL lfs, String user, String password) {
        // Both cache and lfs must be non-null because they are dereferenced for logging. Unlike
        // FileMgr, this class logs at log level rather than trace.
        this.cache = new FileCache(cache);
        this.lfs = lfs;
        this.user = user;
        this.password = password;
        Logger.FILE.log("RawDataFileMgr, cache root: " + cache.getAbsolutePath());
        Logger.FILE.log("RawDataFileMgr,    LFS URL: " + this.lfs.toString());
        client.setServlet(this.lfs.toExternalForm(), this.user, this.password);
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
     * returns user name for the LFS servlet
     * @return LFS user name
     */
    public String getLfsUser() {
        return user;
    }

    /**
     * returns the password for the LFS servlet
     * @return LFS password
     */
    public String getLfsPassword() {
        return password;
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
    public FileCache getCache() {
        return cache;
    }

    /**
     * Set the retry timeout in seconds.
     *
     * @param seconds timeout in seconds
     */
    public void setTryLaterInterval(int seconds) {
        client.setTryLaterInterval(seconds);
    }

    /**
     * read a file from the local data cache, or from the LFS if it is not
     * cached yet
     *
     * @param type     file type
     * @param key      file slot number
     * @param vers     version number
     * @param listener LFS transfer progress listener
     * @return file
     * @throws LFSException  -
     * @throws ComoException -
     */
    public File getFile(String type, int key, int vers, ILFSTransferProgressListener listener) throws LFSException, ComoException {
        File file = null;
        file = cache.getFile(type, key, vers);
		// A cached file is returned without checking the LFS. Entries without a dot get an
		// extension detected and are renamed first.
		if (file.exists()) {
			cache.touch(file);
			String filename = file.getName();
			if (filename.indexOf('.') == -1) {
				file = setExtension(file);
			}
			return file;
		}
		StringBuilder info = new StringBuilder();
        // The payload is written raw, with no MacBinary or BinHex decoding and no Mac type or
        // creator handling, whatever the info string says.
        File tempFile = new File(file.getAbsolutePath() + ".tmp");
		int lfsError = 0;
        tempFile.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(tempFile.getAbsoluteFile())) {
	        lfsError = client.read(key, type, info, false, fos, listener);
        } catch (IOException ioe) {
            throw new ComoException("Encountered IOException when closing file stream after reading", ErrorType.IO_EXCEPTION, ioe);
        }
		if (lfsError == -1) {
			// The result of the delete is ignored, so a leftover temp file does not hide the LFS
			// error.
			tempFile.delete();
			throw new ComoException("Internal LFSClient error (probably communication error)", ErrorType.IO_EXCEPTION, client.getLastInternalException());
		} else if (lfsError != 0) {
			tempFile.delete();
			throw new LFSException(lfsError);
		}
		// set file extension if available
		file = setExtension(tempFile);
		return file;
    }

    /**
     * read a file from the local data cache, or from the LFS if it is not
     * cached yet
     *
     * @param type file type
     * @param key  file slot number
     * @param vers version number
     * @return file
     * @throws LFSException  -
     * @throws ComoException -
     */
    public File getFile(String type, int key, int vers) throws LFSException, ComoException {
        return getFile(type, key, vers, null);
    }

    /**
     * detect the file format and set its extension and return the new file
     *
     * @param file file
     * @return new file
     * @throws ComoException Exception when accessing the file system
     */
    public static File setExtension(File file) throws ComoException {
		File newFile = new File(file.getAbsolutePath());
		MediaAnalyzer ma = new MediaAnalyzer(true);
		// Detection is done by MediaAnalyzer here instead of the FormatDetector used by FileMgr.
		ItemSet set = ma.analyze(file);
		// the format entry is only used when it is stored as a string (item type 3)
		if (set.getType("MediaAnalyzerFormat") == 3) {
			String format = set.getString("MediaAnalyzerFormat");
			String ext = MediaAnalyzer.getFileExtension(format);
			String name = file.getName();
			int pos = name.lastIndexOf('.');
			if (pos > -1) {
				// Everything after the last dot is replaced, and a name without a dot gets the
				// extension appended.
				name = name.substring(0, pos + 1) + ext;
			} else {
				name += ("." + ext);
			}
			newFile = new File(file.getParentFile(), name);
			if (!file.renameTo(newFile)) {
				throw new ComoException("Can't set file extension for file " + file.getAbsolutePath(),
                        ErrorType.IO_EXCEPTION);
			}
		}
		return newFile;
	}

    /**
     * Delete a file from the LFS and from the local data cache
     *
     * @param type file type
     * @param key  file slot number
     * @throws LFSException  -
     * @throws ComoException -
     */
    public void delFile(String type, int key) throws LFSException, ComoException {
        // This uses the three-argument del, without the sync flag that FileMgr passes.
        int lfsError = client.del(key, type, false);
        if (lfsError == -1) {
            throw new ComoException("Internal LFSClient error (probably communication error)", ErrorType.IO_EXCEPTION, client.getLastInternalException());
        }
        // Code 4 is tolerated like success, so the cache is cleared even when the LFS no longer
        // has the file.
        if (lfsError == 4 || lfsError == 0) {
            File file = cache.getFile(type, key, 1);
            File folder = file.getParentFile();
            File[] files = folder.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    file = files[i];
                    // Any cached version ("v") or snapshot ("s") of this type and key is
                    // deleted. The first failure aborts the loop.
                    if (file.getName().startsWith(type + key + "v") || file.getName().startsWith(type + key + "s")) {
                        if (!file.delete()) {
                            throw new ComoException("Can't delete file " + file.getAbsolutePath() + " from cache",
                                    ErrorType.IO_EXCEPTION);
                        }
                    }
                }
            }
        } else {
            throw new LFSException(lfsError);
        }
    }

    /**
     * set a special LFS URL for this project
     *
     * @param linkUrl project LFS URL
     */
    public void setLinkUrl(String linkUrl) {
        // A null or empty link rebinds the client to the plain servlet and drops any earlier link.
        if (StringTools.isEmpty(linkUrl)) {
            client.setServlet(lfs.toExternalForm(), user, password);
        } else {
            client.setServletAndLink(lfs.toExternalForm(), user, password, linkUrl);
        }
    }
}
