/*
 * Identifies a media or document format from the first 64 bytes of data, refined by a file-name
 * extension when one is known. Callers either use the static detectFormat methods, or drive an
 * instance themselves. The static methods read a DataIO, or a file wrapped in a read-only
 * FileDataIO, chunk by chunk and then restore its position. Driving an instance means calling
 * initialize, then addBytes until it reports enough bytes, then getDetectedFormat. An instance
 * holds a fixed 64-byte buffer, a fill count and the optional name. Detection runs a chain of
 * signature tests, falls back to the extension alone when fewer than 64 bytes arrived, and finally
 * uses the extension to split shared container signatures into specific Format values.
 */
package com.drasalor.common.media;

import com.drasalor.common.tools.exceptions.ComoException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Class for detecting media formats. Better use the static detectFormat() methods
 * to detect the format for a file or a DataIO instance.
 * If the signature is not sufficient or not clear the file extension, when known, is used
 * to determine or refine the format.
 * <p>
 * The more complex methods addBytes() and hasSufficientBytes() can be used direct.
 * They are necessary when multiple byte arrays must be checked to reduce memory consumption.
 */
public class FormatDetector {

    /**
     * The major categories of the different types of elements.
     */
    public enum MediaClass {
        /**
         * The string given to each constant is what Format stores in its mediaClass field and what
         * getEnum and Format.getFormatsByClass compare against, not the constant name.
         */
        IMAGE("ClassImage"),
        VIDEO("ClassVideo"),
        SOUND("ClassSound"),
        OTHER("ClassOther");

        /**
         * Value to use in the database for this enum.
         */
        public final String value;

        MediaClass(String value) {
            this.value = value;
        }

        /**
         * Method is used for mapping DB values to the enum.
         * @param value value which corresponds to the MediaClass enum that is to be given out
         * @return from the given value the corresponding MediaClass is returned as an enum
         */
        public static MediaClass getEnum(String value) {
            // Linear scan that matches the stored value exactly and case-sensitively, so
            // getEnum("ClassVideo") returns VIDEO while getEnum("VIDEO") or a null argument falls
            // through to the exception.
            for (MediaClass v : values()) {
                if (v.value.equals(value)) {
                    return v;
                }
            }
            throw new IllegalArgumentException("Required type is not defined");
        }
    }

