package com.drasalor.common.media.image.core;

import Snow.Rgbquad;
import Snow.Snowbnd;

import com.drasalor.common.debug.Debug;
import com.drasalor.common.media.AdobeIRB;
import com.drasalor.common.media.ByteArrayAccessor;
import com.drasalor.common.media.DataIO;
import com.drasalor.common.media.FileDataIO;
import com.drasalor.common.media.FormatDetector;
import com.drasalor.common.media.FormatSymbols;
import com.drasalor.common.media.ItemSet;
import com.drasalor.common.media.MediaAnalyzer;
import com.drasalor.common.media.MemoryDataIO;
import com.drasalor.common.media.image.core.externalimageconverter.ExternalImageConverterFactory;
import com.drasalor.common.media.image.core.externalimageconverter.IExternalImageConverter;
import com.drasalor.common.tools.config.IConfigSection;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.math.Bezier;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Enclosing class of Snowbound images. Any image-related features uses functions included in this class.
 */

public class RasterMasterWrapper implements ImageWrapper {

    private Snowbnd img = null;

    // storage for the amount of compression for JPEG files
    private int jpegQuality = 75;
    // Adobe image resource blocks (e.g. clipping paths) of the loaded image
    private ArrayList<AdobeIRB> irbs = null;

    /**
     * Wrapper-defined codes, kept far below the negative RasterMaster codes in getErrorText so the
     * two never overlap.
     */
    private static final int ERR_FORMAT_ID_CONVERSION = -1001;

    private static final int ERR_FORMAT_DETECTION_FAILED = -1002;

    private final MediaAnalyzer ma;

    private IConfigSection imageConfigSection;

    RasterMasterWrapper(MediaAnalyzer ma, IConfigSection imageConfigSection) {
        this.ma = ma;
        this.imageConfigSection = imageConfigSection;
    }

    /**
     * Returns a new ImageWrapper, a copy of this ImageWrapper
     */
    @Override
    public RasterMasterWrapper copy() throws ComoException {
        // Requires a loaded image, since img is dereferenced without a null check. The whole
        // bitmap is taken as a block, giving an independent Snowbnd, and the IRBs are copied as
        // well.
        int iWidth = getPixelWidth();
        int iHeight = getPixelHeight();
        RasterMasterWrapper iNew =
                new RasterMasterWrapper(new MediaAnalyzer(this.ma), this.imageConfigSection);
        iNew.img = this.img.IMG_get_bitmap_block(0, 0, iWidth, iHeight);
        if (irbs != null) {
            iNew.irbs = WrapperUtils.copyIrbs(irbs);
        }
        return iNew;
    }

    @Override
    public ImageWrapper copy(int x, int y, int width, int height) throws ComoException {
        ImageWrapper iNew = null;

        int curWidth = getPixelWidth();
        int curHeight = getPixelHeight();
        int left = x;
        int top = y;
        int imgWidth = width;
        int imgHeight = height;
        // An origin outside the image is reset to 0 rather than moved to the nearest edge. The
        // size is then cut so that the block ends inside the image. For example, in a
        // 100-pixel-wide image, x = 90 with width 30 gives width 10, and x = 120 with width 30
        // gives left 0 and width 30.
        if (left < 0 || left > curWidth - 1) {
            left = 0;
        }
        if (top < 0 || top > curHeight - 1) {
            top = 0;
        }
        if (left + imgWidth > curWidth) {
            imgWidth = curWidth - left;
        }
        if (top + imgHeight > curHeight) {
            imgHeight = curHeight - top;
        }

        // Unlike copy(), IRBs are not carried over, so the block has no clipping path.
        iNew = new RasterMasterWrapper(new MediaAnalyzer(this.ma), this.imageConfigSection);

        ((RasterMasterWrapper) iNew).img = this.img.IMG_get_bitmap_block(left, top, imgWidth, imgHeight);

        return iNew;
    }

    /**
     * Clears all internal data.
     */
    @Override
    public void clear() {
        img = null;
        // Must stay equal to the field's initial quality of 75, so a cleared wrapper behaves like
        // a new one.
        jpegQuality = 75;
        irbs = null;
    }

    /**
     * Returns true if this ImageWrapper is empty (no image loaded, empty image loaded, corrupt image loaded, wrong image format loaded)
     */
    @Override
    public boolean isEmpty() {
        // A Snowbnd created by load() whose decode failed or never ran also counts as empty.
        return (this.img == null || this.img.getWidth() == 0 || this.img.getHeight() == 0);
    }

    /**
     * Sets the DPI (dots per inch) value used to compute the correct image
     * dimension for output.
     *
     * @param nXDpi
     *            DPI in x direction
     * @param nYDpi
     *            DPI in y direction
     * @exception ComoException
     *                thrown whenever this method fails
     */
    @Override
    public void setDPI(int nXDpi, int nYDpi) throws ComoException {

        // Y is set only after X succeeds. A failure on either one throws its own RasterMaster
        // code.
        int error = this.img.setXdpi(nXDpi);
        if (error >= 0) {
            error = this.img.setYdpi(nYDpi);
        }

        if (error < 0) {
            throwException(error);
        }
    }

    @Override
    public Dimension getDPI() throws ComoException {
        Dimension aDim = new Dimension(0, 0);
        int error;

        // The getter returns either a dpi value or a negative error code, which is why the same
        // variable carries both.
        error = this.img.getXdpi();
        if (error >= 0) {
            aDim.width = error;
            error = this.img.getYdpi();
            if (error >= 0) {
                aDim.height = error;
            }
        }
        if (error < 0) {
            throwException(error);
        }

        return aDim;
    }

    @Override
    public int getPixelWidth() throws ComoException {
        return validateIntValue(this.img.getWidth());
    }

    @Override
    public int getPixelHeight() throws ComoException {
        return validateIntValue(this.img.getHeight());
    }

    /**
     * Returns the image's color depth in bits.
     */
    @Override
    public int getColorDepth() throws ComoException {
        return validateIntValue(this.img.getBitsPerPixel());
    }

    /**
     * Promotes (converts) the loaded image to a 24 bit image
     * (if needed by the original image format).
     * Returns the new image's color depth in bits
     */
    @Override
    public int setColorDepth24Bit() throws ComoException {
        int depth = this.img.getBitsPerPixel();
        int error = 0;

        // A non-positive depth is returned as it is, without promotion and without an exception.
        // Depths of 24 and above are left unchanged.
        if (depth > 0) {
            if (depth < 24) {
                error = this.img.IMG_promote_24();
                if (error < 0) {
                    throwException(error);
                } else {
                    depth = 24;
                }
            }
        }
        return depth;
    }

    /**
     * Sets the JPEG quality for saving JPEG images
     *
     * @param percent
     *            the JPEG quality in percent
     */
    @Override
    public void setJpegQuality(int percent) {
        this.jpegQuality = WrapperUtils.computeJpegQuality(percent);
    }

    @Override
    public int getJpegQuality() {
        return this.jpegQuality;
    }

    /**
     * Loads the image from a byte array
     *
     * @param buf A ByteArray-Object containing the image-data
     */
    @Override
    public void load(byte[] buf) throws ComoException {
        if (this.img == null) {
            this.img = new Snowbnd();
        }
        try (ByteArrayInputStream bis = new ByteArrayInputStream(buf);
                DataInputStream di = new DataInputStream(bis)) {
            int error = this.img.IMG_decompress_bitmap(di, 0);

            if (error < 0) {
                throwException(error);
            }

        } catch (IOException e) {
            throw new ComoException(ErrorType.THIRDPARTY_LIB_ERROR, e);
        }
    }

