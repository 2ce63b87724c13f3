/*
 * Detects a media file's format from its leading bytes, then reads dimensions, resolution, colour
 * depth, timing, creator software and embedded XMP or EXIF metadata into an ItemSet keyed by the
 * ID_ constants. analyze(File) wraps the file in a buffered DataIO, calls analyze(DataIO), and
 * afterwards fills an empty software entry or an unrecognised format from the Mac creator code or
 * the file extension. analyze(DataIO) feeds signature chunks to a FormatDetector, rewinds to the
 * start offset and hands the same DataIO to one per-format analyzeXxx method; ZIP and
 * compound-document containers are then reclassified as office formats. The TIFF readers share the
 * instance fields swap and stopTime, so one instance must not run two analyses at once. Static
 * helpers map formats to UI names, extensions and symbol images.
 */
package com.drasalor.common.media;

import com.drasalor.common.debug.Debug;
import com.drasalor.common.media.FormatDetector.Format;
import com.drasalor.common.media.FormatDetector.MediaClass;
import com.drasalor.common.natives.mac.MacFile;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.StringTools;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.poi.poifs.eventfilesystem.POIFSReader;
import org.apache.poi.poifs.eventfilesystem.POIFSReaderEvent;
import org.apache.poi.poifs.eventfilesystem.POIFSReaderListener;

public class MediaAnalyzer {
	
	/**
	 * Byte-order flag read by readSHORT, readSSHORT, readINT and readLONG: true means the low byte
	 * comes first. analyzeTIF sets it from the "II"/"MM" mark on every call, and the value then
	 * stays set for later calls on this instance.
	 */
	private boolean swap = false;
	/**
	 * When true, decodeXMP swallows a ComoException from the XMP decoder instead of rethrowing it.
	 * Each AdobeIRB is also built with it. The BufferedDataIO wrappers get it passed through as
	 * the third constructor argument.
	 */
	private final boolean skipInvalidMetaData;
	
	/**
	 * Creates an analyzer whose swap flag starts false; analyzeTIF sets the flag before any
	 * multi-byte TIFF field is read.
	 */
	public MediaAnalyzer(boolean skipInvalidMetaData) {
		super();
		this.skipInvalidMetaData = skipInvalidMetaData;
	}

	/**
	 * Copies both the metadata policy and the current byte order. stopTime is not copied, so a
	 * copy must go through analyzeTIF, which calls initTimeout, before checkTimeout is meaningful.
	 */
	public MediaAnalyzer(MediaAnalyzer that) {
		this(that.skipInvalidMetaData);
		this.swap = that.swap;
	}

	// TIFF data types
	private static int TYPE_BYTE = 1;
	private static int TYPE_ASCII = 2;
	/**
	 * Among these type codes analyzeTIF compares only TYPE_SHORT and TYPE_LONG. For other types
	 * most tag branches read and discard the 4-byte value field so that the next 12-byte entry
	 * stays aligned.
	 */
	private static int TYPE_SHORT = 3;
	private static int TYPE_LONG = 4;
	private static int TYPE_RATIONAL = 5;
	private static int TYPE_SBYTE = 6;
	private static int TYPE_UNDEFINED = 7;
	private static int TYPE_SSHORT = 8;
	private static int TYPE_SLONG = 9;
	private static int TYPE_SRATIONAL = 10;
	private static int TYPE_FLOAT = 11;
	private static int TYPE_DOUBLE = 12;

	// class- and property-IDs used for reading and writing
	public static final String ID_CLASS = "MediaAnalyzerClass";
	/**
	 * ID_FORMAT holds a Format.id string and ID_CLASS a media class value. analyze(File) treats
	 * getType(ID_FORMAT) == 0 as "no format detected".
	 */
	public static final String ID_FORMAT = "MediaAnalyzerFormat";
	public static final String ID_XPIXEL = "MediaAnalyzerXPixel";
	public static final String ID_YPIXEL = "MediaAnalyzerYPixel";
	public static final String ID_XSIZE = "MediaAnalyzerXSize";
	public static final String ID_YSIZE = "MediaAnalyzerYSize";
	public static final String ID_RESDPI = "MediaAnalyzerResDPI";
	public static final String ID_COLORDEPTH = "MediaAnalyzerColorDepth";
	public static final String ID_DURATION = "MediaAnalyzerDuration";
	public static final String ID_FRAMERATE	= "MediaAnalyzerFrameRate";
	public static final String ID_SAMPLING = "MediaAnalyzerSampling";
	public static final String ID_BITRATE = "MediaAnalyzerBitRate";
	public static final String ID_SOFTWARE = "MediaAnalyzerSoftware";
	public static final String ID_PREVIEW = "MediaAnalyzerPreview";	// only used with EPS
	public static final String ID_PREVIEW_TIF = "MediaAnalyzerPreviewTIF";	// the only value that ID_PREVIEW for
																			// EPS can be set to
	public static final String ID_TIFF_COMPRESSION = "MediaAnalyzerTiffCompression";	// used for reading compression type of TIFF files
	/**
	 * These are the values stored under ID_TIFF_COMPRESSION. analyzeTIF maps compression codes 1
	 * to 6 and 32773 to them, and any other code to ID_TIFF_COMPRESSION_UNKNOWN.
	 */
	public static final String ID_TIFF_COMPRESSION_NONE = "MediaAnalyzerTiffCompressionNone"; // used for reading compression type of TIFF files
	public static final String ID_TIFF_COMPRESSION_HUFFMAN = "MediaAnalyzerTiffCompressionHuffman"; // used for reading compression type of TIFF files
	public static final String ID_TIFF_COMPRESSION_GROUP3 = "MediaAnalyzerTiffCompressionGroup3"; // used for reading compression type of TIFF files
	public static final String ID_TIFF_COMPRESSION_GROUP4 = "MediaAnalyzerTiffCompressionGroup4"; // used for reading compression type of TIFF files
	public static final String ID_TIFF_COMPRESSION_LZW = "MediaAnalyzerTiffCompressionLzw"; // used for reading compression type of TIFF files
	public static final String ID_TIFF_COMPRESSION_JPEG = "MediaAnalyzerTiffCompressionJpeg"; // used for reading compression type of TIFF files
	public static final String ID_TIFF_COMPRESSION_PACKBITS = "MediaAnalyzerTiffCompressionPackBits"; // used for reading compression type of TIFF files
	public static final String ID_TIFF_COMPRESSION_UNKNOWN = "MediaAnalyzerTiffCompressionUnknown"; // used for reading compression type of TIFF files
	/**
	 * Stores the first ExtraSamples value read from the IFD entry, not the number of extra
	 * samples; that count is kept separately inside analyzeTIF.
	 */
	public static final String ID_TIFF_EXTRA_SAMPLES = "MediaAnalyzerTiffExtraSamples"; // used for reading extra samples (i.e. channels) field of TIFF files
	public static final String ID_TIFF_PLANAR_CONFIG = "MediaAnalyzerTiffPlanarConfiguration"; // used for reading planar configuration field of TIFF files
	/**
	 * Stored under ID_TIFF_PLANAR_CONFIG for PlanarConfiguration 1 and 2 respectively; any other
	 * value stores nothing.
	 */
	public static final String ID_TIFF_PLANAR_CONFIG_INTERLEAVED = "MediaAnalyzerTiffPlanarConfigurationInterleaved"; // used for reading planar configuration field of TIFF files
	public static final String ID_TIFF_PLANAR_CONFIG_NON_INTERLEAVED = "MediaAnalyzerTiffPlanarConfigurationNonInterleaved"; // used for reading planar configuration field of TIFF files
	/**
	 * Set to int 1 only for PNG colour type 6; for every other PNG the key is never written.
	 */
	public static final String ID_PNG_TRANSPARENCY = "MediaAnalyzerPngTransparency";	// used for reading whether or not PNG file contains transparency
	/**
	 * Set to int 1 both when PDFBox reports the document as encrypted and when loading fails with
	 * InvalidPasswordException.
	 */
	public static final String ID_PDF_ENCRYPTED = "MediaAnalyzerPdfEncrypted";	// used for reading whether or not PDF is encrypted or not
	/**
	 * Set to int 1 when any layer's additional-information block carries the key "SoLd", in a PSD
	 * or in the TIFF image-source data.
	 */
	public static final String ID_SMART_OBJECT_DETECTED = "SmartObjectDetected";
	
	// XMP propertyIds
	public static final String ID_XMP_CREATOR = "MediaAnalyzerXmpCreator";
	/**
	 * decodeXMP fills each of these keys only when the XMPDecoder getter returns non-null, so a
	 * value from an earlier XMP packet stays in place when a later packet lacks it.
	 */
	public static final String ID_XMP_HEADLINE = "MediaAnalyzerXmpHeadline";
	public static final String ID_XMP_DESCRIPTION = "MediaAnalyzerXmpDescription";
	public static final String ID_XMP_KEYWORDS = "MediaAnalyzerXmpKeywords";
	public static final String ID_XMP_GENRE = "MediaAnalyzerXmpGenre";
	public static final String ID_XMP_SCENE = "MediaAnalyzerXmpScene";
	public static final String ID_XMP_SUBJECT = "MediaAnalyzerXmpSubject";
	public static final String ID_XMP_PROVIDER = "MediaAnalyzerXmpProvider";
	public static final String ID_XMP_IMPORTANCE = "MediaAnalyzerXmpImportance";
	public static final String ID_XMP_USAGE_TERMS = "MediaAnalyzerXmpUsageTerms";
	public static final String ID_XMP_LOCATION = "MediaAnalyzerXmpLocation";
	public static final String ID_XMP_MIME_TYPE = "MediaAnalyzerXmpMimeType";
	public static final String ID_XMP_COLORSPACE = "MediaAnalyzerXmpColorSpace";
	public static final String ID_XMP_TITLE = "MediaAnalyzerXmpTitle";
	public static final String ID_XMP_COPYRIGHT = "MediaAnalyzerXmpCopyright";
	public static final String ID_XMP_COPYRIGHT_NOTICE = "MediaAnalyzerXmpCopyrightNotice";
	public static final String ID_XMP_COPYRIGHT_URL	= "MediaAnalyzerXmpCopyrightUrl";
	public static final String ID_XMP_ICCPROFILE = "MediaAnalyzerXmpICCProfile";
	
	// exif propertyIDs
	public static final String ID_EXIF_CAMERA = "MediaAnalyzerExifCamera";
	/**
	 * Raw text of TIFF tag 0x9003 without its terminating zero byte; it is not parsed into a date.
	 */
	public static final String ID_EXIF_DATETIME = "MediaAnalyzerExifDateTime";
	/**
	 * The ISO speed is stored as a decimal string, for example "400", not as an int.
	 */
	public static final String ID_EXIF_ISO = "MediaAnalyzerExifIso";
	
	// propertyIDs for specific information from PDF boxes
	public static final String ID_PDF_BOUNDINGBOXWIDTH = "PDFBoundingBoxWidth";
	/**
	 * The *WIDTH and *HEIGHT keys hold millimetres as doubles; the *PRESENT keys hold int 0 or 1
	 * and are written only by analyzePDF.
	 */
	public static final String ID_PDF_BOUNDINGBOXHEIGHT = "PDFBoundingBoxHeight";
	public static final String ID_PDF_BOUNDINGBOXPRESENT = "PDFBoundingBoxPresent";
	
	public static final String ID_PDF_ARTBOXWIDTH = "PDFArtBoxWidth";
	public static final String ID_PDF_ARTBOXHEIGHT = "PDFArtBoxHeight";
	public static final String ID_PDF_ARTBOXPRESENT = "PDFArtBoxPresent";
	
	public static final String ID_PDF_CROPBOXWIDTH = "PDFCropBoxWidth";
	public static final String ID_PDF_CROPBOXHEIGHT = "PDFCropBoxHeight";
	public static final String ID_PDF_CROPBOXPRESENT = "PDFCropBoxPresent";
	
	public static final String ID_PDF_TRIMBOXWIDTH = "PDFTrimBoxWidth";
	public static final String ID_PDF_TRIMBOXHEIGHT = "PDFTrimBoxHeight";
	public static final String ID_PDF_TRIMBOXPRESENT = "PDFTrimBoxPresent";
	
	public static final String ID_PDF_BLEEDBOXWIDTH = "PDFBleedBoxWidth";
	public static final String ID_PDF_BLEEDBOXHEIGHT = "PDFBleedBoxHeight";
	public static final String ID_PDF_BLEEDBOXPRESENT = "PDFBleedBoxPresent";
	
	public static final String ID_PDF_MEDIABOXWIDTH = "PDFMediaBoxWidth";
	public static final String ID_PDF_MEDIABOXHEIGHT = "PDFMediaBoxHeight";
	public static final String ID_PDF_MEDIABOXPRESENT = "PDFMediaBoxPresent";
	
	public static final String ID_COMO_ARTICLENUMBER = "MediaAnalyzerComoArticleNumber";
	/**
	 * Filled by decodeXMP from the matching XMPDecoder getters, under the same null rule as the
	 * XMP keys.
	 */
	public static final String ID_COMO_ELEMENTID = "MediaAnalyzerComoElementID";
	public static final String ID_COMO_PROPERTIES = "MediaAnalyzerComoProperties";
	public static final String ID_COMO_STYLE = "MediaAnalyzerComoStyle";
	public static final String ID_COMO_SHOT_TYPE = "MediaAnalyzerComoShotType";
	public static final String ID_COMO_VIEW = "MediaAnalyzerComoView";
	
	
	// class-internal measurement units
	private static double MM_PER_INCH = 25.4;
	/**
	 * Points convert to millimetres as pt / 72 * 25.4, so 595 pt gives about 209.9 mm; pixels
	 * convert as px / dpi * 25.4.
	 */
	private static int POINTS_PER_INCH = 72;

	/**
	 * Get array of all supported raster image formats IDs
	 * @return
	 */
	public static String[] getImageFormatIDs() {
		// Returns the ids in ImageFormatEnum declaration order, so JPG and ADOBE_JPG both appear.
		return ImageFormatEnum.getImageFormatIds();
	}

	/**
	 * Get UI name for supported format (Format ID must be passed)
	 * @param format
	 * @return
	 */
	public static String getUIName(String format) {
		Format f = Format.getFormatById(format);
		return f.uiName;
	}

	public static String getFileExtension(String format) {
		Format f = Format.getFormatById(format);
		return f.fileExt;
	}

	/**
	 * Besides analyze(DataIO), this step can reject FLA, fill an empty ID_SOFTWARE from the Mac
	 * creator code or the extension, and replace a missing, FLA or PDF format by an extension
	 * match.
	 */
	public ItemSet analyze(File file) throws ComoException {
		Logger.FILE.info("MediaAnalyzer.analyze(File) starts (" + file.getAbsolutePath() + ")");
		// The FileDataIO is released in the finally block even when analysis throws. The ItemSet
		// is only used after that point.
		FileDataIO fileIO = new FileDataIO(file,false);
		ItemSet set = null;
		try{
			// A 65535-byte buffer sits between the analyzers and the file. Its third argument is
			// the negation of skipInvalidMetaData.
			BufferedDataIO bufIO = new BufferedDataIO(fileIO, 65535, !skipInvalidMetaData);
			set = analyze(bufIO);
		}finally{
			fileIO.release();
		}

		// FLA is rejected only after the byte analysis has finished, so the rejection happens
		// whether the format came from the detector or from the CFBF branch.
		if (Format.FLA.id.equals(set.getString(ID_FORMAT))) {
			throw new ComoException("FLA format is not supported !!", ErrorType.MEDIA_UNSUPPORTED_FORMAT);
		}
		// The Mac creator code is consulted only when no software was recorded and only when the
		// JVM reports a Mac OS; the four recognised codes map to fixed software names.
		if (set.getString(ID_SOFTWARE).isEmpty() && System.getProperty("os.name").startsWith("Mac")) {
			MacFile macFile = new MacFile(file);
			String creator = macFile.getCreator();
			if ("ART5".equals(creator)) {
				set.putString(ID_SOFTWARE, "ILLUSTRATOR");
			} else if ("8BIM".equals(creator)) {
				set.putString(ID_SOFTWARE, "PHOTOSHOP");
			} else if (creator.startsWith("FH")) {
				set.putString(ID_SOFTWARE, "FREEHAND");
			} else if (creator.startsWith("AC")) {
				set.putString(ID_SOFTWARE, "INDESIGN");
			}
		}
		// The extension fallback is case-insensitive and runs only if both the byte analysis and
		// the creator code left ID_SOFTWARE empty. A name without a dot is skipped.
		if (set.getString(ID_SOFTWARE).isEmpty()) {
			int dotPos = file.getName().lastIndexOf('.');
			if (dotPos>=0) {
				String ext = file.getName().substring(dotPos+1).toLowerCase();
				if ("ai".equals(ext)) {
					set.putString(ID_SOFTWARE, "ILLUSTRATOR");
				} else if ("psd".equals(ext)) {
					set.putString(ID_SOFTWARE, "PHOTOSHOP");
				} else if (ext.startsWith("fh")) {
					set.putString(ID_SOFTWARE, "FREEHAND");
				}
			}
		}
		// Extension override: for "logo.ai" detected as PDF, the loop finds Format.AI and
		// ID_FORMAT becomes AI's id. The first format whose fileExt matches case-insensitively
		// wins, and ID_CLASS is left as detected.
		if ((set.getType(ID_FORMAT) == 0) || Format.FLA.id.equals(set.getString(ID_FORMAT)) || Format.PDF.id.equals(set.getString(ID_FORMAT))) {
			String name = file.getName();
			int pos = name.lastIndexOf('.');
			// The dot must be followed by at least one character, so a name ending in "." is left
			// alone.
			if (pos>-1 && (pos<name.length()-1)) {
				String ext = name.substring(pos+1);
				Format[] formats = new Format[] {Format.TXT, Format.DOC, Format.XLS, Format.PPT,Format.ASPX,Format.AI};
				for (int i = 0; i < formats.length; i++) {
					if (ext.toLowerCase().equals(formats[i].fileExt.toLowerCase())) {
						set.putString(ID_FORMAT,formats[i].id);
						break;
					}
				}
			}
		}
		Logger.FILE.info("MediaAnalyzer.analyze(File) ends (" + file.getAbsolutePath() + ")");
		return set;
	}

