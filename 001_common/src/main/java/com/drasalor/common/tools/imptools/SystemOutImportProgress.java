/*
 * Reports import progress by joining a message with optional progress text and logging the result
 * at trace level whenever either one changes; isCanceled returns a flag that nothing here sets.
 */
package com.drasalor.common.tools.imptools;

import com.drasalor.common.tools.logging.Logger;

public class SystemOutImportProgress implements IImportProgress {
	
	private boolean cancelFlag = false;
	private String message = "Import progress";
	private String progress = null;
	
	private void showProgress() {
		String progMsg = message;
		if(null != progress) progMsg += ": " + progress;
		Logger.APPLICATION.trace(progMsg);
	}

	@Override
	public long getProgressInterval() {
		return 1000;
	}

	@Override
	public boolean isCanceled() {
		return cancelFlag;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
		showProgress();
	}

	@Override
	public void setProgress(int lineCount, int errorLineCount, int errorCount, int warningCount) {
		// A negative lineCount clears the progress text, so only the message is logged; for
		// example, 10 lines with 2 error lines and 3 warnings gives "Import progress: 10 lines, 2
		// with error, 3 warnings".
		if(lineCount < 0) this.progress = null;
		else 
			this.progress = String.valueOf(lineCount) + " lines, " + String.valueOf(errorLineCount) + " with error, " 
					+ warningCount + " warnings"; 
		showProgress();
	}

}
