package com.drasalor.common.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.media.image.core.WrapperUtils;

import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The processing-instruction codecs and the small media helpers: ICC profile, PSD resolution
 * filter, Photoshop IRBs and clipping paths.
 */
public class ProcessingInstructionsTest {

    @TempDir
    File dir;

    @Test
    void uiCodeBecomesInstructionsAndIsReadBack() {
        PICodec codec = new PICodec();
        codec.addCode("hflip=1;rot=90;size=200,100;res=150;format=PNG;quality=80;");
        assertEquals(90, codec.rot);
        assertTrue(codec.horizontalFlip);
        assertEquals("hflip=1;rot=90;size=200,100;res=150;format=PNG;quality=80;", codec.getCode());

        ProcessingInstructions pi = new ProcessingInstructions();
        pi.addPICodecString(codec.getCode());
        assertEquals("flip 1 0 rot 1 90.0 scale 3 200 100 1 res 1 150 format 1 4 quality 1 80", pi.getProcessingInstructions());

        ProcessingInstructions crop = new ProcessingInstructions();
        crop.addCrop(100, 50, 599, 449);
        crop.addRotation(90);
        assertEquals(new Point(400, 500), crop.calcTargetSizePixel(800, 600));
        ProcessingInstructions rotCrop = new ProcessingInstructions();
        rotCrop.addRotation(90);
        rotCrop.addCrop(0, 0, 99, 99);
        assertEquals(new Point(100, 100), rotCrop.calcTargetSizePixel(800, 600));

        ReadableProcessingInstructions read = new ReadableProcessingInstructions();
        read.addProcessingInstructions(pi.getProcessingInstructions() + " " + crop.getProcessingInstructions());
        assertTrue(read.isFlipHorizontal());
        assertEquals(90f, read.getRotation());
        assertEquals(new Point(100, 50), read.getCrop().getLocation());
        assertEquals(200, read.getScale().width);
        assertEquals(ProcessingInstructions.PI_FMT_JPG, read.getFormat());

        // a fill alone leaves a double space; colorprofile has no parameter
        ProcessingInstructions fill = new ProcessingInstructions();
        fill.addPICodecString("fill=255:0:0");
        fill.addColorProfile();
        read.addProcessingInstructions(fill.getProcessingInstructions());
        assertEquals(255, read.getFill().getRed());
        assertTrue(read.isColorProfile());
        read.addProcessingInstructions("scale 2 200 200 noupscaling 0");
        assertTrue(read.isNoUpscaling());
    }

    @Test
    void readsProfilesResolutionAndPaths() throws Exception {
        ICCProfile icc = new ICCProfile();
        icc.load(getClass().getResourceAsStream("/com/drasalor/common/media/image/core/colorprofiles/eciCMYK_v2.icc"));
        assertEquals(2, icc.getMajorVersion());
        assertTrue(icc.getDescription().startsWith("CMYK"));

        File psd = MediaSamples.psd(new File(dir, "a.psd"), 120, 80, 0);
        File withRes = new File(dir, "b.psd");
        try (OutputStream os = new PsdAddResolutionFilterOutputStream(new FileOutputStream(withRes), 240, 240)) {
            os.write(Files.readAllBytes(psd.toPath()));
        }
        assertEquals(240, new MediaAnalyzer(false).analyze(withRes).getInt(MediaAnalyzer.ID_RESDPI));

        FileDataIO io = new FileDataIO(psd, false);
        List<AdobeIRB> irbs = WrapperUtils.loadIRBs(io);
        assertEquals(2000, irbs.get(0).getId());
        assertEquals("Path 1", irbs.get(0).getName());
        assertEquals(1, irbs.get(0).getSubPathCount());
        assertEquals(2999, irbs.get(1).getId());
        Set<String> unclosed = new HashSet<>();
        Set<String> empty = new HashSet<>();
        io.seek(0);
        WrapperUtils.checkPaths(io, unclosed, empty);
        io.release();
        assertTrue(unclosed.isEmpty() && empty.isEmpty());
        List<List<Point>> poly = WrapperUtils.getPathPolygon(irbs, "Path 1", 120, 80);
        assertTrue(poly.get(0).containsAll(List.of(new Point(30, 20), new Point(90, 20), new Point(90, 60), new Point(30, 60))));
    }
}
