/*
 * Builds a space-separated instruction string for an imaging step and predicts the pixel size it
 * will produce. Each add method appends an operation code, its parameter count and its parameters
 * to a shared buffer, while the package-private prepend methods insert fill and placement at the
 * front. Resolution, format, quality and maximum size are kept as separate fields and are only
 * written out when getProcessingInstructions assembles the final string. addPICodecString turns a
 * semicolon-separated key=value string into these calls. calcTargetSizePixel parses the assembled
 * string again to work out the resulting width and height.
 */
package com.drasalor.common.media;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.StringTokenizer;

/**
 * Stores processing instructions for imaging operations.
 * 
 */
public class ProcessingInstructions {

	/**
	 * Holds only the operations, each written as "code count p1 ... pn" with single spaces between
	 * tokens; calcTargetSizePixel depends on count matching the number of parameters that follow.
	 */
	private StringBuilder procInstr;
	private int res;
	private int format;
	private int quality;
	/**
	 * Size limit in kilobytes; 0 means no limit, and the maxsize operation is then left out of the
	 * output.
	 */
	private int maxSize;
	
	/**
	 * Parameter values written by addFlip: 0 for a horizontal flip, 1 for a vertical one.
	 */
	final static int PI_FLIP_HORIZONTAL = 0;
	final static int PI_FLIP_VERTICAL = 1;
	
	/**
	 * Operation codes must be single words, because the assembled string is split on spaces.
	 */
	final static String PI_OC_RES = "res";
	final static String PI_OC_FORMAT = "format";
	final static String PI_OC_QUALITY = "quality";
	final static String PI_OC_FLIP = "flip";
	final static String PI_OC_ROTATE = "rot";
	final static String PI_OC_SCALE = "scale";
	final static String PI_OC_FILLCOLOR = "fill";
	final static String PI_OC_PATH = "path";
	final static String PI_OC_PLACE = "place";
	final static String PI_OC_CROP = "crop";
	final static String PI_OC_CROPREL = "croprel";
	final static String PI_OC_ACTION = "action";
	final static String PI_OC_MAXSIZE = "maxsize";
	final static String PI_OC_COLORSPACE = "colorspace";
	final static String PI_OC_CROPAROUNDPATH = "croppath";
	final static String PI_OC_NOUPSCALING = "noupscaling";
	final static String PI_OC_COLORPROFILE = "colorprofile";
	final static String PI_OC_DENSITY = "density";
	final static String PI_OC_ALPHA_OFF = "alpha_off";
	final static String PI_OC_REMOVE_BACKGROUND = "background_none";
	
	/**
	 * Format codes, stored in format and written as the parameter of the format operation.
	 */
	public final static int PI_FMT_JPG = 1;
	public final static int PI_FMT_TIF = 2;
	public final static int PI_FMT_GIF = 3;
	public final static int PI_FMT_PNG = 4;
	public final static int PI_FMT_EPS = 5;
	public final static int PI_FMT_ORIGINAL = 6;
	public final static int PI_FMT_AI = 7;
	public final static int PI_FMT_PDF = 8;
	public final static int PI_FMT_PSD = 9;
	public final static int PI_FMT_BMP = 10;
	
	/**
	 * Placement codes written by addPlacement and prependPlacement.
	 */
	public final static int PI_PLACE_NONE = -1;
	public final static int PI_PLACE_LEFT_TOP = 0;
	public final static int PI_PLACE_CENTER = 1;
	public final static int PI_PLACE_RIGHT_BOT = 2;

	public final static int PI_CS_RGB = 1;
	public final static int PI_CS_CMYK = 2;
	
	public ProcessingInstructions() {
		procInstr = new StringBuilder();
		reset();
	}

	/**
	 * Empties the operation buffer and restores the defaults: 72 dpi, JPEG, quality 100 and no
	 * size limit.
	 */
	public void reset() {
		procInstr.setLength(0);
		res = 72;
		format = PI_FMT_JPG;
		quality = 100;
		maxSize = 0;
	}
	
	public void addFill(int red, int green, int blue) {
		// A separator is added only when something comes before, so the buffer never starts with a
		// space; every add method uses the same guard.
		if (procInstr.length() > 0)
			procInstr.append(' ');
		procInstr.append(PI_OC_FILLCOLOR).append(" 3 ").append(red)
			.append(' ').append(green).append(' ').append(blue);
	}
	