    /**
     * Loads the image from a byte array
     *
     * @param buf A ByteArray-Object containing the image-data
     * @param ofs Offset of the array from that data should be used
     * @param length Count of byte that will be of use
     */
    @Override
    public void load(byte[] buf, int ofs, int length) throws ComoException {
        if (this.img == null) {
            this.img = new Snowbnd();
        }
        try (// reads in bytestream from byte[] array
                InputStream bis = new ByteArrayInputStream(buf, ofs, length);
                // reads in "native types" as integer, byte, single ...
                DataInputStream di = new DataInputStream(bis)) {

            int error = this.img.IMG_decompress_bitmap(di, 0);

            if (error < 0) {
                throwException(error);
            }

        } catch (IOException e) {
            throw new ComoException(ErrorType.THIRDPARTY_LIB_ERROR, e);
        }
    }

    /**
     * Loads the image from file
     *
     * @param file
     *            File to load image from
     * @exception ComoException
     *                thrown whenever this method fails
     */
    @Override
    public void load(File file) throws ComoException {
        load(file, false, null);
    }

    @Override
    public void load(File file, boolean forceExternalImageConverterUsage)
            throws ComoException {

        load(file, forceExternalImageConverterUsage, (ItemSet) null);
    }

    @Override
    public void load(File file, ItemSet analyzerSet) throws ComoException {
        this.load(file, false, analyzerSet);
    }

    @Override
    public void load(File file, boolean forceExternalImageConverterUsage,
            ItemSet analyzerSet) throws ComoException {

        load(file, forceExternalImageConverterUsage, analyzerSet, false);
    }

    /**
     * @param file the file to be loaded
     * @param forceExternalImageConverterUsage if true, an external image converter will
     * be used if an external image converter is available
     * @param analyzerSet if set, this ICM tree will be used to gather format information
     * about the file to be loaded; if null, the format detector will be called to
     * gather format information, which can be used to avoid redundant format detection calls
     * when loading an image, then saving it and subsequently loading the saved image
     * @param isSupportHighResAndAlpha true iff image being converted should be kept
     * at high resolution and have transparency
     * @throws ComoException thrown whenever this method fails
     */
    @Override
    public void load(File file, boolean forceExternalImageConverterUsage,
            ItemSet analyzerSet, boolean isSupportHighResAndAlpha) throws ComoException {

        // format always starts at 0. handleImageAndPDF sets it only for EPS, PSD, PDF and AI, and
        // leaves 0 for every other format.
        int colorDepth = 0, format = 0;
        if (this.img == null) {
            this.img = new Snowbnd();
        }

        ItemSet set;
        if (analyzerSet != null) {
            set = analyzerSet;
        } else {
            set = this.ma.analyze(file);
        }
        if (set.getType("MediaAnalyzerColorDepth") == 1) {
            colorDepth = set.getInt("MediaAnalyzerColorDepth");
        }
        // If the analyzer result has no format entry of type 3, nothing is decoded. img then stays
        // as it was, which may be a freshly created empty Snowbnd, so isEmpty() reports true.
        if (set.getType("MediaAnalyzerFormat") == 3) {
            String clazz = set.getString("MediaAnalyzerClass");
            String fmt = set.getString("MediaAnalyzerFormat");
            // Encrypted PDFs, WEBP files and non-image media are not decoded. A substitute symbol
            // image from FormatSymbols is loaded into this wrapper instead.
            if (FormatDetector.Format.PDF.id.equals(fmt)
                    && (set.getInt("MediaAnalyzerPdfEncrypted") == 1)) {
                this.load(FormatSymbols.pdfEncryptedSymbol);
            } else if (FormatDetector.Format.WEBP.id.equals(fmt)) {
                this.load(FormatSymbols.webpSymbol);
            } else if (FormatDetector.MediaClass.IMAGE.value.equals(clazz) ||
                    (FormatDetector.Format.PDF.id.equals(fmt) && ImageWrapperFactory
                            .getUseExternalImageConverterForPDF())) {
                handleImageAndPDF(file, forceExternalImageConverterUsage, format, colorDepth, set, fmt, isSupportHighResAndAlpha);
            } else {
                this.load(MediaAnalyzer.getFormatSymbol(FormatDetector.Format.getFormatById(fmt)));
            }
        }
    }

    /**
     * Analyzer facts about the file, bundled for isUseExternalConverter.
     */
    record ImageContext(int format, int colorDepth, boolean unsupportedTifCompression,
            boolean unsupportedTifPlanarConfiguration, boolean pngTransparency, int extraSamples) {
    }

    private void handleImageAndPDF(File file, boolean forceExternalImageConverterUsage,
            int format, int colorDepth, ItemSet set, String fmt,
            boolean isSupportHighResAndAlpha) throws ComoException {
        if (FormatDetector.Format.EPS.id.equals(fmt)) {
            format = 2;
        } else if (FormatDetector.Format.PSD.id.equals(fmt)) {
            format = 7;
        } else if (FormatDetector.Format.PDF.id.equals(fmt)) {
            format = 5;
        } else if (FormatDetector.Format.AI.id.equals(fmt)) {
            format = 9;
        }
        // An empty compression string means the file is not a TIFF and counts as supported. Any
        // TIFF compression not in the list below sends the file to the external converter when one
        // is present.
        boolean unsupportedTifCompression = true;
        String tifCompression = set.getString("MediaAnalyzerTiffCompression");
        if (tifCompression.length() > 0) {
            if (
                // formats that RasterMaster supports natively
                tifCompression.equals("MediaAnalyzerTiffCompressionNone")
                        || tifCompression.equals(
                                "MediaAnalyzerTiffCompressionHuffman")
                        || tifCompression.equals(
                                "MediaAnalyzerTiffCompressionGroup3")
                        || tifCompression.equals(
                                "MediaAnalyzerTiffCompressionGroup4")
                        || tifCompression.equals(
                                "MediaAnalyzerTiffCompressionLzw")
                        || tifCompression.equals(
                                "MediaAnalyzerTiffCompressionJpeg")
                        || tifCompression.equals(
                                "MediaAnalyzerTiffCompressionPackBits")) {
                unsupportedTifCompression = false;
            }
        } else {
            unsupportedTifCompression = false;
        }
        boolean unsupportedTifPlanarConfiguration = false;
        // Non-interleaved (planar) TIFF data is treated as unsupported by RasterMaster.
        if ("MediaAnalyzerTiffPlanarConfigurationNonInterleaved"
                .equals(set.getString("MediaAnalyzerTiffPlanarConfiguration"))) {
            unsupportedTifPlanarConfiguration = true;
        }
        boolean pngTransparency = (set.getInt(
                "MediaAnalyzerPngTransparency") == 1);
        int extraSamples = set.getInt("MediaAnalyzerTiffExtraSamples");
        ImageContext imgCtx = new ImageContext(format, colorDepth, unsupportedTifCompression,
                unsupportedTifPlanarConfiguration, pngTransparency, extraSamples);

        if (isUseExternalConverter(forceExternalImageConverterUsage, isSupportHighResAndAlpha, imgCtx)) {
            useExternalConverter(file);
        } else {
            loadUsingRasterMaster(file);
        }
    }

    private void loadUsingRasterMaster(File file) throws ComoException {
        // Decode the file directly with RasterMaster
        Debug.println(
                "ImageWrapper.load(), now calling "
                        + "Snow.IMG_decompress_bitmap()",
                "FILE", 3);
        int error = this.img.IMG_decompress_bitmap(file.getAbsolutePath(), 0);
        Debug.println(
                "ImageWrapper.load(), returned from "
                        + "Snow.IMG_decompress_bitmap()",
                "FILE", 3);
        // A file without a stored resolution gets 72 x 72 dpi, so later size computations never
        // divide by a zero dpi. A negative return from getDPI throws.
        if (error < 0) {
            throwException(error);
        } else if (getDPI().getHeight() == 0 || getDPI().getWidth() == 0) {
            // resolution not set => set dpi to 72 x 72
            setDPI(72, 72);
        }
    }

