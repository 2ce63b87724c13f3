package com.drasalor.common.tools.misc;

import com.drasalor.common.natives.mac.MacFile;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/*
 * This class translates a file on a macintosh filesystem to an in memory Macbinary
 * format independent data stream.
 * It is used in memory streaming and not for file export to a random access file.
 *
 * It is implemented using JNI and does only work for the macintosh platform!
 */

public class File2MacBinaryInputStream extends InputStream {
    private File in = null;                        // input file
    private long dataLength = 0;            // length of the data fork
    private long dataPadCount = 0;            // number of bytes to pad the data fork to a 128 byte boundary
    private long resLength = 0;                // length of resource fork
    private long resPadCount = 0;            // number of bytes to pad the resource fork to a 128 byte boundary
    private FileInputStream fis = null;        // input stream for data fork
    private MacFile macFile = null;            // native file access for resource fork
    private int[] header = null;            // byte buffer for header data
    private byte[] byteBuf = null;            // byte buffer for data fork and resource fork
    private long byteBufStart = -1;            // start position of bytebuffer in fork
    private static int HEADER_LEN = 128;    // length of MacBinary header
    private static int BYTEBUF_LEN = 16384;    // length of bytebuffer to read data from fork
    private long offset;
    private long total;

    /**
     * Builds the whole 128-byte MacBinary header up front; the forks themselves are read lazily by
     * read(). Fails with NOT_IMPLEMENTED unless the os.name property starts with "Mac".
     */
    public File2MacBinaryInputStream(File in) throws ComoException {
        if (!System.getProperty("os.name").startsWith("Mac")) {
            throw new ComoException("This class is implemented for the Macintosh platform only!", ErrorType.NOT_IMPLEMENTED);
        }
        try {
            this.in = in;
            byteBuf = new byte[BYTEBUF_LEN];
            fis = new FileInputStream(in);
            macFile = new MacFile(in);
            offset = 0;
            // calculate length of data fork and pad to 128 byte boundary
            dataLength = in.length();
            // Pad to the next 128-byte boundary. For example, a 300-byte data fork leaves 300 %
            // 128 = 44, so 84 zero bytes follow and the fork ends at 384. An exact multiple,
            // including 0, gets no padding.
            dataPadCount = (dataLength % 128) == 0 ? 0 : 128 - (dataLength % 128);
            // calculate length of resource fork and pad to 128 byte boundary
            resLength = macFile.getResourceForkSize();
            // Same rule for the resource fork. With the data fork above and a 200-byte resource
            // fork, the stream totals 128 + 300 + 84 + 200 + 56 = 768 bytes.
            resPadCount = (resLength % 128) == 0 ? 0 : 128 - (resLength % 128);
            // total length of MacBinary file will be 128 + data + pad + resource + pad
            total = HEADER_LEN + dataLength + dataPadCount + resLength + resPadCount;
            // get finderflags of macfile
            int finderFlags = macFile.getFinderFlags();
            // initialize header byte array to zero
            header = new int[HEADER_LEN];
            Arrays.fill(header, 0, HEADER_LEN, 0);
            header[0] = 0;                        // version 0
            // get filename and truncate to max 63 chars
            String name = in.getName();
            // Only names over 63 characters are cut, and the extension from the last dot is kept.
            // A 70-character name ending in ".txt" keeps 59 characters of its stem plus the
            // 4-character extension.
            if (name.length() > 63) {
                int dotPos = name.lastIndexOf('.');
                String ext = "";
                if (dotPos != -1) {
                    ext = name.substring(dotPos);
                    name = name.substring(0, dotPos);
                }
                name = name.substring(0, 63 - ext.length());
                name = name + ext;
            }
            // Unused name bytes up to index 63 are spaces, not zeros.
            Arrays.fill(header, 2, 64, ' ');                    // space-fill filename
            // NFC joins base letters and combining marks into single characters, so an accented
            // letter can be encoded as one MacRoman byte.
            name = Normalizer.normalize(name, Normalizer.Form.NFC);
            byte[] b = name.getBytes("MacRoman");
            header[1] = b.length;                            // length of filename
            for (int i = 0; i < b.length; i++) {
                header[i + 2] = b[i] & 0xff;                    // filename
            }
            // Type and creator take exactly the first 4 bytes each, at 65–68 and 69–72, so each
            // string needs at least 4 characters.
            b = macFile.getType().getBytes("US-ASCII");
            for (int i = 0; i < 4; i++) {
                header[i + 65] = b[i] & 0xff;                    // filetype
            }
            b = macFile.getCreator().getBytes("US-ASCII");
            for (int i = 0; i < 4; i++) {
                header[i + 69] = b[i] & 0xff;;                    // creator
            }
            // Only the high byte of the Finder flags is stored here.
            header[73] = finderFlags >> 8;                        // finderflags high
            // Fork lengths are written big-endian, most significant byte first: data length at
            // 83–86, resource length at 87–90.
            header[83] = (int) (dataLength & 0xFF000000) >> 24;    // datalength
            header[84] = (int) (dataLength & 0x00FF0000) >> 16;
            header[85] = (int) (dataLength & 0x0000FF00) >> 8;
            header[86] = (int) (dataLength & 0x000000FF);
            header[87] = (int) (resLength & 0xFF000000) >> 24;    // resourcelength
            header[88] = (int) (resLength & 0x00FF0000) >> 16;
            header[89] = (int) (resLength & 0x0000FF00) >> 8;
            header[90] = (int) (resLength & 0x000000FF);
            // get creation and modification date
            long date = in.lastModified();
            Date now = new Date();
            date = date + TimeZone.getDefault().getOffset(now.getTime());
            date = date / 1000;
            date = date + 2082844800L;                                    // add difference between unix and start-1904
            // Only the modification time is available, so the same value fills the creation date
            // (91–94) and the modification date (95–98), big-endian.
            header[91] = (int) (date >> 24) & 0xFF;                    // creation date high
            header[92] = (int) (date >> 16) & 0xFF;                    // creation date
            header[93] = (int) (date >> 8) & 0xFF;                    // creation date low
            header[94] = (int) (date & 0x000000FF);                    // creation date low
            header[95] = (int) (date >> 24) & 0xFF;                    // modification date high
            header[96] = (int) (date >> 16) & 0xFF;                    // modification date
            header[97] = (int) (date >> 8) & 0xFF;                    // modification date low
            header[98] = (int) (date & 0x000000FF);                    // modification date low
            // 129 in both bytes marks the MacBinary II version written and the minimum version
            // needed to read it.
            header[122] = 129;                                        // MacBinary II
            header[123] = 129;                                        // MacBinary II
            // The CRC covers bytes 0–123 and must run after every other header byte is set. Its 16
            // bits go big-endian into 124–125.
            int crc = 0;
            for (int i = 0; i < 124; i++) {
                crc = Crc16.updateCrc16(header[i], crc);   // calculate crc
            }
            header[124] = (crc & 0xFF00) >> 8;
            header[125] = (crc & 0x00FF);
        } catch (final UnsupportedEncodingException uee) {
            throw new ComoException("Error while creating File2MacBinaryInputStream", ErrorType.UNSUPPORTED_ENCODING_EXCEPTION, uee);
        } catch (final FileNotFoundException fnfe) {
            throw new ComoException("Error while creating File2MacBinaryInputStream", ErrorType.FILE_NOT_FOUND_EXCEPTION, fnfe);
        }
    }

