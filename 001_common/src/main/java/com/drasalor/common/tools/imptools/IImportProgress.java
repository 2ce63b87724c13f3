/*
 * Callbacks an import uses to report messages and progress and to check whether it was cancelled.
 */
package com.drasalor.common.tools.imptools;

public interface IImportProgress {

  public void setMessage(String message);

  public long getProgressInterval();

  public void setProgress(int position, int length, int subPos, int subLen);

  public boolean isCanceled();

}
