package com.drasalor.common.tools.files;

import com.drasalor.common.tools.misc.FileTools;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Provides a file that changes name daily. When the next day
 * started you get a new file. The new file has a new name based upon
 * the original file name plus a date.
 * The created date is embedded into the file name in order to identify old
 * and new files. The date is added between base name and extension so the
 * extension is retained. If a file is created at 2014-11-12 the created file name will
 * look like: "name.2014-11-12.ext".
 * <br><b>Note:</b><br>
 * Please be aware that instances of this class do not move any file until
 * there is a new one needed. So if for example some log file will be used only
 * every second day you will get only a log file for this day but never for the day
 * in between. If this class is used for log files of an application just create one
 * instance on application start.
 * <br><br>
 * <b>Usage:</b><br>
 * <code>
 * static DailyFile dfile = null;
 * <br><br>
 * static void main(String[] args) {
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;dfile = new DailyFile(new File("test.log"), 4);
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;...here is the application doing its work<br>
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;...
 * <br>}
 * <br><br>
 * void writeToFile(String str) {
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;if(dfile != null) {
 * <br>&nbsp;&nbsp;&nbsp;create appropriate stream (for example using BufferedWriter with DailyFile.getCurrent()..)
 * <br>&nbsp;&nbsp;&nbsp;...write and/or flush stream(s);
 * <br>}
 * </code>
 */
public class DailyFile {
	private final File file;
	private final String base; //file base name
	private final String ext;  //file extension
	private final int maxFileCount;
	private final Calendar calendar; //to format dates - multi thread context is not supported
	private long timeOfCreation; //represents date of file creation
	
	/**
	 * Creates a new instance based on given file and maximum number of files.
	 * @param file - actual file to create and maintain - this is also the source for base name creation.
	 * @param maxFileCount - maximum number of daily based files. Any oldest file will be removed if max count is reached.
	 * 	Note: with a value <= 0 no daily files are created at all.
	 */
	public DailyFile(File file, int maxFileCount) {
		this.file=file;
		this.base=FileTools.getBaseName(this.file);
		this.ext=FileTools.getFileExtension(this.file,true);
		this.maxFileCount=maxFileCount;
		this.calendar=Calendar.getInstance();
		this.timeOfCreation = System.currentTimeMillis();
	}//new DailyFile(File,int)
	
	/**
	 * Returns the current file
	 * or if this is over time it triggers freezing of it
	 * to so renaming current file and creates a new one. After doing so
	 * it checks possible file count and removes oldest files above maximum
	 * number of created cloned files.
	 * @return current daily file
	 * @throws IOException - if file movings etc. go wrong...
	 */
	public File getCurrent() throws IOException {
		// Rotation needs three things: a new day, a positive maxFileCount and an existing regular
		// file. Otherwise timeOfCreation is kept and the check repeats on every call.
		if(isNextDay() && this.maxFileCount>0) {
			if(this.file.isFile()) {
				createDailyFile();
				checkMaxFileCount();
				// Restarting the day here makes the next rotation wait for the following day
				// change.
				this.timeOfCreation = System.currentTimeMillis();
			}//fi we have a file to clone
		}//fi new time
		return this.file;
	}//Object getCurrent()
	
	/**
	 * Returns a file with file name derived from time of creation (yyyy-MM-dd).
	 * @return file name from creation date
	 */
	private File getFileOfCreation() {
		calendar.setTimeInMillis( this.timeOfCreation );
		// ext is appended directly after the date, so it carries its own dot. Example: base
		// "test", ext ".log", created on 2014-11-12 gives "test.2014-11-12.log".
		String name = String.format("%1$s.%2$tY-%2$tm-%2$td%3$s", base, calendar.getTime(), ext);
		return new File( this.file.getParentFile(), name);
	}//Object getFileOfCreation()
	
	/**
	 * Returns whether actual state has changed to next day.
	 * @return true if actual log file should be saved on next open
	 */
	private boolean isNextDay() {
		int dayOfCreation = getDayOfEpoch(this.timeOfCreation);
		int currentDay = getDayOfEpoch( System.currentTimeMillis() );
		return dayOfCreation != currentDay;
	}//boolean isNextDay()
	
	/** 
	 * Returns a number identifying the calendar day of given time, unique for each day.
	 */
	private int getDayOfEpoch(long timeOfDay) {
		// This shares the calendar with getFileOfCreation(), so one instance must not be used from
		// several threads.
		calendar.setTimeInMillis(timeOfDay);
		int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		// DAY_OF_YEAR never exceeds 366, so year*366 plus the day gives a distinct number per day.
		// Example: 2014-11-12 is day 316, giving 2014*366+316 = 737440. Only equality is tested,
		// never differences.
		dayOfYear += (calendar.get(Calendar.YEAR))*366;
		
		return dayOfYear;
	}//int getDayOfEpoch(timeOfDay)
	
	/**
	 * If no file for the creation day exists yet the current file gets moved
	 * to a name containing its creation day and a new empty file is created.
	 * @throws IOException with reason
	 */
	private void createDailyFile() throws IOException {
		File f = getFileOfCreation();
		// If a dated file for that day already exists, the current file is neither moved nor
		// emptied, so it keeps growing.
		if( !f.isFile() ) { //if file does not exist
			FileTools.move(this.file,f);
			// The empty file is recreated at the original path so that getCurrent() still returns
			// an existing file.
			this.file.createNewFile(); //new and cleared log file
		}//fi file is not existent
	}//void createDailyFile()
	
	/**
	 * Compares amount of cloned files and when it exceeds maximum
	 * deletes oldest files to reach maxCount. 
	 */
	private void checkMaxFileCount() {
		//get list of all "daily" files (just cloned until this date,
		//do not get actual file)
		File[] files = getDailyFiles();
		if(files != null && files.length>maxFileCount) {
			// File ordering compares path names, and yyyy-MM-dd sorts chronologically, so the
			// first entries are the oldest. Example: 6 files with maxFileCount 4 deletes the first
			// 2.
			Arrays.sort(files);
			int n = files.length-maxFileCount;
			for(int i=0;i<n;i++) {
				//delete oldest files
				FileTools.deleteFile(files[i]);
			}//rof (files to delete)
		}//fi max count exceeded
	}//void checkMaxFileCount()
	
	/**
	 * Returns all daily files which were cloned before.
	 * @return files in the parent folder matching base name and extension, excluding the current file
	 */
	private File[] getDailyFiles() {
		return this.file.getAbsoluteFile().getParentFile().listFiles( new FilenameFilter() {

			@Override
			public boolean accept(File parentFolder, String fileName) {
				if(fileName.equals(DailyFile.this.file.getName()))
					//exclude main/current file (is not a cloned
					//file, so it must not get modified due to
					//its case). For non case sensitive systems
					//it is just nice to return files with 
					//right case.
					return false;
				// Any name starting with base and ending with ext counts as a daily file, whether
				// or not it holds a date.
				if(fileName.startsWith(base) && fileName.endsWith(ext)) {
					return true;
				}//fi prefix and ext match
				return false;
			}//boolean accept(File,String)
		});
	}//File[] getDailyFiles()
	
}//class DailyFile
