package com.drasalor.common.media;

import java.io.File;
import org.junit.jupiter.api.Test;

public class ScratchMediaTest {
    @Test
    void run() throws Exception {
        File d = new File("/tmp/msamples");
        d.mkdirs();
        File[] files = {
            MediaSamples.jpegWithExifAndXmp(new File(d, "a.jpg"), 120, 80),
            MediaSamples.image(new File(d, "a.png"), "png", MediaSamples.picture(120, 80), 72),
            MediaSamples.image(new File(d, "a.gif"), "gif", MediaSamples.picture(120, 80), 72),
            MediaSamples.image(new File(d, "a.tif"), "tiff", MediaSamples.picture(120, 80), 200),
            MediaSamples.image(new File(d, "a.bmp"), "bmp", MediaSamples.picture(120, 80), 96),
            MediaSamples.psd(new File(d, "a.psd"), 120, 80, 150), MediaSamples.psd(new File(d, "nores.psd"), 120, 80, 0),
            MediaSamples.pdf(new File(d, "a.pdf"), 200, 100, false),
            MediaSamples.pdf(new File(d, "enc.pdf"), 200, 100, true),
            MediaSamples.eps(new File(d, "a.eps"), 144, 72),
            MediaSamples.mp3(new File(d, "a48.mp3"), 48000, 200),
            MediaSamples.mp3(new File(d, "a44.mp3"), 44100, 200),
            MediaSamples.mpg(new File(d, "a.mpg"), 352, 288),
            MediaSamples.wav(new File(d, "a.wav"), 2),
            MediaSamples.workbook(new File(d, "a.xlsx"), true),
            MediaSamples.workbook(new File(d, "a.xls"), false),
        };
        for (File f : files) {
            try {
                ItemSet s = new MediaAnalyzer(true).analyze(f);
                System.out.println("### " + f.getName() + " -> " + s);
            } catch (Throwable t) {
                System.out.println("### " + f.getName() + " !! " + t);
                t.printStackTrace(System.out);
            }
        }
    }
}
