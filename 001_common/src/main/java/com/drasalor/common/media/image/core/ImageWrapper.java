/*
 * Defines an image that can be loaded from bytes, files or an AWT image, edited (scaling,
 * clipping, rotation, flipping, framing, cropping) and saved in formats named by the integer codes
 * declared here. Instances come from ImageWrapperFactory.create, which getPreview also uses to
 * decode an embedded preview. The static helpers map those codes to extensions and names and list
 * which codes can be read or written. The default applyThumbCropping chains clipping, rotation,
 * flips and a fractional crop taken from a PICodec, in that fixed order.
 */
package com.drasalor.common.media.image.core;

import com.drasalor.common.media.AdobeIRB;
import com.drasalor.common.media.DataIO;
import com.drasalor.common.media.FileDataIO;
import com.drasalor.common.media.ItemSet;
import com.drasalor.common.media.MediaAnalyzer;
import com.drasalor.common.media.PICodec;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.logging.Logger;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * An instance of the class {@link ImageWrapperFactory} can create an implementation of this interface
 *
 */
public interface ImageWrapper {
    /**
     * Set to Integer.MAX_VALUE so it can never collide with the known format codes, which run from
     * 1 to 9.
     */
    int FORMAT_UNKNOWN = Integer.MAX_VALUE;
    int BMP = 1, EPS = 2, GIF = 3, JPG = 4, PDF = 5, PNG = 6, PSD = 7, TIF = 8, AI = 9;

    BufferedImage getInternalBufferedImage();

    public void setInternalBufferedImage(BufferedImage bi);

    public ImageWrapper copy() throws ComoException;

    public ImageWrapper copy(int x, int y, int cx, int cy) throws ComoException;

    void clear();

    boolean isEmpty();

    void setDPI(int x, int y) throws ComoException;

    Dimension getDPI() throws ComoException;

    int getPixelWidth() throws ComoException;

    int getPixelHeight() throws ComoException;

    int getColorDepth() throws ComoException;

    int setColorDepth24Bit() throws ComoException;

    ArrayList<AdobeIRB> getIrbs();

    void setIrbs(ArrayList<AdobeIRB> irbs);

    int getJpegQuality();

    void setJpegQuality(int jpegQuality);

    MediaAnalyzer getMediaAnalyzer();

    public void load(byte[] data) throws ComoException;

    void load(byte[] data, int offset, int len) throws ComoException;

    public void load(File file) throws ComoException;

    public void load(File file, boolean usePreviewImage) throws ComoException;

    public void load(File file, ItemSet artBodyMask) throws ComoException;

    void load(File file, boolean usePreviewImage, ItemSet artBodyMask) throws ComoException;

    public void load(File file, boolean usePreviewImage, ItemSet artBodyMask, boolean nativeOnly) throws ComoException;

    public void load(Image image) throws ComoException;

    public void loadFromCMBitmap(InputStream in) throws ComoException;

    public boolean loadPreview(File file) throws ComoException;

    public Image createImage() throws ComoException;

    public File save(File file, int format, boolean flatten) throws ComoException;

    public void save(OutputStream os, int format) throws ComoException;

    void saveAsCMBitmap(OutputStream os, int format) throws ComoException;

    Dimension getSize();

    void setSize(Dimension size) throws ComoException;

    public void scale(int percent) throws ComoException;

    public void upscale(int percent) throws ComoException;

    public void scale(int width, int height) throws ComoException;

    public boolean loadIRBs(File file) throws ComoException;

    public boolean loadIRBs(DataIO data) throws ComoException;

    public boolean saveIRBsToJPG(DataIO srcJpg, DataIO dstJpg) throws ComoException;

    boolean hasClipping();

    Rectangle getRectAroundClipping() throws ComoException;

    boolean applyClipping() throws ComoException;

    boolean applyClipping(int red, int green, int blue) throws ComoException;

    void removeClipping();

    void flip(boolean isHorizontalMirroring) throws ComoException;

    void rotate(float angleInDegree) throws ComoException;

    void frame(int thicknessL, int thicknessR, int thicknessT, int thicknessB, int r, int g, int b) throws ComoException;

