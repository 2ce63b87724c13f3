/*
 * Writes sample media files to a temporary folder and checks the formats FormatDetector finds from
 * a whole file, from a DataIO, and from bytes fed in chunks. It also checks the MIME types
 * MimeDetector reports. The second test builds a MacBinary header by hand, to show that the type
 * depends on the file length matching the data length in the header.
 */
package com.drasalor.common.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.drasalor.common.media.FormatDetector.Format;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Format sniffing by FormatDetector (whole file, DataIO and byte by byte) and MimeDetector.
 */
public class FormatDetectorTest {

    @TempDir
    File dir;

    @Test
    void detectsFormatsAndMimeTypes() throws Exception {
        File jpg = MediaSamples.image(new File(dir, "a.jpg"), "jpeg", MediaSamples.picture(40, 30), 72);
        File xls = MediaSamples.workbook(new File(dir, "a.xls"), false);
        File xlsx = MediaSamples.workbook(new File(dir, "a.xlsx"), true);
        File mp3 = MediaSamples.mp3(new File(dir, "a.mp3"), 44100, 2);
        assertEquals(Format.JPG, FormatDetector.detectFormat(jpg));
        // the file name refines the container formats
        assertEquals(Format.XLS, FormatDetector.detectFormat(xls));
        assertEquals(Format.XLSX, FormatDetector.detectFormat(xlsx));
        // a DataIO has no name, so only the container is known
        FileDataIO io = new FileDataIO(xls, false);
        assertEquals(Format.CFBF, FormatDetector.detectFormat(io));
        // release lets go of the file held by the FileDataIO.
        io.release();

        FormatDetector detector = new FormatDetector();
        // Giving the name up front lets the incremental detector refine the CFBF container to XLS,
        // just as detectFormat(File) does.
        detector.initialize("a.xls");
        byte[] all = Files.readAllBytes(xls.toPath());
        // Three bytes are too few to decide, so addBytes returns false. Its result for the second
        // chunk is not checked, only the final format.
        assertFalse(detector.addBytes(Arrays.copyOf(all, 3)));
        detector.addBytes(Arrays.copyOfRange(all, 3, 64));
        assertEquals(Format.XLS, detector.getDetectedFormat());

        assertEquals(MimeDetector.IMAGE_JPEG, MimeDetector.detect(jpg));
        // MimeDetector reports only the ZIP container for xlsx, whereas FormatDetector with the
        // name reports XLSX.
        assertEquals(MimeDetector.APPLICATION_ZIP, MimeDetector.detect(xlsx));
        assertEquals(MimeDetector.AUDIO_MP3, MimeDetector.detect(mp3));
        try (InputStream in = new FileInputStream(MediaSamples.pdf(new File(dir, "a.pdf"), 100, 100, false))) {
            assertEquals(MimeDetector.APPLICATION_PDF, MimeDetector.detect(in));
        }
    }

    @Test
    void mimeDetectorRecognisesMacBinaryByItsLengths() throws Exception {
        // 128-byte header whose data length (bytes 83-86) is 300, padded to 384
        byte[] bin = new byte[128 + 384];
        bin[1] = 5;
        // Bytes 85 and 86 hold 1 and 44, and 1 * 256 + 44 = 300. Rounded up to whole 128-byte
        // blocks that is 384, so the file is 128 + 384 = 512 bytes.
        bin[85] = 1;
        bin[86] = 44;
        File f = new File(dir, "a.bin");
        Files.write(f.toPath(), bin);
        assertEquals(MimeDetector.APPLICATION_MACBINARY, MimeDetector.detect(f));
        // One extra byte breaks the length match, so the same header falls back to octet-stream.
        Files.write(f.toPath(), Arrays.copyOf(bin, bin.length + 1));
        assertEquals(MimeDetector.APPLICATION_OCTET_STREAM, MimeDetector.detect(f));
    }
}