    private void useExternalConverter(File file) throws ComoException {
        // Use external image converter
        // create tempfile
        // Use the image converter to convert to TIF
        // Load the resulting TIF with RasterMaster
        // delete tempfile (converted)
        File result = null;
        String filePath = null;
        String resultPath = null;
        try {
            // The converter writes a TIFF into a temporary file, and RasterMaster then decodes
            // that file.
            result = File.createTempFile("LICPI", ".TIF");
            filePath = file.getAbsolutePath();
            resultPath = result.getAbsolutePath();
        } catch (IOException ioe) {
            throw new ComoException(
                    " can't create temporary file for external "
                            + "image conversion",
                    ErrorType.IO_EXCEPTION, ioe);
        }
        Debug.println("start external image conversion");
        Debug.println("input file: " + filePath);
        Debug.println("output file: " + resultPath);

        try {
            IExternalImageConverter converter =
                    ExternalImageConverterFactory.createExternalImageConverter(
                            this.imageConfigSection);

            converter.convert(file, result);
            Debug.println("end external image conversion (successful)");

            Debug.println("ImageWrapper.load(), now calling "
                    + "Snow.IMG_decompress_bitmap()", "FILE", 3);
            int error = this.img.IMG_decompress_bitmap(resultPath, 0);
            Debug.println("ImageWrapper.load(), returned from "
                    + "Snow.IMG_decompress_bitmap()", "FILE", 3);
            // The temporary file is deleted before the error check, so it is also removed when
            // decoding fails. The catch below deletes it when conversion fails with a
            // ComoException.
            result.delete();
            if (error < 0) {
                throwException(error);
            }


        } catch (ComoException ce) {
            Debug.println("end external image conversion (failed)");
            result.delete();
            throw ce;
        }
    }
    
    /**
     * Determines whether an image should be loaded with RasterMaster only or
     * using the external image converter if one is present.
     */
    private boolean isUseExternalConverter(boolean forceExternal, boolean isSupportHighResAndAlpha, ImageContext ctx) {
        // No external image converter => never use it
        if (!ImageWrapperFactory.getExternalImageConverterPresent()) {
            // The presence check comes first, so forcing external use without an installed
            // converter still falls back to RasterMaster.
            return false;
        }

        // Forced external usage has highest priority
        if (forceExternal) {
            return true;
        }

        boolean isUnsupportedTif = ctx.unsupportedTifCompression || ctx.unsupportedTifPlanarConfiguration;

        // When high resolution and alpha are requested for an ordinary image, only unsupported
        // TIFF layouts or extra samples lead to conversion. Depth above 24 bits and PNG
        // transparency are then left to RasterMaster.
        if (!isSpecialFormat(ctx.format) && isSupportHighResAndAlpha) {
            return isUnsupportedTif || ctx.extraSamples > 0;
        }

        // Conditions where external converter must be used
        return isSpecialFormat(ctx.format) 
                || ctx.colorDepth > 24 
                || isUnsupportedTif
                || ctx.pngTransparency
                || ctx.extraSamples > 0
                ;
    }

    private boolean isSpecialFormat(int format) {
        return format == 2 ||  // EPS postscript
                format == 7 ||  // PSD
                format == 5 ||  // PDF
                format == 9;    // AI
    }

    /**
     * Loads the image from an AWT image
     *
     * @param image AWT image
     * @exception ComoException thrown whenever this method fails
     */
    @Override
    public void load(Image image) throws ComoException {
        if (this.img == null) {
            this.img = new Snowbnd();
        }

        int error = this.img.IMG_decompress_bitmap(image, 24);
        if (error < 0) {
            throwException(error);
        }
    }

    /**
     * Loads the photocollage's CMBitmap from an InputStream that is connected
     * to a *.cmbitmap file
     *
     * @param in the InputStream connected to a *.cmbitmap file
     * @exception ComoException thrown whenever this method fails
     */
    @Override
    public void loadFromCMBitmap(InputStream in) throws ComoException {
        WrapperUtils.loadFromCMBitmap(this, in);
    }

    /**
     * Loads the image from a file only if a preview or thumbnail is embedded in
     * the file.
     *
     * @param file File to load preview from
     * @return Returns true, if preview was loaded
     */
    @Override
    public boolean loadPreview(File file) throws ComoException {
        return WrapperUtils.loadPreview(this, file);
    }

