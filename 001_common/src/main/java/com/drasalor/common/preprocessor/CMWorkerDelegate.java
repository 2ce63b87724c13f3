/*
 * Worker form of the delegate: process always opens a database cursor, passes it to doProcess, and
 * reports no output files by returning an empty list.
 */
package com.drasalor.common.preprocessor;

import com.drasalor.common.tools.database.SQLAccess;

import java.io.File;
import java.util.Collections;
import java.util.List;

public abstract class CMWorkerDelegate extends CMPreprocessorDelegate {
	@Override
	public List<File> process() throws Exception {
		return processWithCursor();
	}

	@Override
	protected List<File> doProcessWithCursor(SQLAccess sqlAcc) throws Exception {
		doProcess(sqlAcc);
		return Collections.emptyList();
	}

	protected abstract void doProcess(SQLAccess sqlAcc) throws Exception;
}