	/**
	 * Inserts at index 0 with a trailing space, so the fill comes before every operation added so
	 * far. On an empty buffer this produces a double space in the final string, which
	 * StringTokenizer skips.
	 */
	void prependFill(int red, int green, int blue) {
		String fillStr = PI_OC_FILLCOLOR + " 3 " +	
			red + " " + green + " " + blue + " ";
		procInstr.insert(0, fillStr);
	}
	
	public void addFlip(boolean horizontal) {
		if (procInstr.length() > 0)
			procInstr.append(' ');
		procInstr.append(PI_OC_FLIP).append(" 1 ")
			.append(horizontal ? PI_FLIP_HORIZONTAL : PI_FLIP_VERTICAL);
	}

	/**
	 * The degree value goes through float formatting, so 90 becomes "rot 1 90.0".
	 */
	public void addRotation(float degree) {
		if (procInstr.length() > 0)
			procInstr.append(' ');
		procInstr.append(PI_OC_ROTATE).append(" 1 ").append(degree);
	}
	
	public void addScale(int width, int height) {
		// A single step is used by default.
		addScale(width, height, 1);
	}
	
	public void addScale(int width, int height, int steps) {
		if (procInstr.length() > 0)
			procInstr.append(' ');
		procInstr.append(PI_OC_SCALE).append(" 3 ").append(width)
			.append(' ').append(height).append(' ').append(steps);
	}

	public void addPlacement(int placement) {
		if (procInstr.length() > 0)
			procInstr.append(' ');
		procInstr.append(PI_OC_PLACE)
			.append(" 1 ").append(placement);
	}
	
	void prependPlacement(int placement) {
		String placementStr = PI_OC_PLACE + " 1 " +	placement + " ";
		procInstr.insert(0, placementStr);
	}
	
	public void addClipping() {
		if (procInstr.length() > 0)
			procInstr.append(' ');
		procInstr.append(PI_OC_PATH).append(" 0");
	}
	
	public void addColorProfile() {
		if (procInstr.length() > 0)
			procInstr.append(' ');
		procInstr.append(PI_OC_COLORPROFILE).append(" 0");
	}
	
	public void addNoUpscaling() {
		if (procInstr.length() > 0)
			procInstr.append(' ');
		procInstr.append(PI_OC_NOUPSCALING).append(" 0");
	}

	/**
	 * Works on any string, not on this instance. It removes each "noupscaling 0" but keeps the
	 * spaces around it, so "scale 3 10 10 1 noupscaling 0" becomes "scale 3 10 10 1 ".
	 */
	public static String removeNoUpscaling(String instructions) {
		return instructions.replace(PI_OC_NOUPSCALING + " 0", "");
	}

	public void addCropAroundClipping() {
		if (procInstr.length() > 0)
			procInstr.append(' ');
		procInstr.append(PI_OC_CROPAROUNDPATH).append(" 0");
	}
	
	public void addCrop(int left, int top, int right, int bottom) {
		if (procInstr.length() > 0)
			procInstr.append(' ');
		procInstr.append(PI_OC_CROP).append(" 4 ").append(left)
			.append(' ').append(top).append(' ').append(right)
			.append(' ').append(bottom);
	}

	public void addCropRelative(float left, float top, float right, float bottom) {
		if (procInstr.length() > 0)
			procInstr.append(' ');
		procInstr.append(PI_OC_CROPREL).append(" 4 ").append(left)
			.append(' ').append(top).append(' ').append(right)
			.append(' ').append(bottom);
	}
	
	public void addAction(String setName, String actionName) {
		if (procInstr.length() > 0)
			procInstr.append(' ');
		// The count stays 2, so each name has to be a single word; otherwise calcTargetSizePixel
		// would read the wrong tokens as parameters.
		procInstr.append(PI_OC_ACTION).append(" 2 ");
		procInstr.append(setName).append(' ').append(actionName);
	}
	
	public void addColorspace(int colorspace) {
		if (procInstr.length() > 0)
			procInstr.append(' ');
		procInstr.append(PI_OC_COLORSPACE).append(" 1 ");
		procInstr.append(colorspace);
	}
	
	public void addDensity(int density) {
		if (procInstr.length() > 0)
			procInstr.append(' ');
		procInstr.append(PI_OC_DENSITY).append(" 1 ");
		procInstr.append(density);
	}
	
	public void addAlphaOff() {
		if (procInstr.length() > 0)
			procInstr.append(' ');
		procInstr.append(PI_OC_ALPHA_OFF).append(" 0");
	}

	public void addRemoveBackground() {
		if (procInstr.length() > 0)
			procInstr.append(' ');
		procInstr.append(PI_OC_REMOVE_BACKGROUND).append(" 0");
	}