    /**
     * The supported formats with their internal id's for generic use, their exact ui names and
     * the format ids as used as media format IDs in the DB tables.
     */
    public enum Format {
        // images
        BMP("FormatBMP", "bmp", "BMP", "bmp", MediaClass.IMAGE),
        EPS("FormatEPS", "eps", "EPS", "eps", MediaClass.IMAGE),
        GIF("FormatGIF", "gif", "GIF", "gif", MediaClass.IMAGE),
        JPG("FormatJPG", "jpg", "JPG", "jpg", MediaClass.IMAGE),
        /**
         * Shares both the dbId and the extension "jpg" with JPG but is declared after it, so the
         * dbId and extension lookups always return JPG; ADOBE_JPG is reached only through
         * signature detection, its id or its UI name.
         */
        ADOBE_JPG("FormatAdobeJPG", "jpg", "ADOBE_JPG", "jpg", MediaClass.IMAGE),
        PNG("FormatPNG", "png", "PNG", "png", MediaClass.IMAGE),
        PSD("FormatPSD", "psd", "PSD", "psd", MediaClass.IMAGE),
        TIF("FormatTIF", "tif", "TIF", "tif", MediaClass.IMAGE),              // Intel and Motorola
        PDF("FormatPDF", "pdf", "PDF", "pdf", MediaClass.IMAGE),
        AI("FormatAI", "ai", "AI", "ai", MediaClass.IMAGE),
        WEBP("FormatWEBP", "webp", "WEBP", "webp", MediaClass.IMAGE),
        // videos
        WMV("FormatWMV", "wmv", "WMV", "wmv", MediaClass.VIDEO),
        AVI("FormatAVI", "avi", "AVI", "avi", MediaClass.VIDEO),
        MOV("FormatMOV", "mov", "MOV", "mov", MediaClass.VIDEO),
        MP4("FormatMP4", "mp4", "MP4", "mp4", MediaClass.VIDEO),
        MPG("FormatMPG", "mpg", "MPG", "mpg", MediaClass.VIDEO),
        MKV("FormatMKV", "mkv", "MKV", "mkv", MediaClass.VIDEO),
        RM("FormatRM", "rm", "RM", "rm", MediaClass.VIDEO),
        M4V("FormatM4V", "m4v", "M4V", "m4v", MediaClass.VIDEO),
        FLV("FormatFLV", "flv", "FLV", "flv", MediaClass.VIDEO),
        WEBM("FormatWEBM", "webm", "WEBM", "webm", MediaClass.VIDEO),
        // audios
        MIDI("FormatMIDI", "mid", "MIDI", "mid", MediaClass.SOUND),
        MP3("FormatMP3", "mp3", "MP3", "mp3", MediaClass.SOUND),
        WAV("FormatWAV", "wav", "WAV", "wav", MediaClass.SOUND),
        WMA("FormatWMA", "wma", "WMA", "wma", MediaClass.SOUND),
        // other document formats
        SWF("FormatSWF", "swf", "SWF", "swf", MediaClass.OTHER),
        QXD("FormatQXD", "qxd", "QXD", "qxd", MediaClass.OTHER),
        /**
         * Unlike the other constants, the dbId "ind" differs from the file extension "indd", so
         * lookups by dbId and by extension need different strings.
         */
        IND("FormatIND", "ind", "IND", "indd", MediaClass.OTHER),
        ZIP("FormatZIP", "zip", "ZIP", "zip", MediaClass.OTHER),
        TXT("FormatTXT", "txt", "TXT", "txt", MediaClass.OTHER),
        DOC("FormatDOC", "doc", "DOC", "doc", MediaClass.OTHER),
        DOCX("FormatDOCX", "docx", "DOCX", "docx", MediaClass.OTHER),
        XLS("FormatXLS", "xls", "XLS", "xls", MediaClass.OTHER),
        XLSX("FormatXLSX", "xlsx", "XLSX", "xlsx", MediaClass.OTHER),
        PPT("FormatPPT", "ppt", "PPT", "ppt", MediaClass.OTHER),
        PPTX("FormatPPTX", "pptx", "PPTX", "pptx", MediaClass.OTHER),
        FLA("FormatFLA", "fla", "FLA", "fla", MediaClass.OTHER),
        ASPX("FormatASPX", "aspx", "ASPX", "aspx", MediaClass.OTHER),
        CFBF("FormatCFBF", "cfbf", "CFBF", "cfbf", MediaClass.OTHER), // container for DOC, XLS, PPT and FLA
        /**
         * Classified as OTHER although MOV is VIDEO; signature detection returns it only for ftyp
         * data with brand "qt  " that did not already match the MOV test.
         */
        QUICKTIME("FormatQuickTime", "qt", "QuickTime", "qt", MediaClass.OTHER),
        ASF("FormatASF", "asf", "ASF", "asf", MediaClass.OTHER); // container for WMV and WMA

        /**
         * ID contants for generic use.
         */
        public final String id;

        /**
         * ID's for database attributes.
         */
        public final String dbId;

        /**
         * Format name used in user interface components.
         */
        public final String uiName;

        /**
         * Used file extension.
         */
        public final String fileExt;

        /**
         * Media class which corresponds to the format.
         */
        public final String mediaClass;

        Format(String id, String dbId, String uiName, String fileExt, MediaClass mediaClass) {
            this.id = id;
            this.dbId = dbId;
            this.uiName = uiName;
            this.fileExt = fileExt;
            // Only the string value is kept, so comparisons elsewhere must use values like
            // "ClassImage" rather than MediaClass constants.
            this.mediaClass = mediaClass.value;
        }