	/**
	 * Reads signature bytes from the DataIO's current offset, picks one analyzer, and always
	 * leaves ID_FORMAT and ID_CLASS as the detected values unless a branch overrides or removes
	 * them.
	 */
	public ItemSet analyze(DataIO io) throws ComoException {
		Logger.FILE.info("MediaAnalyzer.analyze(DataIO io) starts");
		long nano = System.nanoTime();
		// Signature bytes are fed to the detector in 16-byte chunks until it reports a match or
		// the read limit is reached. Each chunk is trimmed to the bytes actually read.
		int sigLen = 16;
		int start = io.getOffset();
		FormatDetector detector = new FormatDetector();
		ItemSet set = new ItemSet();
		byte[] sigBytes = new byte[sigLen];
		boolean detected = false;
		int bytesRead;
		while (!detected && io.getOffset()<io.getReadLimit()) {
			bytesRead = io.read(sigBytes);
			detected = detector.addBytes(Arrays.copyOfRange(sigBytes, 0, bytesRead));
		}
		// Every analyzer expects the DataIO at the data's first byte, so the offset is restored
		// after detection.
		io.seek(start);
		Format format = detector.getDetectedFormat();
		// When nothing is detected the returned set is empty, and the ZIP check below is also
		// skipped because format is null.
		if (format!=null) {
			set.putString(ID_FORMAT, format.id);
			set.putString(ID_CLASS, format.mediaClass);
			if (Format.BMP.equals(format)) {
				analyzeBMP(io, set);
			} else if (Format.EPS.equals(format)) {
				analyzeEPS(io, set, null);
			} else if (Format.GIF.equals(format)) {
				analyzeGIF(io, set);
			} else if (Format.JPG.equals(format)) {
				analyzeJPG(io, set, null);
			} else if (Format.ADOBE_JPG.equals(format)) {
				analyzeJPG(io, set, null);
			} else if (Format.PNG.equals(format)) {
				analyzePNG(io, set);
			} else if (Format.PSD.equals(format)) {
				analyzePSD(io, set, null);
			} else if (Format.TIF.equals(format)) {
				analyzeTIF(io,  set, null);
			} else if (Format.AVI.equals(format)) {
				analyzeRIFF(io,  set);
			} else if (Format.MOV.equals(format)) {
				analyzeMOV(io,  set);
			} else if (Format.QUICKTIME.equals(format)) {
				// some QuickTime files cannot be analyzed from their first atom: walk the top level atoms
				// (4 bytes length, 4 bytes type) until the "moov" atom is found and analyze from there
				int []sigInts = new int[sigLen];
				// The first four bytes are the big-endian size of the first atom. The seek to that
				// size is absolute, for example 0x00000020 seeks to offset 32.
				io.read(sigInts);
				int atomSize = (sigInts[0]<<24)+(sigInts[1]<<16)+(sigInts[2]<<8)+sigInts[3];
				io.seek(atomSize);
				int []lenTypInts = new int[8];
				boolean moovFound = false; 
				boolean outOfData = false;
				// Walks 8-byte atom headers until "moov" or the end of the data. The header is
				// stepped back over so analyzeMOV sees the atom from its size field.
				while(!moovFound && !outOfData) {
					outOfData = 8 != io.read(lenTypInts);
					if (!outOfData) {
						// A zero size, or a seekRel that cannot move the full atomSize - 8 bytes,
						// ends the walk, so analyzeMOV then reads from the current position.
						atomSize = (lenTypInts[0]<<24)+(lenTypInts[1]<<16)+(lenTypInts[2]<<8)+lenTypInts[3];
						if(lenTypInts[4]=='m' && lenTypInts[5]=='o' && lenTypInts[6]=='o' && lenTypInts[7]=='v') {
							io.seekRel(-8);
							moovFound = true;	
						}else {
							// index into the underlying data should still be within the stream borders
							outOfData = (atomSize==0) || ((io.getOffset()+atomSize-8)!=io.seekRel(atomSize-8));
						}
					}
				}
				analyzeMOV(io,  set);
				// The file is reclassified as MOV video only when analyzeMOV found a track width;
				// otherwise the detector's QuickTime result stays.
				if(set.getType(ID_XPIXEL) != 0) {
					set.putString(ID_FORMAT, Format.MOV.id);
					set.putString(ID_CLASS, MediaClass.VIDEO.value);
				}
			} else if (Format.MPG.equals(format)) {
				analyzeMPG(io, set);
			} else if (Format.RM.equals(format)) {
				// no analysis yet
			} else if (Format.M4V.equals(format)) {
				// no analysis yet
			} else if (Format.FLV.equals(format)) {
				throw new ComoException("FLV format is not supported !!", ErrorType.MEDIA_UNSUPPORTED_FORMAT);
			} else if (Format.WAV.equals(format)) {
				analyzeRIFF(io, set);
			} else if (Format.MIDI.equals(format)) {
				// no analysis yet
			} else if (Format.MP3.equals(format)) {
				int []sigInts = new int[sigLen];
				io.read(sigInts);
				// The ID3v2 size is four 7-bit bytes. For size bytes 00 00 02 01 this gives
				// 2*128+1 = 257, plus 10 header bytes is 267, plus 10 more when flag bit 0x10
				// announces a footer.
				if ((sigInts[0]=='I') && (sigInts[1]=='D') && (sigInts[2]=='3')) {
					int tagLen = (sigInts[6] << 21) + (sigInts[7] << 14) + (sigInts[8] << 7) + sigInts[9];
					tagLen+= 10;
					if ((sigInts[5] & 0x10)!=0) {
						tagLen += 10;
					}
					// The tag must end inside the readable data, and the first two bytes after it
					// must look like an MPEG frame sync. Otherwise ID_FORMAT and ID_CLASS are
					// removed and the caller sees no detected format.
					if (tagLen<io.getReadLimit()) {
						io.seek(tagLen);
						int []mp3Sync = new int[2];
						int syncBytesRead = io.read(mp3Sync);
						// analyzeMP3 skips the ID3 tag itself, so it has to start again at the
						// beginning.
						io.seek(start);
						// just a simple check with limited reliability
						if ((syncBytesRead==2) && (mp3Sync[0]==255) && ((mp3Sync[1]==251) || (mp3Sync[1]==250) || (mp3Sync[1]==243) || (mp3Sync[1]==242))) {
							analyzeMP3(io, set);
						}else {	
							set.remove(ID_FORMAT);
							set.remove(ID_CLASS);
						}
					}else {	
						set.remove(ID_FORMAT);
						set.remove(ID_CLASS);
					}
				}else {
					io.seek(start);
					analyzeMP3(io, set);
				}
			} else if (Format.ASF.equals(format)) {
				analyzeASF(io, set);
			} else if (Format.PDF.equals(format)) {
				analyzePDF(io, set);
			} else if (Format.SWF.equals(format)) {
				throw new ComoException("SWF format is not supported !!", ErrorType.MEDIA_UNSUPPORTED_FORMAT);
			} else if (Format.QXD.equals(format)) {
				// no analysis yet
			} else if (Format.IND.equals(format)) {
				// no analysis yet
			} else if (Format.ZIP.equals(format)) {
				// analyzed below
			} else if (Format.CFBF.equals(format)) {
				// POIFSReader walks the compound document's directory, and Office97Analyzer
				// records which known streams it announced. Word is checked first, then
				// PowerPoint, then Excel, so a file holding several of these streams is classed by
				// the first match.
				try(DataIOInputStream dis = new DataIOInputStream(io);){
					Office97Analyzer o97a = new Office97Analyzer();
					o97a.analyze(dis);
					if(o97a.isWord97){
						set.putString(ID_FORMAT, Format.DOC.id);
						set.putString(ID_CLASS, MediaClass.OTHER.value);
					}else if(o97a.isPpt97){
						set.putString(ID_FORMAT, Format.PPT.id);
						set.putString(ID_CLASS, MediaClass.OTHER.value);
					}else if (o97a.isExcel97) {
						set.putString(ID_FORMAT, Format.XLS.id);
						set.putString(ID_CLASS, MediaClass.OTHER.value);
					}else {					
						// A compound document with none of the three streams is rejected with the
						// unsupported-format error.
						throw new ComoException("FLA format is not supported !!", ErrorType.MEDIA_UNSUPPORTED_FORMAT);
					}
				}catch(IOException ioe){
					throw new ComoException("cannot read data",ErrorType.IO_EXCEPTION,ioe);
				}
				// The stream wrapper has consumed the DataIO, so the offset is reset for the ZIP
				// check below.
				io.seek(start);
			}
		}
		// A ZIP counts as DOCX, PPTX or XLSX only when both the relationship part and the main
		// part of that type are present, which makes the counter exactly 2. DOCX is tested before
		// PPTX before XLSX.
		if(Format.ZIP.equals(format)){
			// check if this file is an Office Open XML document
			int docxCounter = 0;
			int pptxCounter = 0;
			int xlsxCounter = 0;
			io.seek(start);
			ZipEntry entry = null;
			try (DataIOInputStream dis = new DataIOInputStream(io);
					ZipInputStream zis = new ZipInputStream(dis);) {
				// Only entry names are compared; entry contents are never read.
				while ((entry = zis.getNextEntry()) != null) {
					if ("word/_rels/document.xml.rels".equals(entry.getName())) {
						docxCounter++;
					}
					if ("word/document.xml".equals(entry.getName())) {
						docxCounter++;
					}
					if ("ppt/_rels/presentation.xml.rels".equals(entry.getName())) {
						pptxCounter++;	
					}
					if ("ppt/presentation.xml".equals(entry.getName())) {
						pptxCounter++;
					}
					if ("xl/_rels/workbook.xml.rels".equals(entry.getName())) {
						xlsxCounter++;
					}
					if ("xl/workbook.xml".equals(entry.getName())) {
						xlsxCounter++;
					}
				}
			} catch (IOException ioe) {
				// A corrupt or unreadable archive only prints the message and keeps the counters
				// found so far, so the format stays ZIP unless a pair was already complete.
				System.out.println(ioe.getMessage());
			} catch(IllegalArgumentException iae){
				System.out.println(iae.getMessage());
			}
			if (docxCounter == 2) {
				set.putString(ID_FORMAT, Format.DOCX.id);
			}else if(pptxCounter == 2) {
				set.putString(ID_FORMAT, Format.PPTX.id);
			}else if(xlsxCounter==2) {
				set.putString(ID_FORMAT, Format.XLSX.id);
			}
		}
		nano = System.nanoTime() - nano;
		// Logs the elapsed time in milliseconds, for example 2500000 ns appears as 2.5 msec.
		Logger.FILE.info("MediaAnalyzer.analyze(DataIO io) ends after " + (((float)nano)/1000000.0f) + " msec");
		return set;
	}

	/**
	 * Reads the 14-byte file header and the 40-byte info header, whose fields are little-endian.
	 * If either read is short, nothing is stored.
	 */
	public void analyzeBMP(DataIO io, ItemSet set) throws ComoException {
		int width = 0, height = 0, depth = 0, xdpm = 0, ydpm = 0;
		byte bmfh[] = new byte[14];
		if (bmfh.length==io.read(bmfh)) {	// read & ignore file header BMFH
			byte bmih[] = new byte[40];
			if (bmih.length==io.read(bmih)) {
				// Width sits at info-header offset 4, height at 8, bit count at 14 and horizontal
				// pixels per metre at 24; each is assembled low byte first.
				width = uByte(bmih[4]) + (uByte(bmih[5]) << 8) + (uByte(bmih[6]) << 16) + (uByte(bmih[7]) << 24);
				height = uByte(bmih[8]) + (uByte(bmih[9]) << 8) + (uByte(bmih[10]) << 16) + (uByte(bmih[11]) << 24);
				depth = uByte(bmih[14]) + (uByte(bmih[15]) << 8);
				xdpm = uByte(bmih[24]) + (uByte(bmih[25]) << 8) + (uByte(bmih[26]) << 16) + (uByte(bmih[27]) << 24);
				ydpm = uByte(bmih[28]) + (uByte(bmih[29]) << 8) + (uByte(bmih[30]) << 16) + (uByte(bmih[31]) << 24);
				set.putInt(ID_XPIXEL, width);
				set.putInt(ID_YPIXEL, height);
				// Pixels per metre become dpi by multiplying by 2.54 / 100 and rounding: 2835
				// gives 72.0 + 0.5 and so 72.
				set.putInt(ID_RESDPI, (int)((((double)xdpm)*2.54/100.0) + 0.5));
				set.putInt(ID_COLORDEPTH, depth);
				calcPhysicalImageSize(set);
			}
		}
	}

