package com.drasalor.common.media;

import java.io.*;
import com.drasalor.common.media.image.core.externalimageconverter.*;
import com.drasalor.common.media.image.core.externalimageconverter.magickimageconverter.*;
import com.drasalor.common.tools.config.SimpleConfigSection;
import org.junit.jupiter.api.Test;

public class Scratch3MediaTest {
    @Test
    void run() throws Exception {
        File d = new File("/tmp/msamples");
        File o = new File("/tmp/mout"); o.mkdirs();
        ImageMagickHome.setMagickExecutable(new File("/work/wt/media/stubs/bin/magick"));
        ImageMagickHome.setGsExecutable(new File("/usr/bin/gs"));
        ExternalImageConverterFactory.init(ExternalImageConverterFactory.ExternalImageConverterEnum.MAGICK_IMAGE_CONVERTER);
        SimpleConfigSection cs = new SimpleConfigSection("image");
        cs.setValue("ColorProfileForCMYKInput", "eciCMYK_v2.icc");
        IExternalImageConverter c = ExternalImageConverterFactory.createExternalImageConverter(cs);
        System.out.println("### conv " + c.getClass().getSimpleName());
        for (String n : new String[] {"a.jpg", "a.png", "a.tif", "a.psd", "a.gif"}) {
            File in = new File(d, n);
            try {
                System.out.println("### " + n + " cmyk=" + c.isCMYK(in) + " transp=" + c.hasTransparency(in) + " alpha=" + c.hasAlphaChannel(in) + " icc=" + c.hasIccProfile(in));
                File out = new File(o, n + ".tif");
                c.convert(in, out);
                System.out.println("### convert " + n + " -> " + new MediaAnalyzer(true).analyze(out).getInt("MediaAnalyzerXPixel"));
            } catch (Exception e) { System.out.println("### " + n + " !! " + e); }
        }
        ProcessingInstructions pi = new ProcessingInstructions();
        pi.addCrop(10, 10, 109, 59);
        pi.addScale(50, 50);
        pi.addFlip(true);
        pi.addRotation(90);
        pi.setFormat(ProcessingInstructions.PI_FMT_PNG);
        pi.setResolution(150);
        System.out.println("### pi " + pi.getProcessingInstructions() + " target " + pi.calcTargetSizePixel(120, 80));
        try {
            File out = new File(o, "pi.png");
            c.processWithInstructions(new File(d, "a.jpg"), out, pi.getProcessingInstructions());
            System.out.println("### process -> " + new MediaAnalyzer(true).analyze(out));
        } catch (Exception e) { System.out.println("### process !! " + e); e.printStackTrace(System.out);}
        try {
            File png = c.convertAi2Png(new File(d, "a.pdf"), 144);
            System.out.println("### ai2png -> " + png + " " + new MediaAnalyzer(true).analyze(png));
        } catch (Exception e) { System.out.println("### ai2png !! " + e); e.printStackTrace(System.out);}
        try {
            File out = new File(o, "fpo.jpg");
            c.createSmartFPO(new File(d, "a.psd"), out, pi.getProcessingInstructions());
            System.out.println("### fpo -> " + new MediaAnalyzer(true).analyze(out));
        } catch (Exception e) { System.out.println("### fpo !! " + e); e.printStackTrace(System.out);}
        try {
            System.out.println("### pitfalls " + MagickImageConverter.class.getMethod("testForPitfalls", File.class).invoke(null, new File(d, "a.psd")));
        } catch (Exception e) { System.out.println("### pitfalls !! " + e); }
    }
}
