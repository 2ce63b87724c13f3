/*
 * Static helpers for ImageWrapper that load pixel data from CMBitmap streams and EPS or PICT
 * previews, and that read Adobe image resource blocks (IRBs) from EPS, JPEG, TIFF and PSD data.
 * They also write IRBs back into a JPEG as APP13 segments, and turn named path IRBs into Bezier
 * point lists, flattened polygons or a Path2D. The loaders share state through the wrapper's IRB
 * list, which they clear or create, fill through MediaAnalyzer, and set to null when nothing was
 * found. The clipping-path methods read that same list, so they only see paths after one of the
 * loadIRBs methods has run. The remaining methods are standalone size, row-buffer and path-check
 * arithmetic.
 */
package com.drasalor.common.media.image.core;

import com.drasalor.common.media.AdobeIRB;
import com.drasalor.common.media.ByteArrayAccessor;
import com.drasalor.common.media.DataIO;
import com.drasalor.common.media.FileDataIO;
import com.drasalor.common.media.FormatDetector;
import com.drasalor.common.media.ItemSet;
import com.drasalor.common.media.MediaAnalyzer;
import com.drasalor.common.media.Native;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.math.Bezier;
import com.drasalor.common.tools.types.CMMediaBlob;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class WrapperUtils {

	/**
	 * Builds a new list holding one AdobeIRB per element, each created with the AdobeIRB
	 * constructor that takes an existing block, so adding or removing entries never affects the
	 * source list; a null list throws before anything is copied.
	 */
	public static ArrayList<AdobeIRB> copyIrbs(ArrayList<AdobeIRB> irbs) {
		ArrayList<AdobeIRB> copiedIrbs = new ArrayList<AdobeIRB>();
		for (int i = 0; i < irbs.size(); i++) {
			copiedIrbs.add(new AdobeIRB(irbs.get(i)));
		}
		return copiedIrbs;
	}
	
	/**
	 * Clamps the value into 0..100 without scaling it: for example -5 gives 0, 130 gives 100 and
	 * 75 stays 75.
	 */
	public static int computeJpegQuality(int percent) {
		if(percent < 0) {
			percent = 0;
		}
		if(percent > 100) {
			percent = 100;
		}
		return percent;
	}

	
	/**
	 * Reads a CMBitmap stream laid out as two skipped bytes, a 4-byte big-endian payload length,
	 * then the payload, and hands the payload bytes to wrapper.load.
	 */
	public static void loadFromCMBitmap(ImageWrapper wrapper, InputStream in) throws ComoException {
		try {
			in.skip(2L);
			// Assembles the length most significant byte first; bytes 00 00 01 00 give 256, and an
			// end of stream returns -1 from read, which can drive len negative.
			long len = in.read();
			len = (len << 8) + in.read();
			len = (len << 8) + in.read();
			len = (len << 8) + in.read();
			// Four bytes can encode up to 0xFFFFFFFF, so values beyond Integer.MAX_VALUE are
			// rejected here because the loop below casts the remaining count to int.
			if (len < 0 || len > Integer.MAX_VALUE) {
				throw new ComoException("invalid CMBitmap data length: " + len, ErrorType.IO_EXCEPTION);
			}

			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte chunk[] = new byte[8192];
			long remaining = len;
			// Reads at most 8192 bytes per call and never more than is still owed; if the stream
			// ends early the loop stops and the shorter buffer is loaded as it is.
			while (remaining > 0) {
				int n = in.read(chunk, 0, (int) Math.min(chunk.length, remaining));
				if (n < 0) {
					break;
				}
				data.write(chunk, 0, n);
				remaining -= n;
			}
			byte buf[] = data.toByteArray();
			wrapper.load(buf);
			return;
		} catch (IOException ioe) {
			throw new ComoException("encountered IOException while reading CMBitmap", ErrorType.IO_EXCEPTION, ioe);
		}
	}
	

	/**
	 * Returns true only when a preview was loaded into the wrapper; on a non-matching file it
	 * falls back to the native PICT resource reader, and the file handle is released in every
	 * case.
	 */
	public static boolean loadPreview(ImageWrapper wrapper, File file) throws ComoException {
		boolean result = false;
		FileDataIO io = new FileDataIO(file, false);
		try {
			int sigLen = 28;
			int sig[] = new int[sigLen];
			io.read(sig);
			// These four bytes open a binary EPS header, whose little-endian words at offsets 20
			// and 24 give the start and length of an embedded TIFF preview.
			if(sig[0] == 197 && sig[1] == 208 && sig[2] == 211 && sig[3] == 198) {
				int ofs = sig[20] + (sig[21]<<8) + (sig[22]<<16) + (sig[23]<<24);
				int len = sig[24] + (sig[25]<<8) + (sig[26]<<16) + (sig[27]<<24);
				// Loads the preview only if it lies wholly inside the file and the seek lands
				// exactly on ofs; the long sum keeps ofs + len from overflowing int.
				if (ofs > 0 && len > 0 && (long) ofs + len <= file.length() && ofs == io.seek(ofs)) {
					byte[] b = new byte[len];
					if (len == io.read(b)) {
						wrapper.load(b);
						result = true;
					}
				}
			} else {
				Native nat = new Native();
				// The returned array holds the width at index 0, the height at index 1, then width
				// * height ARGB pixels row by row; null means no picture was found.
				int rgb[] = nat.loadPictResource(file.getCanonicalPath());
				if(rgb != null) {
					int width = rgb[0];
					int height = rgb[1];
					BufferedImage im = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
					for (int row = 0; row < height; row++) {
						for (int column = 0; column < width; column++) {
							// Pixel (column, row) sits at 2 + row * width + column; with width 3,
							// pixel (2, 1) is rgb[7].
							im.setRGB(column, row, rgb[2 + (row * width) + column]);
						}
					}
					wrapper.load(im);
					result = true;
				}
			}
		} catch(IOException ioe) {
			throw new ComoException("File: " + file.getAbsolutePath(), ErrorType.IO_EXCEPTION, ioe);
		} finally {
			io.release();
		}

		return result;
	}
	
	public static boolean loadIRBs(ImageWrapper wrapper, File file) throws ComoException {
		// Opens the file read-only, delegates to the DataIO overload and always releases the
		// handle, even when that overload throws.
		FileDataIO fio = new FileDataIO(file, false);
		try {
			return loadIRBs(wrapper, (DataIO)fio);
		} finally {
			fio.release();
		}
	}


	/**
	 * Sniffs the first 16 bytes to choose an analyzer for EPS, JPEG, TIFF in either byte order, or
	 * PSD; any other signature leaves the wrapper untouched and returns false.
	 */
	public static boolean loadIRBs(ImageWrapper wrapper, DataIO io) throws ComoException {
		boolean result = false;
		int sigLen = 16;
		byte[] sigBytes = new byte[sigLen];
		int sig[] = new int[sigLen];
		try {
			int start = io.getOffset();
			io.read(sigBytes);
			// Rewinds to the starting offset so the chosen analyzer parses from the beginning of
			// the data and not 16 bytes in.
			io.seek(start);
			for(int i=0; i < sigLen; i++) {
				// Masking with 0xFF makes each byte unsigned, so comparisons against values such
				// as 197 or 255 can match; a signed byte would hold a negative number.
				sig[i] = sigBytes[i] & 0xFF;
			}
			if("%!PS-Adobe".equals(new String(sigBytes, 0, 10, "US-ASCII"))
					|| (sig[0] == 197 && sig[1] == 208 && sig[2] == 211 && sig[3] == 198)) //EPS
			{
				result = loadIRBsFromEPS(wrapper, io);
			}
			else if(sig[0] == 255 && sig[1] == 216 && sig[2] == 255) { //JPEG
				result = loadIRBsFromJPG(wrapper, io);
			}
			else if(sig[0] == 73 && sig[1] == 73 && sig[2] == 42 && sig[3] == 0) { //TIFF intel bytes order (little endian)
				result = loadIRBsFromTIF(wrapper, io);
			}
			else if(sig[0] == 77 && sig[1] == 77 && sig[2] == 0 && sig[3] == 42) { //TIFF motorola byte order (big endian)
				result = loadIRBsFromTIF(wrapper, io);
			}
			else if(sig[0] == 56 && sig[1] == 66 && sig[2] == 80 && sig[3] == 83) { //PSD
				result = loadIRBsFromPSD(wrapper, io);
			}
		} catch(IOException ioe) {
			throw new ComoException("IOException while loading Image Resource Blocks from DataIO", ErrorType.IO_EXCEPTION, ioe);
		}
		return result;
	}
	
	/**
	 * Clears or creates the wrapper's IRB list, lets the analyzer append EPS blocks to it, and
	 * discards the ItemSet it also fills; an empty result is stored as null so callers can test
	 * for null, and true means at least one block was found.
	 */
	private static boolean loadIRBsFromEPS(ImageWrapper wrapper, DataIO io) throws ComoException {
		boolean result = false;
		if (wrapper.getIrbs() != null) {
			wrapper.getIrbs().clear();
		} else {
			wrapper.setIrbs(new ArrayList<AdobeIRB>());
		}
		ItemSet dummy = new ItemSet();
		wrapper.getMediaAnalyzer().analyzeEPS(io, dummy, wrapper.getIrbs());
		if (wrapper.getIrbs().isEmpty()) {
			wrapper.setIrbs(null);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Same clear, fill and null-if-empty sequence as the EPS variant, using the TIFF analyzer.
	 */
	private static boolean loadIRBsFromTIF(ImageWrapper wrapper, DataIO io) throws ComoException {
		boolean result = false;
		if (wrapper.getIrbs() != null) {
			wrapper.getIrbs().clear();
		} else {
			wrapper.setIrbs(new ArrayList<AdobeIRB>());
		}
		ItemSet dummy = new ItemSet();
		wrapper.getMediaAnalyzer().analyzeTIF(io, dummy, wrapper.getIrbs());
		if (wrapper.getIrbs().isEmpty()) {
			wrapper.setIrbs(null);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Same clear, fill and null-if-empty sequence as the EPS variant, using the JPEG analyzer.
	 */
	private static boolean loadIRBsFromJPG(ImageWrapper wrapper, DataIO io) throws ComoException {
		boolean result = false;
		if (wrapper.getIrbs() != null) {
			wrapper.getIrbs().clear();
		} else {
			wrapper.setIrbs(new ArrayList<AdobeIRB>());
		}
		ItemSet dummy = new ItemSet();
		wrapper.getMediaAnalyzer().analyzeJPG(io, dummy, wrapper.getIrbs());
		if (wrapper.getIrbs().isEmpty()) {
			wrapper.setIrbs(null);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Same clear, fill and null-if-empty sequence as the EPS variant, using the PSD analyzer.
	 */
	private static boolean loadIRBsFromPSD(ImageWrapper wrapper, DataIO io) throws ComoException {
		boolean result = false;
		if (wrapper.getIrbs() != null) {
			wrapper.getIrbs().clear();
		} else {
			wrapper.setIrbs(new ArrayList<AdobeIRB>());
		}
		ItemSet dummy = new ItemSet();
		wrapper.getMediaAnalyzer().analyzePSD(io, dummy, wrapper.getIrbs());
		if (wrapper.getIrbs().isEmpty()) {
			wrapper.setIrbs(null);
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * @param wrapper the wrapper whose IRBs are written as APP13 segments
	 * @param in a JPEG, whose offset is the start of the image.
	 * @param out receives the image with the IRB data
	 * @return true if IRB data was written
	 */
	
	public static boolean saveIRBsToJPG(ImageWrapper wrapper, DataIO in, DataIO out) throws ComoException {
		// Copies the JPEG in three stages: a fixed 20-byte header plus any embedded JFIF
		// thumbnail, then the wrapper's IRB bytes as a run of APP13 segments, then every remaining
		// byte of the input unchanged; any short read or write raises ComoException.
		String errMsg = "I/O error while saving Image Resource Blocks to JPEG file";
		int BUFSIZE = 4096;
		int i, chunkSize, bytesRead, bytesWritten, bytesToWrite, byt;
		boolean result = false;
		byte[] buf = new byte[BUFSIZE];
		if(20 != in.read(buf, 0, 20)) {
			throw new ComoException("I/O error while saving Image Resource Blocks to JPEG file", ErrorType.IO_EXCEPTION);
		}
		if(20 != out.write(buf, 0, 20)) {
			throw new ComoException(errMsg, ErrorType.IO_EXCEPTION);
		}

		// Bytes 18 and 19 of a JFIF header are the thumbnail width and height, and the thumbnail
		// stores 3 bytes per pixel, so a 4 x 2 thumbnail means 24 more bytes to copy before the
		// new segments.
		int preSize = 3 * buf[18] * buf[19];
		while (preSize > 0) {
			chunkSize = BUFSIZE;
			if (chunkSize > preSize) {
				chunkSize = preSize;
			}
			bytesRead = in.read(buf, 0, chunkSize);
			if(chunkSize != bytesRead) {
				throw new ComoException(errMsg, ErrorType.IO_EXCEPTION);
			}
			bytesWritten = out.write(buf, 0, chunkSize);
			if(chunkSize != bytesWritten) {
				throw new ComoException(errMsg, ErrorType.IO_EXCEPTION);
			}
			preSize -= chunkSize;
		}
		
		int currentBlock = 0;
		int currentOffset = 0;

		// Caps each segment's payload at 32000 bytes so that the payload plus the 16-byte header
		// stays within the 16-bit segment length field.
		int bytesPerSegment = 32000;

		AdobeIRB irb;
		bytesToWrite = 0;
		byt = 0;
		String comment = "Photoshop 3.0";
		if (wrapper.getIrbs() != null) {
			for (i = 0; i < wrapper.getIrbs().size(); i++) {
				bytesToWrite += wrapper.getIrbs().get(i).getDataLength();
			}
			// All blocks are treated as one continuous byte stream: byt counts across blocks while
			// currentBlock and currentOffset track the position inside the current block.
			irb = wrapper.getIrbs().get(currentBlock);
			for (byt = 0; byt < bytesToWrite; byt++) {
				if ((byt % bytesPerSegment) == 0) {
					int segmentLength = bytesPerSegment;
					if ((bytesToWrite - byt) < segmentLength) {
						segmentLength = bytesToWrite - byt;
					}
					// The segment length covers its own two length bytes, the identifier text and
					// its zero terminator, so 50000 IRB bytes produce segments of 32016 and 18016.
					segmentLength += 2 + comment.length() + 1;
					buf[0] = (byte) 0xFF;
					buf[1] = (byte) 0xED;
					buf[2] = (byte) (segmentLength >> 8);
					buf[3] = (byte) (segmentLength & 0xFF);
					bytesWritten = out.write(buf, 0 , 4);
					if(4 != bytesWritten) {
						throw new ComoException(errMsg, ErrorType.IO_EXCEPTION);
					}
					bytesWritten = out.write(comment.getBytes());
					if(comment.length() != bytesWritten) {
						throw new ComoException(errMsg, ErrorType.IO_EXCEPTION);
					}
					bytesWritten = out.writeByte(0);
					if(1 != bytesWritten) {
						throw new ComoException(errMsg, ErrorType.IO_EXCEPTION);
					}
				}
				bytesWritten = out.writeByte(irb.data[currentOffset]);
				if(1 != bytesWritten) {
					throw new ComoException(errMsg, ErrorType.IO_EXCEPTION);
				}
				currentOffset++;
				// When a block is exhausted the cursor moves to the next one, so a new segment can
				// begin in the middle of a block and one block can span two segments.
				if (currentOffset >= irb.getDataLength()) {
					currentOffset = 0;
					currentBlock++;
					if (currentBlock < wrapper.getIrbs().size()) {
						irb = wrapper.getIrbs().get(currentBlock);
					}
				}
			}
			result = true;
		}
		// Copies the rest of the input through in 4096-byte chunks until a read returns no more
		// than zero bytes.
		chunkSize = BUFSIZE;
		while(chunkSize > 0) {
			chunkSize = in.read(buf, 0, BUFSIZE);
			bytesWritten = out.write(buf, 0, chunkSize);
			if(chunkSize != bytesWritten) {
				throw new ComoException(errMsg, ErrorType.IO_EXCEPTION);
			}
		}
		
		return result;
	}

	/**
	 * 
	 * @param wrapper the image to save
	 * @param out the OutputStream to save to
	 * @param format the format the image is saved in before it is wrapped
	 * @throws ComoException
	 */
	
	public static void saveAsCMBitmap(ImageWrapper wrapper, OutputStream out, int format) throws ComoException {
		// Encodes the image into memory in the requested format, wraps those bytes with
		// CMMediaBlob.wrapBlobData and writes the result to out, which this method does not close.
		try {
			try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
				wrapper.save(baos, format);
				byte[] buf = baos.toByteArray();
				buf = CMMediaBlob.wrapBlobData(buf);
				out.write(buf);
			}
		} catch (IOException ioe) {
			throw new ComoException(" error when saving as CMBitmap", ErrorType.IO_EXCEPTION, ioe);
		}
	}

	/**
	 * Appends a dot and the format's extension only when the pathname does not already end with
	 * that extension text.
	 */
	public static String getPathWithExtension(int format, String pathname) {
		String ext = ImageWrapper.getFormatExtension(format);
		if (!pathname.endsWith(ext)) {
			pathname += "." + ext;
		}
		return pathname;
	}
	
	/**
	 * Uses the larger of the two shrink ratios so that both edges fit the box, keeping the aspect
	 * ratio: 4000 x 3000 into 800 x 800 gives ratios 5 and 3.75, so 800 x 600. A smaller image is
	 * enlarged the same way, and each edge is at least 1.
	 */
	public static Dimension getAspectRatioDimensionForScale(Dimension orgDimension, int maxWidth, int maxHeight) {
		int orgWidth = (int) orgDimension.getWidth();
		int orgHeight = (int) orgDimension.getHeight();
		double xRatio = ((double) orgWidth) / (double) maxWidth;
		double yRatio = ((double) orgHeight) / (double) maxHeight;
		double ratio = (yRatio > xRatio) ? yRatio : xRatio;
		orgWidth = (int) Math.round(orgWidth / ratio);
		orgHeight = (int) Math.round(orgHeight / ratio);
		if(orgHeight < 1) {
			orgHeight = 1;
		}
		if(orgWidth < 1) {
			orgWidth = 1;
		}
		return new Dimension(orgWidth, orgHeight);
	}
	
	/**
	 * Sets the shorter edge, or the width when both are equal, to minEdge and scales the other to
	 * match, rounding half up: 400 x 200 with minEdge 600 gives 1200 x 600.
	 */
	public static Dimension getAspectRatioDimensionForUpscale(Dimension oldDimension, int minEdge) {
		int width = (int) oldDimension.getWidth();
		int height = (int) oldDimension.getHeight();
		float ratio = (float) height / (float) width;
		if (width > height) {
			height = minEdge;
			width = (int) (((float) height / ratio) + 0.5);
		} else {
			width = minEdge;
			height = (int) (((float) width * ratio) + 0.5);
		}
		if(height < 1) {
			height = 1;
		}
		if(width < 1) {
			width = 1;
		}
		return new Dimension(width, height);		
	}
	
	/**
	 * get new dimension of image with an aspect ratio of image
	 * 
	 * @param oldDimension
	 *            old dimension of a image
	 * @param maxEdge
	 *            maximum edge in the new dimension
	 * 
	 * @return new Dimension
	 */
	public static Dimension getAspectRatioDimensionForScale(Dimension oldDimension, int maxEdge) {
		// Sets the longer edge, or the height when both are equal, to maxEdge and scales the other
		// to match, rounding half up: 400 x 200 with maxEdge 100 gives 100 x 50.
		int width = (int) oldDimension.getWidth();
		int height = (int) oldDimension.getHeight();
		float ratio = (float) height / (float) width;
		if (width > height) {
			width = maxEdge;
			height = (int) (((float) width * ratio) + 0.5);
		} else {
			height = maxEdge;
			width = (int) (((float) height / ratio) + 0.5);
		}
		if(height < 1) {
			height = 1;
		}
		if(width < 1) {
			width = 1;
		}
		return new Dimension(width, height);
	}
	
	/**
	 * An origin outside the image is reset to 0 rather than moved to the edge, and the size is
	 * then cut to the image: in a 100 x 80 image, (90, 10, 30, 100) becomes (90, 10, 10, 70).
	 */
	public static Rectangle calculateNewImageSize(int currentWidth, int currentHeight, Rectangle rectToFit) {
		int left = rectToFit.x;
		int top = rectToFit.y;
		int width = rectToFit.width;
		int height = rectToFit.height;
		if (left < 0 || left > currentWidth - 1) {
			left = 0;
		}
		if (top < 0 || top > currentHeight - 1) {
			top = 0;
		}
		if (left + width > currentWidth) {
			width = currentWidth - left;
		}
		if (top + height > currentHeight) {
			height = currentHeight - top;
		}
		return new Rectangle(left, top, width, height);

	}
	
    /**
     * Returns one point list per non-empty subpath of the named path, scaled to pixel coordinates;
     * an image with no IRBs or with width + height of at most 1 yields an empty list.
     */
    static ArrayList<ArrayList<Point>> getClippingPathBezierPoints(ImageWrapper wrapper, String clipName) throws ComoException {
		double scaleX = 0.0;
		double scaleY = 0.0;
		int width = wrapper.getPixelWidth();
		int height = wrapper.getPixelHeight();
		if (width + height > 1) {
			scaleX = width / 1.6777216E07;             // path coordinates are fractions of the image size in units of 2^24
			scaleY = height / 1.6777216E07;
			ArrayList<AdobeIRB> irbs = wrapper.getIrbs();
			if (irbs == null) {
				return new ArrayList<>();
			}
			ArrayList<ArrayList<Point>> listOfSubPaths = getPathBezierPoints(irbs, clipName);
			ArrayList<ArrayList<Point>> result = new ArrayList<>();
			for(ArrayList<Point> subPath : listOfSubPaths) {
				if(!subPath.isEmpty()) {
					ArrayList<Point> scaledSubPath = new ArrayList<>();
					for (Point p : subPath) {
						Point scaledPoint = new Point((int) Math.round(p.x * scaleX), (int) Math.round(p.y * scaleY));
						scaledSubPath.add(scaledPoint);
					}
					result.add(scaledSubPath);
				}
			}
			return result;
		}
		return new ArrayList<>();
    }

    /**
     * Every IRB whose name equals pathName contributes, one list per subpath, made by appending
     * each segment's points in order; a subpath with no segments still adds an empty list, which
     * checkPaths relies on.
     */
    public static ArrayList<ArrayList<Point>> getPathBezierPoints(List<AdobeIRB> irbs, String pathName) {
    	ArrayList<ArrayList<Point>> listOfSubPaths = new ArrayList<>();
		ArrayList<Point> subPathPoints = null;
		for (AdobeIRB irb : irbs) {
			if (pathName.equals(irb.getName())) {
				int spCount = irb.getSubPathCount();
				int segmentCount = 0;
				for (int sp = 0; sp < spCount; sp++) {
					subPathPoints = new ArrayList<>();
					segmentCount = irb.getSubPathSegmentCount(sp);
					for (int segment = 0; segment < segmentCount; segment++) {
						Point[] points = irb.getSubPathSegment(sp, segment);
						for (Point pnt : points) {
							subPathPoints.add(pnt);
						}
					}
					listOfSubPaths.add(subPathPoints);
				}
			}
		}
        return listOfSubPaths;
    }
    
    /**
     * Flattens each cubic segment of the named path into a polygon, joins the polygons of a
     * subpath, and drops points that lie on a straight line between their neighbours; subpaths
     * left with two points or fewer are discarded.
     */
    public static List<List<Point>> getPathPolygon(List<AdobeIRB> irbs, String pathName, int width, int height) {
        Bezier bez = new Bezier();
        List<List<Point>> polyArr = new ArrayList<>();
		List<Point> subPathPoly = null;
		if(irbs == null) {
			return polyArr;
		}
		
		double scaleX = 0.0;
		double scaleY = 0.0;
		if (width + height > 1) {
			scaleX = width / 1.6777216E07;             // path coordinates are fractions of the image size in units of 2^24
			scaleY = height / 1.6777216E07;
			for (AdobeIRB irb : irbs) {
				if (pathName.equals(irb.getName())) {
					int spCount = irb.getSubPathCount();
					int segmentCount = 0;
					for (int sp = 0; sp < spCount; sp++) {
						segmentCount = irb.getSubPathSegmentCount(sp);
						for (int segment = 0; segment < segmentCount; segment++) {
							Point[] points = irb.getSubPathSegment(sp, segment);
							// Each segment supplies four points that are scaled in place into
							// pixel space before being passed to createPolygon, which is called
							// with 16 as its last argument.
							for(int p=0; p<4; p++) {
								points[p].x = (int) Math.round(points[p].x * scaleX);
								points[p].y = (int) Math.round(points[p].y * scaleY);
							}
							final Point[] bezierPoly = bez.createPolygon(points[0], points[1], points[2], points[3], 16);
							if(subPathPoly == null) {
								subPathPoly = new ArrayList<>(bezierPoly.length * 2);
							}
							int oldSize = subPathPoly.size();
							subPathPoly.addAll(Arrays.asList(bezierPoly));
							int newSize = subPathPoly.size();
							// Walks backwards over only the newly appended points, testing each
							// consecutive triple (prev, mid, next).
							int idx = newSize - 3;
							Point prev = subPathPoly.get(idx);
							Point mid = subPathPoly.get(idx+1);
							Point next = subPathPoly.get(idx+2);
							// The test compares the two cross-multiplied slopes, so (0,0), (1,1),
							// (2,2) gives 1 on each side and the middle point is removed; after a
							// removal next stays put, otherwise it moves down to mid.
							while(idx > oldSize-1) {
								//check whether the three points are collinear
								if ((prev.y - mid.y) * (mid.x - next.x) == (mid.y - next.y) * (prev.x - mid.x)) {
									//remove mid Point
									subPathPoly.remove(idx+1);
								} else {
									next = mid;
								}
								mid = prev;
								if(--idx > -1) {
									prev = subPathPoly.get(idx);
								}
							}
						}
						// Closes out the subpath's polygon before the next subpath starts a new
						// one.
						if(subPathPoly != null) {
							if(subPathPoly.size() > 2) {
								polyArr.add(subPathPoly);
							}
							subPathPoly = null;
						}
					}
				}
			}
			return polyArr;
		}
		return new ArrayList<>(); 


    }

	/**
	 * Reads the wrapper's pixel size and IRBs and returns the flattened polygons of the named path
	 * in pixel coordinates.
	 */
	static List<List<Point>> getClippingPathPoints(ImageWrapper wrapper, String clipName) throws ComoException {
		int width = wrapper.getPixelWidth();
		int height = wrapper.getPixelHeight();
		List<AdobeIRB> irbs = wrapper.getIrbs();
		return getPathPolygon(irbs, clipName, width, height);
	}
	
	/**
	 * Looks for the first IRB with id 2999, the Photoshop clipping path name resource, reads its
	 * name as a Pascal string at the resource data offset, and returns an empty string when no IRB
	 * has that id or the list is null.
	 */
	static String getClippingPathName(ImageWrapper wrapper) {
		ArrayList<AdobeIRB> irbs = wrapper.getIrbs();
		String clipName = "";
		for (int i=0; irbs!=null && i<irbs.size(); i++) {											//Clipping names
			AdobeIRB irb = irbs.get(i);
			if (irb.getId() == 2999) {
				ByteArrayAccessor ba = new ByteArrayAccessor(irb.data, true);
				clipName = ba.pascalString(irb.getResDataOfs());
				break;
			}
		}
		return clipName;
	}
	
	/**
	 * Returns a new list rather than storing the result in a wrapper, and it is empty when the
	 * format is not EPS, JPEG, PSD or TIFF.
	 */
	public static ArrayList<AdobeIRB> loadIRBs(DataIO io) throws ComoException {
		int start = io.getOffset();
		ArrayList<AdobeIRB> irbList = new ArrayList<>();
		FormatDetector detector = new FormatDetector();
		detector.initialize(null);
		int bytesRead;
		byte buf[] = new byte[1];
		// add bytes until enough were added or end of file reached
		do {
			// Feeds the detector one byte at a time, stopping once it has enough bytes or a read
			// returns nothing.
			bytesRead = io.read(buf);
			if ( bytesRead > 0 ) {
				detector.addBytes(buf);
			}
		} while ( bytesRead > 0 && !detector.hasSufficientBytes() );
		// When the data ends before the detector is satisfied, no analyzer runs, the position is
		// not rewound, and the empty list is returned.
		if ( detector.hasSufficientBytes() ) {
			// rewind, because internal handling of common formats requires correct position.
			io.seek(start);

			ItemSet itemSet = new ItemSet();
			MediaAnalyzer analyzer = new MediaAnalyzer(true);

			FormatDetector.Format fmt = detector.getDetectedFormat();
			if ( FormatDetector.Format.EPS.equals(fmt) ) {
				analyzer.analyzeEPS(io, itemSet, irbList);
			}
			else if ( FormatDetector.Format.JPG.equals(fmt) ) {
				analyzer.analyzeJPG(io, itemSet, irbList);
			}
			else if ( FormatDetector.Format.PSD.equals(fmt) ) {
				analyzer.analyzePSD(io, itemSet, irbList);
			}
			else if ( FormatDetector.Format.TIF.equals(fmt) ) {
				analyzer.analyzeTIF(io, itemSet, irbList);
			}
		}
		return irbList;
	}
	
	/**
	 * Collects the names of IRBs with ids from 2000 up to 2998, the Photoshop path resources,
	 * keeping duplicates and the list order.
	 */
	static List<String> getPathNames(List<AdobeIRB> irbs) {
		ArrayList<String> names = new ArrayList<>();
		for (AdobeIRB irb : irbs) {
			if (2000 <= irb.getId() && irb.getId() < 2999) {
				names.add(irb.getName());
			}
		}
		return names;
	}

	/**
	 * Adds to the caller's sets, never clearing them: a path with no subpaths or with an empty
	 * subpath goes to emptyPaths, and one whose subpath starts and ends on different points goes
	 * to unclosedPaths; one name can end up in both sets.
	 */
	public static void checkPaths(DataIO io, Set<String> unclosedPaths, Set<String> emptyPaths) throws ComoException {
			List<AdobeIRB> irbs = loadIRBs(io);
			List<String> names = getPathNames(irbs);
			for (String name : names) {
				ArrayList<ArrayList<Point>> listOfSubPaths = getPathBezierPoints(irbs, name);
				if (listOfSubPaths.isEmpty()) {
					emptyPaths.add(name);
				} else {
					for (ArrayList<Point> subPath : listOfSubPaths) {
						if(subPath.isEmpty()) {
							emptyPaths.add(name);
						} else {
							Point first = subPath.get(0);
							Point last = subPath.get(subPath.size() - 1);
							// The first and last points are compared by value across the subpath's
							// joined point list, so a path counts as closed only if its final
							// point repeats its first.
							if (!first.equals(last)) {
								unclosedPaths.add(name);
							}
						}
					}
				}
			}
	}
	
	/**
	 * Runs a full analysis of the data and reports true only when the resulting item set holds 1
	 * under SmartObjectDetected.
	 */
	public static boolean checkForSmartObject(DataIO io) throws ComoException {
		MediaAnalyzer ma = new MediaAnalyzer(true);
		ItemSet set = ma.analyze(io);
		return set.getInt("SmartObjectDetected") == 1;	
	}
	
	/**
	 * Reads each subpath as groups of four points (start, first control, second control, end), so
	 * the subpath size must be a multiple of 4; only the first start point issues a moveTo, and
	 * later start points are skipped.
	 */
	public static Path2D createClippingPathFromBezierPoints(ArrayList<ArrayList<Point>> clippingPathPoints) {
		Path2D clippingPath = new GeneralPath();
		clippingPath.setWindingRule(Path2D.WIND_NON_ZERO);
		for (ArrayList<Point> subPath : clippingPathPoints) {
			boolean first = true;
			for (int i = 0; i < subPath.size(); i += 4) {
				if (first) {
					clippingPath.moveTo(subPath.get(i).getX(), subPath.get(i).getY());
					first = false;
				}
				clippingPath.curveTo(subPath.get(i + 1).getX(), subPath.get(i + 1).getY(), subPath.get(i + 2).getX(), subPath.get(i + 2).getY(), subPath.get(i + 3).getX(), subPath.get(i + 3).getY());
			}
		}
		// closePath runs once, after all subpaths have been added.
		clippingPath.closePath();
		return clippingPath;
	}
	
	/**
	 * 
	 * @param wrapper the image whose row size is used
	 * @return a zero-filled buffer for one pixel row
	 * 
	 * Creates a buffer containing one pixel row of data, even the empty bytes with 0x00 to reach a multiple of 4. 
	 * bytesPerRow should possibly be put into the ImageWrapper as member value to avoid doing the calculation each time.
	 */
	
	public static byte[] createPixelRowBuffer(ImageWrapper wrapper) throws ComoException {
		// Row size is derived from the width and the color depth; a depth other than 24, 8, 4 or 1
		// leaves bytesPerRow at 0 and yields an empty array.
		int width = wrapper.getPixelWidth();
		int colorDepth = wrapper.getColorDepth();
		boolean isRasterMaster = (wrapper instanceof RasterMasterWrapper);
		Logger.APPLICATION.info("isRasterMasterWrapper is: " + isRasterMaster);
		int bytesPerRow = 0;

		if (colorDepth == 24) {
			bytesPerRow = width * 3;
		} else if (colorDepth == 8) {
			bytesPerRow = width; // one byte per pixel.
		} else if (colorDepth == 4) {
			// At 4 bits per pixel, two pixels share a byte, so an odd width needs one extra byte:
			// width 5 gives 3.
			bytesPerRow = width / 2;
			if ((width % 2) != 0) {
				bytesPerRow++;
			}
		} else if (colorDepth == 1) {
			// At 1 bit per pixel, a width of 10 needs 2 bytes, and a RasterMasterWrapper adds 4
			// more, giving 6.
			bytesPerRow = width / 8;
			if((width % 8) != 0) {
				bytesPerRow++;		
			}
			if(isRasterMaster) {
				bytesPerRow += 4; // to check what this does in the RasterMaster
			}
		}

		// Rounds up to the next multiple of 4: 24-bit width 10 gives 30 bytes, padded to 32, and
		// the 1-bit case of 6 becomes 8.
		if ((bytesPerRow % 4) != 0) {
			bytesPerRow = (bytesPerRow / 4 + 1) * 4;
		}

		return new byte[bytesPerRow];
	}
	
}
