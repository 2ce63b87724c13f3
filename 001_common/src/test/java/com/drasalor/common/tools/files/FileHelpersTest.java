/*
 * Exercises the file helpers in two tests. The first builds a two-entry zip and a plain file in an
 * input directory and attaches owner and property meta data to the zip. It then checks that
 * FileInflater unpacks the zip, or copies the plain file, into an output directory, and that each
 * result carries the source's meta data and filename. The second checks that CloseableTempFile
 * removes its file on close, that DailyFile reports the given path as current, and that
 * FileNameSorter puts "a.txt" before both "b" names.
 */
package com.drasalor.common.tools.files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File helpers: inflating a zip or a plain file with its sidecar meta data, the temp file
 * handle, the daily file and the name sorter.
 */
class FileHelpersTest {

    @Test
    void inflateZipAndPlainFileWithMetaData(@TempDir Path dir) throws Exception {
        // Source and destination are separate directories, so the assertions on dst only see what
        // inflate wrote there.
        File src = Files.createDirectory(dir.resolve("in")).toFile();
        File dst = Files.createDirectory(dir.resolve("out")).toFile();
        File zip = new File(src, "pack.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            zos.putNextEntry(new ZipEntry("one.txt"));
            zos.write("1".getBytes());
            zos.putNextEntry(new ZipEntry("two.txt"));
            zos.write("22".getBytes());
        }
        // Meta data set on the zip before inflating is what every extracted entry is expected to
        // inherit; it is kept in a sidecar file, which the isMetaFile check below confirms.
        FileMetaData zipMeta = new FileMetaData(zip);
        zipMeta.setOwner("anna");
        zipMeta.setProperty("source", "scanner");

        List<String> names = new ArrayList<>();
        for (File f : FileInflater.inflate(dst, zip)) {
            names.add(f.getName());
            FileMetaData meta = new FileMetaData(f);
            // getFilename reports the archive's name, not the entry's, so each extracted file can
            // be traced back to its zip.
            assertEquals("pack.zip", meta.getFilename());
            assertEquals("anna", meta.getOwner());
            assertEquals("scanner", meta.getProperty("source"));
        }
        // Sorted before comparing, because the test does not rely on the order in which inflate
        // returns the entries.
        names.sort(null);
        assertEquals(List.of("one.txt", "two.txt"), names);
        assertEquals("22", Files.readString(dst.toPath().resolve("two.txt")));
        assertTrue(FileMetaData.isMetaFile(FileMetaData.getMetaDataFile(zip)));

        File plain = new File(src, "plain.txt");
        Files.writeString(plain.toPath(), "p");
        // A non-zip input is copied as it is and returned as a one-element list.
        List<File> copied = FileInflater.inflate(dst, plain);
        assertEquals(List.of(new File(dst, "plain.txt")), copied);
        assertEquals("plain.txt", new FileMetaData(copied.get(0)).getFilename());
        // Inflating a file that already lies in the destination returns that same file.
        assertEquals(List.of(copied.get(0)), FileInflater.inflate(dst, copied.get(0)));
        // deleteFile also removes the sidecar meta file, as the next assertion checks.
        assertTrue(FileMetaData.deleteFile(copied.get(0)));
        assertFalse(FileMetaData.getMetaDataFile(copied.get(0)).exists());
    }

    @Test
    void tempDailyAndSortedFiles(@TempDir Path dir) throws Exception {
        File temp;
        try (CloseableTempFile t = new CloseableTempFile("files", ".tmp")) {
            temp = t.getFile();
            assertTrue(temp.isFile());
        }
        // Leaving the try-with-resources block closes the handle, which deletes the temp file.
        assertFalse(temp.exists());

        File log = dir.resolve("app.log").toFile();
        assertEquals(log, new DailyFile(log, 3).getCurrent());

        List<File> files = new ArrayList<>(List.of(new File("b10.txt"), new File("B2.txt"), new File("a.txt")));
        // Under the German locale "a.txt" must come before both "B2.txt" and "b10.txt", so an
        // upper-case first letter does not push a name to the front.
        files.sort(new FileNameSorter(Locale.GERMANY));
        assertEquals("a.txt", files.get(0).getName());
    }
}
