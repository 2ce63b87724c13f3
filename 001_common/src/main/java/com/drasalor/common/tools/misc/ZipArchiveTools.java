package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.io.StreamTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.function.Consumer;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Tools for handling ZIP files in Java SE. The methods in this class allow
 * compressing of a byte array to ZIP/zlib- and GZIP format and vice
 * versa.
 */
public class ZipArchiveTools {

    /**
     * Copy buffer size shared by the stream wrappers and the uncompress loop.
     */
    private final static int BUF_SIZE = 16*1024;

    private ZipArchiveTools() {}

    /**
     * Variant whose methods wrap IOException in ComoException, with COMPRESSION_FAILED or
     * DECOMPRESSION_FAILED as the error type.
     */
    public static class CM {

        public static void compress(byte[] input, OutputStream os) throws ComoException {
            try {
                ZipArchiveTools.compress(input, os);
            } catch (IOException e) {
                throw new ComoException(ErrorType.COMPRESSION_FAILED, e);
            }
        }

        public static void uncompress(byte[] input, OutputStream os) throws ComoException {
            try {
                ZipArchiveTools.uncompress(input, os);
            } catch (IOException e) {
                throw new ComoException(ErrorType.DECOMPRESSION_FAILED, e);
            }
        }

        private CM() {}
    }

    /**
     * Tests if given byte array is compressed.
     * @param buf Byte array to check.
     * @return true if given byte array is ZLIB- or GZIP compressed.
     */
    public static boolean isCompressed (byte[] buf) {
        // Only this exact two-byte header counts as zlib, so zlib data starting with other header
        // bytes is reported as not compressed. Arrays shorter than 2 bytes are never compressed; a
        // null array throws.
        return (((buf.length >= 2) && (buf[0] == (byte)0x78) && (buf[1] == (byte)0x9C)) || isGZIPCompressed(buf));
    }

    /**
     * Tests if given byte array is GZIP compressed.
     * @param buf Byte array to check.
     * @return True if given byte array is GZIP compressed.
     */
    public static boolean isGZIPCompressed (byte[] buf) {
        return ((buf.length >= 2) && (buf[0] == (byte)0x1F) && (buf[1] == (byte)0x8B));
    }

    /**
     * Tests if given byte array contains ZIP file format content.
     * @param buf Byte array to check
     * @return True if given byte array contains the magic number of
     *         ZIP (PKZIP) files.
     */
    public static boolean isZipFileFormat(byte[] buf) {
        // Needs at least 4 bytes; the first four must be 'P', 'K', 3, 4.
        return((buf.length >= 4) && (buf[0] == 'P' && buf[1] == 'K' && buf[2] == 3 && buf[3] == 4));
    }

    /**
     * Compress byte array and write it to given output stream.
     * @param input Input data which must always be a byte array.
     * @param os Output stream to which compressed output will be written to.
     * @throws IOException Error while accessing byte stream, or compressed
     *         output size is too large.
     */
    public static void compress(final byte[] input,
                                final OutputStream os) throws IOException {
        // The Deflater is declared first so it is closed last, after the stream has used it to
        // finish. A DeflaterOutputStream given its own Deflater does not end it, so the resource
        // list does. Closing the stream also closes os.
        try (final Deflater compressor = new Deflater(Deflater.DEFAULT_COMPRESSION);
             final OutputStream dos = new DeflaterOutputStream(os, compressor, BUF_SIZE)) {
            dos.write(input);
        }
    }

    /**
     * Wrap given output stream by zlib compression and pass it to the
     * consumer for write access.
     * @param os The original output stream to be wrapped.
     * @param writer Consumer which will receive zlib compression stream for
     *        writing.
     * @throws IOException Error while accessing byte streams.
     */
    public static void getOutputStream(final OutputStream os, final Consumer<OutputStream> writer) throws IOException {
        // Same resource order as compress(byte[], OutputStream). The writer must not keep the
        // stream after accept returns, because it is finished and closed along with os. The
        // Consumer cannot throw IOException, so write failures have to be handled inside it.
        try (final Deflater compressor = new Deflater(Deflater.DEFAULT_COMPRESSION);
             final OutputStream dos = new DeflaterOutputStream(os, compressor, BUF_SIZE)) {
            writer.accept(dos);
        }
    }

