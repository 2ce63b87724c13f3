/*
 * Runs MediaAnalyzer on generated images, documents, sound and video, and reads the resulting
 * ItemSet by item ID. Each case pins down one decoding detail: where each format stores its
 * resolution, the colour depth of alpha and palette images, a PSD without layers, a JPEG segment
 * without a terminating zero byte, and fields from MPEG, MP3 and QuickTime headers. The helper
 * creates a new analyzer for every file, so no state carries over from one file to the next.
 */
package com.drasalor.common.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MediaAnalyzer.analyze(File) on files made by MediaSamples.
 */
public class MediaAnalyzerTest {

    @TempDir
    File dir;

    private static ItemSet analyze(File f) throws Exception {
        return new MediaAnalyzer(false).analyze(f);
    }

    @Test
    void analyzesImagesWithTheirMetadata() throws Exception {
        ItemSet jpg = analyze(MediaSamples.jpegWithExifAndXmp(new File(dir, "a.jpg"), 120, 80));
        assertEquals("FormatJPG", jpg.getString(MediaAnalyzer.ID_FORMAT));
        assertEquals("ClassImage", jpg.getString(MediaAnalyzer.ID_CLASS));
        assertEquals(120, jpg.getInt(MediaAnalyzer.ID_XPIXEL));
        assertEquals(80, jpg.getInt(MediaAnalyzer.ID_YPIXEL));
        assertEquals(24, jpg.getInt(MediaAnalyzer.ID_COLORDEPTH));
        // The physical size follows from pixels and resolution: 120 / 300 = 0.4 inch, and 0.4 *
        // 25.4 = 10.16 mm.
        assertEquals(300, jpg.getInt(MediaAnalyzer.ID_RESDPI));
        assertEquals(10.16, jpg.getDouble(MediaAnalyzer.ID_XSIZE), 0.01);
        assertEquals("Cam Model", jpg.getString(MediaAnalyzer.ID_EXIF_CAMERA));
        assertEquals("Red square", jpg.getString(MediaAnalyzer.ID_XMP_HEADLINE));
        assertEquals("red; square", jpg.getString(MediaAnalyzer.ID_XMP_KEYWORDS));
        assertEquals("A-42", jpg.getString(MediaAnalyzer.ID_COMO_ARTICLENUMBER));

        ItemSet png = analyze(MediaSamples.image(new File(dir, "a.png"), "png", MediaSamples.picture(120, 80), 72));
        // The resolution written into the PNG is read back unchanged.
        assertEquals(72, png.getInt(MediaAnalyzer.ID_RESDPI));
        ItemSet tif = analyze(MediaSamples.image(new File(dir, "a.tif"), "tiff", MediaSamples.picture(120, 80), 200));
        assertEquals(200, tif.getInt(MediaAnalyzer.ID_RESDPI));
        assertEquals(MediaAnalyzer.ID_TIFF_COMPRESSION_NONE, tif.getString(MediaAnalyzer.ID_TIFF_COMPRESSION));
        File argb = new File(dir, "argb.tif");
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB), "tiff", argb);
        // A 32-bit ARGB image still reports 24, so the alpha channel is not counted.
        assertEquals(24, analyze(argb).getInt(MediaAnalyzer.ID_COLORDEPTH));
        ItemSet gif = analyze(MediaSamples.image(new File(dir, "a.gif"), "gif", MediaSamples.picture(120, 80), 72));
        // GIF stores palette indexes, so the depth is 8 bits per pixel.
        assertEquals(8, gif.getInt(MediaAnalyzer.ID_COLORDEPTH));
        ItemSet psd = analyze(MediaSamples.psd(new File(dir, "a.psd"), 120, 80, 150));
        assertEquals("FormatPSD", psd.getString(MediaAnalyzer.ID_FORMAT));
        assertEquals(150, psd.getInt(MediaAnalyzer.ID_RESDPI));
        assertEquals(24, psd.getInt(MediaAnalyzer.ID_COLORDEPTH));
        // no layers (layer section length 0): the image data, red channel all 255, is not read as layer records
        File flat = MediaSamples.psd(new File(dir, "flat.psd"), 40, 30, 0);
        byte[] b = Files.readAllBytes(flat.toPath());
        // 3 * 40 * 30 = 3600 and 2 * 40 * 30 = 2400, so the fill covers the first of the three
        // trailing 1200-byte channel planes.
        Arrays.fill(b, b.length - 3 * 40 * 30, b.length - 2 * 40 * 30, (byte) 0xFF);
        Files.write(flat.toPath(), b);
        assertEquals(40, analyze(flat).getInt(MediaAnalyzer.ID_XPIXEL));
        byte[] app1 = new byte[100];
        Arrays.fill(app1, (byte) 'x');
        // The file is the JPEG start marker FF D8 followed by an APP1 marker FF E1 with length 96.
        // That length covers its own two bytes, so the segment ends exactly at byte 100, filled
        // with 'x' and no zero byte.
        System.arraycopy(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 96 }, 0, app1, 0, 6);
        File noNul = new File(dir, "nonul.jpg");
        Files.write(noNul.toPath(), app1);
        // The preemptive timeout fails the test if the analyzer keeps searching for a terminator
        // that never comes, instead of returning.
        assertEquals("FormatJPG", assertTimeoutPreemptively(Duration.ofSeconds(10), () -> analyze(noNul)).getString(MediaAnalyzer.ID_FORMAT));
        ItemSet eps = analyze(MediaSamples.eps(new File(dir, "a.eps"), 144, 72));
        // 144 x 72 points at 72 points per inch is 2 x 1 inch, which is 50.8 x 25.4 mm.
        assertEquals(50.8, eps.getDouble(MediaAnalyzer.ID_XSIZE), 0.01);
        assertEquals(25.4, eps.getDouble(MediaAnalyzer.ID_YSIZE), 0.01);
    }

    @Test
    void analyzesDocumentsSoundAndVideo() throws Exception {
        ItemSet pdf = analyze(MediaSamples.pdf(new File(dir, "a.pdf"), 200, 100, false));
        assertEquals("FormatPDF", pdf.getString(MediaAnalyzer.ID_FORMAT));
        assertEquals(1, pdf.getInt(MediaAnalyzer.ID_PDF_MEDIABOXPRESENT));
        // 200 points / 72 * 25.4 = 70.56, so the media box width is reported in millimetres.
        assertEquals(70.56, pdf.getDouble(MediaAnalyzer.ID_PDF_MEDIABOXWIDTH), 0.01);
        // The true flag writes an encrypted PDF, which is reported as 1.
        assertEquals(1, analyze(MediaSamples.pdf(new File(dir, "e.pdf"), 200, 100, true)).getInt(MediaAnalyzer.ID_PDF_ENCRYPTED));

        // sampling rate bits are 3-2 of the third header byte
        assertEquals(48000, analyze(MediaSamples.mp3(new File(dir, "a.mp3"), 48000, 20)).getInt(MediaAnalyzer.ID_SAMPLING));
        ItemSet mp3 = analyze(MediaSamples.mp3(new File(dir, "b.mp3"), 44100, 20));
        assertEquals(44100, mp3.getInt(MediaAnalyzer.ID_SAMPLING));
        // 128000 means the bitrate is reported in bits per second, not kilobits.
        assertEquals(128000, mp3.getInt(MediaAnalyzer.ID_BITRATE));
        // the sequence header tag 00 00 01 B3 has a byte above 0x7F
        ItemSet mpg = analyze(MediaSamples.mpg(new File(dir, "a.mpg"), 352, 288));
        assertEquals(352, mpg.getInt(MediaAnalyzer.ID_XPIXEL));
        assertEquals(288, mpg.getInt(MediaAnalyzer.ID_YPIXEL));
        assertEquals(25.0, mpg.getDouble(MediaAnalyzer.ID_FRAMERATE));
        // the ftyp brand "qt  " is QuickTime, not MP4
        ItemSet mov = analyze(MediaSamples.quickTime(new File(dir, "a.mov"), 320, 240));
        assertEquals("FormatMOV", mov.getString(MediaAnalyzer.ID_FORMAT));
        assertEquals(240, mov.getInt(MediaAnalyzer.ID_YPIXEL));
        assertEquals(10, mov.getInt(MediaAnalyzer.ID_DURATION));
        ItemSet wav = analyze(MediaSamples.wav(new File(dir, "a.wav"), 1));
        // WAV is classed as sound, the same class as MP3.
        assertEquals("ClassSound", wav.getString(MediaAnalyzer.ID_CLASS));
        assertEquals(22050, wav.getInt(MediaAnalyzer.ID_SAMPLING));

        // The file name lets the analyzer tell XLSX and XLS apart from their ZIP and CFBF
        // containers.
        assertEquals("FormatXLSX", analyze(MediaSamples.workbook(new File(dir, "a.xlsx"), true)).getString(MediaAnalyzer.ID_FORMAT));
        assertEquals("FormatXLS", analyze(MediaSamples.workbook(new File(dir, "a.xls"), false)).getString(MediaAnalyzer.ID_FORMAT));
    }
}
