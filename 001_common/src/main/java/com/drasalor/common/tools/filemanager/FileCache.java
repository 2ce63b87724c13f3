package com.drasalor.common.tools.filemanager;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.logging.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

/**
 * Local file cache under cacheRoot with one subfolder per type. Names are type+key+"v"+version, or
 * "s"+snapshot number. A file's modification time serves as its last-access time for eviction.
 */
public class FileCache
{
	//////////////////////////////////////////////////////////////////////////////////////
	// Inner class FileData
	/////////////////////////////////////////////////////////////////////////////////////

	/*****************************************************************************
	 * helper class for cache maintenance
	 *
	 */
	private class FileData
			implements Comparable
	{
		/***********************************************************
		 * file
		 */
		public File file = null;

		/***********************************************************
		 * date of last file modification
		 */
		public long date = 0;

		/***********************************************************
		 * constructor for FileData entity
		 *
		 * @param file  file
		 * @param date  date of last file modification
		 */
		public FileData(File file, long date)
		{
			this.file = file;
			this.date = date;
		}

		/***********************************************************
		 * lt or gt method, to enable comparison between FileData
		 *
		 * @param o object for comparison
		 * @return <0 when this file is older than o
		 */
		public int compareTo(Object o)
		{
			// Maps the sign of the date difference to -1, 0 or 1, so Arrays.sort orders files
			// oldest first.
			long diff = this.date - ((FileData) o).date;
			if (diff == 0)
			{
				return 0;
			}
			if (diff < 0)
			{
				return -1;
			}
			return 1;
		}

		/***********************************************************
		 * equals method, to enable correct comparison between FileData
		 *
		 * @param o object for comparison
		 * @return true when equals
		 */
		public boolean equals(Object o)
		{

			if (o == null)
			{
				return false;
			}
			if (!(o instanceof FileData))
			{
				return false;
			}
			return ((FileData) o).date == this.date;
		}

		public int hashCode()
		{
			return Long.hashCode(this.date);
		}

	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	// Private members
	/////////////////////////////////////////////////////////////////////////////////////

	/*****************************************************************************
	 * high watermark per file type
	 */
	private final Hashtable maxEntries = new Hashtable();

	/*****************************************************************************
	 * low watermark per file type
	 */
	private final Hashtable minEntries = new Hashtable();

	/*****************************************************************************
	 * default minimum number of files in cache
	 */
	private static final int MIN_ENTRIES = 10;

	/*****************************************************************************
	 * default maximum number of files in cache
	 */
	private static final int MAX_ENTRIES = 20;

	/*****************************************************************************
	 * cache root
	 */
	private File cacheRoot = null;

	/*****************************************************************************
	 * date of last cleanup
	 */
	private Date lastCheck = new Date();

	/*****************************************************************************
	 * check interval for cleanup
	 */
	private int checkInterval = 15; //min

	/*****************************************************************************
	 * millisecond factor
	 */
	private static final int MSEC_PER_MIN = 60000;

	/*****************************************************************************
	 * set this flag to true if the cache policies want to be checked
	 */
	private boolean doCheckPolices = true;

	public FileCache(File root)
	{
		this.cacheRoot = root;
	}

	public void setCacheRoot(File root)
	{
		this.cacheRoot = root;
	}

	public File getChacheRoot()
	{
		return this.cacheRoot;
	}

	/***********************************************************
	 * sets cache policy for specific type
	 *
	 * @param type file type
	 * @param min  minimum enntries
	 * @param max  maximum enntries
	 * @throws ComoException on check error
	 */
	public void setCachePolicy(String type, int min, int max)
			throws ComoException
	{
		// Requires min >= 1 and max > min. The defaults are 10 and 20.
		if (min < 1)
		{
			throw new ComoException("cache low watermark must be larger than 0", ErrorType.INVALID_ARGUMENT);
		}
		if (max <= min)
		{
			throw new ComoException("cache high watermark must be larger than low watermark", ErrorType.INVALID_ARGUMENT);
		}
		// Both maps are set together. getFile checks only minEntries to decide whether a type
		// still needs the default policy.
		this.minEntries.put(type, min);
		this.maxEntries.put(type, max);
		if (min != MIN_ENTRIES || max != MAX_ENTRIES)
		{
			Logger.FILE.log("file cache policy for type '" + type + "' set to non-default values: min=" + min + ", max=" + max);
		}
	}

	/***********************************************************
	 * gets low file limit for type
	 *
	 * @param type file type
	 * @return min files
	 */
	public int getMinEntries(String type)
	{
		// -1 means no policy exists for the type, and checkCachePolicies skips that folder.
		int result = -1;
		if (this.minEntries.containsKey(type))
		{
			result = ((Integer) this.minEntries.get(type)).intValue();
		}
		return result;
	}

	/***********************************************************
	 * gets high file limit for type
	 *
	 * @param type file type
	 * @return max files
	 */
	public int getMaxEntries(String type)
	{
		int result = -1;
		if (this.maxEntries.containsKey(type))
		{
			result = ((Integer) this.maxEntries.get(type)).intValue();
		}
		return result;
	}

	/***********************************************************
	 * sets cache policy check interval in minutes
	 * rules of each 'type' will be checked on each access when the interval time has passed.
	 *
	 * @param min minuted
	 * @throws ComoException when value is <= 0
	 */
	public void setCheckInterval(int min)
			throws ComoException
	{
		if (min < 1)
		{
			throw new ComoException("cache policy check interval must be at least 1 minute", ErrorType.INVALID_ARGUMENT);
		}
		// The interval is only compared during getFile. Cleanup runs on an access, never on a
		// timer.
		this.checkInterval = min;
	}

	/***********************************************************
	 * maintainance handler
	 * makes sure that max number of files for each type is not exceeded.
	 */
	public void checkCachePolicies()
	{

		// While disabled, getFile still installs default policies and advances lastCheck, but
		// nothing is deleted.
		if (!doCheckPolices)
		{
			return;
		}

		// list all folders
		File[] folders = this.cacheRoot.listFiles();
		if (folders == null)
		{
			return;
		}

		int i, j;
		File folder;
		for (i = 0; i < folders.length; i++)
		{

			folder = folders[i];

			if (folder.isDirectory())
			{

				// get type
				String type = folder.getName();

				// get policies
				int min = getMinEntries(type);
				int max = getMaxEntries(type);
				if (min == -1 || max == -1)
				{
					// no cache policies defined for that type
					continue;
				}

				// get files
				File[] files = folder.listFiles();
				// Cleanup starts only above max and then trims down to min, so files are not
				// deleted on every new arrival. Example: max 20, min 10 and 23 files means the 13
				// oldest are deleted and 10 remain.
				if (files != null && files.length > max)
				{
					Logger.FILE.log("FileCache: number of files for type " + type + " (" + files.length + ") exceeds high watermark (" + max + "), reducing to low watermark (" + min + ")");
					// sort by modification date (oldest first) and delete the oldest ones
					FileData[] ar = new FileData[files.length];
					for (j = 0; j < files.length; j++)
					{
						ar[j] = new FileData(files[j], files[j].lastModified());
					}
					Arrays.sort(ar);
					for (j = 0; j < ar.length - min; j++)
					{
						Logger.FILE.trace("FileCache deletes " + ar[j].file.getAbsolutePath());
						// The delete result is not checked, so a file that cannot be removed
						// simply stays in the folder.
						ar[j].file.delete();
					}
				}
			}
		}

	}

	/***********************************************************
	 * touches file by setting its modification time to current tine
	 *
	 * @param file file to touch
	 */
	public void touch(File file)
	{
		if (file.exists())
		{
			// Resetting the time on every hit makes eviction remove the least recently accessed
			// files, not the least recently written ones.
			file.setLastModified((new Date()).getTime());
		}
	}

	/***********************************************************
	 * gets a file from chache
	 *
	 * @param type file type
	 * @param key  file key
	 * @param num  version
	 * @return File object (might not yet exist!)
	 */
	public File getFile(String type, int key, int num)
	{
		return getFile(type, key, num, false);
	}

	/***********************************************************
	 * gets a snapshot file from chache
	 *
	 * @param type     file type
	 * @param key      file key
	 * @param cacheKey snapshot number
	 * @return File object (might not yet exist!)
	 */
	public File getSnapshot(String type, int key, int cacheKey)
	{
		return getFile(type, key, cacheKey, true);
	}

	/***********************************************************
	 * worker routine for #getFile and #getSnapshot
	 */
	private File getFile(String type, int key, int num, boolean snapshot)
	{

		// Example: type "img", key 42, version 3 gives <root>/img/img42v3.
		String path = new StringBuilder(cacheRoot.getAbsolutePath()).append(File.separator).append(type).append(File.separator).append(type + key + (snapshot ? "s" : "v") + num).toString();
		File file = new File(path);
		String name = file.getName();
		File folder = file.getParentFile();
		String[] names = folder.list();
		if (names != null)
		{
			for (int i = 0; i < names.length; i++)
			{
				// The base name alone or with an extension, so "img42v3" does not take "img42v31.jpg".
				// The first such name in directory-listing order is used and touched.
				if (names[i].equals(name) || names[i].startsWith(name + "."))
				{
					name = names[i];
					// this file exists. touch it
					touch(new File(folder, name));
					break;
				}
			}
		}

		// The first access to a type installs the default 10/20 policy. These values always pass
		// setCachePolicy's checks.
		if (this.getMinEntries(type) == -1)
		{
			// default policy
			try
			{
				this.setCachePolicy(type, MIN_ENTRIES, MAX_ENTRIES);
			}
			catch (ComoException ce)
			{
				// ignore
			}
		}

		//## check maintainance routine
		Date current = new Date();
		// With the default 15 minutes, cleanup runs at most once per 900000 ms, and only when some
		// getFile call arrives after that. lastCheck moves only after cleanup.
		if (current.getTime() - this.lastCheck.getTime() > this.checkInterval * MSEC_PER_MIN)
		{
			checkCachePolicies();
			this.lastCheck = current;
		}

		// Creates the type folder so the caller can write the returned file. Without a match, the
		// returned name is the bare base name with no suffix.
		folder.mkdirs();

		return new File(folder, name);
	}

	public boolean isDoCheckPolices()
	{
		return doCheckPolices;
	}

	public void setDoCheckPolices(boolean doCheckPolices)
	{
		this.doCheckPolices = doCheckPolices;
		Logger.FILE.log("file cache policy " + (doCheckPolices ? "enabled" : "disabled"));
	}

}