    /**
     * Use JDK's Deflate compressor to compress byte array.
     * @param input Input data which must always be a byte array.
     * @return Compressed POJO byte array.
     * @throws IOException Error while accessing byte stream, or compressed
     *         output size is too large.
     */
    public static byte[] compress(final byte[] input) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();

        compress(input, buf);

        // An empty input still gives a complete zlib stream, never an empty array.
        return buf.toByteArray();
    }

    public static void compressGZIP(final byte[] input,
                                    final OutputStream os) throws IOException {
        // close() writes the GZIP trailer and also closes os. If write fails, neither is closed.
        GZIPOutputStream gzipStream = new GZIPOutputStream(os);

        gzipStream.write(input);
        gzipStream.close();
    }

    public static byte[] compressGZIP(final byte[] input) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();

        compressGZIP(input, buf);

        return buf.toByteArray();
    }

    /**
     * Decompress a zlib- or gzip compressed byte array.
     * @param msg Input which must always be a compressed byte array.
     * @return Decompressed POJO byte array.
     * @throws IOException Error while reading compressed byte stream.
     */
    public static byte[] uncompress(final byte[] msg) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();

        uncompress(msg, buf);

        return buf.toByteArray();
    }

    /**
     * Uncompress a zlib- or gzip compressed byte stream.
     * @param input Input which must always be a compressed byte array.
     * @param os Stream which will receive the uncompressed output.
     * @throws IOException Error while reading compressed byte stream.
     */
    public static void uncompress(final byte[] input, OutputStream os) throws IOException {
        final byte[] buffer = new byte[BUF_SIZE];
        int count;

        // GZIP is detected by its magic bytes. Everything else goes to the zlib Inflater,
        // including data that is not compressed at all, which then fails there with a
        // DataFormatException.
        if (isGZIPCompressed(input)) {
            ByteArrayInputStream is = new ByteArrayInputStream(input);
            GZIPInputStream gzip = new GZIPInputStream(is);

            while ((count = gzip.read(buffer, 0, BUF_SIZE)) > 0) {
                os.write(buffer, 0, count);
            }
        } else {
            try (final Inflater inflater = new Inflater()) {
                inflater.setInput(input);

                // The loop ends as soon as inflate yields no bytes: at stream end, or once all
                // input has been consumed.
                while ((count = inflater.inflate(buffer)) > 0) {
                    os.write(buffer, 0, count);
                }
            } catch (final DataFormatException e) {
                // Callers only handle IOException, so the format error is rethrown as one and
                // keeps the original as cause.
                String message = "DataFormatException: " + e.getMessage();
                IOException ioe = new IOException(message);
                ioe.initCause(e);
                throw ioe;
            }
        }
    }

    /**
     * Get ZIP entry name in correct format for ZIP/JAR archives.
     * This simply means replacing native OS path separators '\' by '/'.
     *
     * @param file The File pointing to the actual file.
     * @return The ZIP entry name in correct form for ZIP/JAR archives.
     */
    public static String getZipEntryName(final File file) {
        return getZipEntryName(file, null);
    }

    /**
     * Get ZIP entry name in correct format for ZIP/JAR archives.
     * This simply means replacing native OS path separators '\' by '/'.
     *
     * @param file The File pointing to the actual file.
     * @param path The original path of the file, e.g. relative to application
     *              base directory.
     * @return The ZIP entry name in correct form for ZIP/JAR archives.
     */
    public static String getZipEntryName(final File file, final File path) {
        return getZipEntryName(file, path, -1);
    }

    /**
     * <p>Get ZIP entry name in correct format for ZIP/JAR archives.
     * This simply means replacing native OS path separators '\' by '/'.</p>
     *
     * <p>If a valid <code>suffix</code> is given then the number is
     * appended to the (original) filename before the first '.'.</p>
     *
     * @param file The File pointing to the actual file.
     * @param path The original path of the file, e.g. relative to application
     *              base directory.
     * @param suffix Number to append, or a negative value for none.
     * @return The ZIP entry name in correct form for ZIP/JAR archives.
     */
    public static String getZipEntryName(final File file, final File path, final int suffix) {
        // With a path, its whole path is used and the file name is ignored.
        String zipName = (path != null) ? path.getPath() : file.getName();

        zipName = StringTools.searchAndReplace(zipName, "\\", "/");
        if (suffix < 0) {
            return zipName;
        }

        // This is the first dot, not the last: "a.tar.gz" with suffix 2 becomes "a_2.tar.gz", and
        // "README" becomes "README_2".
        int lastDot = zipName.indexOf('.');

        if (lastDot > -1) {
            String ext = zipName.substring(lastDot);

            zipName = zipName.substring(0,lastDot) + '_' + suffix + ext;
        } else {
            zipName += "_" + suffix;
        }

        return zipName;
    }

    /**
     * Raw method to replace existing file in existing ZIP file, using the
     * standard Java classes for accessing and creating ZIP files.
     *
     * The first parameter is the name of existing ZIP file and the second parameter
     * is the file to replace in the ZIP file. The ZIP file entry name is taken
     * from the name of the second file object, unless a third file is given that
     * provides the correct path info.
     *
     * @param archive Existing ZIP archive.
     * @param file File to add to ZIP archive, replacing existing version in ZIP file.
     * @throws IOException Multiple. Caller must check underlying reason as true
     *                     error conditions are encapsulated.
     */
    public static void updateFile(final File archive, final File file)
            throws IOException {
        updateFile(archive, file, null);
    }

    /**
     * Raw method to replace existing file in existing ZIP file, using the
     * standard Java classes for accessing and creating ZIP files.
     *
     * @param archive Existing ZIP archive.
     * @param file File to add to ZIP archive, replacing existing version in ZIP file.
     * @param path The original path of the file, e.g. relative to application
     *              base directory.
     * @throws IOException Multiple. Caller must check underlying reason as true
     *                     error conditions are encapsulated.
     */
    public static void updateFile(final File archive, final File file, final File path)
            throws IOException {
        // The archive name is the temp file prefix, so createTempFile rejects archive names
        // shorter than 3 characters.
        final File temp = File.createTempFile(archive.getName(),null);

        try {
            try (final ZipFile zf = new ZipFile(archive);
                 final ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(temp))) {
                // Entries are matched by exact name. If none matches, the file is not added and
                // the archive is rewritten unchanged.
                final String fsName = getZipEntryName(file, path);
                final Enumeration<?> iter = zf.entries();

                while (iter.hasMoreElements()) {
                    InputStream is;
                    ZipEntry   entry;

                    entry = (ZipEntry)iter.nextElement();
                    if (entry.getName().equals(fsName)) {
                        byte[] content;

                        try (final InputStream fis = new FileInputStream(file)) {
                            // The whole replacement is read into memory, because size and CRC must
                            // be set on the entry before its data is written.
                            content = StreamTools.toByteArray(fis);
                        }
                        // The old entry keeps its header values, and ZipOutputStream checks size
                        // and CRC when the entry is closed. So a new size also drops the stale
                        // compressed size.
                        if (content.length != entry.getSize()) {
                            entry.setSize(content.length);
                            entry.setCompressedSize(-1);
                        }

                        // Compute new CRC
                        final CRC32 crc32 = new CRC32();

                        crc32.update(content);
                        entry.setCrc(crc32.getValue());
                        is = new ByteArrayInputStream(content);
                    } else {
                        is = zf.getInputStream(entry);
                    }
                    try {
                        // putNextEntry closes the previous entry, so no closeEntry is needed in
                        // the loop.
                        zos.putNextEntry(entry);
                        StreamTools.copy(is, zos);
                    } finally {
                        is.close();
                    }
                }
            }

            // Reached only after zos is closed and the temp archive is complete, so a failure
            // while copying leaves the original archive untouched.
            FileTools.deleteFile(archive);
            FileTools.move(temp, archive);
        } finally {
            // After a successful move the temp file no longer exists. Otherwise this removes the
            // partial copy.
            FileTools.deleteFile(temp);
        }
    }
}