	/**
	 * Reads comment lines from the first 1024 bytes of the PostScript section. Size and pixel
	 * comments are stored, the Photoshop resource blocks are collected into irbList when it is
	 * non-null, and XMP is scanned in the whole file.
	 */
	public void analyzeEPS(DataIO io, ItemSet set, ArrayList irbList) throws ComoException {
		int start = io.getOffset();
		int left, top, right, bottom;
		double dLeft, dRight, dTop, dBottom;
		boolean found = false;
		int bb, len, ofs, val, nibblesRead;
		byte[] b = new byte[1024];
		String[] comment;
		// check for TIFF preview
		io.read(b);
		// A file starting with the four bytes C5 D0 D3 C6 has a binary header. A non-zero value in
		// its bytes 20 to 23 records a TIFF preview, and the PostScript section is then located by
		// its "%!PS-Adobe-3." line.
		if ((uByte(b[0])==0xC5) && (uByte(b[1])==0xD0) && (uByte(b[2])==0xD3) && (uByte(b[3])==0xC6)) {
			// file has TIFF preview... check for it
			if ((uByte(b[20])!=0) || (uByte(b[21])!=0) || (uByte(b[22])!=0) || (uByte(b[23])!=0)) {
				// tiff preview available
				set.putString(ID_PREVIEW, ID_PREVIEW_TIF);
			}
			io.seek(start);
			BufferedDataIO bio = new BufferedDataIO(io, 65536, !skipInvalidMetaData);
			found = bio.seekToTag("%!PS-Adobe-3.".getBytes());
			if (found) {
				// If the PostScript line is not found, b still holds the binary header bytes, and
				// the comment searches below run over those.
				bio.read(b);
			}
		}
		// collect values
		MemoryDataIO mio = new MemoryDataIO(b);
		// Each comment search runs only over the 1024 bytes in b, so comments placed further into
		// the file are not seen.
		found = mio.seekToTag("%%BoundingBox:".getBytes());
		if (found) {
			try {
				comment = readEPSComment(mio);
				// Token 0 is the comment keyword itself, so coordinates are tokens 1 to 4. For
				// "%%BoundingBox: 0 0 612 792" the size is 612 / 72 * 25.4 = 215.9 mm by 279.4 mm.
				if (comment.length>=5) {
					left = Integer.parseInt(comment[1]);
					top = Integer.parseInt(comment[2]);
					right = Integer.parseInt(comment[3]);
					bottom = Integer.parseInt(comment[4]);
					set.putDouble(ID_XSIZE, (((double)(right - left)) / ((double)POINTS_PER_INCH)) * MM_PER_INCH);
					set.putDouble(ID_YSIZE, (((double)(bottom - top)) / ((double)POINTS_PER_INCH)) * MM_PER_INCH);
				}
			}
			catch (NumberFormatException e) {
				throw new ComoException("NumberFormatException when evaluating %%BoundingBox comment", ErrorType.NUMBER_FORMAT_EXCEPTION, e);
			}
		}

		mio.seek(0);
		// When present, the HiResBoundingBox overwrites the integer bounding-box sizes with the
		// fractional ones.
		found = mio.seekToTag("%%HiResBoundingBox:".getBytes());
		if (found) {
			try {
				comment = readEPSComment(mio);
				if (comment.length>=5) {
					dLeft = Double.parseDouble(comment[1]);
					dTop = Double.parseDouble(comment[2]);
					dRight = Double.parseDouble(comment[3]);
					dBottom = Double.parseDouble(comment[4]);
					set.putDouble(ID_XSIZE, ((dRight - dLeft) / ((double)POINTS_PER_INCH)) * MM_PER_INCH);
					set.putDouble(ID_YSIZE, ((dBottom - dTop) / ((double)POINTS_PER_INCH)) * MM_PER_INCH);
				}
			}
			catch (NumberFormatException e) {
				throw new ComoException("NumberFormatException when evaluating %%HiResBoundingBox comment", ErrorType.NUMBER_FORMAT_EXCEPTION, e);
			}
		}
		
		mio.seek(0);
		int part;
		found = mio.seekToTag("%%Creator: ".getBytes());
		if (found) {
			comment = readEPSComment(mio);
			// All tokens after the keyword are joined with single spaces. setCreator keeps the
			// result only if it is longer than the stored software name.
			if(comment.length > 1) { // if anything found at all
				StringBuilder buf = new StringBuilder();
				for(part = 1; part < comment.length; part++) {
					if(part > 1) {
						buf.append(" ");
					}
					buf.append(comment[part]);
				}
				setCreator(set, buf.toString());
			}
		}
		
		mio.seek(0);
		found = mio.seekToTag("%ImageData:".getBytes());
		if (found) {
			try {
				int depth = 0, mode = 0;
				comment = readEPSComment(mio);
				// Expects width, height, bits per component and mode. With fewer than five tokens,
				// depth and mode stay 0, so a colour depth of 0 is stored.
				if (comment.length>=5) {
					set.putInt(ID_XPIXEL, Integer.parseInt(comment[1]));
					set.putInt(ID_YPIXEL, Integer.parseInt(comment[2]));
					depth = Integer.parseInt(comment[3]);
					mode = Integer.parseInt(comment[4]);
				}
				// Mode 2 counts as three components, so 8 bits gives 24. Any other mode multiplies
				// depth by the mode number.
				if (mode==2) {
					// RGB image
					set.putInt(ID_COLORDEPTH, depth * 3);
				}else {
					set.putInt(ID_COLORDEPTH, depth * mode);
				}
			}catch (NumberFormatException e) {
				throw new ComoException("NumberFormatException when evaluating %ImageData comment", ErrorType.NUMBER_FORMAT_EXCEPTION, e);
			}
		}

		if (irbList!=null) {
			// image resource blocks
			io.seek(start);
			BufferedDataIO bio = new BufferedDataIO(io, 65536, skipInvalidMetaData);
			// The decimal length after "%BeginPhotoshop: " is read up to the line end, skipping
			// non-digits. For "%BeginPhotoshop: 1234" len becomes 1234.
			if (bio.seekToTag("%BeginPhotoshop: ".getBytes())) {
				len = 0;
				bb = 0;
				while ((bb!=13) && (bb!=10) && (bb!=-1)) {
					bb = bio.readByte();
					if ((bb<48) || (bb>57)) {
						continue;
					}
					len = (len*10) + (bb-48);
				}
				// now the length of image source data in byte is known
				byte[] buf = new byte[len];
				ofs = 0;
				// collect hex data
				val = 0;
				nibblesRead = 0;
				// Hex digits are paired into bytes, and all other characters, such as line breaks
				// and "%" prefixes, are skipped; "3842" yields 0x38 then 0x42. Collection stops
				// after len bytes or at end of data.
				while ((ofs<len) && ((bb = bio.readByte())!=-1)) {
					if (!((((bb>=48) && (bb<=57)) || ((bb>=65) && (bb<=70)) || ((bb>=97) && (bb<=102))))) {
						continue;
					}
					if ((bb>=48) && (bb<=57)) {
						// digit
						val = (val * 16) + (bb-48);
						nibblesRead++;
					}else {
						if ((bb>=65) && (bb<=70)) {
							// capital letter hex digit
							val = (val * 16) + (bb-65) + 10;
							nibblesRead++;
						}else {
							if ((bb>=97) && (bb<=102)) {
								// small letter hex digit
								val = (val * 16) + (bb-97) + 10;
								nibblesRead++;
							}
						}
					}
					if (nibblesRead==2) {
						// one byte complete
						buf[ofs++] = (byte)val;
						val = 0;
						nibblesRead = 0;
					}
				}
				// collection finished, hand this data over to AdobeIRB class
				mio = new MemoryDataIO(buf);
				// Loads resource blocks one after another from the decoded bytes and keeps only
				// ids 2000 to 2999. A load returning 0 bytes ends the loop, and a ComoException is
				// printed and also ends it.
				try {	// TODO: assure that this is safe
					while (len>0) {
						AdobeIRB irb = new AdobeIRB(skipInvalidMetaData);
						int bytesRead;
						if ((bytesRead = irb.load(mio))>0) {	// TODO: assure that reading at once is safe
							if ((irb.getId()>=2000) && (irb.getId()<=2999)) {
								irbList.add(irb);
							}
							len -= bytesRead;
						}else {
							len = 0;
						}
					}
				}catch (ComoException ce) {
					Debug.print(ce, "FILE", 1);
				}
			}
		}

		// Resolution is derived only when ID_XSIZE was stored as a double and ID_XPIXEL as an int,
		// which are the type codes 2 and 1 tested wherever putDouble or putInt stored them. For
		// 600 px over 50.8 mm this gives 600 / 50.8 * 25.4 = 300 dpi.
		if ((set.getType(ID_XSIZE)==2) && (set.getType(ID_XPIXEL)==1)) {
			set.putInt(ID_RESDPI, (int)((((double)(set.getInt(ID_XPIXEL)))/set.getDouble(ID_XSIZE)*MM_PER_INCH) + 0.5));
		}
		
		io.seek(start);
		// The XMP packet runs from "<?xpacket begin" to the "?>" that follows "<?xpacket end",
		// plus 2 bytes. It is decoded only if both are found and the span is under 64 KiB.
		boolean foundXMPBegin = io.seekToTag("<?xpacket begin".getBytes());
		int beginOffset = io.getOffset();
		boolean foundXMPend = io.seekToTag("<?xpacket end".getBytes());
		if(foundXMPend){
			foundXMPend = io.seekToTag("?>".getBytes());
		}
		int endOffset = io.getOffset()+2;
		if(foundXMPBegin && foundXMPend && (((endOffset-beginOffset)+1)<65536)){
			io.seek(beginOffset);
			byte[] bytes = new byte[(endOffset-beginOffset)+1];
			io.read(bytes);
			decodeXMP(bytes, set);
		}
	}

	/**
	 * Reads bytes up to the next CR or LF, or 1024 bytes, and splits them on spaces. Token 0 is
	 * therefore the keyword the caller just seeked to, for example "%%BoundingBox:".
	 */
	private String[] readEPSComment(DataIO io) throws ComoException {
		byte[] b = new byte[1024];
		StringTokenizer tok;
		byte bb = 0;
		int i = 0;
		while ((bb!=10) && (bb!=13) && (i<1024)) {
			bb = (byte) io.readByte();
			if ((bb==10) || (bb==13)) break;
			b[i++] = bb;
		}
		Logger.APPLICATION.info("EPS comment: " + new String(b, 0, i));
		tok = new StringTokenizer(new String(b, 0, i), " ");
		String[] result = new String[tok.countTokens()];
		i = 0;
		while (tok.hasMoreTokens()) {
			result[i++] = tok.nextToken();
		}
		return result;
	}

	/**
	 * The 6-byte signature is skipped and the logical screen width and height are read low byte
	 * first. Bytes 0x40 0x01 give 1*256 + 64 = 320.
	 */
	public void analyzeGIF(DataIO io, ItemSet set) throws ComoException {
		int hi = 0;
		int lo = 0;

		// skip to width
		io.seekRel(6);

		// read width
		lo = io.readByte();
		hi = io.readByte();
		set.putInt(ID_XPIXEL, hi*256+lo);

		// read height
		lo = io.readByte();
		hi = io.readByte();
		set.putInt(ID_YPIXEL, hi*256+lo);

		// read packed fields; the colour depth is always reported as 8 bit
		lo = io.readByte();
		lo = ((lo >> 4) & 0x7) + 1;
		lo = 8;
		set.putInt(ID_COLORDEPTH, lo);
	}

	/**
	 * Walks JPEG segments from after the SOI marker, reading resolution from APP0, EXIF and XMP
	 * from APP1, and resource blocks from APP13. It stops at the first SOF0 to SOF3 marker, which
	 * supplies the pixel size.
	 */
	public void analyzeJPG(DataIO io, ItemSet set, ArrayList irbList) throws ComoException {
		int PHOTOSHOP_DEFAULT_RES_DPI = 72;
		int ff = 255;
		int marker = 0;
		int hi = 0;
		int lo = 0;
		int len = 0;
		int width = 0;
		int height = 0;
		int bits = 0;
		int res = 0;
		ArrayList rawIrbData = new ArrayList();

		// skip SOI header block
		io.seekRel(2);
		// Each segment is FF, a marker byte and a big-endian length that counts its own two bytes.
		// That is why skips use len - 2.
		do {
			ff = io.readByte();
			if (ff!=-1) {
				// figure out marker
				marker = io.readByte();
				// figure out length
				hi = io.readByte();
				// readByte returning -1 at the first byte ends the walk. Otherwise the next three
				// bytes are always consumed as marker and length.
				lo = io.readByte();
				// create length
				len = hi*256+lo;

				// parse ff e0
				if ((ff==255) && (marker==224)) {
					// length block 04 06
					// id identifier: JFIF
					io.seekRel(7);
					// units (density unit): 00 = no units, 01 = pixels / inch, 02 = pixels / centimeter
					int unit = io.readByte();
					// Unit 1 is dots per inch and unit 2 dots per centimetre, which is converted
					// as 118 * 2.54 + 0.5 giving 300 dpi. Unit 0 leaves the resolution unset.
					if ((unit==1) || (unit==2)) {
						// xdensity
						hi = io.readByte();
						lo = io.readByte();
						res = hi*256 + lo;
						if(unit == 2) {
							res = (int) (res * 2.54 + 0.5);
						}
						set.putInt(ID_RESDPI, res);
					} else {
						// xdensity: ignored
						io.seekRel(2);
					}
					// Ten bytes of the segment body have been read (7 skipped, 1 unit, 2 density),
					// so len - 10 - 2 are skipped.
					io.seekRel(len-10-2);	// remaining data is ignored
				}else if ((ff==255) && (marker==225)) {
					// The position after the length field is remembered so the final seek lands on
					// the next segment however much of the body was read.
					int currentOfs = io.getOffset();
					// parse ff e1 (comment)
					int byt = 1;
					StringBuilder comment = new StringBuilder();
					// Reads the zero-terminated identifier; the terminator, or -1 at end of data,
					// ends the loop.
					while (byt>0) {
						byt = io.readByte();
						if (byt!=0) {
							comment.append((char)byt);
						}
					}
					String commentStr = comment.toString();
					// "Exif" is followed by one more zero byte and then a TIFF header. analyzeTIF
					// reads its offsets relative to that header.
					if ("Exif".equals(commentStr)) {
						io.seekRel(1);
						analyzeTIF(io, set, null);
					}else if ("http://ns.adobe.com/xap/1.0/".equals(commentStr)) {
						// XMP length is the segment length minus the 2 length bytes, the
						// identifier and its terminator.
						int xmpLen = len-2-commentStr.length()-1;
						byte[] bytes = new byte[xmpLen];
						io.read(bytes);
						decodeXMP(bytes, set);
					}
					io.seek(currentOfs+len-2);
				}else if ((ff==255) && (marker==237)) {
					// parse ff ed (Photoshop w/ 8BIM metadata)
					int byt = 1;
					StringBuilder comment = new StringBuilder();
					// Here the terminator is appended to comment too, so comment.length() counts
					// it. trim() removes it before the comparison.
					while (byt>0) {
						byt = io.readByte();
						comment.append((char)byt);
					}
					if ("Photoshop 3.0".equals(comment.toString().trim())) {
						setCreator(set, "Photoshop");
					}
					if(irbList!=null){
						// Raw resource bytes are buffered only when irbList is requested, because
						// they may span several APP13 segments and are parsed together after the
						// walk.
						byte [] irbData = new byte[len-2-comment.length()];
						if((len-2-comment.length()) == io.read(irbData)){
							rawIrbData.add(irbData);
						}
					}else{
						io.seekRel(len-2-comment.length());
					}
				}else if ((ff==255) && ((marker>=192) && (marker<=195))) {
					// parse start of frame containing image size + depth	TOCHECK!!! depth
					io.seekRel(1);
					// height
					hi = io.readByte();
					// SOF layout after the length is one precision byte, big-endian height,
					// big-endian width, then one more byte.
					lo = io.readByte();
					height = hi*256+lo;
					// width
					hi = io.readByte();
					lo = io.readByte();
					width = hi*256+lo;
					// bits per pixel
					bits = io.readByte();
					// The byte after the width is multiplied by 8, so a value of 3 stores a colour
					// depth of 24.
					bits *= 8;	// TOCHECK!!
					set.putInt(ID_XPIXEL, width);
					set.putInt(ID_YPIXEL, height);
					set.putInt(ID_COLORDEPTH, bits);
					// Setting len to 0 ends the walk, so segments after the frame header are never
					// read.
					len = 0;	// end parsing
				}else {
					io.seekRel(len-2);
				}
			}else {
				len = 0;	// end parsing
			}
		}while (len>0);
		
		// getInt returns 0 for a missing resolution here, and 72 dpi is then assumed so that the
		// physical size can always be computed.
		if(set.getInt(ID_RESDPI) == 0){
			set.putInt(ID_RESDPI, PHOTOSHOP_DEFAULT_RES_DPI);
		}
		calcPhysicalImageSize(set);
		
		// All buffered APP13 bodies are concatenated and loaded as one stream of resource blocks,
		// keeping ids 2000 to 2999.
		if ((irbList!=null) && (rawIrbData.size()>0)) {
			int totalLen = 0;
			int raw;
			for(raw = 0; raw < rawIrbData.size(); raw++){
				totalLen += ((byte [])rawIrbData.get(raw)).length;
			}			
			byte [] all = new byte[totalLen];
			int ofs = 0;
			for(raw = 0; raw < rawIrbData.size(); raw++){
				byte []rawBlock = (byte [])rawIrbData.get(raw);
				System.arraycopy(rawBlock, 0, all, ofs, rawBlock.length);
				ofs += rawBlock.length;
			}
			MemoryDataIO mio = new MemoryDataIO(all);
			try {
				while (totalLen>0) {
					AdobeIRB irb = new AdobeIRB(skipInvalidMetaData);
					int bytesRead = irb.load(mio);
					if (bytesRead>0) {
						totalLen -= bytesRead;
						if ((irb.getId()>=2000) && (irb.getId()<=2999)) {
							irbList.add(irb);
						}
					}else {
						totalLen = 0;
					}
				}
			}catch (ComoException ce) {
				Debug.print(ce, "FILE", 1);
			}
		}
	}