        /**
         * Will generate an array of formats which fit to the specified media class
         *
         * @param mediaClass the media class for which the formats shall be mapped
         * @return an array of Formats
         */
        public static Format[] getFormatsByClass(String mediaClass) {
            // Filters on the stored string, so getFormatsByClass("ClassSound") returns MIDI, MP3,
            // WAV and WMA in declaration order, while an enum name such as "SOUND" yields an empty
            // array rather than an exception.
            return Arrays.stream(values()).filter(format -> format.mediaClass.equals(mediaClass)).toArray(Format[]::new);
        }

        /**
         * Method will map the Format for the specified id.
         *
         * @param id the id for which the Format is to request
         * @return source format for the given id
         */
        public static Format getFormatById(String id) {
            try {
                // findFirst().get() throws NoSuchElementException when nothing matches, including
                // a null id; the catch turns it into IllegalArgumentException naming the rejected
                // value, the same pattern used by the three lookups below.
                return Arrays.stream(values()).filter(format -> format.id.equals(id)).findFirst().get();
            } catch (NoSuchElementException nsee) {
                throw new IllegalArgumentException("Illegal format id '" + id + "'");
            }
        }

        /**
         * Method will map the Format for the given database ID.
         *
         * @param dbId the field ID used for data base attributes for which the Format is to request
         * @return source format for the given database ID
         */
        public static Format getFormatByDbId(String dbId) {
            try {
                // When several constants share a dbId, as JPG and ADOBE_JPG do with "jpg", the
                // earlier-declared one is returned.
                return Arrays.stream(values()).filter(format -> format.dbId.equals(dbId)).findFirst().get();
            } catch (NoSuchElementException nsee) {
                throw new IllegalArgumentException("Illegal format dbId '" + dbId + "'");
            }
        }

        /**
         * Method will generate the Format for the specified UI name.
         *
         * @param uiName the UI name string used within user interface components for which the Format is to request
         * @return source format for the given UI name
         */
        public static Format getFormatByUiName(String uiName) {
            try {
                // UI names are compared case-sensitively, so "QuickTime" matches while "QUICKTIME"
                // throws.
                return Arrays.stream(values()).filter(format -> format.uiName.equals(uiName)).findFirst().get();
            } catch (NoSuchElementException nsee) {
                throw new IllegalArgumentException("Illegal format ui name '" + uiName + "'");
            }
        }

        /**
         * Method will map the Format for the specified file extension.
         *
         * @param fileExt the file extension for which the Format is to request
         * @return the first Format which uses the given file extension
         */
        public static Format getFormatByExtension(String fileExt) {
            try {
                // The comparison is case-sensitive, which is why getDetectedFormat lowercases the
                // extension before calling; "JPG" would throw here while "jpg" returns JPG.
                return Arrays.stream(values()).filter(format -> format.fileExt.equals(fileExt)).findFirst().get();
            } catch (NoSuchElementException nsee) {
                throw new IllegalArgumentException("Illegal format file extension '" + fileExt + "'");
            }
        }
    }

    /**
     * Separator of the file extension in a file name.
     */
    private static final char DOT = '.';

    /**
     * Number of bytes which must be read from the file to detect
     * the signature for the supported formats.
     */
    private static final int signatureLength = 64;

    /* ----- private members -------------------------------------------------- */

    /**
     * Buffer for checking signature bytes.
     */
    private byte[] signature = new byte[signatureLength];

    /**
     * Offset position for signature buffer.
     */
    private int sigOfs;

    /**
     * The optional file name which should be used for detecting the format.
     */
    private String fileName = null;

    /* ----- object methods --------------------------------------------------- */

    /**
     * Constructor.
     */
    public FormatDetector() {
        // Starts empty and without a file name, ready for addBytes.
        initialize(null);
    }

    /**
     * Initialization. Must be called before calling the methods addBytes()
     * and hasSufficientBytes() in order to detect a format from one or more
     * byte arrays.
     *
     * @param optionalFileName optional file name information to use file extension for detecting specific format version
     */
    public void initialize(String optionalFileName) {
        // Resetting the fill count is enough to reuse the instance: old bytes stay in the buffer,
        // but signature tests run only after all 64 positions have been written again, so stale
        // bytes are never examined.
        sigOfs = 0;
        fileName = optionalFileName;
    }