    @Override
    public int available() {
        // Counts everything still to come, header and padding included, not just what is buffered.
        return (int) (total - offset);
    }

    @Override
    public void close() throws IOException {
        if (fis != null) fis.close();
    }

    @Override
    /*
     * Read byte at current offset from datafork, resourcefork or generate byte.
     *
     * To increase speed a buffer of BYTEBUF_LEN bytes is used to read a complete blob
     * of data and return 1 byte at a time.
     *
     * After EOF of the datafork an amount of zero bytes equal to the padding is returned.
     * The size of the padding is calculated at construction time from the size of the datafork.
     * After reading the resourcefork an amount of zero bytes equal to the padding is returned.
     * The size of the padding is calculated at construction time from the size of the resourcefork.
     *
     */

    public int read() throws IOException {
        int b;
        // Reaching the first resource-fork offset forces a fresh buffer load; otherwise the
        // data-fork buffer would be served as resource bytes. This check must come before the
        // range checks below.
        if (offset == (HEADER_LEN + dataLength + dataPadCount)) byteBufStart = -1;    // re-init buffer to read from start of resource fork
        // Reading is strictly sequential: offset moves forward by one per call, so each block is
        // loaded exactly where the previous one ended.
        if (offset < HEADER_LEN) {                                         // reading header data from byte array
            b = header[(int) offset];
        } else if (offset < (HEADER_LEN + dataLength)) {                 // reading data from datafork
            if (byteBufStart == -1) {                                    // if true: initialize buffer (read first block from datafork)
                fis.read(byteBuf);
                byteBufStart = offset;
            } else if (offset > (byteBufStart + BYTEBUF_LEN - 1)) {        // if true: read next block from datafork
                fis.read(byteBuf);
                byteBufStart = offset;
            }
            b = byteBuf[(int) (offset - byteBufStart)] & 0xFF;    // return 1 byte from buffer
        } else if (offset < (HEADER_LEN + dataLength + dataPadCount)) {    // return 0 bytes to pad datafork to 128 bytes
            b = 0;
        } else if (offset < (HEADER_LEN + dataLength + dataPadCount + resLength)) {    // reading data from resource fork
            if (byteBufStart == -1) {                                    // if true: initialize buffer (read first block from resource fork)
                try {
                    macFile.readFromResourceFork(0, byteBuf, 0, BYTEBUF_LEN);
                } catch (ComoException ce) {
                    IOException ioe = new IOException(ce.getMessage());
                    ioe.initCause(ce);
                    throw ioe;
                }
                byteBufStart = offset;
            } else if (offset > (byteBufStart + BYTEBUF_LEN - 1)) {        // if true: read next block
                try {
                    // The fork position is the stream offset minus the header, the data fork and
                    // its padding. With the example sizes the fork starts at offset 512, so offset
                    // 16896 reads from position 16384.
                    macFile.readFromResourceFork(
                            (int) (offset - HEADER_LEN - dataLength - dataPadCount),
                            byteBuf, 0, BYTEBUF_LEN);
                } catch (ComoException ce) {
                    IOException ioe = new IOException(ce.getMessage());
                    ioe.initCause(ce);
                    throw ioe;
                }
                byteBufStart = offset;
            }
            b = byteBuf[(int) (offset - byteBufStart)] & 0xFF;    // return 1 byte from buffer
        } else if (offset < (HEADER_LEN + dataLength + dataPadCount + resLength + resPadCount)) {    // padding the resource fork to 128 bytes
            b = 0;                                        // return filler zero bytes
        } else {
            // Offset is not advanced at the end, so every later call returns -1 again.
            return -1;                                    // eof reached, all data read
        }
        offset++;
        return b;
    }
}
