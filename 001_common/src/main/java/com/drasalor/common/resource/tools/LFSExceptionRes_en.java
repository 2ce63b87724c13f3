/*
 * Holds the English messages for file-store error codes 0 to 17 under the same string keys as the
 * German table, and returns them through getContents.
 */
package com.drasalor.common.resource.tools;

public class LFSExceptionRes_en extends LFSExceptionRes {
	/**
	 * Each key is Integer.toString of its code, so 12 becomes "12". The entries run from 0 to 17
	 * with no gaps, so a new code appended here takes 18 and must also be added to
	 * LFSExceptionRes_de.
	 */
	private static final String[][] contents = {
			{ Integer.toString(0), "No error." },
			{ Integer.toString(1), "The 'cmd' parameter is missing or the specified command is invalid." },
			{ Integer.toString(2), "The 'type' parameter is missing or the specified type is invalid." },
			{ Integer.toString(3), "The 'id' parameter is missing or the specified id is invalid." },
			{ Integer.toString(4), "The file could not be found." },
			{ Integer.toString(5), "The file could not be stored." },
			{ Integer.toString(6), "The file could not be deleted." },
			{ Integer.toString(7), "An internal error occured." },
			{ Integer.toString(8), "Access refused. User name or password wrong." },
			{ Integer.toString(9), "The passed file info string is invalid." },
			{ Integer.toString(10), "Storing a file with 0 bytes not allowed." },
			{ Integer.toString(11), "The file is currently in use and cannot be read or written." },
			{ Integer.toString(12), "The file must be locked before the requested operation can be executed." },
			{ Integer.toString(13), "The file is currently locked by another user." },
			{ Integer.toString(14), "The file must be mastered before the requested operation can be executed." },
			{ Integer.toString(15), "The requested operation cannot be executed. Try later." },
			{ Integer.toString(16), "The file must not be mastered by this LagoFS anymore before the requested operation can be executed." },
			{ Integer.toString(17), "The file is missing from LagoFS." },
	};

	/**
	 * The declared return type is Object[][], but the array holds only Strings, so writing a
	 * non-String into it would throw ArrayStoreException.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
