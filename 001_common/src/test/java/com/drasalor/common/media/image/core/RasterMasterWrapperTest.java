package com.drasalor.common.media.image.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.media.ItemSet;
import com.drasalor.common.media.MediaAnalyzer;
import com.drasalor.common.media.MediaSamples;
import com.drasalor.common.media.image.core.externalimageconverter.ExternalImageConverterFactory;
import com.drasalor.common.media.image.core.externalimageconverter.ExternalImageConverterFactory.ExternalImageConverterEnum;
import com.drasalor.common.media.image.core.externalimageconverter.magickimageconverter.ImageMagickHome;
import com.drasalor.common.tools.config.SimpleConfigSection;
import com.drasalor.common.tools.exceptions.ComoException;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RasterMasterWrapper from ImageWrapperFactory, over the Snow stand-in and, for PSD, the Magick converter.
 */
public class RasterMasterWrapperTest {

    @TempDir
    File dir;

    private static ImageWrapper wrapper() {
        return ImageWrapperFactory.create(new MediaAnalyzer(false));
    }

    private static int rgb(ImageWrapper w, int x, int y) throws ComoException {
        return ((BufferedImage) w.createImage()).getRGB(x, y) & 0xFFFFFF;
    }

    @Test
    void loadsTransformsAndSavesImages() throws Exception {
        ImageWrapper w = wrapper();
        w.load(MediaSamples.jpegWithExifAndXmp(new File(dir, "a.jpg"), 120, 80));
        assertEquals(new Dimension(300, 300), w.getDPI());
        w.scale(60);
        assertEquals(new Dimension(60, 40), w.getSize());
        w.rotate(90);
        w.flip(false);
        w.frame(5, 5, 5, 5, 255, 255, 0);
        assertEquals(new Dimension(50, 70), w.getSize());
        assertEquals(0xF0F000, rgb(w, 1, 1) & 0xF0F0F0);
        // the blue bar on top turns to the right side and is mirrored to the left
        assertEquals(0x0000F0, rgb(w, 6, 35) & 0xF0F0F0);

        // format, analyzer id, dpi kept (BMP and GIF keep none)
        Object[][] formats = {{ImageWrapper.BMP, "FormatBMP", 0}, {ImageWrapper.GIF, "FormatGIF", 0},
            {ImageWrapper.JPG, "FormatJPG", 300}, {ImageWrapper.PNG, "FormatPNG", 300}, {ImageWrapper.TIF, "FormatTIF", 300}};
        for (Object[] f : formats) {
            File out = w.save(new File(dir, "out"), (Integer) f[0], true);
            ItemSet set = new MediaAnalyzer(false).analyze(out);
            assertEquals(f[1], set.getString(MediaAnalyzer.ID_FORMAT));
            assertEquals(70, set.getInt(MediaAnalyzer.ID_YPIXEL));
            assertEquals(f[2], set.getInt(MediaAnalyzer.ID_RESDPI));
        }
        assertThrows(ComoException.class, () -> w.save(new File(dir, "out"), ImageWrapper.PSD, true));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        w.save(bos, ImageWrapper.PNG);
        ImageWrapper back = wrapper();
        back.load(bos.toByteArray());
        assertEquals(new Dimension(50, 70), back.getSize());
        assertEquals(new Dimension(20, 10), back.copy(30, 60, 30, 30).getSize());
        // the TIFF preview of an EPS stands at header bytes 20-27, after the metafile
        assertEquals(new Dimension(40, 30), ImageWrapper.getPreview(MediaSamples.epsWithPreview(new File(dir, "p.eps"), 40, 30)).getSize());
    }

    @Test
    void framesPaletteImagesWithAFreePaletteEntry() throws Exception {
        ImageWrapper w = wrapper();
        w.load(MediaSamples.image(new File(dir, "a.gif"), "gif", MediaSamples.picture(40, 20), 72));
        assertTrue(w.getColorDepth() < 24);
        w.frame(2, 2, 2, 2, 0, 200, 0);
        assertEquals(0x00C800, rgb(w, 0, 0));
        assertEquals(0xFF0000, rgb(w, 22, 12));
    }

    @Test
    void appliesTheClippingPathOfItsIrbs() throws Exception {
        ImageWrapper w = wrapper();
        w.load(MediaSamples.image(new File(dir, "a.png"), "png", MediaSamples.picture(120, 80), 72));
        assertTrue(w.loadIRBs(MediaSamples.psd(new File(dir, "a.psd"), 120, 80, 150)));
        assertTrue(w.hasClipping());
        Rectangle r = w.getRectAroundClipping();
        assertEquals(30, r.x);
        assertEquals(20, r.y);
        assertTrue(w.applyClipping(0, 255, 0));
        assertEquals(0x00FF00, rgb(w, 5, 5));
        assertEquals(0x00FF00, rgb(w, 100, 40));
        assertEquals(0xFF0000, rgb(w, 60, 40));
    }

    @Test
    void usesTheExternalConverterAndSymbols() throws Exception {
        ImageMagickHome.setMagickExecutable(MediaSamples.magick());
        ExternalImageConverterFactory.init(ExternalImageConverterEnum.MAGICK_IMAGE_CONVERTER);
        ImageWrapperFactory.setImageCentralConfigSection(new SimpleConfigSection("image"));
        File psd = MediaSamples.psd(new File(dir, "a.psd"), 120, 80, 150);
        ImageWrapper w = wrapper();
        assertThrows(ComoException.class, () -> w.load(psd));
        ImageWrapperFactory.setExternalImageConverterPresent(true);
        try {
            w.load(psd);
        } finally {
            ImageWrapperFactory.setExternalImageConverterPresent(false);
        }
        assertEquals(new Dimension(120, 80), w.getSize());
        assertEquals(new Dimension(150, 150), w.getDPI());
        assertEquals(0xF00000, rgb(w, 60, 40) & 0xF0F0F0);

        ImageWrapper pdf = wrapper();
        pdf.load(MediaSamples.pdf(new File(dir, "e.pdf"), 100, 100, true));
        assertEquals(new Dimension(64, 64), pdf.getSize());
        ImageWrapper wav = wrapper();
        wav.load(MediaSamples.wav(new File(dir, "a.wav"), 1));
        assertEquals(new Dimension(64, 64), wav.getSize());
    }
}
