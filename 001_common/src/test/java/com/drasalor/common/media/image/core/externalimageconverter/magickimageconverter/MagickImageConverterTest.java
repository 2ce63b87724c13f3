package com.drasalor.common.media.image.core.externalimageconverter.magickimageconverter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.media.ItemSet;
import com.drasalor.common.media.MediaAnalyzer;
import com.drasalor.common.media.MediaSamples;
import com.drasalor.common.media.ProcessingInstructions;
import com.drasalor.common.media.image.core.externalimageconverter.ExternalImageConverterFactory;
import com.drasalor.common.media.image.core.externalimageconverter.ExternalImageConverterFactory.ExternalImageConverterEnum;
import com.drasalor.common.media.image.core.externalimageconverter.IExternalImageConverter;
import com.drasalor.common.tools.config.SimpleConfigSection;
import com.drasalor.common.tools.exceptions.ComoException;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MagickImageConverter on Debian's ImageMagick and Ghostscript, set up as a caller does:
 * executables in ImageMagickHome, converter type in the factory, profiles in the config section.
 */
public class MagickImageConverterTest {

    @TempDir
    File dir;

    @BeforeAll
    static void setUp() {
        ImageMagickHome.setMagickExecutable(MediaSamples.magick());
        ImageMagickHome.setGsExecutable(new File("/usr/bin/gs"));
        ExternalImageConverterFactory.init(ExternalImageConverterEnum.MAGICK_IMAGE_CONVERTER);
    }

    private static ItemSet analyze(File f) throws Exception {
        return new MediaAnalyzer(false).analyze(f);
    }

    @Test
    void convertsAndProcessesImages() throws Exception {
        SimpleConfigSection config = new SimpleConfigSection("image");
        config.setValue("ColorProfileForCMYKInput", "eciCMYK_v2.icc");
        IExternalImageConverter converter = ExternalImageConverterFactory.createExternalImageConverter(config);
        assertInstanceOf(MagickImageConverter.class, converter);

        File psd = MediaSamples.psd(new File(dir, "a.psd"), 120, 80, 150);
        File tif = new File(dir, "a.tif");
        converter.convert(psd, tif);
        ItemSet set = analyze(tif);
        assertEquals("FormatTIF", set.getString(MediaAnalyzer.ID_FORMAT));
        assertEquals(120, set.getInt(MediaAnalyzer.ID_XPIXEL));

        ProcessingInstructions pi = new ProcessingInstructions();
        pi.addCrop(10, 10, 110, 60);
        pi.addScale(50, 50);
        pi.addRotation(90);
        pi.setFormat(ProcessingInstructions.PI_FMT_PNG);
        pi.setResolution(150);
        File png = new File(dir, "p.png");
        converter.processWithInstructions(MediaSamples.jpegWithExifAndXmp(new File(dir, "a.jpg"), 120, 80), png,
                pi.getProcessingInstructions());
        set = analyze(png);
        assertEquals(25, set.getInt(MediaAnalyzer.ID_XPIXEL));
        assertEquals(50, set.getInt(MediaAnalyzer.ID_YPIXEL));
        assertEquals(150, set.getInt(MediaAnalyzer.ID_RESDPI));
        // noupscaling: the 120x80 picture keeps its size in a 200x200 box
        ProcessingInstructions noUp = new ProcessingInstructions();
        noUp.addPICodecString("size=200,200;noupscaling=1");
        File kept = new File(dir, "k.jpg");
        converter.processWithInstructions(new File(dir, "a.jpg"), kept, noUp.getProcessingInstructions());
        assertEquals(80, analyze(kept).getInt(MediaAnalyzer.ID_YPIXEL));
        BufferedImage halves = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                halves.setRGB(x, y, x < 20 ? 0xFF0000 : 0x0000FF);
            }
        }
        File redBlue = new File(dir, "rb.png");
        ImageIO.write(halves, "png", redBlue);
        ProcessingInstructions hflip = new ProcessingInstructions();
        hflip.addPICodecString("hflip=1;size=40,20;format=PNG");
        File flipped = new File(dir, "f.png");
        converter.processWithInstructions(redBlue, flipped, hflip.getProcessingInstructions());
        assertEquals(0x0000FF, ImageIO.read(flipped).getRGB(2, 10) & 0xFFFFFF);

        // CMYK out, then back to RGB through the shipped CMYK and RGB profiles
        ProcessingInstructions toCmyk = new ProcessingInstructions();
        toCmyk.addColorspace(ProcessingInstructions.PI_CS_CMYK);
        toCmyk.setFormat(ProcessingInstructions.PI_FMT_TIF);
        File cmyk = new File(dir, "c.tif");
        converter.processWithInstructions(png, cmyk, toCmyk.getProcessingInstructions());
        assertTrue(converter.isCMYK(cmyk));
        File rgb = new File(dir, "rgb.tif");
        converter.convert(cmyk, rgb);
        assertFalse(converter.isCMYK(rgb));
        assertTrue(converter.hasIccProfile(rgb));

        File pdfPng = converter.convertAi2Png(MediaSamples.pdf(new File(dir, "a.pdf"), 200, 100, false), 144);
        set = analyze(pdfPng);
        assertEquals(400, set.getInt(MediaAnalyzer.ID_XPIXEL));
        assertEquals(144, set.getInt(MediaAnalyzer.ID_RESDPI));
        pdfPng.delete();
    }

    @Test
    void readsChannelsAndRejectsUnknownProfiles() throws Exception {
        IExternalImageConverter converter = ExternalImageConverterFactory.createExternalImageConverter(new SimpleConfigSection("image"));
        File gray = new File(dir, "g.png");
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_BYTE_GRAY), "png", gray);
        assertFalse(converter.hasAlphaChannel(gray));
        File alpha = new File(dir, "a.png");
        BufferedImage argb = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        argb.setRGB(1, 1, 0x80FF0000);
        ImageIO.write(argb, "png", alpha);
        assertTrue(converter.hasAlphaChannel(alpha));

        SimpleConfigSection config = new SimpleConfigSection("image");
        config.setValue("ColorProfileForRGBOutput", "sRGB.icc");
        ComoException e = assertThrows(ComoException.class,
                () -> ExternalImageConverterFactory.createExternalImageConverter(config).convert(gray, new File(dir, "x.tif")));
        assertTrue(e.getMessage().contains("not supported"));
    }
}
