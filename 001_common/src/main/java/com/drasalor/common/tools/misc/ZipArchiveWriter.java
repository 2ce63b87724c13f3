package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.io.StreamTools;
import com.drasalor.common.tools.logging.Logger;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Class for writing ZIP archives.
 * The ZIP archive does not need to exist on startup,
 * but will be created as soon as first access begins.
 * The archive will also be closed as soon as method
 * {@link #close()} is called so that the underlying file
 * can be moved or deleted then.
 */
public final class ZipArchiveWriter implements Closeable {
    /** Buffer size for byte stream copying. */
    private final static int BUFFER_SIZE = 512*1024;

    /**
     * Null until createArchive runs and again after close. addFile uses it to decide whether to
     * create the archive.
     */
    private       ZipOutputStream zipArchiveStream; // initially null
    /**
     * Entry names written so far, used by addFile for makeEntriesUnique. When appending it also
     * holds the names copied from the old archive.
     */
    private       Set<String> zipArchiveEntries;
    private final File zipArchivePath;
    private final boolean makeEntriesUnique;
    private final boolean append;
    private final boolean compress;

    /**
     * Set only when appending to an existing archive. close() then moves it over zipArchivePath.
     */
    private       File temp;

    /**
     * Create new instance with path to ZIP archive
     * but without actually beginning with the file
     * creation.
     * @param zipArchivePath Path to ZIP file.
     */
    public ZipArchiveWriter(File zipArchivePath) {
        this(zipArchivePath, false, false, true);
    }

    /**
     * Create new instance with path to ZIP archive
     * but without actually beginning with the file
     * creation.
     * @param zipArchivePath Path to ZIP file.
     * @param makeEntriesUnique Flag for checking for existing entries
     *        with same name.
     */
    public ZipArchiveWriter(File zipArchivePath, boolean makeEntriesUnique) {
        this(zipArchivePath, makeEntriesUnique, false, true);
    }

    /**
     * Create new instance with path to ZIP archive
     * but without actually beginning with the file
     * creation.
     * @param zipArchivePath Path to ZIP file.
     * @param makeEntriesUnique Flag for checking for existing entries
     *        with same name.
     * @param append Flag for creating a new ZIP file or appending
     *        files to an existing ZIP file.
     */
    public ZipArchiveWriter(File zipArchivePath, boolean makeEntriesUnique, boolean append) {
        this(zipArchivePath, makeEntriesUnique, append, true);
    }

    /**
     * Create new instance with path to ZIP archive
     * but without actually beginning with the file
     * creation.
     * @param zipArchivePath Path to ZIP file.
     * @param makeEntriesUnique Flag for checking for existing entries
     *        with same name.
     * @param append Flag for creating a new ZIP file or appending
     *        files to an existing ZIP file.
     * @param compress Enable DEFLATE compression - default is ON.
     */
    public ZipArchiveWriter(File zipArchivePath, boolean makeEntriesUnique, boolean append, boolean compress) {
        SafeGuard.notNull(zipArchivePath, "ZIP archive path missing");
        this.zipArchivePath = zipArchivePath;
        this.makeEntriesUnique = makeEntriesUnique;
        this.append = append;
        this.compress = compress;
    }

    /**
     * Get file used for ZIP archive persistence.
     * @return File
     */
    public File getArchiveFile() {
        return this.zipArchivePath;
    }

    /**
     * Create ZIP archive file. Caller must call method
     * {@link #close()} after the archive is not needed
     * anymore.
     * @throws IOException If underlying operations fail or the
     *         target is a directory.
     */
    public void createArchive() throws IOException {
        // Calling this again finishes the current archive first, so the earlier content is
        // complete before a new stream is opened.
        if (zipArchiveStream != null) {
            close();
        }

        final boolean bExists = zipArchivePath.exists();

        if (bExists && zipArchivePath.isDirectory()) {
            throw new IOException("Can't create ZIP file. File is a directory: " + zipArchivePath);
        }

        zipArchiveEntries = new HashSet<>();
        if (bExists && append) {
            // Copy all old entries
            temp = FileTools.makeUnique(zipArchivePath.getParentFile(), zipArchivePath.getName(), ".temp");
            zipArchiveStream = new ZipOutputStream(new FileOutputStream(temp));
            try (ZipFile zIn = new ZipFile(zipArchivePath)) {
                final Enumeration<? extends ZipEntry> iter = zIn.entries();

                while (iter.hasMoreElements()) {
                    final ZipEntry entry = iter.nextElement(); // reuse
                    zipArchiveStream.putNextEntry(entry); // write header info
                    StreamTools.copy(zIn.getInputStream(entry), zipArchiveStream); // write data
                    zipArchiveStream.closeEntry();
                    zipArchiveEntries.add(entry.getName());
                }
            }
        } else {
            // Without append, an existing file is truncated.
            zipArchiveStream = new ZipOutputStream(new FileOutputStream(zipArchivePath));
        }

        // This sets the default for entries added later. Copied entries were written before it.
        if (compress) {
            zipArchiveStream.setMethod(ZipOutputStream.DEFLATED);
            zipArchiveStream.setLevel(Deflater.DEFAULT_COMPRESSION); // = -1
        } else {
            zipArchiveStream.setMethod(ZipOutputStream.STORED);
        }
    }

    /**
     * Compute CRC32 checksum for given file, e.g. required when
     * using STORE method for <code>ZipOutputStream</code>.
     * @param file Existing file for which checksum shall be computed.
     * @return Checksum.
     * @throws IOException If bytes of given file cannot be read.
     */
    private long computeCRC(File file) throws IOException {
        BufferedInputStream currentFile = null;

        try (final FileInputStream fis = new FileInputStream(file)) {
            final byte[] data = new byte[BUFFER_SIZE];

            currentFile = new BufferedInputStream(fis, BUFFER_SIZE);

            int bytesRead;
            final CRC32 crc = new CRC32();

            while((bytesRead = currentFile.read(data, 0, BUFFER_SIZE))  > 0) {
                crc.update(data, 0, bytesRead);
            }

            return crc.getValue();
        } finally {
            if (currentFile != null) {
                currentFile.close();
            }
        }
    }

    /**
     * Close ZIP file if has been created with {@link #createArchive()}
     * previously. Otherwise nothing will be done except setting internal
     * flags.
     * @throws IOException Underlying Java error, e.g. AccessDeniedException.
     */
    @Override
    public void close() throws IOException {
        // After this a later addFile creates the archive again. Without append that truncates the
        // file written before.
        if (zipArchiveStream != null) {
            zipArchiveStream.close();
            this.zipArchiveStream = null;
            this.zipArchiveEntries = null;
        }

        if (append && temp != null) {
            // The original is deleted before the move. If either step fails, the temp file is kept
            // and an IOException is thrown. A second close does nothing.
            if (!zipArchivePath.delete() || !FileTools.move(temp, zipArchivePath)) {
                throw new IOException("Moving temporary ZIP archive '" + temp.toString() + "' failed.");
            }
            this.temp = null;
        }
    }

    /**
     * Add file to ZIP archive.
     * @param physicalpath Path to persisted data.
     * @throws IOException If underlying operations fail.
     */
    public void addFile(final File physicalpath) throws IOException {
        addFile(physicalpath, null);
    }

    /**
     * Add file to ZIP archive.
     * @param physicalpath Path to persisted data.
     * @param logicalpath Path to data within ZIP archive. If <code>null</code>, then the file name
     * of physicalpath will be used for creating the entry.
     * @throws IOException If underlying operations fail.
     */
    public void addFile(final File physicalpath, File logicalpath) throws IOException {
        if (zipArchiveStream == null) {
            createArchive();
        }

        Logger.FILE.trace("Adding file to ZIP archive " + zipArchivePath.getName() + ": " + physicalpath);
        String zipEntryPath = ZipArchiveTools.getZipEntryName(physicalpath, logicalpath, -1);
        int suffix = 2;

        // Only with makeEntriesUnique are existing names renamed: "a.txt", then "a_2.txt", then
        // "a_3.txt". Without it a duplicate name reaches putNextEntry, which throws a
        // ZipException.
        while(makeEntriesUnique && zipArchiveEntries.contains(zipEntryPath)) {
            zipEntryPath = ZipArchiveTools.getZipEntryName(physicalpath, logicalpath, suffix);
            suffix++;
        }
        // The name is recorded before the entry is written, so it stays taken even if writing
        // fails.
        zipArchiveEntries.add(zipEntryPath);

        final byte[] data = new byte[BUFFER_SIZE];
        BufferedInputStream currentFile = null;
        ZipEntry zipEntry = new ZipEntry(zipEntryPath);

        // The file is read twice here, once for the CRC and once for the data. If it changes in
        // between, closeEntry fails on the size or CRC check.
        if (!compress) {
            // STORED entries need size and CRC before the header is written
            zipEntry.setMethod(ZipOutputStream.STORED);
            zipEntry.setCompressedSize(physicalpath.length());
            zipEntry.setSize(physicalpath.length());
            zipEntry.setCrc(computeCRC(physicalpath));
        }
        zipArchiveStream.putNextEntry(zipEntry); // writes header info
        try (final FileInputStream fis = new FileInputStream(physicalpath)) {
            currentFile = new BufferedInputStream(fis, BUFFER_SIZE);

            int bytesRead;

            while((bytesRead = currentFile.read(data, 0, BUFFER_SIZE))  > 0) {
                zipArchiveStream.write(data, 0, bytesRead);
            }
        } finally {
            if (currentFile != null) {
                try {
                    currentFile.close();
                } catch(final Exception e) {
                    Logger.APPLICATION.error(e.getMessage());
                }
            }
            // Runs even when reading fails, so the next putNextEntry starts on a closed entry.
            zipArchiveStream.closeEntry();
        }
    }

    /**
     * Add directory to ZIP archive. Caller must check
     * that the given directory actually represents a real
     * directory (File.isDirectory()).
     * @param directory Full directory path to be added to ZIP archive.
     * @param intoSubFolder Flag for adding additional subfolder to ZIP archive.
     * @throws IOException If underlying operations fail.
     */
    public void addDirectory(final File directory, final boolean intoSubFolder) throws IOException {
        // A null or empty path adds nothing and does not create the archive.
        if (directory == null || directory.getPath().isEmpty()) {
            return;
        }
        String basename = directory.getPath();
        // Characters removed from each file path to get its entry path.
        int    offset = basename.length();

        if (intoSubFolder) {
            // Keep the directory name itself in the entry paths
            offset -= directory.getName().length();
            if (basename.endsWith(File.separator)) {
                // Windows: C:\ < File.separator
                // Linux:   /path/to/dir/ < File.separator
                offset -= File.separator.length();
            }
        } else {
            if (basename.endsWith(File.separator)) {
                // Without a subfolder the offset is the full directory path, so entry paths start
                // right after it.
                offset += File.separator.length();
            }
        }
        addFilesRecursively(offset, directory.listFiles());
    }

    /**
     * Recursively add directory and all files and subdirectories
     * to ZIP file.
     * @param offset Number of characters to skip before determining
     *        path info for archiving.
     * @param files Files and directories to add.
     * @throws IOException Underlying error with opening input streams.
     */
    private void addFilesRecursively(int offset, final File[] files) throws IOException {
        // listFiles returns null for non-directories and on I/O errors, and that subtree is then
        // skipped silently.
        if (files == null) {
            return;
        }

        for (final File file : files) {
            if (file.isDirectory()) {
                // The same offset applies at every depth, so nested files keep their relative
                // path. Empty directories produce no entry.
                addFilesRecursively(offset, file.listFiles());
            } else {
                String physical = file.getPath();
                File logicalpath = new File(physical.substring(offset));

                addFile(file, logicalpath);
            }
        }
    }
}
