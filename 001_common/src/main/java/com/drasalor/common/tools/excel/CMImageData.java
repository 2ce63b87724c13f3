/*
 * Holds image bytes together with the POI picture type, pixel size and DPI for
 * CMSheetCell.setImage. The one-argument factory detects the format with SleazyImageTools and
 * reads the dimensions by decoding the image through ImageIO. The general factory maps the format
 * name to a picture type and defaults the DPI.
 */
package com.drasalor.common.tools.excel;

import com.drasalor.common.tools.image.SleazyImageTools;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.Workbook;

public class CMImageData {

    public static CMImageData newInstance(byte[] imageData) {
        String format = SleazyImageTools.getFormatName(imageData);
        BufferedImage image = null;
        try {
            image = ImageIO.read(new ByteArrayInputStream(imageData));
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to load image.", e);
        }
        // ImageIO.read returns null when no installed reader recognises the data.
        if (image == null) {
            throw new IllegalArgumentException("Unable to load image.");
        }
        return newInstance(imageData, format, image.getWidth(), image.getHeight(), 0);
    }

    public static CMImageData newInstance(byte[] imageData, String format, int width, int height, int dpi) {
        int type;
        // Only the exact names "JPEG" and "PNG" are accepted; any other name is rejected, and a
        // null name throws NullPointerException from the string switch.
        switch (format) {
            case "JPEG":
                type = Workbook.PICTURE_TYPE_JPEG;
                break;
            case "PNG":
                type = Workbook.PICTURE_TYPE_PNG;
                break;
            default:
                throw new IllegalArgumentException(String.format("Unsupported image format: %s", format));
        }

        // Any DPI below 1 becomes 72; the one-argument factory passes 0, so images it creates
        // always carry 72.
        if (dpi < 1) {
            dpi = 72;
        }

        return new CMImageData(imageData, type, width, height, dpi);
    }

    /**
     * Package-private so that CMSheetCell can read the values directly.
     */
    final byte[] imageData;
    final int type;
    final int width;
    final int height;
    final int dpi;

    private CMImageData(byte[] imageData, int type, int width, int height, int dpi) {
        this.imageData = imageData;
        this.type = type;
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }
}