	public void addPICodecString(String instr) {
		String sRot = "rot=";
		String sArea = "area=";
		String sRArea = "Rarea=";
		String sSize = "size=";
		String sRes = "res=";
		String sFormat = "format=";
		String sQuality = "quality=";
		String sPrefix = "prefix=";
		String sHFlip = "hflip=";
		String sVFlip = "vflip=";
		String sRatio = "ratio=";
		String sFixed = "fixed=";
		String sFill = "fill=";
		String sClip = "clip=";
		String sPlacement = "plcm=";
		String sCropPath = "croppath=";
		String sNoUpscaling = "noupscaling=";
		String sRemoveBackground = "removebackground=";
		
		boolean placementSeen = false;
		
		// Tokens are split on ';', and each one is handled by the first prefix it matches; unknown
		// keys are ignored. A value that is missing, such as "rot=", fails the two-part check and
		// is skipped. A number that will not parse throws NumberFormatException, and any
		// operations added before that token remain.
		StringTokenizer tok = new StringTokenizer(instr, ";");
		while (tok.hasMoreTokens()) {
			String token = tok.nextToken();
			// Flag keys act on the key alone, so "clip=0" still adds clipping.
			if (token.startsWith(sClip)) {
				addClipping();
			} else if (token.startsWith(sCropPath)) {
				addCropAroundClipping();
			} else if (token.startsWith(sNoUpscaling)) {
				addNoUpscaling();
			} else if (token.startsWith(sHFlip)) {
				addFlip(true);
			} else if (token.startsWith(sVFlip)) {
				addFlip(false);
			} else if (token.startsWith(sRot)) {
				// "rot=90" splits into "rot" and "90", which appends "rot 1 90.0".
				StringTokenizer tok2 = new StringTokenizer(token, "=");
				if (tok2.countTokens() == 2) {
					tok2.nextToken();
					addRotation(Float.parseFloat(tok2.nextToken()));
				}
			} else if (token.startsWith(sRArea)) {
				StringTokenizer tok2 = new StringTokenizer(token, "=");
				if (tok2.countTokens() == 2) {
					tok2.nextToken();
					String data = tok2.nextToken();
					tok2 = new StringTokenizer(data, ",");
					if (tok2.countTokens() == 4) {
						// Takes four comma-separated fractions of the current area, for example
						// "Rarea=0.1,0.1,0.9,0.9".
						addCropRelative(
							Float.parseFloat(tok2.nextToken()),	// left
							Float.parseFloat(tok2.nextToken()),	// top
							Float.parseFloat(tok2.nextToken()),	// right
							Float.parseFloat(tok2.nextToken()));	// bottom
					}					
				}
			} else if (token.startsWith(sArea)) {
				StringTokenizer tok2 = new StringTokenizer(token, "=");
				if (tok2.countTokens() == 2) {
					tok2.nextToken();
					String data = tok2.nextToken();
					tok2 = new StringTokenizer(data, ",");
					if (tok2.countTokens() == 4) {
						// Absolute pixel edges: "area=10,20,110,220" appends "crop 4 10 20 110
						// 220".
						addCrop(
							Integer.parseInt(tok2.nextToken()),	// left
							Integer.parseInt(tok2.nextToken()),	// top
							Integer.parseInt(tok2.nextToken()),	// right
							Integer.parseInt(tok2.nextToken()));	// bottom
					}					
				}
			} else if (token.startsWith(sSize)) {
				StringTokenizer tok2 = new StringTokenizer(token, "=");
				if (tok2.countTokens() == 2) {
					tok2.nextToken();
					String data = tok2.nextToken();
					tok2 = new StringTokenizer(data, ",");
					if (tok2.countTokens() == 2) {
						// "size=W,H" scales in a single step.
						addScale(
							Integer.parseInt(tok2.nextToken()),	// width
							Integer.parseInt(tok2.nextToken()));	// height
					}					
				}
			} else if (token.startsWith(sFill)) {
				StringTokenizer tok2 = new StringTokenizer(token, "=");
				if (tok2.countTokens() == 2) {
					tok2.nextToken();
					String data = tok2.nextToken();
					tok2 = new StringTokenizer(data, ":");
					if (tok2.countTokens() == 3) {
						// The components are separated by ':' and the fill is prepended. As a
						// result, "fill=255:255:255" comes before every operation added so far,
						// and a later fill ends up in front of an earlier one.
						prependFill(
							Integer.parseInt(tok2.nextToken()),	// red
							Integer.parseInt(tok2.nextToken()),	// green
							Integer.parseInt(tok2.nextToken()));	// blue
					}					
				}
			} else if (token.startsWith(sPlacement)) {
				StringTokenizer tok2 = new StringTokenizer(token, "=");
				if (tok2.countTokens() == 2) {
					tok2.nextToken();
					String data = tok2.nextToken();
					// "tl" and "br" select corners, and every other value centres. Placement is
					// also prepended, so whichever of fill and placement comes later in instr ends
					// up first.
					switch (data) {
						case "tl":
							prependPlacement(PI_PLACE_LEFT_TOP);
							placementSeen = true;
							break;
						case "br":
							prependPlacement(PI_PLACE_RIGHT_BOT);
							placementSeen = true;
							break;
						default:
							prependPlacement(PI_PLACE_CENTER);
							placementSeen = true;
							break;
					}
				}
			} else
			if (token.startsWith(sRes)) {
				StringTokenizer tok2 = new StringTokenizer(token, "=");
				if (tok2.countTokens() == 2) {
					tok2.nextToken();
					// Sets a field instead of appending, so if res appears more than once, the
					// last one wins.
					setResolution(Integer.parseInt(tok2.nextToken()));
				}
			} else if (token.startsWith(sFormat)) {
				StringTokenizer tok2 = new StringTokenizer(token, "=");
				if (tok2.countTokens() == 2) {
					tok2.nextToken();
					String format = tok2.nextToken();
					// Only these four exact, case-sensitive names are recognised; any other value
					// keeps the current format.
					if ("JPEG".equals(format))
						setFormat(PI_FMT_JPG);
					else if ("TIF".equals(format))
						setFormat(PI_FMT_TIF);
					else if ("GIF".equals(format))
						setFormat(PI_FMT_GIF);
					else if ("PNG".equals(format))
						setFormat(PI_FMT_PNG);
				}
			} else if (token.startsWith(sQuality)) {
				StringTokenizer tok2 = new StringTokenizer(token, "=");
				if (tok2.countTokens() == 2) {
					tok2.nextToken();
					setQuality(Integer.parseInt(tok2.nextToken()));
				}
			}
			else if (token.startsWith(sRemoveBackground)) {
				addRemoveBackground();
			}
		}
	}
	