    /**
     * Add a number of bytes to the signature buffer. Bytes beyond the
     * signature length are ignored.
     *
     * @param bytes Byte array with data to check for file format signature.
     * @return true if enough bytes have been collected to detect a format
     */
    public boolean addBytes(byte[] bytes) {
        // Once the buffer is full, later calls copy nothing and only report the state again.
        if (sigOfs < signatureLength) {
            // add as much bytes as possible from specified byte array
            int count = Math.min(signatureLength - sigOfs, bytes.length);
            // Copies from the start of the given array, at most the remaining room: 40 bytes and
            // then another 40 fill positions 0-39, then 40-63 from the first 24 bytes of the
            // second array, leaving sigOfs at 64.
            System.arraycopy(bytes, 0, signature, sigOfs, count);
            sigOfs += count;
        }
        return hasSufficientBytes();
    }

    /**
     * Uses the signature detection on the given DataIO instance. For saving
     * memory usage the bytes are read chunk by chunk until enough bytes
     * are collected or the read limit is reached.
     *
     * @param dataIO the data input for which to detect the format at the current position
     * @return the detected format
     */
    public static Format detectFormat(DataIO dataIO) throws ComoException {
        // No file name is passed, so there is no extension: container formats such as CFBF or ZIP
        // are not refined and a source shorter than 64 bytes yields null.
        return detectFormat(dataIO, null);
    }

    /**
     * Shared by both public entry points; only the File variant supplies a name for extension
     * handling.
     */
    private static Format detectFormat(DataIO dataIO, String optionalFileName) throws ComoException {
        // create detector
        FormatDetector formatDetector = new FormatDetector();
        formatDetector.initialize(optionalFileName);

        // remember the start position in DataIO as it must be restored on return
        int start = dataIO.getOffset();

        // Each read asks for up to the full signature length, so a source that delivers enough
        // data fills the buffer in one pass.
        byte[] sigBytes = new byte[signatureLength];

        boolean detected = false;

        // loop until format detected or to end of file
        while (!detected && dataIO.getOffset() < dataIO.getReadLimit()) {
            // read may return fewer bytes than the array holds, and the array is reused across
            // iterations.
            int bytesRead = dataIO.read(sigBytes);

            // Only the first bytesRead bytes are handed on, so leftovers from an earlier iteration
            // are not added twice.
            detected = formatDetector.addBytes(Arrays.copyOfRange(sigBytes, 0, bytesRead));
        }

        // Puts the DataIO back at its starting offset so the caller can read the same data again
        // after detection.
        dataIO.seek(start);

        // Also reached when the loop stopped at the read limit with fewer than 64 bytes, which
        // sends getDetectedFormat down its extension-only path.
        return formatDetector.getDetectedFormat();
    }

    /**
     * Uses the signature detection on the given file.
     *
     * @param file the file for which to detect the format
     * @return the detected format
     */
    public static Format detectFormat(File file) throws ComoException {
        // create FileDataIO instance which is only readable
        FileDataIO fileDataIO = new FileDataIO(file, false);
        // The file name supplies the extension; the finally block releases the FileDataIO whether
        // detection returns or throws.
        try {
            return detectFormat(fileDataIO, file.getName());
        } finally {
            fileDataIO.release();
        }
    }

    /**
     * Return an indication, whether the detection has already enough bytes
     * to detect a format with the specified length.
     */
    public boolean hasSufficientBytes() {
        // Only an exactly full buffer counts, and addBytes never lets sigOfs pass signatureLength.
        return sigOfs == signatureLength;
    }