    @Override
    public Image createImage() throws ComoException {
        if (isEmpty()) {
            return null;
        }
        int width = this.img.getWidth();
        int height = this.img.getHeight();

        // Renders into a 3-byte BGR image, so the result has no alpha channel. Returns null for an
        // empty wrapper instead of throwing.
        BufferedImage im = new BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_3BYTE_BGR);
        validateIntValue(
                this.img.IMG_display_bitmap(
                        im.getGraphics(), 0, 0, width, height));
        return im;
    }

    // called only in context of saving to PNG format
    private boolean fixRasterMasterPNGResolution(DataIO io) throws ComoException {
        boolean result = false;
        // Finds the PNG pHYs chunk by its 4-byte length (9) followed by the type "pHYs". When its
        // unit byte is 0 (unknown), the X value is read as dots per inch and rewritten as pixels
        // per metre with unit 1. Returns false if there is no such chunk or its unit is already
        // non-zero.
        byte[] flawedChunk = new byte[] { 0, 0, 0, 9, (byte) 'p', (byte) 'H',
                (byte) 'Y', (byte) 's' };
        if (io.seekToTag(flawedChunk)) {
            // ofs must be where the matched tag starts, because the 21-byte replacement below,
            // which includes the length field, is written back there.
            int ofs = io.getOffset();
            // Skips the 4 length bytes and the 4 type bytes to reach the 4-byte big-endian X
            // value.
            io.seekRel(8);
            long dpi = io.readByte();
            dpi = dpi * 256 + io.readByte();
            dpi = dpi * 256 + io.readByte();
            dpi = dpi * 256 + io.readByte();
            // Skips the Y value. Only X is used, and it is written for both axes.
            io.seekRel(4);
            int unit = io.readByte();
            if (unit == 0) {
                byte[] fixedChunk = new byte[] { 0, 0, 0, 9, (byte) 'p',
                        (byte) 'H', (byte) 'Y', (byte) 's', 0, 0, 0, 0, 0, 0,
                        0, 0, 1, 0, 0, 0, 0 };
                // Converts dots per inch to pixels per metre. For example, 72 dpi gives 72 /
                // 0.0254 = 2834.6, which rounds to 2835, and 300 dpi gives 11811.
                int ppm = (int) Math.round(dpi / 0.0254);
                // Bytes 8-11 and 12-15 hold the X and Y pixels per metre, big-endian. Byte 16 is
                // the unit, and 1 means metre.
                fixedChunk[8] = (byte) (ppm >>> 24);
                fixedChunk[9] = (byte) ((ppm & 0x00FF0000) >>> 16);
                fixedChunk[10] = (byte) ((ppm & 0x0000FF00) >>> 8);
                fixedChunk[11] = (byte) (ppm & 0x000000FF);
                fixedChunk[12] = (byte) (ppm >>> 24);
                fixedChunk[13] = (byte) ((ppm & 0x00FF0000) >>> 16);
                fixedChunk[14] = (byte) ((ppm & 0x0000FF00) >>> 8);
                fixedChunk[15] = (byte) (ppm & 0x000000FF);
                fixedChunk[16] = 1;
                // The PNG CRC covers the type and data (4 + 9 = 13 bytes starting at offset 4),
                // not the length field. The CRC goes big-endian into bytes 17-20.
                CRC32 crc32 = new CRC32();
                crc32.update(fixedChunk, 4, 13);
                long crc = crc32.getValue();
                fixedChunk[17] = (byte) (crc >>> 24);
                fixedChunk[18] = (byte) ((crc & 0x00FF0000L) >>> 16);
                fixedChunk[19] = (byte) ((crc & 0x0000FF00L) >>> 8);
                fixedChunk[20] = (byte) (crc & 0x000000FFL);
                // The new chunk has the same 21-byte size as the old one, so it is overwritten in
                // place and no offset or byte count in the stream changes.
                io.seek(ofs);
                result = (io.write(fixedChunk) == fixedChunk.length);
            }
        }
        return result;
    }

    /**
     * Save the image to a file
     *
     * @param file
     *            File to save image to
     * @param format
     *            Format in which the image is saved
     * @param autoExtension if true, the extension will automatically be enforced to the one for the given format
     * @exception ComoException thrown whenever this method fails
     * @return the file that was saved to; a given file sometimes gets saved to
     * some altered path when an automatically enforced extension doesn't match
     * the original extension
     */
    @Override
    public File save(File file, int format, boolean autoExtension)
            throws ComoException {
        String name = file.getAbsolutePath();
        int internalFmt = 0;
        int error = 0;
        boolean unknown = false;

        // enforce extension if autoExtension is true:
        if (autoExtension) {
            name = WrapperUtils.getPathWithExtension(format, name);
        }

        // The public format codes are mapped to RasterMaster save codes. Any code not listed leads
        // to -7, "format not allowed".
        switch (format) {
        case 1:
            internalFmt = 1;
            break;
        case 3:
            internalFmt = 4;
            break;
        case 4:
            internalFmt = 13;
            break; // JPG
        case 6:
            internalFmt = 43;
            break; // PNG
        case 8:
            internalFmt = 0;
            break;
        default:
            unknown = true;
            break;
        }

        if (!unknown) {
            // Quality is applied only for format 4. The stored value comes from
            // WrapperUtils.computeJpegQuality, and clear() resets it to 75.
            if (format == 4) {
                // image is saved as JPEG, so JPEG quality setting should be
                // applied
                error = this.img.IMGLOW_set_comp_quality(this.jpegQuality);
            }
            if (error >= 0) {
                error = this.img.IMG_save_bitmap(name, internalFmt);
            }
            if (error >= 0) {
                // The written file is reopened and its resolution chunk is patched in place. The
                // result of the patch is not checked.
                if  (format == 6) {
                    // Snow Master writes invalid resolution chunks for PNG
                    // images, therefore this must be fixed
                    FileDataIO fio = new FileDataIO(new File(name),
                            true);
                    fixRasterMasterPNGResolution(fio);
                    fio.release();
                }
            }
        } else {
            error = -7; // format not allowed
        }

        if (error < 0) {
            throwException(error);
        }

        return new File(name);
    }

    /**
     * Save the image to an output stream
     *
     * @param out
     *            Stream the image is written to
     * @param format
     *            Format in which the image is saved
     * @exception ComoException
     *                thrown whenever this method fails
     */
    @Override
    public void save(OutputStream out, int format) throws ComoException {
        int internalFmt = 0;
        boolean unknown = false;
        int error = 0;

        switch (format) {
        case 1:
            internalFmt = 1;
            break;
        case 3:
            internalFmt = 4;
            break;
        case 4:
            internalFmt = 13;
            break; // JPG
        case 6:
            internalFmt = 43;
            break; // PNG
        case 8:
            internalFmt = 0;
            break;
        default:
            unknown = true;
            break;
        }

        // The quality is set before the format check. This is harmless for unknown formats, since
        // those never reach the save call.
        if (format == 4) {
            // image is saved as JPEG, so JPEG quality setting should be
            // applied
            error = this.img.IMGLOW_set_comp_quality(this.jpegQuality);
        }

        if (!unknown && error >= 0) {
            // It is possible to get an error indicating that an
            // array indexoutofbounds exception occurred if the
            // buffer size is too small.  If this is an error that
            // is fixable by increasing buffer size, we retry
            // saving.  Otherwise we just throw the error
            // immediately.
            int bufSize = 0;
            int maxBufSize = 0;
            boolean retry = true;
            byte[] buffer = null;
            while (retry) {
                if (bufSize == 0) {
                    // bufSize is based on the number of bytes of uncompressed
                    // image data (width*height*bitsPerPixel/8) plus an
                    // arbitrary chunk of bytes for the header information
                    bufSize = this.img.getWidth()
                            * this.img.getHeight()
                            * this.img.getBitsPerPixel()
                            / 8
                            + 1024;
                    // The first buffer is the uncompressed size plus 1024, and it may grow up to
                    // 16 times that. For example, 1000 x 800 at 24 bpp gives 2,401,024 bytes, with
                    // attempts at roughly 2.4, 4.8, 9.6, 19.2 and 38.4 MB. The last attempt equals
                    // the limit, so there are at most five tries.
                    maxBufSize = bufSize * 16;  // arbitrary limit
                } else {
                    // Each retry doubles the buffer. A fresh array is allocated every time, so
                    // nothing from a failed attempt carries over.
                    bufSize *= 2;
                }
                buffer = null;
                buffer = new byte[bufSize];
                try {
                    // If the exception is thrown, error keeps the 0 it was reset to, so the
                    // attempt counts as a failure and goes to the retry branch.
                    error = this.img.IMG_save_bitmap(buffer, internalFmt);
                } catch (ArrayIndexOutOfBoundsException aioobe) {
                    // buffer too small: fall through to the code below
                    // and go to the bottom of the while loop
                }
                // A positive return value is the number of bytes encoded into the buffer, and only
                // that many bytes are written to the stream. A return of 0 is treated like a
                // failed attempt.
                if (error > 0) {
                    if (format == 6) {
                        // Snow Master writes invalid resolution chunks for PNG
                        // images, therefore this must be fixed
                        MemoryDataIO mio = new MemoryDataIO(buffer);
                        // The PNG resolution chunk is patched inside the byte array before it is
                        // written out. The patch keeps the chunk size, so error stays the valid
                        // byte count.
                        fixRasterMasterPNGResolution(mio);
                    }
                    try {
                        // write buffer contents to the stream
                        out.write(buffer, 0, error);
                        error = 0;
                        retry = false;
                    } catch (IOException ioe) {
                        throw new ComoException(
                                "IOException while saving ImageWrapper "
                                + "to an output stream",
                                ErrorType.IO_EXCEPTION, ioe);
                    }
                } else {
                    // When the limit is reached, the loop ends with the error, or with -5 when the
                    // last attempt failed without one, and the exception below is thrown.
                    if (bufSize < maxBufSize) {
                        // Loop back around again and retry the save
                        error = 0;
                    } else {
                        // We've exceeded the allowable buffer
                        // size for this image (we're not willing to go any
                        // further), so hopefully this means that there's some
                        // other type of problem that will keep the image from
                        // saving anyway; just break out of the while loop
                        // and send an error code in order to throw an exception
                        retry = false;
                        if (error == 0) {
                            error = -5;
                        }
                    }
                }
            }
        } else {
            error = -7; // format not allowed
        }

        if (error < 0) {
            throwException(error);
        }
    }

    /**
     * @see ImageWrapper#saveAsCMBitmap(OutputStream, int)
     */
    @Override
    public void saveAsCMBitmap(OutputStream out, int format)
            throws ComoException {
        WrapperUtils.saveAsCMBitmap(this, out, format);
    }

    /**
     * Returns the image size in pixels, or 0 x 0 if no image is loaded
     */
    @Override
    public Dimension getSize() {
        // The one size query that tolerates a missing image. getPixelWidth and getPixelHeight
        // dereference img directly.
        return this.img != null ? new Dimension(
                this.img.getWidth(),
                this.img.getHeight())
                : new Dimension(0, 0);
    }

    /**
     * Resizes the image to the given size in pixels
     */
    @Override
    public void setSize(Dimension newSize) throws ComoException {
        int error = this.img.IMG_resize_bitmap(newSize.width, newSize.height);
        if (error < 0) {
            throwException(error);
        }
    }

    /**
     * Scale the loaded image so that its long edge gets the given length
     *
     * @param maxEdge
     *            Length of longest edge in pixels.
     */
    @Override
    public void scale(int maxEdge) throws ComoException {
        int error = 0;
        int width, height;
        float ratio;
        height = getPixelHeight();
        width = getPixelWidth();
        // The ratio is height over width. For example, 4000 x 3000 with maxEdge 800 gives ratio
        // 0.75 and a result of 800 x 600. Square and portrait images fix the height to maxEdge.
        ratio = (float) height / width;
        if (width > height) {
            // Scale width, compute height
            width = maxEdge;
            height = (int) (width * ratio + 0.5);
        } else {
            // scale height, compute width
            height = (int) maxEdge;
            width = (int) (height / ratio + 0.5);
        }
        // Extreme aspect ratios can round one side to 0, so each side is kept at least 1 pixel.
        if (height < 1) {
            height = 1;
        }
        if (width < 1) {
            width = 1;
        }
        // Scale image
        if (getColorDepth() >= 24) {
            // Bicubic resampling is used only for depths of 24 bits and above. Palette images use
            // the plain resize below.
            error = this.img.IMG_resize_bitmap_bicubic(width, height);
        } else {
            error = this.img.IMG_resize_bitmap(width, height);
        }
        if (error < 0) {
            throwException(error);
        }
    }

    /**
     * Scale the loaded image so that its short edge gets the given length
     *
     * @param minEdge
     *            length of the short edge in pixels.
     */
    @Override
    public void upscale(int minEdge) throws ComoException {
        int error = 0;
        int width, height;
        float ratio;
        height = getPixelHeight();
        width = getPixelWidth();
        // The short edge gets minEdge. For example, 4000 x 3000 with minEdge 1500 becomes 2000 x
        // 1500.
        ratio = (float) height / width;
        if (width > height) {
            // scale height
            height = minEdge;
            width = (int) (height / ratio + 0.5);
        } else {
            // Scale width
            width = minEdge;
            height = (int) (width * ratio + 0.5);
        }
        if (height < 1) {
            height = 1;
        }
        if (width < 1) {
            width = 1;
        }
        // Scale image
        if (getColorDepth() >= 24) {
            error = this.img.IMG_resize_bitmap_bicubic(width, height);
        } else {
            error = this.img.IMG_resize_bitmap(width, height);
        }
        if (error < 0) {
            throwException(error);
        }
    }

    /**
     * Scale the loaded image to fit the given size, keeping the aspect ratio
     *
     * @param maxWidth
     *            The maximum width for the loaded image
     * @param maxHeight
     *            The maximum height for the loaded image
     */
    @Override
    public void scale(int maxWidth, int maxHeight) throws ComoException {
        Dimension aspectRatioDimension =
                WrapperUtils.getAspectRatioDimensionForScale(
                        new Dimension(getPixelWidth(), getPixelHeight()),
                        maxWidth, maxHeight);

        int error = 0;
        int orgWidth = (int) aspectRatioDimension.getWidth();
        int orgHeight = (int) aspectRatioDimension.getHeight();

        // Scale image
        if (getColorDepth() >= 24) {
            error = this.img.IMG_resize_bitmap_bicubic(orgWidth, orgHeight);
        } else {
            error = this.img.IMG_resize_bitmap(orgWidth, orgHeight);
        }
        if (error < 0) {
            throwException(error);
        }
    }

    @Override
    public boolean loadIRBs(File file) throws ComoException {
        return WrapperUtils.loadIRBs(this, file);
    }

    @Override
    public boolean loadIRBs(DataIO io) throws ComoException {
        return WrapperUtils.loadIRBs(this, io);
    }

    @Override
    public boolean saveIRBsToJPG(DataIO in, DataIO out) throws ComoException {
        return WrapperUtils.saveIRBsToJPG(this, in, out);
    }

    @Override
    public boolean hasClipping() {
        // True as soon as an IRB with id 2999 exists, even if the path it names has no points.
        boolean result = false;
        if (this.irbs != null) {
            // check if this ImageWrapper contains a clipping
            for (int i = 0; i < this.irbs.size(); i++) {
                AdobeIRB irb = (AdobeIRB) (this.irbs.get(i));
                if (irb.getId() == 2999) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns the smallest rectangle R around the clipping with R.x, R.y the
     * coordinate of the upper left corner w.r.t. the image and R.width, R.height
     * the width and height of R
     */
    @Override
    public Rectangle getRectAroundClipping() throws ComoException {
        // Returns an all-zero rectangle when there is no image or there are no IRBs.
        int left, right, top, bottom, width, height;
        left = right = top = bottom = width = height = 0;
        double scaleX, scaleY;
        String clipName;
        ByteArrayAccessor ba;
        AdobeIRB irb;

        Rectangle result = new Rectangle();

        if (this.img != null && this.irbs != null) {
            width = getPixelWidth();
            height = getPixelHeight();
            // Same fixed-point scaling as in applyClipping: path coordinates are fractions of the
            // image size in units of 2^24.
            scaleX = width / 16777216.0; // 2^24
            scaleY = height / 16777216.0;
            Bezier bez = new Bezier();

            // check if this ImageWrapper contains a clipping
            clipName = null;

            // The bounds start inverted so that the first clamped point sets them. If no path
            // point is found, they stay inverted, and the width and height below come out as 1 -
            // width and 1 - height.
            left = width;
            right = 0;
            top = height;
            bottom = 0;
            for (int irbIdx = 0; irbIdx < this.irbs.size(); irbIdx++) {
                irb = (AdobeIRB) (this.irbs.get(irbIdx));
                if (irb.getId() == 2999) {
                    ba = new ByteArrayAccessor(irb.data, true);
                    clipName = ba.pascalString(irb.getResDataOfs());
                    break;
                }
            }

            // if this ImageWrapper contains a clipping, extend the rectangle
            // over all points of the clipping path
            if (clipName != null && clipName.length() > 0) {
                for (int irbIdx = 0; irbIdx < this.irbs.size(); irbIdx++) {
                    irb = (AdobeIRB) (this.irbs.get(irbIdx));
                    if (clipName.equals(irb.getName())) {
                        int spCount = irb.getSubPathCount();
                        int segmentCount = 0;
                        for (int sp = 0; sp < spCount; sp++) {
                            segmentCount = irb.getSubPathSegmentCount(sp);
                            for (int segment = 0;
                                    segment < segmentCount;
                                    segment++) {
                                Point[] points =
                                        irb.getSubPathSegment(sp, segment);
                                // Each segment has four control points: two anchors and two Bezier
                                // handles. All four are scaled before the curve is flattened.
                                for (int p = 0; p < 4; p++) {
                                    points[p].x = (int) Math.round(
                                            points[p].x * scaleX);
                                    points[p].y = (int) Math.round(
                                            points[p].y * scaleY);
                                }
                                int numPoints = 16;
                                Point[] bezierPoly = bez.createPolygon(points[0],
                                        points[1], points[2],
                                        points[3], numPoints);

                                for (int pointIdx = 0; pointIdx < numPoints;
                                        pointIdx++) {
                                    int x = bezierPoly[pointIdx].x;
                                    int y = bezierPoly[pointIdx].y;

                                    if (x < 0) {
                                        x = 0;
                                    }
                                    if (x > width - 1) {
                                        x = width - 1;
                                    }
                                    if (y < 0) {
                                        y = 0;
                                    }
                                    if (y > height - 1) {
                                        y = height - 1;
                                    }
                                    if (left > x) {
                                        left = x;
                                    }
                                    if (right < x) {
                                        right = x;
                                    }
                                    if (top > y) {
                                        top = y;
                                    }
                                    if (bottom < y) {
                                        bottom = y;
                                    }
                                }
                            }
                        }
                    }
                }
            }



            // Bounds are inclusive pixel indices, so the size is right - left + 1. For example,
            // left 10 and right 19 give width 10.
            result.x = left;
            result.y = top;
            result.width = right - left + 1;
            result.height = bottom - top + 1;
        }

        return result;
    }

    /**
     * Fills the area outside the clipping with white (255,255,255)
     */
    @Override
    public boolean applyClipping() throws ComoException {
        return applyClipping(255, 255, 255);
    }

    /**
     * Fills the area outside the clipping with a given color (red,green,blue)
     */
    @Override
    public boolean applyClipping(int red, int green, int blue)
            throws ComoException {
        // Works on scanlines. Each sub path of the named clipping path becomes a polygon. For
        // every row the polygon edge crossings are toggled in a per-column flag array, and pixels
        // that are not inside are overwritten. Returns false when there is no image, no IRBs, or
        // no usable clipping polygon.
        int x, y, poly, polyCount, point;
        int width, height, p, oldSize, newSize, idx, spCount, segmentCount;
        double slope, ofs;
        boolean inside;
        boolean result = false;
        int colDepth;
        String clipName;
        byte[] pixelRow;
        int val;
        ArrayList<ArrayList<Point>> polyArr;
        ArrayList<Point> subPathPoly;
        ByteArrayAccessor ba;
        AdobeIRB irb;

        if (this.img != null && this.irbs != null) {
            width = getPixelWidth();
            height = getPixelHeight();
            // Clipping path coordinates are fixed-point fractions of the image size in units of
            // 2^24. For example, x = 8388608 (2^23) in a 1000-pixel-wide image maps to 500.
            double scaleX = width / 16777216.0; // 2^24
            double scaleY = height / 16777216.0;
            Bezier bez = new Bezier();

            // check if this ImageWrapper contains a clipping
            clipName = null;
            polyArr = null;
            subPathPoly = null;
            // Only the first IRB with id 2999 is used. Its Pascal string names the path IRB that
            // holds the clipping outline.
            for (p = 0; p < this.irbs.size(); p++) {
                irb = (AdobeIRB) (this.irbs.get(p));
                if (irb.getId() == 2999) {
                    ba = new ByteArrayAccessor(irb.data, true);
                    clipName = ba.pascalString(irb.getResDataOfs());
                    break;
                }
            }

            if (clipName != null && clipName.length() > 0) { // if this ImageWrapper contains a clipping, collect
                // the polygons of its sub paths in a polygon list "polyArr"
                for (p = 0; p < this.irbs.size(); p++) {
                    irb = (AdobeIRB) (this.irbs.get(p));
                    if (clipName.equals(irb.getName())) {
                        spCount = irb.getSubPathCount();
                        segmentCount = 0;
                        for (int sp = 0; sp < spCount; sp++) {
                            segmentCount = irb.getSubPathSegmentCount(sp);
                            for (int segment = 0;
                                    segment < segmentCount;
                                    segment++) {
                                Point[] points =
                                        irb.getSubPathSegment(sp, segment);
                                for (int i = 0; i < 4; i++) {
                                    points[i].x = (int) Math.round(
                                            points[i].x * scaleX);
                                    points[i].y = (int) Math.round(
                                            points[i].y * scaleY);
                                }
                                // Each Bezier segment is flattened into 16 points. The colinear
                                // pass below needs at least 3 new points per segment.
                                Point[] bezierPoly = bez.createPolygon(points[0],
                                        points[1], points[2],
                                        points[3], 16);

                                if (subPathPoly == null) {
                                    subPathPoly = new ArrayList<>(
                                            bezierPoly.length * 2);
                                }

                                oldSize = subPathPoly.size();
                                for (int i = 0; i < bezierPoly.length; i++) {
                                    subPathPoly.add(bezierPoly[i]);
                                }
                                newSize = subPathPoly.size();

                                // Remove multiple, colinear points from
                                // polygon since an error in the Xmin/Xmax,
                                // Ymin/Ymax calculation is possible
                                // otherwise
                                // This situation may arise
                                // at the boundaries x = 0, y = 0, x = width-1
                                // and y = height-1 of the image since the
                                // polygon does not get clipped to this area
                                // beforehand (it might be that the polygon is
                                // even closed here instead of being open)
                                idx = newSize - 3;
                                // Walks backwards over the triples that start in the points just
                                // appended. The cross-product test also catches duplicate points,
                                // since a zero-length side makes both products 0. The middle point
                                // of a colinear triple is removed, and the walk stops before
                                // touching earlier segments.
                                Point p0 = subPathPoly.get(idx);
                                Point p1 = subPathPoly.get(idx + 1);
                                Point p2 = subPathPoly.get(idx + 2);
                                while (idx > oldSize - 1) {
                                    if ((p0.y - p1.y) * (p1.x - p2.x)
                                            == (p1.y - p2.y) * (p0.x - p1.x)) {
                                        // remove p1
                                        subPathPoly.remove(idx + 1);
                                    } else {
                                        // shift points to the left
                                        p2 = p1;
                                    }
                                    p1 = p0;
                                    idx--;
                                    if (idx > -1) {
                                        p0 = subPathPoly.get(idx);
                                    }
                                }
                            }
                            // Sub paths with fewer than 3 points after reduction enclose no area
                            // and are dropped. subPathPoly is reset so that the next sub path
                            // starts its own list.
                            if (subPathPoly != null) {
                                if (subPathPoly.size() > 2) {
                                    if (polyArr == null) {
                                        // create the polyArr array first
                                        polyArr = new ArrayList<>();
                                    }
                                    // add the subPathPoly to the polyArr
                                    // array
                                    polyArr.add(subPathPoly);
                                }
                                subPathPoly = null;
                            }
                        }
                    }
                }
            }

            // Computed once, before the scan. For 24-bit images this returns -1 and is not used.
            // For palette images it can replace an unused palette entry with the fill color.
            int palIdx = getBestMatchingPalIndex(red, green, blue);

            if (polyArr != null) {
                // scan the image line by line against the polygon list
                inside = false;
                x = 0;
                y = 0;
                // One flag per column. A set flag means an odd number of edge crossings fall on
                // that pixel in the current row.
                boolean[] intersections = new boolean[width];
                pixelRow = WrapperUtils.createPixelRowBuffer(this);
                for (y = 0; y < height; y++) {
                    Arrays.fill(intersections, false);
                    // check for intersections of the current line with every polygon
                    for (poly = 0; poly < polyArr.size(); poly++) {
                        subPathPoly = polyArr.get(poly);
                        polyCount = subPathPoly.size() - 1;
                        Point p2 = subPathPoly.get(0);
                        // Vertices are clamped into the image in place. This changes the stored
                        // polygon, which is harmless because clamping again gives the same result.
                        // It also keeps every computed crossing x inside the flag array.
                        p2.x = Math.max(p2.x, 0);
                        p2.x = Math.min(p2.x, width - 1);
                        p2.y = Math.max(p2.y, 0);
                        p2.y = Math.min(p2.y, height - 1);
                        for (point = 0; point < polyCount; point++) {
                            Point p1 = p2;
                            p2 = subPathPoly.get(point + 1);
                            p2.x = Math.max(p2.x, 0);
                            p2.x = Math.min(p2.x, width - 1);
                            p2.y = Math.max(p2.y, 0);
                            p2.y = Math.min(p2.y, height - 1);
                            // Horizontal segments are skipped, because they never give a single
                            // crossing point.
                            if ((p1.y >= y || p2.y >= y)
                                    && ((p1.y <= y || p2.y <= y))
                                    && (p1.y != p2.y)) {
                                // A vertex lying on the row is counted only for the segment that
                                // continues to smaller y. A vertex that the outline passes through
                                // is then toggled once, while a peak or valley is toggled twice or
                                // not at all, so the inside/outside parity stays correct.
                                if (y == p1.y) {
                                    // only add one intersection when the
                                    // y value of the line corresponds to
                                    // one of the start points of a segment,
                                    // in order to avoid double points, if
                                    // possible
                                    if (p2.y < p1.y) {
                                        intersections[p1.x] =
                                                !intersections[p1.x];
                                    }
                                } else if (y == p2.y) {
                                    // only add one intersection when the
                                    // y value of the line corresponds to
                                    // one of the endpoints of a segment,
                                    // in order to avoid double points, if
                                    // possible
                                    if (p1.y < p2.y) {
                                        intersections[p2.x] =
                                                !intersections[p2.x];
                                    }
                                } else if ((y > p1.y && y < p2.y)
                                        || (y > p2.y && y < p1.y)) {
                                    if (p1.x == p2.x) {
                                        x = p1.x; // vertical line
                                    } else {
                                        // Row y lies strictly between the endpoint rows here, so
                                        // the crossing x lies between p1.x and p2.x and stays
                                        // within the clamped range.
                                        slope = (double) (p2.y - p1.y) / (p2.x - p1.x);
                                        ofs = p2.y - slope * p2.x;
                                        x = (int) Math.round((y - ofs) / slope);
                                    }

                                    // Use an XOR expression to negate intersections[x]
                                    // in order to enable handling "a notch" with an
                                    // even number of horizontal intersection points
                                    intersections[x] = !intersections[x];
                                }
                            }
                        }
                    }

                    // walk through the current line of the image
                    // and fill the area outside the clipping with the new color
                    colDepth = getColorDepth();
                    int error = this.img.IMGLOW_get_raster(y, pixelRow);
                    if (error < 0) {
                        throwException(error);
                    }
                    // The crossing pixel itself flips the state. On entry it counts as inside, and
                    // on exit it counts as outside and is painted.
                    inside = false;
                    for (x = 0; x < width; x++) {
                        if (intersections[x]) {
                            inside = !inside;
                        }

                        if (!inside) {
                            // Only 24, 8, 4 and 1 bit depths are painted. Rows of other depths are
                            // read and written back unchanged.
                            if (colDepth == 24) {
                                // we write the pixelRow array using BGR order,
                                // not RGB order
                                pixelRow[x * 3] = (byte) blue;
                                pixelRow[x * 3 + 1] = (byte) green;
                                pixelRow[x * 3 + 2] = (byte) red;
                            } else if (colDepth == 8) {
                                pixelRow[x] = (byte) palIdx;
                            } else if (colDepth == 4) {
                                // Even columns use the low nibble and odd columns the high nibble.
                                // Within a byte, the 1-bit layout below uses bit x % 8. Both must
                                // match the packing read in getBestMatchingPalIndex and written in
                                // frame.
                                if (x % 2 == 0) {
                                    pixelRow[x / 2] =
                                            (byte) ((pixelRow[x / 2] & 0xF0)
                                                    | palIdx);
                                } else {
                                    pixelRow[x / 2] =
                                            (byte) ((pixelRow[x / 2] & 0x0F)
                                                    | (palIdx << 4));
                                }
                            } else if (colDepth == 1) {
                                val = pixelRow[x / 8] & 0xFF;
                                if (palIdx == 0) {
                                    pixelRow[x / 8] =
                                            (byte) (val & ~(1 << (x % 8)));
                                } else {
                                    pixelRow[x / 8] =
                                            (byte) (val | (1 << (x % 8)));
                                }
                            }
                        }
                    }
                    // store y-th line of image
                    error = this.img.IMGLOW_put_raster(y, pixelRow);
                    if (error < 0) {
                        throwException(error);
                    }
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * Removes the effects of the clipping path from the image.
     */
    @Override
    public void removeClipping() {
        // Drops every IRB, not only the clipping path.
        this.irbs = null;
    }

    /**
     * Flips the image horizontally or vertically
     *
     * @param vertical
     *            if true, the image gets flipped vertically
     */
    @Override
    public void flip(boolean vertical) throws ComoException {
        int error = 0;

        if (vertical) {
            error = this.img.IMG_flip_bitmapy();
        } else {
            error = this.img.IMG_flip_bitmapx();
        }

        if (error < 0) {
            throwException(error);
        }
    }

    /**
     * Rotates the image
     *
     * @param degrees
     *            The amount of degrees to rotate the image
     */
    @Override
    public void rotate(float degrees) throws ComoException {
        // RasterMaster takes hundredths of a degree. For example, 90 becomes 9000 and 12.5 becomes
        // 1250.
        int error = this.img.IMG_rotate_bitmap(Math.round(degrees * 100));
        if (error < 0) {
            throwException(error);
        }
    }

    /**
     * Adds a frame of fixed width to the image
     */
    @Override
    public void frame(int left, int top, int right, int bottom, int red,
            int green, int blue) throws ComoException {
        // The frame widths are added to the image size. For example, 100 x 50 with left 10, right
        // 10, top 5 and bottom 5 becomes 120 x 60, with the original placed at (10, 5).
        int x, width, y, height, newWidth, newHeight;
        int palIdx, colDepth, error;
        byte[] pixelRow;
        int val;
        Snowbnd oldImg;

        width = getPixelWidth();
        height = getPixelHeight();
        newWidth = width + left + right;
        newHeight = height + top + bottom;

        // add a frame in the color red, green, blue to the image
        oldImg = this.img;
        // The working image becomes a copy, and the original is kept in oldImg. The resize and the
        // fill below overwrite the working pixels, and the original is merged back at (left, top)
        // as the last step. That merge must come after the fill, or the fill would cover the
        // image.
        this.img = oldImg.IMG_get_bitmap_block(0, 0, width, height);

        error = this.img.IMG_resize_bitmap(newWidth, newHeight);
        if (error < 0) {
            throwException(error);
        }

        // Looked up after the resize, so the palette scan covers the enlarged image.
        palIdx = getBestMatchingPalIndex(red, green, blue);
        if (palIdx == -1) {
            // Used for images of 24 bits and above. The color is packed as blue << 16 | green << 8
            // | red. For example, red 255, green 128, blue 0 gives 0x0080FF.
            error = this.img.IMG_erase_rect(0, 0, newWidth, newHeight,
                    (blue << 16) + (green << 8) + red, 1, 0);
            if (error < 0) {
                throwException(error);
            }
        } else {
            // paint image to the color of the frame first
            colDepth = getColorDepth();

            pixelRow = WrapperUtils.createPixelRowBuffer(this);
            // Palette images are filled pixel by pixel with the matched index across the whole new
            // size.
            for (y = 0; y < newHeight; y++) {
                error = this.img.IMGLOW_get_raster(y, pixelRow);
                if (error < 0) {
                    throwException(error);
                }
                for (x = 0; x < newWidth; x++) {
                    if (colDepth == 8) {
                        pixelRow[x] = (byte) palIdx;
                    } else if (colDepth == 4) {
                        if (x % 2 == 0) {
                            pixelRow[x / 2] = (byte) ((pixelRow[x / 2] & 0xF0)
                                    | palIdx);
                        } else {
                            pixelRow[x / 2] = (byte) ((pixelRow[x / 2] & 0x0F)
                                    | (palIdx << 4));
                        }
                    } else if (colDepth == 1) {
                        val = pixelRow[x / 8] & 0xFF;
                        if (palIdx == 0) {
                            pixelRow[x / 8] =
                                    (byte) (val & ~(1 << (x % 8)));
                        } else {
                            pixelRow[x / 8] =
                                    (byte) (val | (1 << (x % 8)));
                        }
                    }
                }
                // store y-th line of image
                error = this.img.IMGLOW_put_raster(y, pixelRow);
                if (error < 0) {
                    throwException(error);
                }
            }
        }

        // add old image to the framed
        error = this.img.IMG_merge_block(oldImg, left, top, 0);
        if (error < 0) {
            throwException(error);
        }
    }

    private int getMaxPalColors() {
        // 1 << bitCount palette entries for depths below 24 bits, for example 256 at 8 bits.
        // Returns 0 for true-color images or when no image is loaded.
        int result = 0;
        if (this.img != null) {
            int bitCount = this.img.dis_dib.header.biBitCount;
            if (bitCount < 24) {
                result = 1 << this.img.dis_dib.header.biBitCount;
            }
        }
        return result;
    }

    /**
     * Searches the palette for the entry closest to the given color
     */
    private int getBestMatchingPalIndex(int red, int green, int blue)
            throws ComoException {
        // Returns -1 when no image is loaded or the depth is 24 bits or more. Otherwise it returns
        // a palette index, and as a side effect it may overwrite an unused palette entry with the
        // requested color.
        int result = -1;

        if (this.img != null) {
            int bitCount = this.img.dis_dib.header.biBitCount;
            if (bitCount < 24) {
                Rgbquad[] pal = this.img.dis_dib.pRgb;
                int matchIdx = 0;
                // 765 = 3 * 255 is the largest possible sum of absolute channel differences.
                // Because the comparison below is strict, an entry exactly 765 away is never
                // chosen, and index 0 is kept in that case.
                int matchDif = 765;
                int idx;
                for (idx = 0; idx < pal.length; idx++) {
                    // compute distance in "RGB space" between palette
                    // entry and color
                    int dif = Math.abs((pal[idx].rgbRed & 0xFF) - red)
                            + Math.abs((pal[idx].rgbGreen & 0xFF) - green)
                            + Math.abs((pal[idx].rgbBlue & 0xFF) - blue);
                    if (dif < matchDif) {
                        matchDif = dif;
                        matchIdx = idx;
                    }
                }
                result = matchIdx;

                // if there is no exact match, try to find an unused palette
                // entry and replace it with the color
                // 0 means exact color match was found in current palette
                if (matchDif > 0) {
                    // Finding an unused entry means reading every row of the image, so the cost
                    // grows with the pixel count. This only happens when there is no exact color
                    // match.
                    int error;
                    int val, palIdx;
                    int width = getPixelWidth();
                    int height = getPixelHeight();
                    int row, column;

                    byte[] pixelRow = WrapperUtils.createPixelRowBuffer(this);

                    // One flag per possible pixel value: 2, 16 or 256 entries. Only columns below
                    // the image width are scanned, so padding bits in a row never mark an entry as
                    // used.
                    byte[] used = new byte[1 << bitCount];
                    Arrays.fill(used, (byte) 0);

                    for (row = 0; row < height; row++) {
                        error = this.img.IMGLOW_get_raster(
                                row, pixelRow);
                        if (error < 0) {
                            throwException(error);
                        }
                        // only look at each pixel value
                        for (column = 0; column < width; column++) {
                            if (bitCount == 8) {
                                used[pixelRow[column] & 0xFF] = 1;
                            } else if (bitCount == 4) {
                                if (column % 2 == 0) {
                                    palIdx = pixelRow[column / 2] & 0x0F;
                                } else {
                                    palIdx = (pixelRow[column / 2] & 0xF0) >> 4;
                                }
                                used[palIdx] = 1;
                            } else if (bitCount == 1) {
                                val = pixelRow[column / 8] & 0xFF;
                                if ((val & (1 << (column % 8))) != 0) {
                                    used[1] = 1;
                                } else {
                                    used[0] = 1;
                                }
                            }
                        }
                    }
                    // search for unused entry in palette
                    for (idx = 0; idx < used.length; idx++) {
                        // The first unused index is taken and its palette entry is replaced. If
                        // every index is used, the closest match found above is returned
                        // unchanged.
                        if (used[idx] == 0) {
                            // replace color
                            Rgbquad[] rgb = this.img.dis_dib.pRgb;
                            rgb[idx] = new Rgbquad();
                            rgb[idx].rgbRed = (byte) red;
                            rgb[idx].rgbGreen = (byte) green;
                            rgb[idx].rgbBlue = (byte) blue;
                            result = idx;
                            break; // jump out of for-loop
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Supplies a convenient way to lookup the textual error description of any
     * RasterMaster error number
     */
    private static String getErrorText(int error) {
        String result; // facilitates single method return

        switch (error) {
        case ERR_FORMAT_ID_CONVERSION:
            result = "format id conversion error";
            break;
        case ERR_FORMAT_DETECTION_FAILED:
            result = "format detection failed";
            break;
        case -38:
            result = "exception error (internal error; most "
                    + "likely caused by insufficient memory) "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -37:
            result = "no ABIC plug-in code in this version "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -36:
            result = "no PDF code in this version "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -35:
            result = "TWAIN driver cannot do fast transfer "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -34:
            result = "Autofeed fail in the TWAIN scanner "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -33:
            result = "not supported in this version"
                    + " (Snowbound RM err# " + error + ")";
            break;
        case -32:
            result = "not a tiled TIFF image "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -31:
            result = "could not find the .TIF tag "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -30:
            result = "no delay time found for animated GIF "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -29:
            result = "no more pages in scanner document feeder "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -28:
            result = "no more pages in scanner document feeder "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -27:
            result = "unsupported compression "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -26:
            result = "no transparency color information found "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -25:
            result = "format does not support on the fly "
                    + "decompression (Snowbound RM err# " + error + ")";
            break;
        case -24:
            result = "DLL not loaded for platinum Win3.x version "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -23:
            result = "no LZW or GIF code in this version "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -22:
            result = "operation does not support palette images "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -21:
            result = "attempt to save with unsupported pixel depth "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -20:
            result = "runtime version not allowed for design mode "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -19:
            result = "evaluation version has expired"
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -18:
            result = "canceled by user "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -17:
            result = "can't find TWAIN-DLL "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -16:
            result = "error opening scanner driver "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -15:
            result = "TWAIN scanner driver not found"
                    + " (Snowbound RM err# " + error + ")";
            break;
        case -14:
            result = "no image found in clipboard "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -13:
            result = "bad image handle "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -12:
            result = "end of file encountered "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -11:
            result = "specified page does not exist "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -10:
            result = "bad display area specified "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -9:
            result = "error writing data to disk "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -8:
            result = "no bitmap found "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -7:
            result = "format not allowed "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -6:
            result = "can't create file "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -5:
            result = "bad return (internal problem) "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -4:
            result = "bad string "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -3:
            result = "file format bad or unreadable "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -2:
            result = "file not found "
                    + "(Snowbound RM err# " + error + ")";
            break;
        case -1:
            result = "out of memory "
                    + "(Snowbound RM err# " + error + ")";
            break;
        default:
            result = "unrecognized error code: " + error;
            break;
        }

        return result;
    }

    /**
     * Throws a new ComoException containing an error message and the
     * corresponding numerical RasterMaster error number
     */
    static void throwException(int rmError) throws ComoException {
        // Always throws. Callers rely on that and never use the code afterwards.
        throw new ComoException(
                "RasterMaster error #" + rmError + ", " + getErrorText(rmError),
                ErrorType.THIRDPARTY_LIB_ERROR);
    }

    /**
     * Returns the given value, or throws if it is a negative RasterMaster error code.
     */
    private int validateIntValue(int value) throws ComoException {
        if (value < 0) {
            throwException(value);
        }
        return value;
    }

    public Snowbnd getInternalSnowboundImage() {
        return img;
    }

    /**
     * Returns the raw list of IRB blocks
     *
     * @return A list of AdobeIRB objects
     */
    @Override
    public ArrayList<AdobeIRB> getIrbs() {
        // Returns the stored list itself, so changes to it affect this wrapper.
        return irbs;
    }

    /**
     * Sets the raw list of IRB blocks
     *
     * @param irbs A list of AdobeIRB objects
     */
    @Override
    public void setIrbs(ArrayList<AdobeIRB> irbs) {
        this.irbs = irbs;
    }

    @Override
    public MediaAnalyzer getMediaAnalyzer() {
        return ma;
    }

    @Override
    public BufferedImage getInternalBufferedImage() {
        // not implemented for RasterMaster
        return null;
    }

    @Override
    public void setInternalBufferedImage(BufferedImage bufferedImage) {
        // does nothing for RasterMaster
    }

    @Override
    public File createFpo(File originalImageFile, File fpoFile, Dimension pixelDimension, int fpoResolution, boolean isSmartFPO)
            throws ComoException {
        // not implemented for RasterMaster
        return null;
    }

    @Override
    public void fillTransparentAreas() throws ComoException {
        // does nothing in RasterMaster
    }
}
