/*
 * Reads the version fields and the ASCII description text from an ICC color profile supplied as a
 * file or a stream. load moves through the stream forward only. It reads the 128-byte header and a
 * four-byte tag count, then scans the twelve-byte tag table entries, then skips to the data of the
 * desc entry. The getters return 0 and null until a load has found the values.
 */
package com.drasalor.common.media;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ICCProfile {
    private int majorVersion = 0;
    private int minorVersion = 0;
    private String description = null;

    public void load(File f) throws ComoException {
        // A FileNotFoundException from opening becomes FILE_NOT_FOUND_EXCEPTION; any other
        // IOException caught here comes from opening or closing, since load(InputStream) converts
        // its own read errors.
        try (FileInputStream fis = new FileInputStream(f)) {
            this.load(fis);
        } catch (FileNotFoundException fnfe) {
            throw new ComoException("File: " + f.getAbsolutePath(), ErrorType.FILE_NOT_FOUND_EXCEPTION);
        } catch (IOException ioe) {
            throw new ComoException("File: " + f.getAbsolutePath(), ErrorType.IO_EXCEPTION);
        }
    }

    /**
     * Reads the version and the description tag of an ICC color profile.
     *
     * @param is InputStream from which the profile is read
     * @throws ComoException on error
     */
    public void load(InputStream is) throws ComoException {
        try {
            byte[] header = new byte[128];
            is.read(header, 0, 128);
            majorVersion = header[8];
            // The minor version is the upper four bits of byte 9, so 0x40 gives 4.
            minorVersion = (header[9]) >> 4;
            int tagCount = 0;
            for (int i=0; i<4; i++) {
                // Big-endian: bytes 00 00 00 0A give a tag count of 10.
                tagCount = tagCount*256+is.read();
            }

            byte[] sig = new byte[4];
            int offset = 0;
            int size = 0;
            // Loop through all of the fields looking for desc.
            // If/when we find it get the offset and size
            for (int i = 0; i < tagCount; i++) {
                is.read(sig, 0, 4);
                if (sig[0] == 'd' && sig[1] == 'e' && sig[2] == 's' && sig[3] == 'c') {
                    // found it

                    for (int j = 0; j < 4; j++) {
                        offset = offset * 256 + is.read();
                    }

                    for (int j = 0; j < 4; j++) {
                        size = size * 256 + is.read();
                    }

                } else {
                    // not desc, skip to next one.
                    is.skip(8);
                }
            }

            // did we find desc?
            if ((offset > 0) && (size > 0)) {
                // get ready to read the data, skip to the right spot
                int currentPos = 132 + (tagCount * 12);
                // After the table the stream stands at 128 + 4 + 12 per entry, e.g. 252 for 10
                // tags, so a desc offset of 300 skips 48 bytes.
                is.skip(offset - currentPos);

                // get the tag
                is.read(sig, 0, 4);

                if (sig[0] == 'd' && sig[1] == 'e' && sig[2] == 's' && sig[3] == 'c') {
                    // found desc again
                    // skip next four
                    is.skip(4);

                    // get the size
                    int tagSize = size;
                    // size is reused for the ASCII character count stored after the reserved
                    // bytes, while tagSize keeps the table's size for the bounds check.
                    size = 0;
                    for (int j = 0; j < 4; j++) {
                        size = size * 256+is.read();
                    }

                    // the ASCII text must fit into the tag after signature, reserved bytes and count
                    if (size > 0 && size <= tagSize - 12) {
                        // ignore the unicode and scriptcode stuff, last byte is a zero
                        byte[] desc = new byte[size-1];
                        // Reads size - 1 bytes, dropping the terminating zero: a count of 20
                        // yields 19 characters.
                        is.read(desc);

                        // set the description to the first string we find...more or less
                        description = new String(desc, "US-ASCII");
                    }
                }
            }
        } catch (IOException ioe) {
            throw new ComoException("when reading ICC color profile", ErrorType.IO_EXCEPTION);
        }
    }

    public String getDescription() {
        return description;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }
}
