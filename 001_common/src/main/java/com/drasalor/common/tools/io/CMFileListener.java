/*
 * Callback for files found by a hotfolder scan; throwing marks the file rejected.
 */
package com.drasalor.common.tools.io;

import java.io.File;

public interface CMFileListener
{

	boolean onFile(CMHotfolder hotfolder, File file) throws Exception;

}
