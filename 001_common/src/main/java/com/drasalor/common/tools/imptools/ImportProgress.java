/*
 * Gives a progress sink with no effect: each method ignores its arguments, the interval is zero
 * and the import is never reported as canceled.
 */
package com.drasalor.common.tools.imptools;

/**
 * Implementation of IImportProgress not providing "real" progress indication
 *
 */
public class ImportProgress implements IImportProgress {

	@Override
	public void setMessage(String message) {

		return;
	}

	@Override
	public long getProgressInterval() {

		return 0;
	}

	@Override
	public void setProgress(int lineCount, int errorLineCount, int errorCount,
			int warningCount) {

		return;
	}

	@Override
	public boolean isCanceled() {

		return false;
	}
}
