/*
 * Writes go to a temporary file in the target's directory, which is renamed to the target once
 * finished, so the target name is reached only once writing is done. getTempFile creates the name
 * lazily from a counter shared by all instances. finish renames and delete discards; both clear
 * the name, so the next getTempFile produces a new one. Failures in deleting or renaming are
 * logged, not thrown.
 */
package com.drasalor.common.tools.preprocess;

import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.random.CMRandom;

import java.io.File;
import java.text.DecimalFormat;

/**
 * This class is a destination in which a data stream to be checked can be written. This 
 * destination turns out as a temporary file with a generated name during the writing process 
 * first. After completion, the temporary file is renamed to the target name. The target 
 * file will thus be fully written when an existing file is available under this name. That 
 * the file is thus only available at this point and not when writing can help if further 
 * processing systems are waiting for the file.
 *
 */
public class TempFileOutput
{
	/**
	 * Upper bound of the counter, which fits within the ten-digit name format.
	 */
	private static final int MAX_NUM = 999999999;
	
	/**
	 * Shared by every instance, so temp names handed out one after another within the process
	 * differ.
	 */
	private static int sequ = 0;
	private static DecimalFormat decFormat = null;
	
	private final File outFile;
	private File tempFile;
	private String tempName;

	/**
	 * The constructor needs only a target file name, under which the file 
	 * is named later.
	 * 
	 * @param outFile
	 *            name of the file to which the contents will be written later
	 */
	public TempFileOutput(File outFile)
	{
		if (outFile == null)
		{
			throw new IllegalArgumentException("outFile must not be null");
		}
		this.outFile = outFile;
		this.tempFile = null;
		this.tempName = null;
	}

	/**
	 * creates the temporary name of the file if the name has not been determined yet. The first 
	 * number is random, following ones are counted up. Otherwise returns the name of the file
	 * 
	 * @return Temporary name of the file
	 */
	public String getTempName()
	{
		if (tempName == null)
		{
			if (decFormat == null)
			{
				decFormat = new DecimalFormat("0000000000");
			}
			// The first name uses a random start in [0, MAX_NUM); later ones count up and wrap
			// from above MAX_NUM back to 1.
			if (sequ == 0)
			{
				sequ = CMRandom.get().nextInt(MAX_NUM);
			}
			else
			{
				sequ++;
				if (sequ > MAX_NUM)
				{
					sequ = 1;
				}
			}
			// Example: sequ 42 gives "tfo_0000000042".
			tempName = "tfo_"+decFormat.format(sequ);
		}
		return tempName;
	}

	/**
	 * creates and / or returns the temporary file
	 * 
	 * @return temporary file
	 */
	public File getTempFile()
	{
		if (tempFile == null)
		{
			// The file sits in the target's parent directory, so the later rename moves it only
			// within that directory.
			tempFile = new File(outFile.getParentFile(), getTempName());
		}
		return tempFile;
	}

	/**
	 * deletes an existing temporary file and resets the temporary file name
	 */
	public void delete()
	{
		// reset the temp name so that the next temp file name will be generated
		// at the next request
		tempName = null;
		if (tempFile != null)
		{
			try
			{
				boolean deleted = tempFile.delete();
				if (!deleted)
				{
					Logger.APPLICATION.error("File can not be deleted: "+tempFile.getAbsolutePath());
				}				
			}
			catch (Exception e)
			{
				Logger.APPLICATION.error("Failure by file deletion: "+tempFile.getAbsolutePath(), e);
			}
			// tempFile is cleared whether or not the deletion succeeded.
			tempFile = null;
		}
	}
	
	/**
	 * marks the temporary file as complete and renames it to the target file name, deleting 
	 * an existing target file first. Resets the name of the temporary file so that
	 * the next temporary file name is generated at the next request.
	 */
	public void finish()
	{
		if ((tempFile != null) && (outFile != null))
		{
			// reset the temp name so that the next temp file name will be generated at the next request
			tempName = null;
			// File.renameTo can fail when the target exists, depending on the platform, so the old
			// target is removed first. A failed deletion is only logged, and the rename is still
			// tried.
			if (outFile.exists() == true)
			{
				// rename not possible because new file name already exists, delete existing file to make it possible.
				Logger.FILE.log("can't rename "+tempFile.getAbsolutePath()+" to "+outFile.getAbsolutePath()+
					" because target file name already exists");
				Logger.FILE.log("try to delete "+outFile.getAbsolutePath());
				if (outFile.delete())
				{
					Logger.FILE.log("deletion successful");
				}
				else
				{
					Logger.FILE.log("deletion failed");
				}
			}
			if (tempFile.renameTo(outFile) == true)
			{
				Logger.FILE.log("successfully renamed "+tempFile.getAbsolutePath()+" to "+outFile.getAbsolutePath());
			}
			else
			{
				Logger.FILE.log("renaming "+tempFile.getAbsolutePath()+" to "+outFile.getAbsolutePath()+" failed");
			}
			// Cleared whatever the rename outcome, so the next getTempFile builds a fresh file.
			tempFile = null;
		}
	}
	
	public File getOutFile()
	{
		return outFile;
	}
}
