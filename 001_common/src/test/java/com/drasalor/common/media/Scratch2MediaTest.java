package com.drasalor.common.media;

import java.io.*;
import java.util.*;
import com.drasalor.common.media.image.core.WrapperUtils;
import org.junit.jupiter.api.Test;

public class Scratch2MediaTest {
    @Test
    void run() throws Exception {
        File d = new File("/tmp/msamples");
        for (File f : d.listFiles()) {
            System.out.println("### detect " + f.getName() + " -> " + FormatDetector.detectFormat(f) + " / " + FormatDetector.detectFormat(new FileDataIO(f, false)) + " mime " + MimeDetector.detect(f));
        }
        FormatDetector fd = new FormatDetector();
        fd.initialize("x.xls");
        byte[] all = java.nio.file.Files.readAllBytes(new File(d, "a.xls").toPath());
        System.out.println("### incr " + fd.addBytes(Arrays.copyOf(all, 5)) + " " + fd.addBytes(Arrays.copyOfRange(all, 5, 40)) + " " + fd.getDetectedFormat());
        PICodec pc = new PICodec();
        pc.addCode("hflip=1;rot=90;size=200,100;res=150;format=PNG;quality=80;");
        System.out.println("### picodec " + pc.getCode() + " rot=" + pc.rot + " hflip=" + pc.horizontalFlip + " w=" + pc.outputWidth + " fmt=" + pc.outputFormat);
        ProcessingInstructions pi = new ProcessingInstructions();
        pi.addPICodecString(pc.getCode());
        System.out.println("### pi " + pi.getProcessingInstructions() + " fmt=" + pi.getFormat() + " res=" + pi.getResolution());
        ProcessingInstructions pi2 = new ProcessingInstructions();
        pi2.addCrop(100, 50, 599, 449);
        pi2.addScale(250, 200);
        pi2.addFlip(true);
        pi2.addRotation(90);
        pi2.addColorProfile();
        pi2.addNoUpscaling();
        System.out.println("### pi2 " + pi2.getProcessingInstructions() + " target " + pi2.calcTargetSizePixel(800, 600));
        ReadableProcessingInstructions r = new ReadableProcessingInstructions();
        r.addProcessingInstructions(pi2.getProcessingInstructions());
        System.out.println("### rpi crop=" + r.getCrop() + " scale=" + r.getScale() + " flip=" + r.isFlip() + "/" + r.isFlipHorizontal() + " rot=" + r.getRotation() + " cp=" + r.isColorProfile());
        ICCProfile icc = new ICCProfile();
        icc.load(getClass().getResourceAsStream("/com/drasalor/common/media/image/core/colorprofiles/USWebCoatedSWOP.icc"));
        System.out.println("### icc " + icc.getMajorVersion() + "." + icc.getMinorVersion() + " " + icc.getDescription());
        icc.load(getClass().getResourceAsStream("/com/drasalor/common/media/image/core/colorprofiles/AdobeRGB1998.icc"));
        System.out.println("### icc " + icc.getMajorVersion() + "." + icc.getMinorVersion() + " " + icc.getDescription());
        File psd2 = new File(d, "res.psd");
        try (OutputStream os = new PsdAddResolutionFilterOutputStream(new FileOutputStream(psd2), 240, 240)) {
            os.write(java.nio.file.Files.readAllBytes(new File(d, "nores.psd").toPath()));
        }
        System.out.println("### psdres " + new MediaAnalyzer(true).analyze(psd2).getInt("MediaAnalyzerResDPI"));
        ArrayList<AdobeIRB> irbs = WrapperUtils.loadIRBs(new FileDataIO(new File(d, "a.psd"), false));
        for (AdobeIRB irb : irbs) System.out.println("### irb " + irb.getId() + " " + irb.getName() + " sub=" + irb.getSubPathCount());
        Set<String> unclosed = new HashSet<>(), empty = new HashSet<>();
        WrapperUtils.checkPaths(new FileDataIO(new File(d, "a.psd"), false), unclosed, empty);
        System.out.println("### checkPaths unclosed=" + unclosed + " empty=" + empty);
        System.out.println("### polygon " + WrapperUtils.getPathPolygon(irbs, "Path 1", 120, 80));
    }
}