	public void setResolution(int dpi) {
		res = dpi;
	}
	
	public int getResolution() {
		return res;
	}
	
	public void setFormat(int format) {
		this.format = format;
	}
	
	public int getFormat() {
		return format;
	}
	
	public void setQuality(int percent) {
		quality = percent;
	}
	
	public int getQuality() {
		return quality;
	}
	
	public void setMaxSize(int kilobytes) {
		maxSize = kilobytes;
	}
	
	public int getMaxSize() {
		return maxSize;
	}
	
	public String getProcessingInstructions() {
		StringBuilder full = new StringBuilder();
		// The space is appended even when procInstr is empty, so with defaults the result is " res
		// 1 72 format 1 1 quality 1 100"; tokenizers skip the leading space.
		full.append(procInstr).append(' ');
		full.append(PI_OC_RES).append(" 1 ").append(res).append(' ');
		full.append(PI_OC_FORMAT).append(" 1 ").append(format).append(' ');
		full.append(PI_OC_QUALITY).append(" 1 ").append(quality);
		if (maxSize > 0)
			full.append(' ').append(PI_OC_MAXSIZE).append(" 1 ").append(maxSize);
		return full.toString();
	}
	
	/**
	 * Tracks an inclusive bounding box, starting at 0..width-1 by 0..height-1. It applies each
	 * operation in order, reading exactly count parameters, so operations that do not change size,
	 * such as fill or path, are consumed and ignored.
	 */
	public Point calcTargetSizePixel(int width, int height) {
    
		double left = 0;
		double top = 0;
		double right = width - 1;
		double bottom = height - 1;
		
		String pi = getProcessingInstructions();
    StringTokenizer t = new StringTokenizer(pi, " ");
		while (t.hasMoreTokens()){
			// operation id
			String op = t.nextToken();
			// number of parameters
			int paramCount = Integer.parseInt(t.nextToken());
			String[] params = new String[paramCount];
			// parameters
			for (int i=0; i<paramCount; i++){
				params[i] = t.nextToken();
			}
			// A crop intersects with the current box and can only shrink it. With a 200x100 image
			// and "crop 4 10 20 300 80", the box becomes 10..199 by 20..80, which gives 190x61.
			if (op.equals(PI_OC_CROP)){
				int paramLeft = Integer.parseInt(params[0]);
				int paramTop = Integer.parseInt(params[1]);
				int paramRight = Integer.parseInt(params[2]);
				int paramBottom = Integer.parseInt(params[3]);
				if (left < paramLeft){
					left = paramLeft;
				}
				if (top < paramTop){
					top = paramTop;
				}
				if (right > paramRight){
					right = paramRight;
				}
				if (bottom > paramBottom){
					bottom = paramBottom;
				}
			}
			else if (op.equals(PI_OC_CROPREL)){
				// The fractions apply to the current box size. right and bottom are computed
				// before left and top are overwritten, so all four use the old origin. For
				// example, a box of 0..199 with 0.1 and 0.9 gives left 20 and right 180.
				double w = right - left + 1;
				double h = bottom - top + 1;
				double paramLeft = Double.parseDouble(params[0]);
				double paramTop = Double.parseDouble(params[1]);
				double paramRight = Double.parseDouble(params[2]);
				double paramBottom = Double.parseDouble(params[3]);
	
				right = left + w * paramRight;
				bottom = top + h * paramBottom;
				left = left + w * paramLeft;
				top = top + h * paramTop;
			}
			else if (op.equals(PI_OC_SCALE)){
				// Scaling replaces the box with the target size, so earlier crops no longer matter
				// and later operations work on the scaled size.
				int w = Integer.parseInt(params[0]);
				int h =  Integer.parseInt(params[1]);
				left = 0;
				top = 0;
				right = w - 1;
				bottom = h - 1;
			}
			else if (op.equals(PI_OC_ROTATE)){
				// Rotates the four corners about the origin, converting degrees to radians, and
				// takes their bounding box. At 90 degrees, a box of 0..99 by 0..49 maps to x
				// -49..0 and y 0..99, which gives 50x100.
				double angle = Double.parseDouble(params[0]);
				Point2D.Double[] points = new Point2D.Double[4];
				points[0] = new Point2D.Double(left, top);
				points[1] = new Point2D.Double(right, top);
				points[2] = new Point2D.Double(right, bottom);
				points[3] = new Point2D.Double(left, bottom);
				AffineTransform transform = new AffineTransform();
				transform.rotate((2.0 * Math.PI * angle) / 360.0);
				for (int i=0; i<4; i++){
					transform.transform(points[i], points[i]);
				}
				for (int i=0; i<4; i++){
					if (i == 0){
						left = points[i].x;
						right = points[i].x;
						top = points[i].y;
						bottom = points[i].y;
					}
					else{
						if (left > points[i].x){
							left = points[i].x;
						}
						if (top > points[i].y){
							top = points[i].y;
						}
						if (right < points[i].x){
							right = points[i].x;
						}
						if (bottom < points[i].y){
							bottom = points[i].y;
						}
					}
				}
				// Moves the box back to the origin while keeping its extent, so later crops use
				// coordinates based at zero.
				right = right - left;
				bottom = bottom - top;
				left = 0;
				top = 0;
			}
		}
		
		// Each edge is rounded on its own before the inclusive +1, so fractional edges from
		// croprel or rot can change the result by one pixel.
		return new Point((int)Math.round(right) - (int)Math.round(left) + 1,
				(int)Math.round(bottom) - (int)Math.round(top) + 1);
		
		
	}
	