	/**
	 * Loads the document with PDFBox and measures only the first page's six page boxes, then
	 * decodes the catalog's XMP metadata.
	 */
	public void analyzePDF(DataIO io, ItemSet set) throws ComoException {
		PDDocument pdDocument = null;			
		try(DataIOInputStream dis = new DataIOInputStream(io);){
			// The DataIOInputStream stays open only for the try block, while the PDDocument is
			// closed separately in the finally block.
			pdDocument = Loader.loadPDF(new RandomAccessReadBuffer(dis));
			if (pdDocument.isEncrypted()) {
				set.putInt(ID_PDF_ENCRYPTED, 1);
			}
			PDPage pdPage;
			PDPageTree pdPages;
			pdPages = pdDocument.getDocumentCatalog().getPages();								
			// A document with no pages stores no box keys at all, not even the PRESENT flags.
			if(pdPages.getCount() > 0){
				pdPage = pdPages.get(0);
				PDRectangle artBox = pdPage.getArtBox();
				PDRectangle bleedBox = pdPage.getBleedBox();
				PDRectangle boundingBox = pdPage.getBBox();
				PDRectangle cropBox = pdPage.getCropBox();
				PDRectangle mediaBox = pdPage.getMediaBox();
				PDRectangle trimBox = pdPage.getTrimBox();
				
				// The PDFBox getters supply defaults for missing boxes, so presence is tested
				// against the page's own dictionary. A box inherited from a parent node therefore
				// reports 0.
				set.putInt(ID_PDF_ARTBOXPRESENT, (null == pdPage.getCOSObject().getDictionaryObject(COSName.ART_BOX)?0:1));
				set.putInt(ID_PDF_BLEEDBOXPRESENT, (null == pdPage.getCOSObject().getDictionaryObject(COSName.BLEED_BOX)?0:1));
				set.putInt(ID_PDF_BOUNDINGBOXPRESENT, (null == pdPage.getCOSObject().getDictionaryObject(COSName.BBOX)?0:1));
				set.putInt(ID_PDF_CROPBOXPRESENT, (null == pdPage.getCOSObject().getDictionaryObject(COSName.CROP_BOX)?0:1));
				set.putInt(ID_PDF_MEDIABOXPRESENT, (null == pdPage.getCOSObject().getDictionaryObject(COSName.MEDIA_BOX)?0:1));
				set.putInt(ID_PDF_TRIMBOXPRESENT, (null == pdPage.getCOSObject().getDictionaryObject(COSName.TRIM_BOX)?0:1));
				
				// Widths and heights are converted from points to millimetres: a 612 pt media box
				// gives 25.4 * 612 / 72 = 215.9 mm.
				set.putDouble(ID_PDF_ARTBOXWIDTH,MM_PER_INCH * artBox.getWidth()/POINTS_PER_INCH);
				set.putDouble(ID_PDF_ARTBOXHEIGHT,MM_PER_INCH * artBox.getHeight()/POINTS_PER_INCH);
				set.putDouble(ID_PDF_BLEEDBOXWIDTH,MM_PER_INCH * bleedBox.getWidth()/POINTS_PER_INCH);
				set.putDouble(ID_PDF_BLEEDBOXHEIGHT,MM_PER_INCH * bleedBox.getHeight()/POINTS_PER_INCH);
				set.putDouble(ID_PDF_BOUNDINGBOXWIDTH,MM_PER_INCH * boundingBox.getWidth()/POINTS_PER_INCH);
				set.putDouble(ID_PDF_BOUNDINGBOXHEIGHT,MM_PER_INCH * boundingBox.getHeight()/POINTS_PER_INCH);
				set.putDouble(ID_PDF_CROPBOXWIDTH,MM_PER_INCH * cropBox.getWidth()/POINTS_PER_INCH);
				set.putDouble(ID_PDF_CROPBOXHEIGHT,MM_PER_INCH * cropBox.getHeight()/POINTS_PER_INCH);
				set.putDouble(ID_PDF_MEDIABOXWIDTH,MM_PER_INCH * mediaBox.getWidth()/POINTS_PER_INCH);
				set.putDouble(ID_PDF_MEDIABOXHEIGHT,MM_PER_INCH * mediaBox.getHeight()/POINTS_PER_INCH);
				set.putDouble(ID_PDF_TRIMBOXWIDTH,MM_PER_INCH * trimBox.getWidth()/POINTS_PER_INCH);
				set.putDouble(ID_PDF_TRIMBOXHEIGHT,MM_PER_INCH * trimBox.getHeight()/POINTS_PER_INCH);
			}
			
			// The XMP stream is copied into memory first because decodeXMP takes a byte array.
			PDDocumentCatalog catalog = pdDocument.getDocumentCatalog();
			PDMetadata metadata = catalog.getMetadata();
			if(metadata != null){
				try(InputStream xmpInputStream = metadata.createInputStream();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();){
					xmpInputStream.transferTo(baos);
					decodeXMP(baos.toByteArray(), set);
				}
			}
		}catch(InvalidPasswordException ipe) {
			// A password failure is not an error here: the set keeps the detected format and gets
			// the encrypted flag, but no box values.
			set.putInt(ID_PDF_ENCRYPTED, 1);
		}catch(IOException ioe){
			throw new ComoException(ErrorType.IO_EXCEPTION,ioe);
		}finally {
			// A failure while closing is rethrown as a ComoException even after a successful
			// analysis.
			if(pdDocument!=null){
				try {
					pdDocument.close();
				} catch (IOException ioe) {
					throw new ComoException(ErrorType.IO_EXCEPTION,ioe);
				}
			}
		}
	}
	
	/**
	 * Reads the creator from the first 1024 bytes, then scans the whole data for "Box [" and
	 * "Box[" declarations and keeps the largest width and height for each box type in millimetres.
	 */
	public void analyzePDFAlternate(DataIO io, ItemSet set) throws ComoException {
		int start = io.getOffset();
		byte[] b = new byte[1024];
		io.read(b);
		MemoryDataIO mio = new MemoryDataIO(b);
		// Same creator rule as analyzeEPS: tokens after "%%Creator:" are joined with spaces and go
		// through setCreator.
		boolean found = mio.seekToTag("%%Creator: ".getBytes());
		if (found) {
			String[] comment = readEPSComment(mio);
			if(comment.length > 1) { // if anything found at all
				StringBuilder buf = new StringBuilder();
				for(int part = 1; part < comment.length; part++) {
					if(part > 1) {
						buf.append(" ");
					}
					buf.append(comment[part]);
				}
				setCreator(set, buf.toString());
			}
		}
		io.seek(start);
		// collect the maximum width and height of every box type found in the file
		double bBoxMaxWidth=0, bBoxMaxHeight=0, artBoxMaxWidth=0, artBoxMaxHeight=0, mediaBoxMaxWidth=0, mediaBoxMaxHeight= 0,
					cropBoxMaxWidth=0, cropBoxMaxHeight=0, trimBoxMaxWidth=0, trimBoxMaxHeight=0, bleedBoxMaxWidth = 0, bleedBoxMaxHeight = 0;
		// Scanning runs until the marker search fails. When the spaced marker runs out, the scan
		// restarts from start with the unspaced marker, so files using either spelling are
		// covered.
		boolean eof = false;
		String stdBoxMarker = "Box [";
		String altBoxMarker = "Box[";	// fallback when no marker with a blank was found
		String curBoxMarker = stdBoxMarker;	// used to differentiate between both cases
		while(!eof) {
			eof = !io.seekToTag(curBoxMarker.getBytes());
			if(eof && curBoxMarker.equals(stdBoxMarker)) {
				io.seek(start);
				curBoxMarker = altBoxMarker;
				eof = !io.seekToTag(curBoxMarker.getBytes());
			}
			if (!eof) {
				// The search resumes one byte past the current match, so the same declaration is
				// not found again.
				int restartPos = io.getOffset() + 1;
				// Stepping back 6 bytes brings the name's "/" into b[0..6]. The slash lands at
				// index 0 for "/MediaBox" and "/BleedBox", 1 for "/CropBox" and "/TrimBox", 2 for
				// "/ArtBox" and 4 for "/BBox".
				io.seekRel(-6);
				io.read(b);
				int slashOfs;
				// The loop stops at index 1, so an unmatched search leaves slashOfs at 0, which is
				// the right start for the two six-letter names.
				for (slashOfs = 6; slashOfs > 0; slashOfs--) {
					if (b[slashOfs] == '/') {
						break;
					}
				}
				String str = new String(b, slashOfs, 256);
				int opening = str.indexOf('[');
				int closing = str.indexOf(']');
				// The bracket must be inside the 256-character window and follow the name.
				// Otherwise the declaration is ignored, and scanning continues after the 1024
				// bytes just read.
				if ((opening > 0) && (closing > opening)) {
					// contents of file seem to contain valid box declaration
					String values = str.substring(opening + 1, closing).trim();
					String numbers[] = StringTools.stringToArray(values, " ");
					double width = 0;
					double height = 0;
					// Four numbers are required. For "/ArtBox [0 0 100 50]" the width is |100 - 0|
					// + 1 = 101 pt and the height 51 pt.
					if (numbers.length == 4) {
						try{
							double left = Double.parseDouble(numbers[0]);
							double bottom = Double.parseDouble(numbers[1]);
							double right = Double.parseDouble(numbers[2]);
							double top = Double.parseDouble(numbers[3]);
							// A parse failure clears str, so none of the name prefixes below match
							// and no maximum is updated.
							width = Math.abs(right - left) + 1;
							height = Math.abs(top - bottom) + 1;
						} catch(NumberFormatException nfe) {
							// we make sure these will not ultimately be used for calculating the max
							str = "";
						}
						if(str.indexOf("/MediaBox") == 0) {
							if(mediaBoxMaxWidth < width) {
								mediaBoxMaxWidth = width;
							}
							if(mediaBoxMaxHeight < height) {
								mediaBoxMaxHeight = height;
							}
						} 
						else if(str.indexOf("/BleedBox") == 0) {
							if(bleedBoxMaxWidth < width) {
								bleedBoxMaxWidth = width;
							}
							if(bleedBoxMaxHeight < height) {
								bleedBoxMaxHeight = height;
							}
						}
						else if(str.indexOf("/TrimBox") == 0) {
							if(trimBoxMaxWidth < width) {
								trimBoxMaxWidth = width;
							}
							if(trimBoxMaxHeight < height) {
								trimBoxMaxHeight = height;
							}
						} 
						else if(str.indexOf("/CropBox") == 0) {
							if(cropBoxMaxWidth < width) {
								cropBoxMaxWidth = width;
							}
							if(cropBoxMaxHeight < height) {
								cropBoxMaxHeight = height;
							}
						} 
						else if(str.indexOf("/ArtBox") == 0) {
							if(artBoxMaxWidth < width) {
								artBoxMaxWidth = width;
							}
							if(artBoxMaxHeight < height) {
								artBoxMaxHeight = height;
							}
						} 
						else if(str.indexOf("/BBox") == 0) {
							if(bBoxMaxWidth < width) {
								bBoxMaxWidth = width;
							}
							if(bBoxMaxHeight < height) {
								bBoxMaxHeight = height;
							}
						}
					}
					io.seek(restartPos);
				}
			}
		}
		// A box type is written only when both its maxima are positive, so unseen boxes leave no
		// key.
		if((bBoxMaxWidth > 0) && (bBoxMaxHeight > 0)) {
			// convert from pt to mm
			set.putDouble(ID_PDF_BOUNDINGBOXWIDTH, MM_PER_INCH * bBoxMaxWidth / POINTS_PER_INCH);
			set.putDouble(ID_PDF_BOUNDINGBOXHEIGHT, MM_PER_INCH * bBoxMaxHeight / POINTS_PER_INCH);
		}
		if((artBoxMaxWidth > 0) && (artBoxMaxHeight > 0)) {
			// convert from pt to mm
			set.putDouble(ID_PDF_ARTBOXWIDTH, MM_PER_INCH * artBoxMaxWidth / POINTS_PER_INCH);
			set.putDouble(ID_PDF_ARTBOXHEIGHT, MM_PER_INCH * artBoxMaxHeight / POINTS_PER_INCH);
		}
		if((bleedBoxMaxWidth > 0) && (bleedBoxMaxHeight > 0)) {
			// convert from pt to mm
			set.putDouble(ID_PDF_BLEEDBOXWIDTH, MM_PER_INCH * bleedBoxMaxWidth / POINTS_PER_INCH);
			set.putDouble(ID_PDF_BLEEDBOXHEIGHT, MM_PER_INCH * bleedBoxMaxHeight / POINTS_PER_INCH);
		}
		if((mediaBoxMaxWidth > 0) && (mediaBoxMaxHeight > 0)) {
			// convert from pt to mm
			set.putDouble(ID_PDF_MEDIABOXWIDTH, MM_PER_INCH * mediaBoxMaxWidth / POINTS_PER_INCH);
			set.putDouble(ID_PDF_MEDIABOXHEIGHT, MM_PER_INCH * mediaBoxMaxHeight / POINTS_PER_INCH);
		}
		if((trimBoxMaxWidth > 0) && (trimBoxMaxHeight > 0)) {
			// convert from pt to mm
			set.putDouble(ID_PDF_TRIMBOXWIDTH, MM_PER_INCH * trimBoxMaxWidth / POINTS_PER_INCH);
			set.putDouble(ID_PDF_TRIMBOXHEIGHT, MM_PER_INCH * trimBoxMaxHeight / POINTS_PER_INCH);
		}
		if((cropBoxMaxWidth > 0) && (cropBoxMaxHeight > 0)) {
			// convert from pt to mm
			set.putDouble(ID_PDF_CROPBOXWIDTH, MM_PER_INCH * cropBoxMaxWidth / POINTS_PER_INCH);
			set.putDouble(ID_PDF_CROPBOXHEIGHT, MM_PER_INCH * cropBoxMaxHeight / POINTS_PER_INCH);
		}
	}

	/**
	 * Reads width, height, bit depth and colour type from the IHDR chunk, then resolution from a
	 * pHYs chunk if one appears later.
	 */
	public void analyzePNG(DataIO io, ItemSet set) throws ComoException {
		int i;
		// Skips the 8-byte signature, the 4-byte IHDR length and the "IHDR" type, landing on the
		// width.
		io.seekRel(16);
		int width = 0, height = 0, depth = 0, colorType = 0, res = 0;
		// Width and height are four bytes each, high byte first: 00 00 07 80 gives 1920.
		for (i=0; i<4; i++) {
			width = (width * 256) + io.readByte();
		}
		for (i=0; i<4; i++) {
			height = (height * 256) + io.readByte();
		}
		depth = io.readByte();
		colorType = (int) io.readByte();
		if (colorType==6) {
			set.putInt(MediaAnalyzer.ID_PNG_TRANSPARENCY, 1);
		}
		// Colour types 2 and 6 multiply the per-channel depth by 3, so 8-bit RGBA reports 24;
		// alpha is not counted.
		if ((colorType==2) || (colorType==6)) {
			depth *= 3;	// RGB value
		}
		set.putInt(ID_XPIXEL, width);
		set.putInt(ID_YPIXEL, height);
		set.putInt(ID_COLORDEPTH, depth);

		// seekToTag leaves the position on the "pHYs" type, so the first 4-byte skip passes the
		// type and the next read gets the horizontal pixels per unit.
		boolean found = io.seekToTag("pHYs".getBytes());
		if (found) {
			io.seekRel(4);	// skip data (4 byte)
			for (i=0; i<4; i++) {
				res = (res * 256) + io.readByte();
			}
			io.seekRel(4);	// skip data (4 byte)
			// Unit 1 means pixels per metre, converted as 11811 * 2.54 / 100 + 0.5 giving 300 dpi.
			// Any other unit stores no resolution.
			if (io.readByte() == 1) {	// unit is metre?
				res = (int)( ((double)res)*2.54 / 100.0 + 0.5 ); // dpi conversion
				set.putInt(ID_RESDPI, res);
			}
		}
		calcPhysicalImageSize(set);
	}

	/**
	 * Turns a 4-byte code back into its four characters, high byte first, using the platform
	 * charset: 0x536F4C64 gives "SoLd".
	 */
	private String marker2String(int marker) {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.putInt(marker);
		return new String(buffer.array());
	}

	/**
	 * With swap the first byte is the low one; without it the first byte is the high one. Bytes 01
	 * 02 give 0x0201 and 0x0102 respectively.
	 */
	private int read2Bytes(DataIO io, boolean swap) throws ComoException {
		int val = 0;
		if (swap) {
			val = io.readByte();
			val += io.readByte() << 8;
		} else {
			val = io.readByte() << 8;
			val += io.readByte();
		}
		return val;
	}

	/**
	 * The byte shifted by 24 can make the result negative for values of 0x80000000 and above.
	 */
	private int read4Bytes(DataIO io, boolean swap) throws ComoException {
		int val = 0;
		if (swap) {
			val = io.readByte();
			val += io.readByte() << 8;
			val += io.readByte() << 16;
			val += io.readByte() << 24;
		} else {
			val = io.readByte() << 24;
			val += io.readByte() << 16;
			val += io.readByte() << 8;
			val += io.readByte();
		}
		return val;
	}

	/**
	 * Precondition: io is at the layer count of a layer-info section. Every layer record is
	 * skipped field by field, and only its name and additional-info keys are logged and checked
	 * for "SoLd"; afterwards io is past the last layer's extra data.
	 */
	private void readPhotoshopLayerInfo(DataIO io, ItemSet set, boolean swap) throws ComoException {
		int layerCount = read2Bytes(io, swap);
		// The count is a signed 16-bit value and its magnitude is used: 65535 becomes 1.
		if (layerCount>32767) {
			// layer count is negative value
			layerCount = -(layerCount-65536);
		}
		Logger.FILE.info("Photoshop Layer info - layer count: " + layerCount);
		// Per layer, 16 rectangle bytes, 6 bytes per channel and 12 fixed bytes precede the
		// extra-data length. That length fixes where the record ends.
		for (int layerIdx = 0; layerIdx < layerCount; layerIdx++) {
			// layer rectangle
			io.seekRel(16);
			int channelCount = read2Bytes(io, swap);
			Logger.FILE.info("Photoshop Layer info - channel count: " + channelCount);
			// channel information
			io.seekRel(6*channelCount);
			// misc
			io.seekRel(12);
			int extraDataLength = read4Bytes(io, swap);
			int endOfRecord = io.getOffset()+extraDataLength;
			// layer mask data
			int len = read4Bytes(io, swap);
			io.seekRel(len);
			// layer blending ranges
			len = read4Bytes(io, swap);
			io.seekRel(len);
			// The name is a one-byte length then the bytes, padded so that length byte plus name
			// is a multiple of 4. A 5-byte name gives (5 + 1) % 4 = 2, so 2 more bytes are
			// skipped.
			len = io.readByte();
			byte[] nameBytes = new byte[len];
			io.read(nameBytes);
			if((len+1)%4 != 0) {
				io.seekRel(4 - ((len+1)%4));
			}

			final String nameStr = new String(nameBytes);
			Logger.FILE.info("Photoshop Layer info - layer name: " + nameStr);

			// further layer data
			while (io.getOffset()<endOfRecord) {
				// Each additional block is a 4-byte signature, a 4-byte key and a 4-byte length.
				// The loop runs until endOfRecord.
				String eightBim = marker2String(read4Bytes(io, swap));
				Logger.FILE.info("Photoshop Layer info - signature: " + eightBim);
				String key = marker2String(read4Bytes(io, swap));
				Logger.FILE.info("Photoshop Layer info - key: " + key);

				if ("SoLd".equals(key)) {
					// smart object layer
					set.putInt(ID_SMART_OBJECT_DETECTED, 1);
				}

				len = read4Bytes(io, swap);
				io.seekRel(len);
			}
		}
	}
	
