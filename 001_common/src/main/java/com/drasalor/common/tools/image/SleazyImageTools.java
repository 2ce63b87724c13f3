package com.drasalor.common.tools.image;

import com.drasalor.common.tools.logging.Logger;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Static helpers for scaling images and finding their format. The class cannot be instantiated.
 */
public class SleazyImageTools {

    private SleazyImageTools() {
    }

    /**
     * Calculates the factor for image scaling.
     *
     * @param imageWidth Width of the image.
     * @param imageHeight Height of the image.
     * @param maximumWidth Maximum width of the scaled image (-1 for no restriction).
     * @param maximumHeight Maximum height of the scaled image (-1 for no restriction).
     * @return Scale factor.
     */
    public static double getScale(double imageWidth, double imageHeight, double maximumWidth, double maximumHeight) {
        // Stays 1.0, meaning the original size, when neither maximum is positive.
        double scale = 1.0;

        // width
        if (maximumWidth > 0 && maximumHeight > 0) {
            // width and height
            // get width scale
            scale = maximumWidth / imageWidth;

            // get height scale
            double scaleHeight = maximumHeight / imageHeight;

            // use smaller
            if (scaleHeight < scale) {
                // The smaller factor keeps both sides within bounds and keeps the aspect ratio.
                // For 800x600 into 400x400, 0.5 beats 0.667, which gives 400x300.
                scale = scaleHeight;
            }
        } else if (maximumWidth > 0) {
            // only width
            scale = maximumWidth / imageWidth;
        } else if (maximumHeight > 0) {
            // only height
            scale = maximumHeight / imageHeight;
        }

        // The absolute value keeps the factor positive even for negative input sizes. An image
        // side of 0 gives an infinite factor.
        return Math.abs(scale);
    }

    /**
     * Get the scaled image data from an image that has already been read in memory.
     *
     * @param image The image already read in memory.
     * @param scale Scale factor.
     * @param format The format of the image (m.g. PNG, JPG).
     * @return The scaled image data.
     * @throws IOException Any IO exception that might occur (mostly from reading the image).
     */
    public static byte[] getScaledImageData(BufferedImage image, double scale, String format) throws IOException {
        // Rounding up keeps a small positive result from collapsing to 0. For example 3 px * 0.1
        // gives 1 px. A scale of 0 still gives 0, and the BufferedImage constructor rejects that.
        int width = (int) Math.ceil(image.getWidth() * scale);
        int height = (int) Math.ceil(image.getHeight() * scale);

        // The source type is reused. The BufferedImage constructor rejects TYPE_CUSTOM, so such
        // images cannot be scaled here.
        BufferedImage bufferedImage = new BufferedImage(width, height, image.getType());
        Graphics2D g = bufferedImage.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();

        try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            // ImageIO.write returns false rather than throwing when no writer fits the format and
            // image type.
            if (!ImageIO.write(bufferedImage, format, os)) {
                String msg = "no appropriate writer for image found";
                Logger.APPLICATION.error(msg);
                throw new IOException(msg);
            }

            return os.toByteArray();
        }
    }

    /**
     * Get the scaled image data from an image stored in a byte array.
     *
     * @param imageData Image data
     * @param scale Scale factor.
     * @param format The format of the image (m.g. PNG, JPG).
     * @return The image data of the scaled image.
     * @throws IOException Any IO exception that might occur (mostly from reading the image).
     */
    public static byte[] getScaledImageData(final byte[] imageData, double scale, String format) throws IOException {
        // The data must be in a format ImageIO can read, or read returns null instead of an image.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(imageData));
        if (image == null) {
            String msg = "no appropriate reader for image found";
            Logger.APPLICATION.error(msg);
            throw new IOException(msg);
        }
        return getScaledImageData(image, scale, format);
    }

    /**
     * Extract the image data format from an image.
     *
     * @param imageData Image data
     * @return Format name if it can be detected.
     */
    public static String getFormatName(final byte[] imageData) {
        try (InputStream is = new ByteArrayInputStream(imageData);
                ImageInputStream iis = ImageIO.createImageInputStream(is)) {

            Iterator<ImageReader> iter = ImageIO.getImageReaders(iis);

            if (!iter.hasNext()) {
                return null;
            }

            // The first reader that recognises the data decides the format.
            ImageReader reader = (ImageReader) iter.next();

            // Upper-cased, so "png" becomes "PNG".
            try {
                return reader.getFormatName().toUpperCase();
            } finally {
                reader.dispose();
            }
        } catch (IOException e) {
            // no image at all and no image format
            return null;
        }
    }
}