    public static ImageWrapper getPreview(File file) throws ComoException {
        Logger.APPLICATION.info("Preview provided by " + ImageWrapper.class);

        ImageWrapper image = null;
        // Holds the first 28 header values, which is enough to reach the last length field at
        // positions 24 to 27.
        int[] b = new int[28];
        FileDataIO in = new FileDataIO(file, false);
        in.read(b);

        // test whether has EPS preview
        if (b[0] == 197 && b[1] == 208 && b[2] == 211 && b[3] == 198) {
            // Each field is a little-endian 32-bit value; for example, values 0x20, 0, 0, 0 at
            // positions 12 to 15 give an offset of 32.
            int previewWMFOffset = b[12] + (b[13] << 8) + (b[14] << 16) + (b[15] << 24);
            int previewWMFLength = b[16] + (b[17] << 8) + (b[18] << 16) + (b[19] << 24);
            int previewTIFFOffset = b[20] + (b[21] << 8) + (b[22] << 16) + (b[23] << 24);
            int previewTIFFLength = b[24] + (b[25] << 8) + (b[26] << 16) + (b[27] << 24);

            // The TIFF preview is tried first.
            int previewOffset = previewTIFFOffset;
            int previewLength = previewTIFFLength;

            // fall back to the WMF preview when there is no TIFF preview
            if (previewLength == 0) {
                previewOffset = previewWMFOffset;
                previewLength = previewWMFLength;
            }

            // Rejects a zero or negative length, a negative offset and any region running past the
            // end of the file; in each of these cases, and when the signature does not match, null
            // is returned.
            if (previewLength > 0 && previewOffset >= 0 && previewLength <= file.length() - previewOffset) {
                in.seek(previewOffset);
                byte[] previewData = new byte[previewLength];
                in.read(previewData);
                image = ImageWrapperFactory.create(new MediaAnalyzer(true));
                image.load(previewData);
            }
        }
        // Reached on both the matching and the non-matching path, so the file handle is released
        // before returning.
        in.release();

        return image;
    }

    public static String getFormatExtension(int format) {
        switch (format) {
            case BMP: return "bmp";
            case EPS: return "eps";
            case GIF: return "gif";
            case JPG: return "jpg";
            case PDF: return "pdf";
            case PNG: return "png";
            case PSD: return "psd";
            case TIF: return "tif";
            case AI : return "ai";
            case FORMAT_UNKNOWN: return "~";
        }
        // Any code outside the listed cases yields null, not the unknown marker.
        return null;
    }

    public static String getFormatName(int format) {
        switch (format) {
            case BMP: return "BMP";
            case EPS: return "EPS";
            case GIF: return "GIF";
            case JPG: return "JPEG";
            case PDF: return "PDF";
            case PNG: return "PNG";
            case PSD: return "PSD";
            case TIF: return "TIFF";
            case AI : return "AI";
            case FORMAT_UNKNOWN: return "???";
        }
        return null;
    }

    public static int[] getReadableFormats() {
        // EPS is missing from this list, so getPreview is the only EPS-related reading shown here.
        return new int[] { BMP, GIF, JPG, PDF, AI, PNG, PSD, TIF };
    }

    public static int[] getWriteableFormats() {
        // Only raster formats are listed; EPS, PDF and AI can be read, apart from EPS, but not
        // written.
        return new int[] { BMP, GIF, JPG, PNG, PSD, TIF };
    }

    public File createFpo(File srcIpsFile, File dstFpoFile, Dimension maxSquareSize, int jpgQuality, boolean toPsd) throws ComoException;

    void fillTransparentAreas() throws ComoException;

    default void applyThumbCropping(PICodec picodec) throws ComoException {
        // A fill colour is passed only when all three components are zero or more; a -1 in any one
        // of them falls back to clipping without a colour.
        if (picodec.fillRed > -1 && picodec.fillGreen > -1 && picodec.fillBlue > -1)
            this.applyClipping(picodec.fillRed, picodec.fillGreen, picodec.fillBlue);
        else
            this.applyClipping();
        if (0 != picodec.rot)
            this.rotate(picodec.rot);
        if (picodec.horizontalFlip)
            this.flip(false);
        if (picodec.verticalFlip)
            this.flip(true);
        // Crop bounds are fractions of the current pixel size, measured after rotation and
        // flipping; a zero right or bottom edge means that no crop is applied.
        if (picodec.right != 0 && picodec.bottom != 0) {
            // For example, a width of 1000 with left 0.1 and right 0.6 gives a left of 100 and a
            // width of 500.
            int left = Math.round(this.getPixelWidth() * picodec.left);
            int top = Math.round(this.getPixelHeight() * picodec.top);
            int width = Math.round(this.getPixelWidth() * (picodec.right - picodec.left));
            int height = Math.round(this.getPixelHeight() * (picodec.bottom - picodec.top));
            if (width != 0 && height != 0) {
                // The DPI is read before reloading and then set again, so the cropped image keeps
                // the resolution that was in effect at this point.
                Dimension dpi = this.getDPI();
                this.load(this.copy(left, top, width, height).createImage());
                this.setDPI(dpi.width, dpi.height);
            }
        }
    }
}