	/**
	 * Reads the PSD header for size and depth, scans the image resources for resolution and blocks
	 * 2000 to 2999, walks the layer section, then decodes any XMP packet in the whole file.
	 */
	public void analyzePSD(DataIO io, ItemSet set, ArrayList irbList) throws ComoException {
		int start = io.getOffset();
		// Skips the 4-byte signature, 2-byte version and 6 reserved bytes, landing on the channel
		// count.
		io.seekRel(12);
		int noOfChn = 0, bitsPerChn = 0, width = 0, height = 0, depth = 0, colorMode = 0;
		int i, len, next;
		int res = 0;
		// number of channels  (2 byte)
		noOfChn = (int) io.readByte();
		noOfChn = (noOfChn * 256) + io.readByte();
		// height  (4 byte)
		for (i=0; i<4; i++) {
			height = (height * 256) + io.readByte();
		}
		// width  (4 byte)
		for (i=0; i<4; i++) {
			width = (width * 256) + io.readByte();
		}
		// bits per channel  (2 byte)
		bitsPerChn = (int) io.readByte();
		bitsPerChn = (bitsPerChn * 256) + io.readByte();
		// color mode  (2 byte)
		// 8 bit b/w:  colorMode = 1, noOfChn = 1, bitsPerChn = 8
		// 8 bit rgb:  colorMode = 3, noOfChn = 3, bitsPerChn = 8
		// 16 bit rgb: colorMode = 3, noOfChn = 3, bitsPerChn = 16
		colorMode = (int) io.readByte();
		// Bitmap mode always gives depth 1, RGB three and CMYK four channels' worth of bits. Modes
		// 5 and 6 leave depth 0, and modes 7 and up multiply the channel count by the bits per
		// channel.
		colorMode = (colorMode * 256) + io.readByte();
		//
		if (colorMode==0) {		// bitmap
			depth = 1;
		}else if (colorMode==1) {	// greyscale
			depth = bitsPerChn;
		}else if (colorMode==2) {	// indexed
			depth = bitsPerChn;
		}else if (colorMode==3) {	// RGB
			depth = 3*bitsPerChn;
		}else if (colorMode==4) {	// CMYK
			depth = 4*bitsPerChn;
		}else if (colorMode>=7) {	// multichannel etc.
			depth = noOfChn*bitsPerChn;
		}
		set.putInt(ID_XPIXEL, width);
		set.putInt(ID_YPIXEL, height);
		set.putInt(ID_COLORDEPTH, depth);

		// read section size and skip color mode data section
		len = 0;
		// The colour mode data section is skipped by its 4-byte length.
		for (i=0; i<4; i++) {
			len = (len * 256) + io.readByte();
		}
		io.seekRel(len);

		// image resources
		len = 0;
		for (i=0; i<4; i++) {
			len = (len * 256) + io.readByte();
		}
		// Resources are read while io is before the section end. Block 1005 supplies the
		// horizontal dpi when it is positive.
		next = io.getOffset() + len;
		try {
		while (io.getOffset()<next) {
			AdobeIRB irb = new AdobeIRB(skipInvalidMetaData);
			int irbId;
			irb.load(io);
			irbId = irb.getId();
			if (irbId==1005) {
				res = irb.getXdpi();
				if (res>0) {
					set.putInt(ID_RESDPI, res);
				}
			}
			if ((irbList!=null) && ((irbId>=2000) && (irbId<=2999))) {
				irbList.add(irb);
			}
		}
		}catch (ComoException ce) {
			// A malformed resource block is logged and ends the scan. Reading then goes on from
			// wherever the failing load left io.
			Logger.FILE.error(ce);
			// continue (ignore illegal parameters)
		}

		// read lengths of the layer and mask information section and of the layer info
		len = 0;
		// The layer-info length is read only when the outer layer-and-mask length is non-zero, and
		// layers are parsed only when both are non-zero.
		for (i=0; i<4; i++) {
			len = (len * 256) + io.readByte();
		}
		if (len>0) {
			len = 0;
			for (i=0; i<4; i++) {
				len = (len * 256) + io.readByte();
			}
		}
		
		if (len>0) {
			readPhotoshopLayerInfo(io, set, false);
		}
		
		io.seek(start);
		// The packet runs from "<x:xmpmeta" through "</x:xmpmeta>" plus one byte and must be under
		// 64 KiB.
		boolean foundXMPBegin = io.seekToTag("<x:xmpmeta".getBytes());	// todo: is there a safe ending delimeter? currently </x:xmpmeta>
		int beginOffset = io.getOffset();
		boolean foundXMPend = io.seekToTag("</x:xmpmeta>".getBytes());
		int endOffset = io.getOffset()+"</x:xmpmeta>".getBytes().length;
		if(foundXMPBegin && foundXMPend && (((endOffset-beginOffset)+1)<65536)){
			io.seek(beginOffset);
			byte[] bytes = new byte[(endOffset-beginOffset)+1];
			io.read(bytes);
			decodeXMP(bytes, set);
		}
		
		// setCreator only replaces a shorter name, so a longer software name from XMP or resources
		// is kept.
		setCreator(set, "Photoshop");
		calcPhysicalImageSize(set);
	}

