package com.drasalor.common.media;

import java.io.*;
import com.drasalor.common.media.image.core.*;
import com.drasalor.common.media.image.core.externalimageconverter.*;
import com.drasalor.common.media.image.core.externalimageconverter.magickimageconverter.*;
import com.drasalor.common.tools.config.SimpleConfigSection;
import org.junit.jupiter.api.Test;

public class Scratch4MediaTest {
    static void p(String s) { System.out.println("### " + s); }
    @Test
    void run() throws Exception {
        File d = new File("/tmp/msamples");
        File o = new File("/tmp/mout"); o.mkdirs();
        for (String n : new String[] {"a.jpg", "a.png", "a.tif", "a.gif", "a.bmp", "a.psd", "a.pdf", "enc.pdf", "a.mp3", "a.wav"}) {
            File in = new File(d, n);
            if (!in.exists()) continue;
            ImageWrapper w = ImageWrapperFactory.create(new MediaAnalyzer(true));
            try {
                w.load(in);
                p(n + " loaded " + w.getSize() + " depth " + w.getColorDepth() + " dpi " + w.getDPI() + " empty " + w.isEmpty());
                w.save(new File(o, "rm_" + n + ".png"), ImageWrapper.PNG, false);
            } catch (Exception e) { p(n + " !! " + e); }
        }
        ImageWrapper w = ImageWrapperFactory.create(new MediaAnalyzer(true));
        w.load(new File(d, "a.jpg"));
        w.scale(60);
        p("scale60 " + w.getSize());
        w.upscale(80);
        p("upscale80 " + w.getSize());
        w.rotate(90);
        p("rot90 " + w.getSize());
        w.flip(false);
        w.frame(5, 5, 5, 5, 0, 255, 0);
        p("frame " + w.getSize());
        for (int f : new int[] {ImageWrapper.BMP, ImageWrapper.GIF, ImageWrapper.JPG, ImageWrapper.PNG, ImageWrapper.TIF}) {
            File out = w.save(new File(o, "rm_ops"), f, true);
            ItemSet s = new MediaAnalyzer(true).analyze(out);
            p("save " + f + " " + out.getName() + " " + s.getString("MediaAnalyzerFormat") + " " + s.getInt("MediaAnalyzerXPixel") + "x" + s.getInt("MediaAnalyzerYPixel") + " dpi " + s.getInt("MediaAnalyzerResDPI"));
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        w.save(bos, ImageWrapper.JPG);
        p("stream jpg " + bos.size());
        ImageWrapper c = ImageWrapperFactory.create(new MediaAnalyzer(true));
        c.load(new File(d, "a.png"));
        p("psd loadIRBs " + c.loadIRBs(new File(d, "a.psd")) + " clip " + c.hasClipping() + " rect " + c.getRectAroundClipping());
        p("applyClipping " + c.applyClipping(0, 255, 0));
        c.save(new File(o, "rm_clip.png"), ImageWrapper.PNG, false);
        ImageWrapper cp = c.copy(10, 10, 50, 30);
        p("copy " + cp.getSize());
        // external converter path
        ImageMagickHome.setMagickExecutable(new File("/work/wt/media/stubs/bin/magick"));
        ImageMagickHome.setGsExecutable(new File("/usr/bin/gs"));
        ExternalImageConverterFactory.init(ExternalImageConverterFactory.ExternalImageConverterEnum.MAGICK_IMAGE_CONVERTER);
        ImageWrapperFactory.setExternalImageConverterPresent(true);
        ImageWrapperFactory.setImageCentralConfigSection(new SimpleConfigSection("image"));
        ImageWrapper e = ImageWrapperFactory.create(new MediaAnalyzer(true));
        e.load(new File(d, "a.psd"));
        p("psd via magick " + e.getSize() + " dpi " + e.getDPI());
        e.save(new File(o, "rm_psd_ext.jpg"), ImageWrapper.JPG, false);
        ImageWrapper e2 = ImageWrapperFactory.create(new MediaAnalyzer(true));
        try { e2.load(new File(d, "a.eps")); p("eps via magick " + e2.getSize()); } catch (Exception ex) { p("eps !! " + ex); }
    }
}