	/**
	 * The extension is matched case-insensitively, and JPEG and TIFF aliases are accepted. Any
	 * other extension throws ComoException with INVALID_ARGUMENT, and PI_FMT_ORIGINAL is never
	 * returned.
	 */
	public static int getProcessingInstructionsFormatFromExtension(String extension) throws ComoException{
		int i;
		switch (extension.toUpperCase()) {
	      case "JPG":
	      case "JPEG":
	    	  i = PI_FMT_JPG;
	    	  break;
	      case "TIF":
	      case "TIFF":
	    	  i = PI_FMT_TIF;
	    	  break;
	      case "GIF":
	    	  i = PI_FMT_GIF;
	    	  break;
	      case "PNG":
	    	  i = PI_FMT_PNG;
	    	  break;
	      case "EPS":
	    	  i = PI_FMT_EPS;
	    	  break;
	      case "AI":
	    	  i = PI_FMT_AI;
	    	  break;
	      case "PDF":
	    	  i = PI_FMT_PDF;
	    	  break;
	      case "PSD":
	    	  i = PI_FMT_PSD;
	    	  break;
	      case "BMP":
	    	  i = PI_FMT_BMP;
	    	  break;
	      default:
	    	  throw new ComoException("unknown format", ErrorType.INVALID_ARGUMENT);
	    }
		
		return i;
	}
	
} // end of class ProcessingInstructions