	/**
	 * Precondition: io is at a TIFF header. All IFD offsets are relative to that header, which
	 * lets analyzeJPG call this on an EXIF block. The IFD chain is followed, then the EXIF IFD
	 * once; results go to set and resource blocks to irbList when it is non-null.
	 */
	public void analyzeTIF(DataIO io, ItemSet set, ArrayList irbList) throws ComoException {
		// A marker stored in exifIfdOfs once the EXIF IFD has been entered, so it is visited at
		// most once.
		int IN_EXIF_IFD = -1;

		// supported TIFF tags
		int TIFF_TAG_IMAGE_WIDTH = 0x100;
		int TIFF_TAG_IMAGE_HEIGHT = 0x101;
		int TIFF_TAG_BITS_PER_SAMPLE = 0x102;
		int TIFF_TAG_COMPRESSION = 0x103;
		int TIFF_TAG_INPUT_EQUIPMENT_MANUFACTURER = 0x10f;
		int TIFF_TAG_INPUT_EQUIPMENT_MODEL = 0x110;
		int TIFF_TAG_HORIZONTAL_PIXELS_PER_UNIT = 0x11a;
		int TIFF_TAG_PLANAR_CONFIGURATION = 0x11c;
		int TIFF_TAG_RESOLUTION_UNIT = 0x128;
		int TIFF_TAG_SOFTWARE = 0x131;
		int TIFF_TAG_EXTRA_SAMPLES = 0x152;
		int TIFF_TAG_XMP_DATA = 0x2bc;
		int TIFF_TAG_ADOBE_IMAGE_RESOURCE_BLOCKS = 0x8649;
		int TIFF_TAG_EXIF_IFD_POINTER = 0x8769;
		int	TIFF_TAG_EXIF_ISO_SPEED = 0x8827;
		int	TIFF_TAG_EXIF_DATE_TIME = 0x9003;
		int	TIFF_TAG_IMAGESOURCEDATA = 0x9358;
		int TIFF_TAG_EXIF_IMAGE_WIDTH = 0xa002;
		int TIFF_TAG_EXIF_IMAGE_HEIGHT = 0xa003;

		// end is the read limit, which bounds IFD offsets and, through checkDataSize, the allowed
		// size of every array built from a count.
		int start = io.getOffset();
		int end = io.getReadLimit();
		int i, len, ind, next;
		int ifdEntryCount, ifdEntryIdx, tag, type, count, valOfs;

		// "II" (0x4949) selects low-byte-first reading; anything else, including "MM", selects
		// high-byte-first.
		ind = io.readByte() * 256 + io.readByte();
		if (ind==0x4949) {	// intel "II" indicates swapping
			swap = true;
		}else {
			swap = false;
		}
		// Skips the 2-byte version field to reach the first IFD offset.
		io.seekRel(0x02);

		int width = 0, height = 0;
		long resNumerator = 0, resDenominator = 0;
		int resUnit = 0;
		int bitsPerSample[] = null;
		int extraSamples = 0; 
		int extraSampleCount = 0;
		int exifIfdOfs = 0;
		String camera = "", str;

		// The deadline applies to this whole call and is checked once per IFD entry and once per
		// array element.
		initTimeout(10*60*1000);	// 10 minutes

		// read byte offset to first IFD (image file directory)
		int ofs = readINT(io);
		// The chain ends on offset 0 or on an offset at or past the read limit.
		while ((ofs!=0) && ((start + ofs) < end)) {
			// seek to start of IFD
			io.seek(start + ofs);

			// IFD entry structure as follows:
			// 2 bytes [word value]  > number of following IFD entries in current IFD
			// 12 bytes [12 bytes]   > IFD entry #n (word tag ID, word data type ID, dword number of elements, dword data value or offset to data value
			// word: ID of data tag (e.g. IMAGE_WIDTH)
			// word: data type ID
			// dword: number of elements for data type; e.g. number of characters for string
			// dword: data or offset to data; if count * size(type) <= 4 bytes, data will be placed left-justified into the 4-byte value
			// NOTE: data type 'string' requires n+1 elements, where the additional element contains a '0' to indicate the end of the string.

			ifdEntryCount = readSHORT(io);
			// Inside the EXIF IFD, more than 100 entries stop all IFD reading.
			Logger.FILE.info("analyzeTIF - IFD entry count: " + ifdEntryCount);
			// if we are reading EXIF IFD and ifdEntryCount > 100, then stop reading IFDs
			if ((exifIfdOfs == IN_EXIF_IFD) && (ifdEntryCount > 100)){
				break;
			}
			// Each entry is 12 bytes: tag, type, count and a 4-byte value or offset. Every branch
			// must consume exactly those 4 value bytes or seek back past them, or the next entry
			// is read misaligned.
			for (ifdEntryIdx = 0; ifdEntryIdx < ifdEntryCount; ifdEntryIdx++) {
				checkTimeout();
				// read current tag details
				tag = readSHORT(io);
				type = readSHORT(io);
				count = readINT(io);
				valOfs = 0; // may be used as temporary variable to store positions
				Logger.FILE.info("analyzeTIF - TIFF tag " + tag + ", data type " + type + ", count " + count);

				// Image width
				if (tag==TIFF_TAG_IMAGE_WIDTH) {
					// A SHORT value is the first two bytes of the value field, and the other two
					// are read and dropped.
					if (type==TYPE_SHORT) {
						// 00 02 is the value
						width = readSHORT(io);
						// 00 00 fill
						readSHORT(io);
						set.putInt(ID_XPIXEL, width);
					}else {
						if (type==TYPE_LONG) {
							width = readINT(io);
							set.putInt(ID_XPIXEL, width);
						} else {
							readLONG(io);
						}
					}
					Logger.FILE.info("analyzeTIF - width:" + width);
				}else {
					// Image height
					if (tag==TIFF_TAG_IMAGE_HEIGHT) {
						if (type==TYPE_SHORT) {
							// 00 02 is the value
							height = readSHORT(io);
							// 00 00 fill
							readSHORT(io);
							set.putInt(ID_YPIXEL, height);
						}else {
							if (type==TYPE_LONG) {
								height = readINT(io);
								set.putInt(ID_YPIXEL, height);
							}else {
								readLONG(io);
							}
						}
						Logger.FILE.info("analyzeTIF - height:" + height);
					}else {
						// Bits per sample
						if (tag==TIFF_TAG_BITS_PER_SAMPLE) {
							// Values fitting in 4 bytes are inline; larger ones sit at an offset.
							// Three SHORTs, 6 bytes, are read from the offset.
							int typeLen;
							int currentPos;
							int totalSize;
							int[] savedBitsPerSample = bitsPerSample;
							typeLen = 0;
							if (type==TYPE_SHORT) {
								// 'short' type
								typeLen = 2;
							}else {
								if (type==TYPE_LONG) {
									// 'long' type
									typeLen = 4;
								}
							}
							// Rejects a count whose byte size exceeds the data before the array is
							// allocated.
							checkDataSize((long) Math.max(typeLen, 1) * count, end - start);
							bitsPerSample = new int[count];
							// fields with number of elements * typeLen > 4 contain an offset ...
							totalSize = typeLen * count;
							// ... other fields hold the value
							currentPos = io.getOffset();
							if (totalSize>4) {
								valOfs = readINT(io);
								// seek to value data
								io.seek(start + valOfs);
							}
							for (i=0; i<count; i++) {
								checkTimeout();
								if (type==TYPE_SHORT) {
									// 'short' type
									bitsPerSample[i] = readSHORT(io);
								}else {
									if (type==TYPE_LONG) {
										// 'long' type
										bitsPerSample[i] = readINT(io);
									}
								}
								Logger.FILE.info("analyzeTIF - bitsPerSample:" + bitsPerSample);
							}
							// Whether the values were inline or elsewhere, reading resumes right
							// after this entry's value field.
							io.seek(currentPos + 4); // continue to read after field in IFD
							// Only the first BitsPerSample found is kept, so values from later
							// IFDs are read and then discarded.
							if(savedBitsPerSample != null) {
								bitsPerSample = savedBitsPerSample;
							}
						}else {
							// Compression type
							if (tag==TIFF_TAG_COMPRESSION) {
								// Only the first compression tag found is recorded. With several
								// values in one tag, the last one read is used.
								String curVal = set.getString(ID_TIFF_COMPRESSION);
								int compression = 0;
								int typeLen;
								int currentPos;
								int totalSize;
								typeLen = 0;
								if (type==TYPE_SHORT) {
									// 'short' type
									typeLen = 2;
								}else {
									if (type==TYPE_LONG) {
										// 'long' type
										typeLen = 4;
									}
								}
								// fields with number of elements * typeLen > 4 contain an offset ...
								totalSize = typeLen * count;
								// ... other fields hold the value
								currentPos = io.getOffset();
								if (totalSize>4) {
									valOfs = readINT(io);
									// seek to value data
									io.seek(start + valOfs);
								}
								for (i=0; i<count; i++) {
									checkTimeout();
									if (type==TYPE_SHORT) {
										// 'short' type
										compression = readSHORT(io);
									}else {
										if (type==TYPE_LONG) {
											// 'long' type
											compression = readINT(io);
										}
									}
								}
								io.seek(currentPos + 4); // continue to read after field in IFD

								if (curVal.isEmpty()) {
									if (compression==1) {
										set.putString(ID_TIFF_COMPRESSION, ID_TIFF_COMPRESSION_NONE);
									}else {
										if (compression==2) {
											set.putString(ID_TIFF_COMPRESSION, ID_TIFF_COMPRESSION_HUFFMAN);
										}else {
											if (compression==3) {
												set.putString(ID_TIFF_COMPRESSION, ID_TIFF_COMPRESSION_GROUP3);
											}else {
												if (compression==4) {
													set.putString(ID_TIFF_COMPRESSION, ID_TIFF_COMPRESSION_GROUP4);
												}else {
													if (compression==5) {
														set.putString(ID_TIFF_COMPRESSION, ID_TIFF_COMPRESSION_LZW);
													}else {
														if (compression==6) {
															set.putString(ID_TIFF_COMPRESSION, ID_TIFF_COMPRESSION_JPEG);
														}else {
															if (compression==32773) {
																set.putString(ID_TIFF_COMPRESSION, ID_TIFF_COMPRESSION_PACKBITS);
															}else {
																set.putString(ID_TIFF_COMPRESSION, ID_TIFF_COMPRESSION_UNKNOWN);
															}
														}
													}
												}
											}
										}
									}
								}
							}else {
								// Equipment manufacturer
								if (tag==TIFF_TAG_INPUT_EQUIPMENT_MANUFACTURER) {
									// The count includes the terminating zero, so count - 1 bytes
									// are text. Up to 4 bytes are inline, and longer strings are
									// read at the offset before io returns to resetTo.
									if (count>4) {
										// seek to text element by address and read text
										valOfs = readINT(io);
										int resetTo = io.getOffset();
										io.seek(start + valOfs);
										checkDataSize(count, end - start);
										byte make[] = new byte[count-1];
										io.read(make);
										str = new String(make);
										if (camera.length()>0) {
											str = (str + " ");
										}
										// The maker is put in front of what was already collected
										// and the model is appended, so "Canon" and "EOS" become
										// "Canon EOS" in either tag order.
										camera = str + camera;
										io.seek(resetTo);
									}else {
										// the short text value is already set at tag value offset position
										byte make[] = new byte[4];
										io.read(make);
										str = new String(make, 0, count-1);
										if (camera.length()>0) {
											str = (str + " ");
										}
										camera = str + camera;
									}
								}else {
									// Equipment model
									if (tag==TIFF_TAG_INPUT_EQUIPMENT_MODEL) {
										if (count>4) {
											valOfs = readINT(io);
											int resetTo = io.getOffset();
											io.seek(start + valOfs);
											checkDataSize(count, end - start);
											byte model[] = new byte[count-1];
											io.read(model);
											str = new String(model);
											if (camera.length()>0) {
												camera = (camera + " ");
											}
											camera = camera + str;
											io.seek(resetTo);
										}else {
											// the short text value is already set at tag value offset position
											byte model[] = new byte[4];
											io.read(model);
											str = new String(model, 0, count-1);
											if (camera.length()>0) {
												camera = (camera + " ");
											}
											camera = camera + str;
										}
									}else {
										// Horizontal pixels per unit
										if (tag==TIFF_TAG_HORIZONTAL_PIXELS_PER_UNIT) {
											// The RATIONAL pair is read at the offset. Only the
											// first one found is kept, and io returns to just
											// after the value field.
											valOfs = readINT(io);
											int currentPos = io.getOffset();
											io.seek(start + valOfs);
											long num = readLONG(io);
											long denom = readLONG(io);
											if (resNumerator==0) {
												resNumerator = num;
												resDenominator = denom;
											}
											io.seek(currentPos);
											Logger.FILE.info("analyzeTIF - hor. pixPerUnit: " + resNumerator + "/" + resDenominator);
										}else {
											// Planar configuration
											if (tag==TIFF_TAG_PLANAR_CONFIGURATION) {
												valOfs = readSHORT(io);
												readSHORT(io);
												if(valOfs==1) {
													set.putString(ID_TIFF_PLANAR_CONFIG, ID_TIFF_PLANAR_CONFIG_INTERLEAVED);
												} else if(valOfs==2) {
													set.putString(ID_TIFF_PLANAR_CONFIG, ID_TIFF_PLANAR_CONFIG_NON_INTERLEAVED);
												} else {
													valOfs = 0;
												}
												Logger.FILE.info("analyzeTIF - planar configuration: " + valOfs);
											}else {
												// Resolution unit
												if (tag==TIFF_TAG_RESOLUTION_UNIT) {
													// The resolution is computed here and only if a
													// numerator was read earlier, so it relies on the X
													// resolution entry coming before ResolutionUnit.
													if (type==TYPE_SHORT) {
														resUnit = readSHORT(io);
														readSHORT(io);	// data value ends with 00 00
													}else {
														if (type==TYPE_LONG) {
															resUnit = readINT(io);
														}else {
															readLONG(io);
														}
													}
													// Unit 3 is centimetres and converts by 2.54. With
													// 300/1 and unit 2 the result is 300. Across several
													// IFDs the highest resolution wins.
													if (resDenominator!=0) {
														double res = ((double) resNumerator) / ((double) resDenominator);
														if (resUnit==3) {
															res *= 2.54;	// cm to inch
														}
														int existingRes = set.getInt(ID_RESDPI); // if multiple resolution information fields were found, we need to accept the best resolution
														if(res > existingRes){
															set.putInt(ID_RESDPI, (int)(res + 0.5));
														}
													}
													Logger.FILE.info("analyzeTIF - res. unit: " + resUnit);
												}else {
													// Software
													if (tag==TIFF_TAG_SOFTWARE) {
														// Same inline-or-offset rule as the maker string;
														// the text goes through setCreator.
														if (count>4) {
															valOfs = readINT(io);
															int resetTo = io.getOffset();
															io.seek(start + valOfs);
															checkDataSize(count, end - start);
															byte softw[] = new byte[count-1];
															io.read(softw);
															String software = new String(softw);
															setCreator(set, software);
															io.seek(resetTo);
														}else {
															// the short text value is already set at tag value offset position
															byte software[] = new byte[4];
															io.read(software);
															String softwareStr = new String(software, 0, count-1);
															setCreator(set, softwareStr);
														}
													}else {
														// Extra samples
														if (tag==TIFF_TAG_EXTRA_SAMPLES) {
															// extra samples
															extraSamples = readSHORT(io);
															readSHORT(io);	// data value ends with 00 00
															// The extra-sample count is taken from the entry
															// count, so depth later sums only the first length -
															// count bits values.
															set.putInt(ID_TIFF_EXTRA_SAMPLES, extraSamples);
															extraSampleCount = count;
															Logger.FILE.info("analyzeTIF - extra samples: " + extraSamples);
														}else {
															if (tag==TIFF_TAG_XMP_DATA) {
																// The value field is always treated as an offset,
																// and count bytes of XMP are read from there.
																valOfs = readINT(io);
																int resetTo = io.getOffset();
																io.seek(start+valOfs);
																// XMP starts here
																checkDataSize(count, end - start);
																byte bytes[] = new byte[count];
																io.read(bytes);
																io.seek(resetTo);
																decodeXMP(bytes, set);
															}else {
																// Adobe image resource blocks
																if ((tag==TIFF_TAG_ADOBE_IMAGE_RESOURCE_BLOCKS) && (irbList != null)) {
																	int len1=0;
																	// Byte sizes per TIFF type code, indexed by type, so
																	// type 7 with count 5000 gives 5000 bytes of
																	// resource blocks to load.
																	short[] typeLength = new short[] { 0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8 };
																	if ((type>0) && (type<13)) {
																		len1 = typeLength[type]*count;
																		valOfs = readINT(io);
																		int resetTo = io.getOffset();
																		io.seek(start+valOfs);
																		try {	// TODO: assure that this is safe
																			int bytesRead;
																			// Blocks are loaded until the byte total is used up
																			// or a load returns 0. A ComoException is logged and
																			// ends the loop, and io always returns to resetTo.
																			while (len1>0) {
																				checkTimeout();
																				AdobeIRB irb = new AdobeIRB(skipInvalidMetaData);
																				bytesRead = irb.load(io);
																				if (bytesRead>0) {	// TODO: assure that reading at once is safe
																					len1 -= bytesRead;
																					if ((irb.getId()>=2000) && (irb.getId()<=2999)) {
																						irbList.add(irb);
																					}
																				}else {
																					len1 = 0;
																				}
																			}
																		}catch (ComoException ce) {
																			Logger.FILE.error(ce);
																		}
																		Logger.FILE.info("analyzeTIF - Adobe IRBs at offset " + valOfs);
																		io.seek(resetTo);
																	}
																}else {
																	// EXIF IFD
																	if (tag==TIFF_TAG_EXIF_IFD_POINTER) {
																		// The EXIF IFD offset is only remembered; it is
																		// visited after the main chain ends.
																		exifIfdOfs = readINT(io);
																		Logger.FILE.info("analyzeTIF - exifIFDOfs at " + exifIfdOfs);
																	}else {
																		// EXIF ISO speed
																		if (tag==TIFF_TAG_EXIF_ISO_SPEED) {
																			int iso = readSHORT(io);
																			readSHORT(io);	// data value ends with 00 00
																			set.putString(ID_EXIF_ISO, "" + iso);
																		}else {
																			// EXIF date time
																			if (tag==TIFF_TAG_EXIF_DATE_TIME) {
																				valOfs = readINT(io);
																				int resetTo = io.getOffset();
																				io.seek(start+valOfs);
																				checkDataSize(count, end - start);
																				byte dateTime[] = new byte[count-1];
																				io.read(dateTime);
																				String dateTimeStr = new String(dateTime);
																				set.putString(ID_EXIF_DATETIME, dateTimeStr);
																				io.seek(resetTo);
																			}else {
																				// TIFF_TAG_IMAGESOURCEDATA keeps meta data fields ("8BIM" blocks),
																				// such as layer information
																				if (tag==TIFF_TAG_IMAGESOURCEDATA) {
																					// The data starts with a zero-terminated string,
																					// followed by blocks of signature, key, length and
																					// data padded to 4. Blocks are read until count
																					// bytes from the data start.
																					valOfs = readINT(io);
																					Logger.FILE.info("analyzeTIF - TIFF_TAG_IMAGESOURCEDATA at " + valOfs);
																					Logger.FILE.info("analyzeTIF - count: " + count);
																					int resetTo = io.getOffset();
																					io.seek(start + valOfs);
																					int dataStart = io.getOffset();
																					int currentOffset;
																					String eightBim;
																					String key;
																					// skip the zero terminated header string
																					io.seekToTag(new int[] { 0 });
																					// seekToTag stops on the zero byte, and this skip
																					// moves past it.
																					io.seekRel(1);
																					// each block: 4 bytes signature, 4 bytes key, 4 bytes length, data padded to 4 bytes
																					while (io.getOffset() < (dataStart + count)) {
																						currentOffset = io.getOffset();
																						eightBim = marker2String(read4Bytes(io, swap));
																						Logger.FILE.info("analyzeTIF - signature: " + new String(eightBim));
																						key = marker2String(read4Bytes(io, swap));
																						Logger.FILE.info("analyzeTIF - key: " + key);
																						len = readINT(io);
																						// A length of 5 is padded by 4 - 1 = 3 to 8.
																						if ((len % 4)!=0) {
																							len+=(4-(len%4));
																						}
																						next = io.getOffset() + len;

																						// A "Layr" block is parsed with the TIFF byte order;
																						// the seek to next afterwards ignores how far the
																						// layer parser read.
																						if ("Layr".equals(key)) {
																							readPhotoshopLayerInfo(io, set, swap);
																						}
																						
																						io.seek(next);
																						// A non-increasing offset would loop forever, so it
																						// aborts the whole analysis with an IO error.
																						if (next<=currentOffset) {
																							str = "analyzeTIF - Next offset (" + next + ") not greater than current (" + io.getOffset() + ").";
																							Logger.FILE.error(str);
																							throw new ComoException(str, ErrorType.IO_EXCEPTION);
																						}
																					}
																					io.seek(resetTo);
																				} else {
																					// EXIF image width
																					if (tag==TIFF_TAG_EXIF_IMAGE_WIDTH) {
																						// The EXIF width and height are stored only if the
																						// main IFDs gave none, but they are always read to
																						// keep alignment.
																						int curVal = set.getInt(ID_XPIXEL);
																						// only used if no image width was found in the regular IFD tags
																						if (type==TYPE_SHORT) {
																							// 00 02 is the value
																							width = readSHORT(io);
																							// 00 00 fill
																							readSHORT(io);
																							if(curVal==0){
																								set.putInt(ID_XPIXEL, width);
																							}
																						}else {
																							if (type==TYPE_LONG) {
																								width = readINT(io);
																								if(curVal==0){
																									set.putInt(ID_XPIXEL, width);
																								}
																							}else {
																								readLONG(io);
																							}
																						}
																						Logger.FILE.info("analyzeTIF - EXIF width: " + width);
																					}else {
																						// EXIF image height
																						if (tag==TIFF_TAG_EXIF_IMAGE_HEIGHT) {
																							int curVal = set.getInt(ID_YPIXEL);
																							// only used if no image height was found in the regular IFD tags
																							if (type==TYPE_SHORT) {
																								// 00 02 is the value
																								height = readSHORT(io);
																								// 00 00 fill
																								readSHORT(io);
																								if(curVal==0){
																									set.putInt(ID_YPIXEL, height);
																								}
																							}else {
																								if (type==TYPE_LONG) {
																									height = readINT(io);
																									if(curVal==0){
																										set.putInt(ID_YPIXEL, height);
																									}
																								}else {
																									readLONG(io);
																								}
																							}
																							Logger.FILE.info("analyzeTIF - EXIF height: " + height);
																						} else {
																							// Unknown tags just skip their 4-byte value field.
																							readLONG(io);
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

			// Each IFD ends with the offset of the next one.
			ofs = readINT(io);
			if((exifIfdOfs == IN_EXIF_IFD) && (ofs != 0)){
				Logger.FILE.info("analyzeTIF - finished reading EXIF IFD, offset to next IFD should be 0 but is: " + ofs + ", resetting it to 0");
				ofs = 0;
			}
			// When the main chain ends and an EXIF offset was seen, that IFD is read once, after
			// which its own next offset is forced to 0 above.
			if ((ofs==0) && (exifIfdOfs!=0) && (exifIfdOfs!=IN_EXIF_IFD)) {
				ofs = exifIfdOfs;
				exifIfdOfs = IN_EXIF_IFD;
				Logger.FILE.info("analyzeTIF - end of regular IFDs, switch to EXIF IFD");
			}
			Logger.FILE.info("analyzeTIF - next IFD at offset " + ofs);
		}

		if ((bitsPerSample!=null) && (bitsPerSample.length>0)) {
			// overall depth
			int depth = 0;
			// Adds the bits of the non-extra samples: {8, 8, 8, 8} with one extra sample gives 24.
			for (i=0; i<bitsPerSample.length-extraSampleCount; i++) {
				depth += bitsPerSample[i];
			}
			set.putInt(ID_COLORDEPTH, depth);
		}

		calcPhysicalImageSize(set);
		if (camera.length()>0) {
			set.putString(ID_EXIF_CAMERA, camera);
		}
	}

	/**
	 * A zero byte in front makes BigInteger read the two bytes as unsigned: FF FE gives 65534, not
	 * -2.
	 */
	private int readSHORT(DataIO io) throws ComoException {
		byte b[] = new byte[2];
		io.read(b);
		byte s[] = new byte[3];
		s[0] = 0;	// unsigned 2 byte
		if (swap) {
			s[1] = b[1];
			s[2] = b[0];
		}else {
			s[1] = b[0];
			s[2] = b[1];
		}
		return new BigInteger(s).intValue();
	}

	/**
	 * Without the leading zero byte the value is signed: FF FE gives -2.
	 */
	private int readSSHORT(DataIO io) throws ComoException {
		byte b[] = new byte[2];
		io.read(b);
		if (swap) {    // swap bytes front/back
			byte t = b[0];
			b[0] = b[1];
			b[1] = t;
		}
		return new BigInteger(b).intValue();
	}

	/**
	 * The leading zero keeps all 32 bits unsigned in a long: FF FF FF FF gives 4294967295.
	 */
	private long readLONG(DataIO io) throws ComoException {
		byte b[] = new byte[4];
		io.read(b);
		byte s[] = new byte[5];
		s[0] = 0;	// unsigned 4 byte
		if (swap) {
			s[1] = b[3];
			s[2] = b[2];
			s[3] = b[1];
			s[4] = b[0];
		}else {
			s[1] = b[0];
			s[2] = b[1];
			s[3] = b[2];
			s[4] = b[3];
		}
		return new BigInteger(s).longValue();
	}

	/**
	 * Unsigned like readLONG, but values above Integer.MAX_VALUE, from 0x80000000 up, throw
	 * instead of wrapping.
	 */
	private int readINT(DataIO io) throws ComoException {
		byte b[] = new byte[4];
		io.read(b);
		byte s[] = new byte[5];
		s[0] = 0;	// unsigned 4 byte
		if (swap) {
			s[1] = b[3];
			s[2] = b[2];
			s[3] = b[1];
			s[4] = b[0];
		}else {
			s[1] = b[0];
			s[2] = b[1];
			s[3] = b[2];
			s[4] = b[3];
		}
		BigInteger bigInt = new BigInteger(s);
		if(bigInt.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0) {
			throw new ComoException("Value is too large to fit into an int type: " + bigInt.toString(), 
					ErrorType.MEDIA_UNSUPPORTED_FORMAT);
		}
		return (int) bigInt.longValue();
	}

	/**
	 * size is a byte count compared against the bytes between start and the read limit.
	 */
	private static void checkDataSize(long size, int available) throws ComoException {
		if (size > available) {
			throw new ComoException("Data size exceeds available data: " + size, ErrorType.MEDIA_UNSUPPORTED_FORMAT);
		}
	}

	/**
	 * Without swap the four bytes are read as a signed big-endian value: FF FF FF FE gives -2.
	 */
	private long readSLONG(DataIO io) throws ComoException {
		byte b[] = new byte[4];
		io.read(b);
		if (swap) {
			byte t = b[0];
			b[0] = b[4];
			b[4] = t;
			t = b[1];
			b[1] = b[2];
			b[2] = t;
		}
		return new BigInteger(b).longValue();
	}

	/**
	 * Walks the objects of the ASF header. Duration comes from the file properties object and the
	 * stream type from each stream properties object, and the format becomes WMV when a video
	 * stream is found, WMA when only audio is.
	 */
	public void analyzeASF(DataIO io, ItemSet set) throws ComoException {
		boolean audioFound = false;
		boolean videoFound = false;

		int[] ASF_Audio_Media_GUID = new int[] { 64, 158, 105, 248, 77, 91, 207, 17, 168, 253, 0, 128, 95, 92, 68, 43 };
		int[] ASF_Video_Media_GUID = new int[] { 192, 239, 25, 188, 77, 91, 207, 17, 168, 253, 0, 128, 95, 92, 68, 43 };
		int[] ASF_File_Properties_GUID = new int[] { 161, 220, 171, 140, 71, 169, 207, 17, 142, 228, 0, 192, 12, 32, 83, 101 };
		int[] ASF_Stream_Properties_GUID = new int[] { 145, 7, 220, 183, 183, 169, 207, 17, 142, 230, 0, 192, 12, 32, 83, 101 };

		io.seekRel(16);	// skip top level GUID

		// After the 16-byte header id come an 8-byte size, a 4-byte object count and 2 reserved
		// bytes, all low byte first.
		int size = 0;
		int headerCount = 0;
		int header = 0;
		int duration = 0;
		int preRoll = 0;
		int width = 0, height = 0;
		int i = 0;
		for (i = 0; i < 8; i++) {
			size += io.readByte() << (8 * i);
		}
		for (i = 0; i < 4; i++) {
			headerCount += io.readByte() << (8 * i);
		}
		io.seekRel(2);	// skip reserved bytes

		// Each object starts with a 16-byte id and an 8-byte size. The seek to currentPos + size
		// after each one skips whatever was not read.
		for (header = 0; header < headerCount; header++) {
			int currentPos = io.getOffset();
			int guid[] = new int[16];

			for (i = 0; i < 16; i++) {
				guid[i] = io.readByte();
			}
			size = 0;
			for (i = 0; i < 8; i++) {
				size += io.readByte() << (8 * i);
			}
			if (Arrays.equals(ASF_File_Properties_GUID, guid)) {
				// file properties header
				io.seekRel(16 + 8 + 8 + 8);	// skip FileId, FileSize, CreationDate, PacketCount
				io.seekRel(2);
				for (i = 0; i < 4; i++) {
					duration += (io.readByte() << (8 * i));
				}
				// The 4-byte value is taken two bytes into the duration field, so it has lost the
				// low 16 bits. Multiplying by 6.5536, which is 65536 / 10000, restores the scale
				// in milliseconds.
				duration = (int) ((((double) duration) * 6.5536) + 0.5);
				io.seekRel(4 + 4 + 2);
				for (i = 0; i < 4; i++) {
					preRoll += (io.readByte() << (8 * i));
				}
				// Preroll is subtracted in milliseconds and the result rounded to seconds: 6553600
				// ms minus 3000 gives 6551.
				duration = duration - preRoll;
				duration = (int) (((double) duration) / 1000 + 0.5);
				set.putInt(ID_DURATION, duration);
			} else if (Arrays.equals(ASF_Stream_Properties_GUID, guid)) {
				// stream properties header
				for (i = 0; i < 16; i++) {
					guid[i] = io.readByte();
				}
				// The stream type id follows directly after the object size. The id tables above
				// are compared element by element.
				if (Arrays.equals(ASF_Audio_Media_GUID, guid)) {
					audioFound = true;
				} else {
					if (Arrays.equals(ASF_Video_Media_GUID, guid)) {
						videoFound = true;
						// Width and height are 4-byte low-byte-first values 38 bytes after the
						// stream type id.
						io.seekRel(38); // skip to image width
						width = 0;
						for (i = 0; i < 4; i++) {
							width += io.readByte() << (8 * i);
						}
						height = 0;
						for (i = 0; i < 4; i++) {
							height += io.readByte() << (8 * i);
						}
						set.putInt(ID_XPIXEL, width);
						set.putInt(ID_YPIXEL, height);
					}
				}
			}
			io.seek(currentPos + size);
		}

		// Video takes priority, so a file with both kinds of stream becomes WMV. With neither, the
		// detected format stays.
		if (videoFound) {
			set.putString(ID_FORMAT, Format.WMV.id);
			set.putString(ID_CLASS, MediaClass.VIDEO.value);
		} else {
			if (audioFound) {
				set.putString(ID_FORMAT, Format.WMA.id);
				set.putString(ID_CLASS, MediaClass.SOUND.value);
			}
		}
	}

	/**
	 * Walks RIFF chunks until the first "avih" or "fmt " chunk, storing timing and size for AVI or
	 * the sampling rate for WAV, and then stops.
	 */
	public void analyzeRIFF(DataIO io, ItemSet set) throws ComoException {
		// WAV, AVI only
		byte[] riffSig = new byte[4];
		byte[] fileType = new byte[4];
		int fileLen = 0;
		byte[] type = new byte[4];
		String typeStr;
		int len = 0;
		int i, start;
		start = io.getOffset();
		io.read(riffSig);
		for (i = 0; i < 4; i++) {
			fileLen += io.readByte() << (8 * i);
		}
		// The RIFF length excludes the 8-byte id and length fields, so they are added back to get
		// the end offset.
		fileLen += 8;	// add length of RIFF fields
		io.read(fileType);	// AVI  or WAVE
		while (io.getOffset() < (fileLen + start)) {
			io.read(type);	// read segment ID
			typeStr = null;
			typeStr = new String(type);
			len = 0;
			for (i = 0; i < 4; i++) {
				len += io.readByte() << (8 * i); // length
			}
			// A LIST chunk is entered rather than skipped, so its sub-chunks, such as "avih", are
			// visited next.
			if (typeStr.equals("LIST")) {
				io.seekRel(4);	// skip list type & continue with sublist
			} else {
				// Chunk data is padded to an even length: 13 bytes occupy 14.
				if ((len % 2) == 1) {
					len += 1;
				}
				if (typeStr.equals("avih")) {
					// avi header
					int[] avih = new int[56];
					io.read(avih);
					// The first field is microseconds per frame despite its name. Total frames is
					// at 16, width at 32 and height at 36, all low byte first.
					int msecPerFr = avih[0] + (avih[1] << 8) + (avih[2] << 16) + (avih[3] << 24);
					int frames = avih[16] + (avih[17] << 8) + (avih[18] << 16) + (avih[19] << 24);
					int width = avih[32] + (avih[33] << 8) + (avih[34] << 16) + (avih[35] << 24);
					int height = avih[36] + (avih[37] << 8) + (avih[38] << 16) + (avih[39] << 24);
					// 1500 frames at 40000 µs give 60 s, and the frame rate is 1000000 / 40000 =
					// 25.
					set.putInt(ID_DURATION, (int) ((((double) frames) * msecPerFr / 1000000) + 0.5));
					set.putDouble(ID_FRAMERATE, 1000000 / ((double) msecPerFr));
					set.putInt(ID_XPIXEL, width);
					set.putInt(ID_YPIXEL, height);
					break;
				} else {
					if (typeStr.equals("fmt ")) {	// sampling rate info
						byte fmt[] = new byte[14];
						io.read(fmt);
						// The sampling rate is the 4-byte value at offset 4 of the format chunk,
						// for example 44100.
						int sampling = uByte(fmt[4]) + (uByte(fmt[5]) << 8) + (uByte(fmt[6]) << 16) + (uByte(fmt[7]) << 24);
						set.putInt(ID_SAMPLING, sampling);
						break;
					} else {
						io.seekRel(len);
					}
				}
			}
		}
	}

	/**
	 * Searches only the first 1024 bytes for the "mvhd" and "tkhd" atoms, taking duration from the
	 * first and track width and height from the second.
	 */
	public void analyzeMOV(DataIO io, ItemSet set) throws ComoException {
		int[] b = new int[1024];
		int len;
		len = io.read(b);
		int ofs;
		// search for atom (tag) mvhd
		ofs = 0;
		// The search stops 8 bytes short of the data read. ofs ends on the type field, so ofs - 4
		// is the atom's start.
		while ((ofs < len - 8) && ((b[ofs + 0] != 'm') || (b[ofs + 1] != 'v') || (b[ofs + 2] != 'h') || (b[ofs + 3] != 'd'))) {
			ofs++;
		}
		if (ofs < len - 8) {
			int timeScale = 0;
			int duration = 0;
			int i;
			// Time scale is at atom offset 20 and duration at 24, both big-endian: a duration of
			// 36000 at time scale 600 gives 60 seconds.
			for (i = 0; i < 4; i++) {
				timeScale = (timeScale << 8) + b[ofs + -4 + 20 + i];
			}
			for (i = 0; i < 4; i++) {
				duration = (duration << 8) + b[ofs + -4 + 24 + i];
			}
			// A zero time scale leaves the raw duration unconverted.
			if (timeScale != 0) {
				duration = (int) (((double) duration) / timeScale + 0.5);
			}
			set.putInt(ID_DURATION, duration);
		}
		// search for atom (tag) tkhd
		while ((ofs < len - 8) && ((b[ofs + 0] != 't') || (b[ofs + 1] != 'k') || (b[ofs + 2] != 'h') || (b[ofs + 3] != 'd'))) {
			ofs++;
		}
		// The tkhd search resumes from the mvhd position, so a tkhd before it is not found. Only
		// the integer halves of the fixed-point width and height at atom offsets 84 and 88 are
		// read: 0x0780 gives 1920.
		if (ofs < len - 8) {
			int width = 0;
			int height = 0;
			int i;
			for (i = 0; i < 2; i++) {
				width = (width << 8) + b[ofs + -4 + 84 + i];
			}
			for (i = 0; i < 2; i++) {
				height = (height << 8) + b[ofs + -4 + 88 + i];
			}
			set.putInt(ID_XPIXEL, width);
			set.putInt(ID_YPIXEL, height);
		}
	}

	public void analyzeMPG(DataIO io, ItemSet set) throws ComoException {
		boolean found;
		io.getOffset();
		byte strSeqHdr[] = { 0x00, 0x00, 0x01, (byte) 0xb3 };	// start of a new sequence header
		// The 8 bytes read start with the 4-byte start code itself.
		found = io.seekToTag(strSeqHdr);
		if (found) {
			int b[] = new int[8];
			io.read(b);
			// Width is 12 bits from byte 4 and the high nibble of byte 5, height is the low nibble
			// of byte 5 and byte 6: 2D 02 40 gives 720 by 576.
			int width = (b[4] << 4) + ((b[5] & 0xf0) >> 4);
			int height = ((b[5] & 0x0f) << 8) + b[6];
			set.putInt(ID_XPIXEL, width);
			set.putInt(ID_YPIXEL, height);
			// The low nibble of byte 7 selects the frame rate; codes outside 1 to 8 leave it
			// unset.
			switch (b[7] & 0x0f) {
			case 0x1:
				set.putDouble(ID_FRAMERATE, 23.976);
				break;
			case 0x2:
				set.putDouble(ID_FRAMERATE, 24);
				break;
			case 0x3:
				set.putDouble(ID_FRAMERATE, 25);
				break;
			case 0x4:
				set.putDouble(ID_FRAMERATE, 29.97);
				break;
			case 0x5:
				set.putDouble(ID_FRAMERATE, 30);
				break;
			case 0x6:
				set.putDouble(ID_FRAMERATE, 50);
				break;
			case 0x7:
				set.putDouble(ID_FRAMERATE, 59.94);
				break;
			case 0x8:
				set.putDouble(ID_FRAMERATE, 60);
				break;
			}
		}
	}

	/**
	 * Reads the first 4 KiB, skips an ID3v2 tag if present, and decodes sampling and bit rate only
	 * if the data right after starts with a frame header. It does not search further for a sync.
	 */
	public void analyzeMP3(DataIO io, ItemSet set) throws ComoException {
		int[] b = new int[4096];
		// read first 4 kb (should be enough to find header)
		int bytesRead = io.read(b);
		// check for ID3 information and adjust position if necessary
		if ((b[0] == 'I') && (b[1] == 'D') && (b[2] == '3')) {
			int tagLen = (b[6] << 21) + (b[7] << 14) + (b[8] << 7) + b[9];
			tagLen += 10;
			if ((b[5] & 0x10) != 0) {
				// footer
				tagLen += 10;
			}
			// The seek is absolute, so it assumes the data starts at offset 0.
			if (tagLen < io.getReadLimit()) {
				io.seek(tagLen);
				bytesRead = io.read(b);
			}
		}

		// Only two second-byte values are accepted. The sampling index is bits 2-3 of the third
		// byte, and index 3 stores nothing.
		if ((b[0] == 0xFF) && ((b[1] == 0xfb) || (b[1] == 0xfa))) {
			// mpeg layer 3 (due to 0xfb)
			// sampling rate
			switch ((b[2] >> 2) & 0x3) {
			case 0:
				set.putInt(ID_SAMPLING, 44100);
				break;
			case 1:
				set.putInt(ID_SAMPLING, 48000);
				break;
			case 2:
				set.putInt(ID_SAMPLING, 32000);
				break;
			default:
				break;
			}
			// 0001 00xx: 32 kbps     0111 00xx: 96 kbps
			// 0010 00xx: 40 kbps     1000 00xx: 112 kbps
			// 0011 00xx: 48 kbps     1001 00xx: 128 kbps
			// 0100 00xx: 56 kbps     1010 00xx: 160 kbps
			// 0101 00xx: 64 kbps     1011 00xx: 192 kbps
			// 0110 00xx: 80 kbps     1100 00xx: 224 kbps
			//                        1101 00xx: 256 kbps
			//                        1110 00xx: 320 kbps
			switch ((b[2] & 0xf0) >> 4) {
			// The bit-rate index is the high nibble of the third byte: 0x90 gives 9 and so 128000.
			// Indexes 0 and 15 store nothing.
			case 1:
				set.putInt(ID_BITRATE, 32000);
				break;
			case 2:
				set.putInt(ID_BITRATE, 40000);
				break;
			case 3:
				set.putInt(ID_BITRATE, 48000);
				break;
			case 4:
				set.putInt(ID_BITRATE, 56000);
				break;
			case 5:
				set.putInt(ID_BITRATE, 64000);
				break;
			case 6:
				set.putInt(ID_BITRATE, 80000);
				break;
			case 7:
				set.putInt(ID_BITRATE, 96000);
				break;
			case 8:
				set.putInt(ID_BITRATE, 112000);
				break;
			case 9:
				set.putInt(ID_BITRATE, 128000);
				break;
			case 10:
				set.putInt(ID_BITRATE, 160000);
				break;
			case 11:
				set.putInt(ID_BITRATE, 192000);
				break;
			case 12:
				set.putInt(ID_BITRATE, 224000);
				break;
			case 13:
				set.putInt(ID_BITRATE, 256000);
				break;
			case 14:
				set.putInt(ID_BITRATE, 320000);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Needs resolution, width and height all stored as ints and a positive resolution: 3000 px at
	 * 300 dpi gives 254 mm. Each raster analyzer calls it last.
	 */
	private void calcPhysicalImageSize(ItemSet set) {
		if ((set.getType(ID_RESDPI) == 1) && (set.getType(ID_XPIXEL) == 1)
				&& (set.getType(ID_YPIXEL) == 1)) {
			int res = set.getInt(ID_RESDPI);
			if (res > 0) {
				int width = set.getInt(ID_XPIXEL);
				int height = set.getInt(ID_YPIXEL);
				set.putDouble(ID_XSIZE, ((double) width) / ((double) res) * MM_PER_INCH);
				set.putDouble(ID_YSIZE, ((double) height) / ((double) res) * MM_PER_INCH);
			}
		}
	}

	/**
	 * Gives the unsigned value of a byte: (byte) 0xC5 gives 197.
	 */
	private int uByte(byte b) {
		return ((int) b) & 0x000000ff;
	}

	/**
	 * Formats 16 bytes as hex with the first four reversed, then two pairs each reversed, then the
	 * last eight in order. Bytes 0 to 15 give "03020100-0504-0706-0809-0a0b0c0d0e0f".
	 */
	private String guidToString(int[] guid) {
		StringBuilder result = new StringBuilder();
		String digit;
		digit = Integer.toHexString(guid[3]);
		if (digit.length() == 1) {
			result.append("0");
		}
		result.append(digit);
		digit = Integer.toHexString(guid[2]);
		if (digit.length() == 1) {
			result.append("0");
		}
		result.append(digit);
		digit = Integer.toHexString(guid[1]);
		if (digit.length() == 1) {
			result.append("0");
		}
		result.append(digit);
		digit = Integer.toHexString(guid[0]);
		if (digit.length() == 1) {
			result.append("0");
		}
		result.append(digit);
		result.append("-");
		digit = Integer.toHexString(guid[5]);
		if (digit.length() == 1) {
			result.append("0");
		}
		result.append(digit);
		digit = Integer.toHexString(guid[4]);
		if (digit.length() == 1) {
			result.append("0");
		}
		result.append(digit);
		result.append("-");
		digit = Integer.toHexString(guid[7]);
		if (digit.length() == 1) {
			result.append("0");
		}
		result.append(digit);
		digit = Integer.toHexString(guid[6]);
		if (digit.length() == 1) {
			result.append("0");
		}
		result.append(digit);
		result.append("-");
		digit = Integer.toHexString(guid[8]);
		if (digit.length() == 1) {
			result.append("0");
		}
		result.append(digit);
		digit = Integer.toHexString(guid[9]);
		if (digit.length() == 1) {
			result.append("0");
		}
		result.append(digit);
		result.append("-");
		digit = Integer.toHexString(guid[10]);
		if (digit.length() == 1) {
			result.append("0");
		}
		result.append(digit);
		digit = Integer.toHexString(guid[11]);
		if (digit.length() == 1) {
			result.append("0");
		}
		result.append(digit);
		digit = Integer.toHexString(guid[12]);
		if (digit.length() == 1) {
			result.append("0");
		}
		result.append(digit);
		digit = Integer.toHexString(guid[13]);
		if (digit.length() == 1) {
			result.append("0");
		}
		result.append(digit);
		digit = Integer.toHexString(guid[14]);
		if (digit.length() == 1) {
			result.append("0");
		}
		result.append(digit);
		digit = Integer.toHexString(guid[15]);
		if (digit.length() == 1) {
			result.append("0");
		}
		result.append(digit);
		return result.toString();
	}

	/**
	 * Keeps the longer of the stored and the new name, so "Photoshop" does not replace a longer
	 * name already found. It relies on getString returning a non-null value for a missing key.
	 */
	private void setCreator(ItemSet set, String creator) {
		String old = set.getString(ID_SOFTWARE);
		if (old.length() < creator.length()) {
			set.putString(ID_SOFTWARE, creator);
		}
	}

	/**
	 * Removes the DocumentAncestors element, from its first start tag to the first end tag after
	 * it, by round-tripping through a UTF-8 string. It then copies every non-null decoder value
	 * into set.
	 */
	public void decodeXMP(byte[] bytes, ItemSet set) throws ComoException {
		String startTag = "<photoshop:DocumentAncestors>";
		String endTag = "</photoshop:DocumentAncestors>";
		String xmp = new String(bytes, StandardCharsets.UTF_8);
		int startPos = xmp.indexOf(startTag);
		int endPos = xmp.indexOf(endTag);
		// The tags must both be found with the start before the end; otherwise the bytes are
		// decoded unchanged.
		if(startPos != -1 && endPos != -1 && startPos < endPos){								
			xmp = xmp.substring(0,startPos) + xmp.substring(endPos + endTag.length());
			bytes = xmp.getBytes(StandardCharsets.UTF_8);
		}
		try(ByteArrayInputStream bais = new ByteArrayInputStream(bytes);){
			XMPDecoder decoder = new XMPDecoder(bais);
			String value = decoder.getCreator();
			if(value != null){
				set.putString(ID_XMP_CREATOR, value);
			}
			value = decoder.getHeadline();
			if(value != null){
				set.putString(ID_XMP_HEADLINE, value);
			}
			value = decoder.getDescription();
			if(value != null){
				set.putString(ID_XMP_DESCRIPTION, value);
			}
			value = decoder.getKeywords();
			if(value != null){
				set.putString(ID_XMP_KEYWORDS, value);
			}
			value = decoder.getGenre();
			if(value != null){
				set.putString(ID_XMP_GENRE, value);
			}
			value = decoder.getScene();
			if(value != null){
				set.putString(ID_XMP_SCENE, value);
			}
			value = decoder.getSubject();
			if(value != null){
				set.putString(ID_XMP_SUBJECT, value);
			}
			value = decoder.getProvider();
			if(value != null){
				set.putString(ID_XMP_PROVIDER, value);
			}
			value = decoder.getImportance();
			if(value != null){
				set.putString(ID_XMP_IMPORTANCE, value);
			}
			value = decoder.getUsageTerms();
			if(value != null){
				set.putString(ID_XMP_USAGE_TERMS, value);
			}
			value = decoder.getLocation();
			if(value != null){
				set.putString(ID_XMP_LOCATION, value);
			}								
			value = decoder.getMimeType();
			if(value != null){
				set.putString(ID_XMP_MIME_TYPE, value);
			}	
			value = decoder.getColorSpace();
			if(value != null){
				set.putString(ID_XMP_COLORSPACE, value);
			}
			value = decoder.getTitle();
			if(value != null){
				set.putString(ID_XMP_TITLE, value);
			}
			Boolean bValue = decoder.getCopyright();
			if(bValue != null){
				set.putString(ID_XMP_COPYRIGHT, bValue.toString());
			}
			value = decoder.getCopyrightNotice();
			if(value != null){
				set.putString(ID_XMP_COPYRIGHT_NOTICE, value);
			}
			value = decoder.getCopyrightUrl();
			if(value != null){
				set.putString(ID_XMP_COPYRIGHT_URL, value);
			}
			value = decoder.getICCProfile();
			if(value != null){
				set.putString(ID_XMP_ICCPROFILE, value);
			}
			value = decoder.getArticleNumber();
			if(value != null){
				set.putString(ID_COMO_ARTICLENUMBER, value);
			}
			value = decoder.getElementID();
			if(value != null){
				set.putString(ID_COMO_ELEMENTID, value);
			}
			value = decoder.getProperties();
			if(value != null){
				set.putString(ID_COMO_PROPERTIES, value);
			}
			value = decoder.getStyle();
			if(value != null){
				set.putString(ID_COMO_STYLE, value);
			}		
			value = decoder.getShotType();
			if(value != null){
				set.putString(ID_COMO_SHOT_TYPE, value);
			}	
			value = decoder.getView();
			if(value != null){
				set.putString(ID_COMO_VIEW, value);
			}	
			
		}catch(ComoException e){
			// Decoder errors are swallowed only under skipInvalidMetaData; an IOException from
			// closing the stream is logged in every case.
			if(skipInvalidMetaData){
				Logger.APPLICATION.trace("Skipping invalid XMP data.");
			}else{
				throw e;
			}
		}catch(IOException ioe){
			Logger.APPLICATION.error(ioe);
		}
	}
	
	/**
	 * Returns null for formats with no symbol, such as the raster image formats and PDF.
	 */
	private static byte [] getFormatSymbolAsByteArray(Format format){
		byte[] symbol = null;
		if (format.equals(Format.AVI)) {
			symbol = FormatSymbols.aviSymbol;
		} else if (format.equals(Format.SWF)) {
			symbol = FormatSymbols.flashSymbol;
		} else if (format.equals(Format.IND)) {
			symbol = FormatSymbols.indSymbol;
		} else if (format.equals(Format.MIDI)) {
			symbol = FormatSymbols.midiSymbol;
		} else if (format.equals(Format.MOV)) {
			symbol = FormatSymbols.movSymbol;
		} else if (format.equals(Format.MPG)) {
			symbol = FormatSymbols.mpgSymbol;
		} else if (format.equals(Format.MP3)) {
			symbol = FormatSymbols.mp3Symbol;
		} else if (format.equals(Format.WEBP)) {
			symbol = FormatSymbols.webpSymbol;
		} else if (format.equals(Format.RM)) {
			symbol = FormatSymbols.rmSymbol;
		} else if (format.equals(Format.M4V)) {
			symbol = FormatSymbols.m4vSymbol;
		} else if (format.equals(Format.MP4)) {
			symbol = FormatSymbols.mp4Symbol;
		} else if (format.equals(Format.WEBM)) {
			symbol = FormatSymbols.webmSymbol;
		} else if (format.equals(Format.WAV)) {
			symbol = FormatSymbols.wavSymbol;
		} else if (format.equals(Format.WMA)) {
			symbol = FormatSymbols.wmaSymbol;
		} else if (format.equals(Format.WMV)) {
			symbol = FormatSymbols.wmvSymbol;
		} else if (format.equals(Format.QXD)) {
			symbol = FormatSymbols.qxdSymbol;
		} else if (format.equals(Format.ZIP)) {
			symbol = FormatSymbols.zipSymbol;
		} else if (format.equals(Format.TXT)) {
			symbol = FormatSymbols.txtSymbol;
		} else if (format.equals(Format.DOC)) {
			symbol = FormatSymbols.docSymbol;
		} else if (format.equals(Format.DOCX)) {
			symbol = FormatSymbols.docxSymbol;
		} else if (format.equals(Format.XLS)) {
			symbol = FormatSymbols.xlsSymbol;
		} else if (format.equals(Format.XLSX)) {
			symbol = FormatSymbols.xlsxSymbol;
		} else if (format.equals(Format.PPT)) {
			symbol = FormatSymbols.pptSymbol;
		} else if (format.equals(Format.PPTX)) {
			symbol = FormatSymbols.pptxSymbol;
		} else if (format.equals(Format.FLV)) {
			symbol = FormatSymbols.flvSymbol;
		} else if (format.equals(Format.FLA)) {
			symbol = FormatSymbols.flaSymbol;
		} else if(format.equals(Format.ASPX)) {
			symbol = FormatSymbols.aspxSymbol;
		}
		return symbol;
	}
	
	/**
	 * True exactly when getFormatSymbolAsByteArray has a specific symbol for the format, without
	 * loading the image.
	 */
	public static boolean hasSymbolForFormat(Format format){
		return (MediaAnalyzer.getFormatSymbolAsByteArray(format)!=null);
	}
	
	/**
	 * Returns null when the bytes cannot be read as an image; the exception is printed rather than
	 * rethrown.
	 */
	private static Image symbolToImage(byte []symbol){
		BufferedImage bi = null;
		try(ByteArrayInputStream bais = new ByteArrayInputStream(symbol);){
			bi = ImageIO.read(bais);
		}catch(IOException ioe){
			Debug.println("encountered exception when loading media format symbol", "FILE", 1);
			Debug.print(ioe, "FILE", 1);
		}							
		return bi;
	}
	
	/**
	 * Formats without their own symbol get the unknown-format symbol, so only an image decoding
	 * failure yields null.
	 */
	public static Image getFormatSymbol(Format format){
		byte []symbol = getFormatSymbolAsByteArray(format);
		if(symbol == null){
			symbol = FormatSymbols.unknownSymbol;
		}
		return symbolToImage(symbol);
	}
	
	public static Image getPdfEncryptedFormatSymbol(){
		return symbolToImage(FormatSymbols.pdfEncryptedSymbol);
	}

	/**
	 * Adjusts the extension of the first file name to the one of the reference file name for a few known cases:
	 * ".pdf" becomes ".ai", ".fla" becomes ".doc", ".ppt" or ".xls", and a missing extension becomes ".txt",
	 * each only if the reference file name has that extension.
	 * 
	 * In all other cases the original first parameter filename will be returned.
	 * 
	 * @param currentFilename
	 * @param referenceFilename
	 * @return
	 */
	public static String improveExtension(String currentFilename, String referenceFilename){
		// Extensions include the dot and are lower-cased for comparison only; curWithoutExt keeps
		// the original case.
		String curWithoutExt = currentFilename;
		String curExt = "";
		// "archive." yields the extension "." rather than "", so the ".txt" rule does not apply to
		// it.
		int dotPos = currentFilename.lastIndexOf(".");
		if(dotPos > -1){
			curExt = currentFilename.substring(dotPos).toLowerCase();
			curWithoutExt = currentFilename.substring(0, dotPos);
		}

		String refExt = "";
		dotPos = referenceFilename.lastIndexOf(".");
		if(dotPos > -1){
			refExt = referenceFilename.substring(dotPos).toLowerCase();
		}

		// Example: "report.fla" with reference "REPORT.DOC" gives "report.doc"; "notes" with
		// "notes.txt" gives "notes.txt".
		if(".pdf".equals(curExt) && ".ai".equals(refExt)){
			return curWithoutExt + ".ai";
		}else if(".fla".equals(curExt) && ".doc".equals(refExt)){
			return curWithoutExt + ".doc";
		}else if(".fla".equals(curExt) && ".ppt".equals(refExt)){
			return curWithoutExt + ".ppt";
		}else if(".fla".equals(curExt) && ".xls".equals(refExt)){
			return curWithoutExt + ".xls";
		}else if("".equals(curExt) && ".txt".equals(refExt)){
			return curWithoutExt + ".txt";
		}
		return currentFilename;
	}
	
	/**
	 * JPG and ADOBE_JPG share the UI name "JPG", so the UI-name list has a duplicate.
	 * getEnum("JPG") returns JPG because it comes first.
	 */
	public enum ImageFormatEnum{

		BMP(Format.BMP.id,"BMP"),
		EPS(Format.EPS.id,"EPS"),
		GIF(Format.GIF.id,"GIF"),
		JPG(Format.JPG.id,"JPG"),
		ADOBE_JPG(Format.ADOBE_JPG.id,"JPG"),		
		PNG(Format.PNG.id,"PNG"),
		PSD(Format.PSD.id,"PSD"),
		TIF(Format.TIF.id,"TIF"),
		WEBP(Format.WEBP.id,"WEBP");

		private final String id;
		private final String uiName;

		ImageFormatEnum(String id, String uiName) {
			this.id = id;
			this.uiName = uiName;
		}

		public final String getId(){
			return id;
		}

		public final String getUiName(){
			return uiName;
		}

		public static String[] getImageFormatIds(){
			ImageFormatEnum [] values = ImageFormatEnum.values();
			String [] retval = new String[values.length];
			for(int i=0; i<retval.length; i++){
				retval[i] = values[i].getId();
			}
			return retval;
		}

		public static String[] getImageFormatUINames(){
			ImageFormatEnum [] values = ImageFormatEnum.values();
			String [] retval = new String[values.length];
			for(int i=0; i<retval.length; i++){
				retval[i] = values[i].getUiName();
			}
			return retval;
		}

		/**
		 * Returns null for a null or empty name and for a name matching no constant; matching is
		 * case-sensitive.
		 */
		public static ImageFormatEnum getEnum(String uiName){
			ImageFormatEnum retval = null;
			if(uiName!=null && uiName.length()>0){
				ImageFormatEnum [] values = ImageFormatEnum.values();
				for(int i=0; i<values.length; i++){
					if(values[i].getUiName().equals(uiName)){
						retval = values[i];
						break;

					}
				}
			}
			return retval;
		}

	}

	/**
	 * Listener that sets a flag for each known top-level stream name while POIFSReader reads the
	 * whole compound document.
	 */
	private class Office97Analyzer implements POIFSReaderListener {

		public boolean isWord97;
		public boolean isPpt97;
		public boolean isExcel97;

		@Override
		public void processPOIFSReaderEvent(POIFSReaderEvent event) {
			// The checks are independent, so several flags can be true for one file.
			if ("WordDocument".equals(event.getName())) {
				isWord97 = true;
			}
			if ("PowerPoint Document".equals(event.getName())) {
				isPpt97 = true;
			}
			if ("Workbook".equals(event.getName())) {
				isExcel97 = true;
			}
		}

		/**
		 * Flags are cleared first so that a reused instance reports only the current document. The
		 * read consumes the whole stream.
		 */
		public void analyze(InputStream is) throws IOException {

			isExcel97 = false;
			isPpt97 = false;
			isWord97 = false;

			POIFSReader reader = new POIFSReader();
			reader.registerListener(this);
			reader.read(is);

		}

	}
	
	/**
	 * Sets the wall-clock deadline in stopTime. It is only called by analyzeTIF, so checkTimeout
	 * is meaningful only after that.
	 */
	private void initTimeout(long timeoutMillis) {
		stopTime = new Date().getTime() + timeoutMillis;
	}

	/**
	 * Throws a TIMEOUT ComoException once the current time passes stopTime.
	 */
	private void checkTimeout() throws ComoException {
		long now = new Date().getTime();
		if (now > stopTime) {
			throw new ComoException("timeout while analyzing TIF format", ErrorType.TIMEOUT);
		}
	}

	private long stopTime;
	
	public static enum ColorModel{
		CMYK,
		RGB,
		UNDEFINED, 
	}
	
	/**
	 * Each constant pairs a bit depth with a colour model. Depth -1 stands for an undefined depth.
	 */
	public static enum SupportedModels{
		RGB_96(96, ColorModel.RGB), 
		CMYK_64(64, ColorModel.CMYK), 
		RGB_48(48, ColorModel.RGB), 
		CMYK_32(32, ColorModel.CMYK), 
		RGB_24(24, ColorModel.RGB),
		UNDEFINED_8(8, ColorModel.UNDEFINED),
		UNDEFINED_4(4, ColorModel.UNDEFINED),
		UNDEFINED_2(2, ColorModel.UNDEFINED),
		UNDEFINED_1(1, ColorModel.UNDEFINED),
		UNDEFINED_0(0, ColorModel.UNDEFINED),
		UNDEFINED_UNDEFINED(-1, ColorModel.UNDEFINED); 
		
		public final int bitDepth;
		public final ColorModel model;
		
		private SupportedModels(int bitDepth, ColorModel model){
			this.bitDepth = bitDepth;
			this.model = model;
		}
		
		/**
		 * Returns the constants with exactly this depth in declaration order. No depth is listed
		 * twice, so the list has at most one element, and it is empty for a depth such as 16.
		 */
		public static List<SupportedModels> selectByDepth(int bitDepth){
			List<SupportedModels> ret = new ArrayList<>();
			for(SupportedModels model : SupportedModels.values()){
				if(model.bitDepth == bitDepth){
					ret.add(model);
				}
			}
			return ret;
		}
		
	}
}
