/*
 * Progress listener that asks to cancel a server-to-server transfer once it has reported zero
 * bytes transferred for longer than the given number of seconds. The first zero report records a
 * start time, and later zero reports compare the elapsed milliseconds with timeout times 1000.
 */
package com.drasalor.common.tools.lfs3;

import java.util.Date;

public class LFSTimeoutTransferListener implements ILFSTransferProgressListener {
    private int timeout;
    private Date firstZero;

    public LFSTimeoutTransferListener(int seconds) {
        timeout = seconds;
        firstZero = null;
    }

    @Override
    public boolean setProgress(long bytesTransferred, long bytesTotal,
            boolean serverServer) {
        boolean cancel = false;
        
        // Reports from other kinds of transfer, or with bytes already transferred, never cancel.
        if(serverServer && (bytesTransferred == 0)) {
            if(firstZero == null) {
                firstZero = new Date();
            } else if ((firstZero != null) && (new Date().getTime() - firstZero.getTime() > timeout * 1000)) {
                cancel = true;
            }
        }
        
        return cancel;
    }

    @Override
    public void done() {
        // empty
    }
}
