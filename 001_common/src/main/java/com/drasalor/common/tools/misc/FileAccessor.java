/*
 * Opens a FileInputStream for a file that exists but may not yet be openable, retrying once per
 * second for as long as the file still exists. The only entry point is getInputStream. It hands
 * the opened stream to the caller and then clears its own reference, so every call opens a new
 * stream, and the caller must close it.
 */
package com.drasalor.common.tools.misc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAccessor {
    private final File file;
    private FileInputStream fis;
    private FileNotFoundException exception;

    public FileAccessor(File file) {
        this.file = file;
    }

    private boolean isReadable() {
        if (!file.exists()) return false;
        if (fis == null) {
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                exception = e;
                fis = null;
            }
        }
        return fis != null;
    }

    private boolean setUpStream() {
        if (!file.exists()) return false;
        // The loop stops early if the file disappears or the sleep is interrupted; the final
        // isReadable call then decides the outcome.
        while (!isReadable()) {
            if (!file.exists()) break;

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                break;
            }
        }
        return isReadable();
    }

    private void reset() {
        fis = null;
        exception = null;
    }

    public synchronized FileInputStream getInputStream() throws IOException {
        if (fis == null) setUpStream();
        if (fis == null) {
            if (exception != null) throw exception;
            throw new FileNotFoundException("Opening stream failed, '" + file + "'.");
        }

        FileInputStream result = fis;

        // Clearing the field passes the stream to the caller, and the next call opens a fresh one.
        reset();

        return result;
    }
}
