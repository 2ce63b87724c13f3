/*
 * Polls a directory at a fixed interval. On each pass it takes an exclusive lock on a shared
 * semaphore file, so only one scanner of that directory works at a time. Matching files are
 * sorted, stripped of meta, resource-fork and semaphore entries, then narrowed to visible,
 * writable regular files that are not still being written. Each surviving file goes to every
 * registered listener, and a file on which any listener throws is moved into a "rejected"
 * subdirectory. The listeners list also serves as the monitor guarding the executor field, and all
 * activity is appended to a log under "logs" in the same directory.
 */
package com.drasalor.common.tools.io;

import com.drasalor.common.tools.collections.Lists;
import com.drasalor.common.tools.collections.Predicate;
import com.drasalor.common.tools.files.DailyFile;
import com.drasalor.common.tools.files.FileMetaData;
import com.drasalor.common.tools.files.FileNameSorter;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.FileTools;
import com.drasalor.common.tools.misc.OS;
import com.drasalor.common.tools.misc.StringTools;
import com.drasalor.common.tools.misc.SystemTools;
import com.drasalor.common.tools.schedule.ScheduleExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CMHotfolder implements Runnable
{

	/**
	 * Milliseconds waited between the two size readings in the non-Windows check for files still
	 * being written.
	 */
	private final static long FILE_OP_TIMEOUT = 1000;
	private static final int LOG_FILE_COUNT = 5;
	/**
	 * Name of the lock file created in the watched directory; findFiles excludes it so it never
	 * reaches listeners.
	 */
	private static final String SEMAPHORE = ".semaphore";

	/**
	 * Period in milliseconds, always at least 1 because the constructor clamps it.
	 */
	private final long scanningInterval;
	/**
	 * Null while stopped; read and replaced only while holding the listeners monitor.
	 */
	private ScheduleExecutor executor;
	private final File directory;
	private DailyFile log;
	/**
	 * May be null or empty, in which case getFullPattern substitutes "*".
	 */
	private final String defaultPattern;
	private final List<CMFileListener> listeners;
	/**
	 * Orders the found files before filtering, so listeners receive files in this order.
	 */
	private final Comparator<File> fileSorter;

	public CMHotfolder(File directory)
	{
		this(directory, null);
	}

	public CMHotfolder(File directory, String pattern)
	{
		// Defaults to one scan per second.
		this(directory, pattern, 1000, TimeUnit.MILLISECONDS);
	}

	public CMHotfolder(File directory, String pattern, long scanningInterval, TimeUnit scanningUnit)
	{
		this(directory, pattern, scanningInterval, scanningUnit, new FileNameSorter());
	}

	public CMHotfolder(File directory, String pattern, long scanningInterval, TimeUnit scanningUnit, Comparator<File> fileSorter)
	{
		this.directory = directory;
		log = new DailyFile(new File(new File(this.directory, "logs"), "hotfolder.log"), LOG_FILE_COUNT);
		defaultPattern = pattern;
		// A sub-millisecond interval such as 500 microseconds truncates to 0 in toMillis and is
		// raised to 1 ms here.
		this.scanningInterval = Math.max(1, scanningUnit.toMillis(scanningInterval));
		listeners = new ArrayList<CMFileListener>();
		this.fileSorter = fileSorter;
	}

	public void addListener(CMFileListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}

	public void removeListener(CMFileListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

	public File getDirectory()
	{
		return directory;
	}

	public String getPattern()
	{
		return defaultPattern;
	}

	/**
	 * Calling this again while running does nothing; the first scan runs immediately and later
	 * ones follow every scanningInterval.
	 */
	public void start()
	{
		if (directory == null)
		{
			throw new IllegalStateException("No directory specified.");
		}
		synchronized (listeners)
		{
			if (executor == null)
			{
				executor = new ScheduleExecutor("CMHotfolder," + getFullPattern(defaultPattern));
				executor.scheduleAtFixedRate(this, 0, scanningInterval, TimeUnit.MILLISECONDS);
			}
		}
	}

	/**
	 * The field is cleared under the lock so a concurrent start can create a fresh executor, while
	 * the shutdown and the wait of up to 30 seconds happen outside the lock and never block
	 * addListener or start.
	 */
	public void stop()
	{
		ScheduleExecutor stopping;
		synchronized (listeners)
		{
			stopping = executor;
			executor = null;
		}
		if (stopping != null)
		{
			stopping.shutdown();
			try
			{
				stopping.awaitTermination(30, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
				// do nothing, repeated awaitTermination() does not make sense
			}
			// Runs after the wait whether or not termination finished, so a scan still running is
			// then asked to stop.
			stopping.shutdownNow();
		}
	}

	/**
	 * Given a list of files, try to filter those, that are accessible (not
	 * hidden, existing, a regular file, with write permission and not being
	 * written to by someone else).
	 * 
	 * @param files
	 *            list of files
	 * @return A list of files that are most likely to be accessible, according
	 *         to the above mentioned criteria. Could be an empty list.
	 */
	public List<File> getAccessibleFiles(List<File> files)
	{
		// An empty input is returned as the same instance; otherwise the caller's list is copied
		// and left untouched. Each later filter runs only if files remain, because the
		// concurrent-access check costs a sleep or two renames per file.
		List<File> result = files;
		if (files.size() > 0)
		{
			result = new ArrayList<File>(files); // all filters will eventually modify this
			doRemoveHiddenFiles(result); // now check all items in the list, filter out hidden files...
			if (result.size() > 0)
			{
				doRemoveInaccessibleFiles(result); // ... then non-existent, non-files and write-less files
			}
			if (result.size() > 0)
			{
				doRemoveConcurrentlyAccessedFiles(result); // ... then concurrently accessed files.
			}
		}
		return result;
	}

	/**
	 * Scan for files with the default pattern for this hotfolder. If files are
	 * found, notifies the listeners.
	 * 
	 * @return true if files were searched, false if the hotfolder could not be
	 *         locked
	 */
	public boolean scan()
	{
		return scan(defaultPattern);
	}

	/**
	 * Each scheduled tick scans with the default pattern and drops the returned flag.
	 */
	@Override
	public void run()
	{
		scan();
	}

	/**
	 * Scan for files with the given pattern. If files are found, notifies the
	 * listeners. NOTE: a function with additional arguments can only be used in
	 * case the same directory is shared only by identical hotfolders (i.e.
	 * created with the same directory and pattern).
	 * 
	 * @param pattern
	 *            file pattern
	 * @return true if files were searched, false if the hotfolder could not be
	 *         locked
	 */
	public boolean scan(String pattern)
	{
		boolean scanned = false;
		// obtain an exclusive lock on the semaphore (used by all hotfolders scanning that directory)
		File semaphore = new File(directory, SEMAPHORE);
		// Opening the stream creates or truncates the semaphore file, and closing it at the end of
		// the try releases the lock.
		try (FileOutputStream fos = new FileOutputStream(semaphore))
		{
			// A null from tryLock means another process holds the lock; the scan is then skipped
			// without waiting, and false is returned.
			if (fos.getChannel().tryLock() != null)
			{
				// search for files
				List<File> files = scan0(pattern);
				// if files found, notify listeners
				if (files.size() > 0)
				{
					doNotifyListeners(files);
				}
				scanned = true;
			}
		}
		catch (IOException e)
		{
			log("Locking hotfolder failed.", e);
		}
		return scanned;
	}

	/**
	 * Listeners are copied under the lock so they can be added or removed during callbacks. Every
	 * listener sees every file, even after another listener failed on it, and only exceptions
	 * decide the outcome. A file stays in the list, and is later moved to rejected, when at least
	 * one listener threw.
	 */
	protected void doNotifyListeners(List<File> files)
	{
		CMFileListener[] state;
		synchronized (listeners)
		{
			state = listeners.toArray(new CMFileListener[listeners.size()]);
		}
		for (Iterator<File> iter = files.iterator(); iter.hasNext();)
		{
			File file = iter.next();
			boolean remove = true;
			for (CMFileListener listener : state)
			{
				try
				{
					listener.onFile(this, file);
				}
				catch (Exception e)
				{
					log("Processing file failed: " + file, e);
					remove = false;
				}
			}
			if (remove)
			{
				iter.remove();
			}
		}

		// process those, that remain
		if (files.size() > 0)
		{
			doMoveRejectedFiles(files);
		}
	}

	/**
	 * If the directory is missing, an immutable empty list comes back and nothing is notified.
	 */
	private List<File> scan0(String pattern)
	{
		String fullPattern = getFullPattern(pattern);
		log("Scanning for files: " + fullPattern);
		List<File> files = Collections.emptyList();
		if (directory.isDirectory())
		{
			files = findFiles(fullPattern);
			if (files.size() > 0)
			{
				files = getAccessibleFiles(files);
			}
		}
		if (files.size() > 0)
		{
			log("Files found: " + files);
		}
		else
		{
			log("No files found.");
		}
		return files;
	}

	protected String getFullPattern(String pattern)
	{
		if (StringTools.isEmpty(pattern))
		{
			pattern = "*";
		}
		return directory.getAbsolutePath() + File.separator + pattern;
	}

	/**
	 * Sorting happens before filtering. As a side effect, the filter deletes any AppleDouble
	 * resource-fork files it meets.
	 */
	private List<File> findFiles(String pattern)
	{
		List<File> files = FileTools.findFiles(pattern, false);
		if (files.size() > 1)
		{
			Collections.sort(files, fileSorter);
		}
		files = Lists.filter(files, new Predicate<File>()
		{
			@Override
			public boolean apply(File file)
			{
				if (FileMetaData.isMetaFile(file)) // skip meta files
				{
					return false;
				}
				else if (FileTools.isAppleDoubleResourceFork(file)) // skip silently... if can delete then do so
				{
					FileTools.deleteFile(file);
					return false;
				}
				if (file.getName().equals(SEMAPHORE))
				{
					return false;
				}
				return true;
			}
		});
		return files;
	}

	protected void doRemoveHiddenFiles(List<File> files)
	{
		for (Iterator<File> iter = files.iterator(); iter.hasNext();)
		{
			File file = iter.next();
			if (file.isHidden())
			{
				log("Skipping hidden file: " + file);
				iter.remove();
			}
		}
	}

	/**
	 * The checks run in this order so the log names the first reason a file failed.
	 */
	protected void doRemoveInaccessibleFiles(List<File> files)
	{
		for (Iterator<File> iter = files.iterator(); iter.hasNext();)
		{
			File file = iter.next();
			if (!file.exists())
			{
				log("Skipping non existent file: " + file);
				iter.remove();
			}
			else if (!file.isFile())
			{
				log("Skipping non-file: " + file);
				iter.remove();
			}
			else if (!file.canWrite())
			{
				log("Skipping file without write permissions: " + file);
				iter.remove();
			}
		}
	}

	/**
	 * If someone else is currently writing to the file, we must give up in the
	 * hope that the file's time will come next time. On Windows the file is
	 * renamed and renamed back; if either renaming fails, the file is skipped.
	 * On other systems we test for size changes instead.
	 * 
	 * @param files
	 *            list of files, modified in place
	 */
	protected void doRemoveConcurrentlyAccessedFiles(List<File> files)
	{
		if (SystemTools.getOperatingSystem() == OS.WINDOWS)
		{
			doRemoveConcurrentlyAccessedFilesWindows(files);
		}
		else
		{
			doRemoveConcurrentlyAccessedFilesMac(files);
		}
	}

	/**
	 * Each file is renamed to a unique sibling name and straight back; on Windows a file held open
	 * by another writer usually cannot be renamed, so failure drops the file until a later scan.
	 */
	protected void doRemoveConcurrentlyAccessedFilesWindows(List<File> files)
	{
		for (Iterator<File> iter = files.iterator(); iter.hasNext();)
		{
			File file = iter.next();
			File renamed;
			try
			{
				// A RuntimeException from makeUnique drops this file instead of aborting the whole
				// scan.
				renamed = FileTools.makeUnique(file, file.getName() + "*");
			}
			catch (RuntimeException e)
			{
				log("Skipping file, cannot rename: " + file);
				iter.remove();
				continue;
			}
			if (!file.renameTo(renamed) || !renamed.renameTo(file))
			{
				log("Skipping file probably still being written to: " + file);
				iter.remove();
			}
		}
	}

	/**
	 * A file that is still being appended to can be renamed here without
	 * failure, so the only thing to test is a change in size. Files whose size
	 * changes while waiting are removed from the list.
	 */
	protected void doRemoveConcurrentlyAccessedFilesMac(List<File> files)
	{
		// All sizes are recorded before a single sleep, so the wait is one FILE_OP_TIMEOUT in
		// total: 20 files cost 1 s, not 20 s.
		Map<File, Long> fileSizes = new HashMap<File, Long>();
		for (File file : files)
		{
			fileSizes.put(file, file.length());
		}
		try
		{
			Thread.sleep(FILE_OP_TIMEOUT);
		}
		catch (InterruptedException e)
		{
			// After an interruption the comparison still runs, using whatever time has passed.
			log("Interrupted while waiting for possible file modifications");
		}
		for (Iterator<File> iter = files.iterator(); iter.hasNext();)
		{
			File file = iter.next();
			FileTools.sync(file);
			long sizeNow = file.length();
			long sizeInitial = fileSizes.get(file);
			if (sizeNow != sizeInitial)
			{
				log("Skipping file probably still being written to: " + file);
				iter.remove();
			}
		}
	}

	protected void log(String message)
	{
		log(message, null);
	}

	/**
	 * A failure to write the hotfolder log goes to Logger.FILE instead, so logging never throws
	 * into a scan.
	 */
	protected void log(String message, Throwable cause)
	{
		try
		{
			doLogIntoHotfolder(message, cause);
		}
		catch (IOException e)
		{
			Logger.FILE.error("Logging into hotfolder failed: " + log, e);
		}
	}

	protected void doLogIntoHotfolder(String message, Throwable cause) throws IOException
	{
		File f = log.getCurrent();
		// With mkdir, the logs folder is created only if the hotfolder directory itself exists;
		// otherwise opening the log fails with an IOException that log() reports elsewhere.
		f.getParentFile().mkdir(); // do not use mkdirs()
		// Opened in append mode and closed after each message, so no handle stays open between
		// scans.
		PrintWriter pw = new PrintWriter(new FileOutputStream(f, true));
		try
		{
			// A new formatter per call means the executor thread and direct scan callers never
			// share one.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");
			StringBuilder buf = new StringBuilder();
			buf.append("[");
			buf.append(df.format(new Date()));
			buf.append("]<");
			buf.append(Thread.currentThread().getName());
			buf.append(">: ");
			// With a cause, the stack trace is written first under its own timestamp prefix, then
			// the message line.
			if (cause != null)
			{
				pw.print(buf.toString());
				cause.printStackTrace(pw);
				pw.println();
			}
			pw.print(buf.toString());
			pw.println(message);
		}
		finally
		{
			pw.close();
		}
	}

	/**
	 * Entries that are no longer regular files are skipped, so files a listener has already moved
	 * or deleted stay put.
	 */
	protected void doMoveRejectedFiles(List<File> files)
	{
		File rejected = new File(directory, "rejected");
		for (File file : files)
		{
			if (file.isFile())
			{
				File file0 = new File(rejected, file.getName());
				try
				{
					// A unique target name keeps an earlier rejected file of the same name from
					// being overwritten.
					file0 = FileTools.makeUnique(file0);
					rejected.mkdir();
					FileTools.move(file, file0);
					log("Rejected file removed from hotfolder: " + file0);
				}
				catch (IOException e)
				{
					// The file stays in the hotfolder and is offered to listeners again on the
					// next scan.
					log("Moving rejected file failed: " + file);
				}
			}
		}
	}

}