    /**
     * Call this method to finally get the detected format. Returns null
     * if no format could be detected.
     *
     * @return The detected format (@see Format).
     */
    public Format getDetectedFormat() {
        Format detectedFormat = null;
        String ext = null;
        // The extension is taken after the last dot and keeps its case: "Photo.final.JPG" gives
        // "JPG", "notes." gives none because the dot is last, and ".profile" gives "profile" since
        // a dot at position 0 still counts.
        if (fileName != null && fileName.length() > 0) {
            int pos = fileName.lastIndexOf(DOT);
            if (pos > -1 && pos < (fileName.length() - 1)) {
                ext = fileName.substring(pos + 1);
            }
        }

        // detect format
        if (sigOfs == signatureLength) {
            // The signature tests need the full 64 bytes because some read as far as positions
            // 36-39 and the WEBM test scans the whole buffer.
            int[] sig = new int[signatureLength];
            // Masking with 0xFF turns signed Java bytes into 0-255 so they compare correctly with
            // hex literals such as 0xff, and lets the ftyp tests build strings from the ints
            // through the code-point constructor of String.
            Arrays.setAll(sig, i -> (signature[i] & 0xFF));

            // The first matching branch wins, so order matters. WEBP is tested before AVI and WAV,
            // though all three begin with RIFF, and M4V before the general ftyp test. Brand "qt  "
            // is kept out of MP4 and ends at QUICKTIME unless bytes 4-7 or 36-39 already matched
            // MOV. TXT is chosen only when no signature matched and the extension is txt.
            if (sig[0] == 'B' && sig[1] == 'M') {
                // BMP: Windows and OS/2 Bitmap File (*.BMP) (rarely recorded)
                detectedFormat = Format.BMP;
            } else if ("%!PS-Adobe".equals(new String(signature, 0, 10))
                    || (sig[0] == 0xc5 && sig[1] == 0xd0 && sig[2] == 0xd3 && sig[3] == 0xc6)) {
                // EPS: Encapsulated PostScript File (*.EPS) (recorded)
                detectedFormat = Format.EPS;
            } else if (sig[0] == 'G' && sig[1] == 'I' && sig[2] == 'F' && sig[3] == '8'
                    && sig[4] == '7' && sig[5] == 'a') {
                // GIF: CompuServe GIF Picture (*.GIF) (recorded)
                detectedFormat = Format.GIF;
            } else if (sig[0] == 'G' && sig[1] == 'I' && sig[2] == 'F' && sig[3] == '8'
                    && sig[4] == '9' && sig[5] == 'a') {
                // GIF: CompuServe GIF Picture (*.GIF) (recorded)
                detectedFormat = Format.GIF;
            } else if (sig[0] == 0xff && sig[1] == 0xd8 && sig[2] == 0xff && sig[3] == 0xe0) {
                // JPEG/JFIF/Exif: JPEG Picture (*.JPG) (recorded)
                detectedFormat = Format.JPG;
            } else if (sig[0] == 0xff && sig[1] == 0xd8 && sig[2] == 0xff && sig[3] == 0xe1) {
                // JPEG/JFIF/Exif: JPEG Picture (*.JPG) (recorded)
                detectedFormat = Format.JPG;
            } else if (sig[0] == 0xff && sig[1] == 0xd8 && sig[2] == 0xff && sig[3] == 0xee) {
                // ADOBE_JPEG: JPEG Picture created by adobe with jpg extension
                detectedFormat = Format.ADOBE_JPG;
            } else if (sig[0] == 0xff && sig[1] == 0xd8 && sig[2] == 0xff && sig[3] == 0xe2) {
                // JPEG/JFIF/Exif: JPEG Picture (*.JPG) (recorded)
                detectedFormat = Format.JPG;
            } else if (sig[0] == 0x89 && sig[1] == 'P' && sig[2] == 'N' && sig[3] == 'G'
                    && sig[4] == 0x0d && sig[5] == 0x0a && sig[6] == 0x1a && sig[7] == 0x0a) {
                // PNG: Portable Network Graphics Picture (*.PNG) (recorded)
                detectedFormat = Format.PNG;
            } else if ("8BPS".equals(new String(signature, 0, 4))) {
                // PSD: Adobe Photoshop Picture (*.PSD) (recorded)
                detectedFormat = Format.PSD;
            } else if (sig[0] == 'I' && sig[1] == 'I' && sig[2] == 0x2a && sig[3] == 0x00) {
                // TIFF: Intel encoded TIFF File (*.TIFF) (recorded)
                detectedFormat = Format.TIF;
            } else if (sig[0] == 'M' && sig[1] == 'M' && sig[2] == 0x00 && sig[3] == 0x2a) {
                // TIFF: Motorola encoded TIFF File (*.TIFF) (recorded)
                detectedFormat = Format.TIF;
            } else if ("RIFF".equals(new String(signature, 0, 4)) && "WEBP".equals(new String(signature, 8, 4))) {
                // WEBP: WEBP encoded image (*.webp) (recorded)
                detectedFormat = Format.WEBP;
            } else if (sig[0] == 'R' && sig[1] == 'I' && sig[2] == 'F' && sig[3] == 'F'
                    && sig[8] == 'A' && sig[9] == 'V' && sig[10] == 'I' && sig[11] == ' ') {
                // AVI: Microsoft Video for Windows File (*.AVI) (recorded)
                detectedFormat = Format.AVI;
            } else if (   sig[4] == 'm' && sig[5] == 'o' && sig[6] == 'o' && sig[7] == 'v'
                    || sig[36] == 'm' && sig[37] == 'o' && sig[38] == 'o' && sig[39] == 'v') {
                // MOV: QuickTime File (*.MOV) (recorded)
                detectedFormat = Format.MOV;
            } else if (sig[0] == 0x00 && sig[1] == 0x00 && sig[2] == 0x01 && (sig[3] & 0xF0) == 0xB0) {
                // MPEG: MPEG Movie File (*.Mxx) (recorded)
                detectedFormat = Format.MPG;
            } else if (sig[0] == '.' && sig[1] == 'R' && sig[2] == 'M' && sig[3] == 'F') {
                // RM: Real Media File (recorded)
                detectedFormat = Format.RM;
            } else if ("ftypM4V".equals(new String(sig, 4, 7))) {
                // M4V: M4V File (recorded)
                detectedFormat = Format.M4V;
            } else if ("ftyp".equals(new String(sig, 4, 4)) && !"qt  ".equals(new String(sig, 8, 4))) {
                // MP4: MP4 File (compressed version of QuickTime mp4) (recorded)
                String subType = new String(sig, 8, 4);
                // Only the listed brands at bytes 8-11 become MP4; any other brand leaves the
                // result null, and since this branch was taken no later test, including the txt
                // extension check, is tried.
                switch (subType) {
                    case "avc1":
                    case "iso2":
                    case "isom":
                    case "mmp4":
                    case "mp41":
                    case "mp42":
                    case "mp71":
                    case "msnv":
                    case "ndas":
                    case "ndsc":
                    case "ndsh":
                    case "ndsm":
                    case "ndsp":
                    case "ndss":
                    case "ndxc":
                    case "ndxh":
                    case "ndxm":
                    case "ndxp":
                    case "ndxs":
                        detectedFormat = Format.MP4;
                        break;
                }
            } else if (sig[0] == 'F' && sig[1] == 'L' && sig[2] == 'V' && sig[3] == 0x01
                    && (sig[4] & 0x01) == 0x01) {
                // FLV: Flash Video File (recorded)
                detectedFormat = Format.FLV;
            } else if (sig[0] == 0x1A && sig[1] == 0x45 && sig[2] == 0xDF && sig[3] == 0xA3) {
                // Matroska stream file; only WEBM (matroska stream file with WEBM header data) is recognized
                String str = new String(signature, StandardCharsets.US_ASCII);
                // The whole 64-byte buffer is decoded as US-ASCII and searched anywhere for
                // "webm"; without it the result stays null, so MKV never comes from a signature,
                // only from the short-data extension fallback.
                if (str.indexOf("webm") > -1) {
                    detectedFormat = Format.WEBM;
                }
            } else if (sig[0] == 'R' && sig[1] == 'I' && sig[2] == 'F' && sig[3] == 'F'
                    && sig[8] == 'W' && sig[9] == 'A' && sig[10] == 'V' && sig[11] == 'E') {
                // WAV: Microsoft Wave File (*.WAV) (recorded)
                detectedFormat = Format.WAV;
            } else if (sig[0] == 'M' && sig[1] == 'T' && sig[2] == 'h' && sig[3] == 'd') {
                // MIDI: MIDI File (*.MID) (recorded)
                detectedFormat = Format.MIDI;
            } else if (sig[0] == 0xff && (sig[1] == 0xfb || sig[1] == 0xfa || sig[1] == 0xf3 || sig[1] == 0xf2)) {
                // MP3: MPEG Layer 3 Audio File (*.MP3) (recorded)
                detectedFormat = Format.MP3;
            } else if (sig[0] == 'I' && sig[1] == 'D' && sig[2] == '3') {
                // MP3: MPEG Layer 3 Audio File (*.MP3) (recorded)
                detectedFormat = Format.MP3;
            } else if ((sig[0] == 0x30 && sig[1] == 0x26 && sig[2] == 0xB2 && sig[3] == 0x75 && sig[4] == 0x8E
                    && sig[5] == 0x66 && sig[6] == 0xCF && sig[7] == 0x11 && sig[8] == 0xA6 && sig[9] == 0xD9
                    && sig[10] == 0x00 && sig[11] == 0xAA && sig[12] == 0x00 && sig[13] == 0x62 && sig[14] == 0xCE
                    && sig[15] == 0x6C)) {
                // ASF: Windows Media Audio/Video container (*.WMA, *.WMV) (recorded)
                detectedFormat = Format.ASF;
            } else if (sig[0] == '%' && sig[1] == 'P' && sig[2] == 'D' && sig[3] == 'F') {
                // PDF: Portable Document File (*.PDF) (recorded)
                detectedFormat = Format.PDF;
            } else if (   sig[0] == 'F' && sig[1] == 'W' && sig[2] == 'S'
                    || sig[0] == 'C' && sig[1] == 'W' && sig[2] == 'S'
            ) {
                // SWF: Shockwave Flash File (*.SWF)
                //      recorded (compressed or not)
                detectedFormat = Format.SWF;
            } else if ((sig[0] == 0x00 && sig[1] == 0x00
                    && (   (sig[2] == 'I' && sig[3] == 'I')
                           || (sig[2] == 'M' && sig[3] == 'M')))
                    && sig[4] == 'X'
                    && sig[5] == 'P'
                    && sig[6] == 'R'
                    && sig[7] == '3') {
                // QXD: QuarkXPress Document (*.QXD)
                detectedFormat = Format.QXD;
            } else if ((sig[0] == 0x06 && sig[1] == 0x06 && sig[2] == 0xED && sig[3] == 0xF5
                        && sig[4] == 0xD8 && sig[5] == 0x1D && sig[6] == 0x46 && sig[7] == 0xE5
                        && sig[8] == 0xBD && sig[9] == 0x31 && sig[10] == 0xEF && sig[11] == 0xE7
                        && sig[12] == 0xFE && sig[13] == 0x74 && sig[14] == 0xB7 && sig[15] == 0x1D)) {
                // IND: Adobe InDesign Document (*.INDD)
                detectedFormat = Format.IND;
            } else if (sig[0] == 'P' && sig[1] == 'K' && sig[2] == 0x03 && sig[3] == 0x04) {
                // ZIP: PkZip- / WinZip- / WinRAR-Archive (*.ZIP) (compressed version of any format)
                detectedFormat = Format.ZIP;
            } else if (sig[0] == 0xd0 && sig[1] == 0xcf && sig[2] == 0x11 && sig[3] == 0xe0 &&
                       sig[4] == 0xa1 && sig[5] == 0xb1 && sig[6] == 0x1a && sig[7] == 0xe1) {
                // CFBF: Compound File Binary Format
                //       (Word97-2003- (*.doc), Excel97-2003- (*.xls), Power Point97-2003- (*.ppt) Document)
                //       ATTENTION: These files have different extensions but identical file signature
                detectedFormat = Format.CFBF;
            } else if (sig[4] == 'f' && sig[5] == 't' && sig[6] == 'y' && sig[7] == 'p' &&
                    sig[8] == 'q' && sig[9] == 't' && sig[10] == ' ' && sig[11] == ' ') {
                // QUICKTIME: QUICKTIME File (recorded)
                detectedFormat = Format.QUICKTIME;
            } else if (ext != null && Format.TXT.fileExt.equalsIgnoreCase(ext)) {
                // TXT: Text File (*.TXT) (recorded)
                // always check last because unknown binary files can be interpreted as valid text file
                detectedFormat = Format.TXT;
            }
        } else {
            // This file is too short, do not do any deep checks, but determine a format from the file extension.
            if (ext != null) {
                // With fewer than 64 bytes no byte is examined: a 30-byte "logo.PNG" maps through
                // the lowercased "png" straight to PNG, and an unknown extension leaves the result
                // null instead of throwing.
                try {
                    // Because the lookup returns the first match, "jpg" here always means JPG,
                    // never ADOBE_JPG.
                    detectedFormat = Format.getFormatByExtension(ext.toLowerCase());
                } catch(IllegalArgumentException iae) {
                    // file extension is not a known valid id there is no detected format for now
                }
            }
        }

        // Consider the file extension to refine container formats
        if (ext != null && detectedFormat != null) {
            // Documents with following file signature are not safely identifiable. Formats are distinguished by extension
            if (Format.CFBF.equals(detectedFormat)) {
                // CFBF: Compound File Binary Format
                //       (Word97-2003- (*.doc), Excel97-2003- (*.xls), Power Point97-2003- (*.ppt) Document)
                //       ATTENTION: These files have different extensions but identical file signature
                if (Format.DOC.fileExt.equalsIgnoreCase(ext)) {
                    // Matching is case-insensitive; any extension other than doc, ppt, xls or fla,
                    // such as "msg", leaves the result CFBF. This refinement also applies to
                    // results of the extension-only fallback.
                    detectedFormat = Format.DOC;
                } else if (Format.PPT.fileExt.equalsIgnoreCase(ext)) {
                    detectedFormat = Format.PPT;
                } else if (Format.XLS.fileExt.equalsIgnoreCase(ext)) {
                    detectedFormat = Format.XLS;
                } else if (Format.FLA.fileExt.equalsIgnoreCase(ext)) {
                    detectedFormat = Format.FLA;
                }
            } else if (Format.ZIP.equals(detectedFormat)) {
                // ZIP: PkZip- / WinZip- / WinRAR-Archive (*.ZIP) (compressed version of any format)
                //      Excel2007- (*.xlsx), Power Point2007- (*.pptx), Word2007- (*.docx) Document)
                if (Format.DOCX.fileExt.equalsIgnoreCase(ext)) {
                    // A zip signature with "report.DOCX" becomes DOCX; any other extension,
                    // including "zip", keeps ZIP.
                    detectedFormat = Format.DOCX;
                } else if (Format.PPTX.fileExt.equalsIgnoreCase(ext)) {
                    detectedFormat = Format.PPTX;
                } else if (Format.XLSX.fileExt.equalsIgnoreCase(ext)) {
                    detectedFormat = Format.XLSX;
                }
            } else if (Format.ASF.equals(detectedFormat)) {
                // WMA, WMV: Windows Media Audio/Video (*.WMA, *.WMV) (recorded)
                if (Format.WMA.fileExt.equalsIgnoreCase(ext)) {
                    // Without a wma or wmv extension the container format ASF is returned.
                    detectedFormat = Format.WMA;
                } else if (Format.WMV.fileExt.equalsIgnoreCase(ext)) {
                    detectedFormat = Format.WMV;
                }
            } else if (Format.PDF.equals(detectedFormat)) {
                if (Format.AI.fileExt.equalsIgnoreCase(ext)) {
                    // A file starting with "%PDF" and named with an ai extension is reported as
                    // AI; otherwise it stays PDF.
                    detectedFormat = Format.AI;
                }
            }
        }

        // all others: return null indicating an unknown file type
        return detectedFormat;
    }
}
