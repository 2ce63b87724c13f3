/*
 * Builds an ImagePanel straight from a BufferedImage, and an ImageWrapperPanel from an
 * ImageWrapper loaded with the same picture as PNG bytes. Each panel must report the picture's 120
 * by 80 size and paint red at its centre. The centre helper renders a panel into an off-screen
 * image of the panel's current size and samples the middle pixel.
 */
package com.drasalor.common.media.image.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drasalor.common.media.MediaAnalyzer;
import com.drasalor.common.media.MediaSamples;
import com.drasalor.common.media.image.core.ImageWrapper;
import com.drasalor.common.media.image.core.ImageWrapperFactory;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * Both panels take their image's size and paint it (painted off screen here; README shows them in a window).
 */
public class ImagePanelsTest {

    /**
     * Needs a panel that already has a non-zero width and height, because BufferedImage rejects
     * zero dimensions, so a panel that was never sized would throw here.
     */
    private static int centre(JPanel panel) {
        BufferedImage screen = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = screen.createGraphics();
        panel.paint(g);
        g.dispose();
        // The mask drops the alpha byte that getRGB sets, so the value compares directly with
        // 0xFF0000; for a 120 by 80 panel the sample is taken at (60, 40).
        return screen.getRGB(panel.getWidth() / 2, panel.getHeight() / 2) & 0xFFFFFF;
    }

    @Test
    void panelsShowTheirImage() throws Exception {
        // Both colour assertions depend on this sample picture being red at its centre.
        BufferedImage picture = MediaSamples.picture(120, 80);
        ImagePanel imagePanel = new ImagePanel(picture);
        assertEquals(new Dimension(120, 80), imagePanel.getPreferredSize());
        assertEquals(0xFF0000, centre(imagePanel));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        // The wrapper is loaded from encoded PNG bytes, so this half also covers decoding, not
        // only painting.
        ImageWrapper wrapper = ImageWrapperFactory.create(new MediaAnalyzer(false));
        wrapper.load(png.toByteArray());
        ImageWrapperPanel wrapperPanel = new ImageWrapperPanel(wrapper);
        assertEquals(new Dimension(120, 80), wrapperPanel.getPreferredScrollableViewportSize());
        assertEquals(0xFF0000, centre(wrapperPanel));
    }
}
