/*
 * Holds one set of image-processing settings (crop area, rotation, flips, clipping, fill color and
 * placement, output size, resolution, format, quality, prefix, ratio) and converts it to and from
 * a semicolon-separated code of key=value tokens. addCode parses tokens into the public fields on
 * top of whatever they already hold, so reset first when a clean parse is wanted. getCode writes
 * back only values that differ from the reset defaults, in a fixed order. evaluateMinSize uses the
 * crop area, output size, fill and minimum size to settle the final output size for a given source
 * image, and it rewrites those fields in place.
 */
package com.drasalor.common.media;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.StringTokenizer;

public class PICodec
{
	/**
	 * Numeric placement values stored in the placement field; the PLACEMENT_ strings below are
	 * their text forms in the "plcm=" token.
	 */
	public static final int TOP_OR_LEFT = 0;

	public static final int CENTER = 1;

	public static final int BOTTOM_OR_RIGHT = 2;

	public static final String PLACEMENT_TOP_OR_LEFT = "tl";

	public static final String PLACEMENT_CENTER = "ce";

	public static final String PLACEMENT_BOTTOM_OR_RIGHT = "br";

	/**
	 * Written to the code only when nonzero; addCode stores any parsed integer without range
	 * checks.
	 */
	public int rot;

	/**
	 * Crop edges as fractions of the source size; addCode forces each into 0..1, and the area
	 * counts as set only when left differs from right and top differs from bottom.
	 */
	public float left;

	public float top;

	public float right;

	public float bottom;

	public boolean horizontalFlip;

	public boolean verticalFlip;

	public boolean applyClipping;

	public boolean cropAroundClipping;

	public int placement;

	/**
	 * A value of -1 in a fill channel, the reset state, means no fill color; getCode writes the
	 * fill only when all three lie in 0..255.
	 */
	public int fillRed;

	public int fillGreen;

	public int fillBlue;

	public boolean noUpscaling;

	public int outputWidth;

	public int outputHeight;

	public int outputMinWidth;

	public int outputMinHeight;

	public int outputResolution;

	/**
	 * Defaults to 100, which getCode treats as unset and leaves out of the code.
	 */
	public int outputQuality;

	public String outputFormat;

	public String outputFilePrefix;

	public int ratioX;

	public int ratioY;

	public boolean fixed;

	public static final String OUTPUT_FORMAT_ORIGINAL = "ORIGINAL";

	public static final String OUTPUT_FORMAT_PREVIEW = "PREVIEW";

	/**
	 * Token keys, matched by case-sensitive startsWith in addCode; each includes its "=".
	 */
	private static final String sRot = "rot=";

	private static final String sArea = "area=";

	private static final String sRArea = "Rarea=";

	private static final String sSize = "size=";

	private static final String sMinSize = "minsize=";

	private static final String sRes = "res=";

	private static final String sFormat = "format=";

	private static final String sQuality = "quality=";

	private static final String sPrefix = "prefix=";

	private static final String sHFlip = "hflip=";

	private static final String sVFlip = "vflip=";

	private static final String sRatio = "ratio=";

	private static final String sFixed = "fixed=";

	private static final String sFill = "fill=";

	private static final String sClip = "clip=";

	private static final String sPlacement = "plcm=";

	private static final String sCropPath = "croppath=";

	private static final String sNoUpscaling = "noupscaling=";

	/**
	 * Emitted by getCode but has no branch in addCode, so parsing a code drops this token.
	 */
	private static final String sRemoveBackground = "removebackground=";

	public PICodec()
	{
		reset();
	}

	/**
	 * Copies each instance field; the two String fields share the same immutable instances.
	 */
	public PICodec(PICodec that)
	{
		this.rot = that.rot;
		this.left = that.left;
		this.top = that.top;
		this.right = that.right;
		this.bottom = that.bottom;
		this.horizontalFlip = that.horizontalFlip;
		this.verticalFlip = that.verticalFlip;
		this.applyClipping = that.applyClipping;
		this.cropAroundClipping = that.cropAroundClipping;
		this.placement = that.placement;
		this.fillRed = that.fillRed;
		this.fillGreen = that.fillGreen;
		this.fillBlue = that.fillBlue;
		this.outputWidth = that.outputWidth;
		this.outputHeight = that.outputHeight;
		this.outputMinWidth = that.outputMinWidth;
		this.outputMinHeight = that.outputMinHeight;
		this.outputResolution = that.outputResolution;
		this.outputQuality = that.outputQuality;
		this.outputFormat = that.outputFormat;
		this.outputFilePrefix = that.outputFilePrefix;
		this.ratioX = that.ratioX;
		this.ratioY = that.ratioY;
		this.fixed = that.fixed;
		this.noUpscaling = that.noUpscaling;
	}

	public void reset()
	{
		rot = 0;
		left = 0.0f;
		top = 0.0f;
		right = 0.0f;
		bottom = 0.0f;
		horizontalFlip = false;
		verticalFlip = false;
		applyClipping = false;
		cropAroundClipping = false;
		// Placement defaults to CENTER, the same value addCode falls back to for an unknown
		// "plcm=" text.
		placement = CENTER;

		fillRed = -1;
		fillGreen = -1;
		fillBlue = -1;

		noUpscaling = false;

		outputWidth = 0;
		outputHeight = 0;
		outputMinWidth = 0;
		outputMinHeight = 0;
		outputResolution = 0;
		outputQuality = 100;
		outputFormat = "";
		outputFilePrefix = "";

		ratioX = 0;
		ratioY = 0;

		fixed = false;
	}

	/**
	 * Fields not named in the code keep their current values, and a malformed number makes
	 * parseInt or parseFloat throw with the earlier tokens already applied.
	 */
	public void addCode(String code)
	{
		String token;
		StringTokenizer tok = new StringTokenizer(code, ";");

		while (tok.hasMoreTokens())
		{
			token = tok.nextToken();

			// Flag keys test only the key prefix; the text after "=" is not read, so "clip=0"
			// still turns clipping on.
			if (token.startsWith(sClip))
			{
				applyClipping = true;
			}
			else if (token.startsWith(sCropPath))
			{
				cropAroundClipping = true;
			}
			else if (token.startsWith(sHFlip))
			{
				horizontalFlip = true;
			}
			else if (token.startsWith(sVFlip))
			{
				verticalFlip = true;
			}
			else if (token.startsWith(sRot))
			{
				StringTokenizer tok2 = new StringTokenizer(token, "=");

				// Tokens whose value is empty or itself holds "=" give a count other than 2 and
				// are skipped, which also applies to every key=value branch below.
				if (tok2.countTokens() == 2)
				{
					tok2.nextToken();
					rot = Integer.parseInt(tok2.nextToken());
				}
			}
			else if (token.startsWith(sRArea))
			{
				StringTokenizer tok2 = new StringTokenizer(token, "=");

				if (tok2.countTokens() == 2)
				{
					tok2.nextToken();
					String data = tok2.nextToken();

					tok2 = new StringTokenizer(data, ",");

					if (tok2.countTokens() == 4)
					{
						left = Float.parseFloat(tok2.nextToken());
						top = Float.parseFloat(tok2.nextToken());
						right = Float.parseFloat(tok2.nextToken());
						bottom = Float.parseFloat(tok2.nextToken());

						// Out-of-range edges are replaced with the full-image edge, e.g.
						// "Rarea=-0.1,0.2,1.5,0.8" yields left 0, top 0.2, right 1, bottom 0.8.
						if (left < 0.0f || left > 1.0f)
						{
							left = 0.0f;
						}
						if (top < 0.0f || top > 1.0f)
						{
							top = 0.0f;
						}
						if (right < 0.0f || right > 1.0f)
						{
							right = 1.0f;
						}
						if (bottom < 0.0f || bottom > 1.0f)
						{
							bottom = 1.0f;
						}
					}
				}
			}
			else if (token.startsWith(sNoUpscaling))
			{
				noUpscaling = true;
			}
			else if (token.startsWith(sSize))
			{
				StringTokenizer tok2 = new StringTokenizer(token, "=");

				if (tok2.countTokens() == 2)
				{
					tok2.nextToken();
					String data = tok2.nextToken();

					tok2 = new StringTokenizer(data, ",");

					// Both dimensions must be present; "size=800" is ignored and the old size
					// kept.
					if (tok2.countTokens() == 2)
					{
						outputWidth = Integer.parseInt(tok2.nextToken());
						outputHeight = Integer.parseInt(tok2.nextToken());
					}
				}
			}
			else if (token.startsWith(sMinSize))
			{
				StringTokenizer tok2 = new StringTokenizer(token, "=");

				if (tok2.countTokens() == 2)
				{
					tok2.nextToken();
					String data = tok2.nextToken();

					tok2 = new StringTokenizer(data, ",");

					if (tok2.countTokens() == 2)
					{
						outputMinWidth = Integer.parseInt(tok2.nextToken());
						outputMinHeight = Integer.parseInt(tok2.nextToken());
					}
				}
			}
			else if (token.startsWith(sFill))
			{
				StringTokenizer tok2 = new StringTokenizer(token, "=");

				if (tok2.countTokens() == 2)
				{
					tok2.nextToken();
					String data = tok2.nextToken();

					tok2 = new StringTokenizer(data, ":");

					if (tok2.countTokens() == 3)
					{
						fillRed = Integer.parseInt(tok2.nextToken());
						fillGreen = Integer.parseInt(tok2.nextToken());
						fillBlue = Integer.parseInt(tok2.nextToken());
					}
				}
			}
			else if (token.startsWith(sPlacement))
			{
				StringTokenizer tok2 = new StringTokenizer(token, "=");

				if (tok2.countTokens() == 2)
				{
					tok2.nextToken();
					String data = tok2.nextToken();

					// Any text other than "tl" or "br" selects CENTER.
					switch (data)
					{
					case PLACEMENT_TOP_OR_LEFT:
						placement = TOP_OR_LEFT;
						break;
					case PLACEMENT_BOTTOM_OR_RIGHT:
						placement = BOTTOM_OR_RIGHT;
						break;
					case PLACEMENT_CENTER:
					default:
						placement = CENTER;
						break;
					}
				}
			}
			else if (token.startsWith(sRes))
			{
				StringTokenizer tok2 = new StringTokenizer(token, "=");

				if (tok2.countTokens() == 2)
				{
					tok2.nextToken();
					outputResolution = Integer.parseInt(tok2.nextToken());
				}
			}
			else if (token.startsWith(sFormat))
			{
				StringTokenizer tok2 = new StringTokenizer(token, "=");

				if (tok2.countTokens() == 2)
				{
					tok2.nextToken();
					outputFormat = tok2.nextToken();
				}
			}
			else if (token.startsWith(sQuality))
			{
				StringTokenizer tok2 = new StringTokenizer(token, "=");

				if (tok2.countTokens() == 2)
				{
					tok2.nextToken();
					outputQuality = Integer.parseInt(tok2.nextToken());
				}
			}
			else if (token.startsWith(sPrefix))
			{
				StringTokenizer tok2 = new StringTokenizer(token, "=");

				if (tok2.countTokens() == 2)
				{
					tok2.nextToken();
					outputFilePrefix = tok2.nextToken();
				}
			}
			else if (token.startsWith(sRatio))
			{
				StringTokenizer tok2 = new StringTokenizer(token, "=");

				if (tok2.countTokens() == 2)
				{
					tok2.nextToken();
					String data = tok2.nextToken();

					tok2 = new StringTokenizer(data, ":");

					if (tok2.countTokens() == 2)
					{
						ratioX = Integer.parseInt(tok2.nextToken());
						ratioY = Integer.parseInt(tok2.nextToken());
					}
				}
			}
			else if (token.startsWith(sFixed))
			{
				StringTokenizer tok2 = new StringTokenizer(token, "=");

				if (tok2.countTokens() == 2)
				{
					tok2.nextToken();
					// Only the value 1 sets fixed; "fixed=0" or any other number clears it.
					fixed = 1 == Integer.parseInt(tok2.nextToken());
				}
			}
		}
	}

	/**
	 * Boolean flags are always written with the value "1", matching addCode, which ignores that
	 * value anyway.
	 */
	public String getCode()
	{
		StringBuilder buf = new StringBuilder();
		boolean hasFillWithColorConfigured = false;
		boolean hasFormatConfigured = false;

		if (horizontalFlip)
		{
			buf.append(sHFlip);
			buf.append("1");
			buf.append(";");
		}

		if (verticalFlip)
		{
			buf.append(sVFlip);
			buf.append("1");
			buf.append(";");
		}

		if (rot != 0)
		{
			buf.append(sRot);
			buf.append(rot);
			buf.append(";");
		}

		if ((left != right) && (top != bottom))
		{
			buf.append(sRArea);

			// A US-locale format keeps "." as the decimal point regardless of the default locale,
			// so Float.parseFloat in addCode can read it back; 0.25 is written as "0.2500".
			DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
			DecimalFormat dec = new DecimalFormat("0.0000", symbols);

			buf.append(dec.format(left));
			buf.append(",");
			buf.append(dec.format(top));
			buf.append(",");
			buf.append(dec.format(right));
			buf.append(",");
			buf.append(dec.format(bottom));
			buf.append(";");
		}

		if (cropAroundClipping)
		{
			buf.append(sCropPath);
			buf.append("1");
			buf.append(";");
		}

		if (noUpscaling)
		{
			buf.append(sNoUpscaling);
			buf.append("1");
			buf.append(";");
		}

		// Size is written only when both dimensions are nonzero, while minsize below needs just
		// one nonzero side.
		if ((outputWidth != 0) && (outputHeight != 0))
		{
			buf.append(sSize);
			buf.append(outputWidth);
			buf.append(",");
			buf.append(outputHeight);
			buf.append(";");
		}

		if ((outputMinWidth != 0) || (outputMinHeight != 0))
		{
			buf.append(sMinSize);
			buf.append(outputMinWidth);
			buf.append(",");
			buf.append(outputMinHeight);
			buf.append(";");
		}

		if (outputResolution != 0)
		{
			buf.append(sRes);
			buf.append(outputResolution);
			buf.append(";");
		}

		if (!outputFormat.isEmpty())
		{
			buf.append(sFormat);
			buf.append(outputFormat);
			buf.append(";");

			hasFormatConfigured = true;
		}

		if (outputQuality != 100)
		{
			buf.append(sQuality);
			buf.append(outputQuality);
			buf.append(";");
		}

		if (!outputFilePrefix.isEmpty())
		{
			buf.append(sPrefix);
			buf.append(outputFilePrefix);
			buf.append(";");
		}

		if (fixed)
		{
			buf.append(sFixed);
			buf.append("1");
			buf.append(";");
		}

		// Ratio is written only when both parts are positive.
		if ((ratioX > 0) && (ratioY > 0))
		{
			buf.append(sRatio);
			buf.append(ratioX);
			buf.append(":");
			buf.append(ratioY);
			buf.append(";");
		}

		if ((fillRed >= 0) && (fillRed <= 255) && (fillGreen >= 0) && (fillGreen <= 255) && (fillBlue >= 0) && (fillBlue <= 255))
		{
			buf.append(sFill);
			buf.append(fillRed);
			buf.append(":");
			buf.append(fillGreen);
			buf.append(":");
			buf.append(fillBlue);
			buf.append(";");

			hasFillWithColorConfigured = true;
		}

		if (applyClipping)
		{
			buf.append(sClip);
			buf.append("1");
			buf.append(";");
		}

		// Placement only matters with a fill color, so it is emitted just after a valid fill
		// token.
		if (hasFillWithColorConfigured)
		{
			switch (placement)
			{
			case TOP_OR_LEFT:
				buf.append(sPlacement);
				buf.append(PLACEMENT_TOP_OR_LEFT);
				buf.append(";");
				break;
			case BOTTOM_OR_RIGHT:
				buf.append(sPlacement);
				buf.append(PLACEMENT_BOTTOM_OR_RIGHT);
				buf.append(";");
				break;
			default:
				buf.append(sPlacement);
				buf.append(PLACEMENT_CENTER);
				buf.append(";");
				break;
			}
		}

		// ------------------------------------------------------------------------------
		// last check if the file is not fill with background color and the format
		// has configured without support of transparency avoid the transparency
		// ------------------------------------------------------------------------------

		if (hasFormatConfigured && (!hasFillWithColorConfigured) && formatHasNoTransparency(outputFormat))
		{
			buf.append(sRemoveBackground);
			buf.append("1");
			buf.append(";");
		}

		return buf.toString();
	}

	private boolean formatHasNoTransparency(String format)
	{
		// The check is case-sensitive substring matching, so "jpg" in lower case counts as a
		// format that keeps transparency.
		return format.contains("GIF") || format.contains("JPG") || format.contains("BMP") || format.contains("JPEG");
	}

	/**
	 * Returns false only without a fill color when the scaled image is below a minimum; in that
	 * case no field is changed, otherwise the computed size is stored and both minimums are
	 * cleared to 0.
	 */
	public boolean evaluateMinSize(int imgWidth, int imgHeight)
	{
		int rw = 0;
		int rh = 0;

		// ---> Compute the size of the cropped image

		if ((left != right) && (top != bottom))
		{
			// Pixel span of the crop including both edges: width 1000 with left 0.1 and right 0.5
			// gives 500 - 100 + 1 = 401.
			imgWidth = Math.round(imgWidth * right) - Math.round(imgWidth * left) + 1;
			imgHeight = Math.round(imgHeight * bottom) - Math.round(imgHeight * top) + 1;
		}

		// ---> Compute the scaling factor

		double sx = (double)outputWidth / (double)imgWidth;
		double sy = (double)outputHeight / (double)imgHeight;
		// The smaller factor fits the whole image inside the output box; 1000x800 into 500x500
		// gives sx 0.5, sy 0.625, so s is 0.5.
		double s = (sx < sy) ? sx : sy;

		// With noUpscaling a 200x100 image into 400x400 keeps s at 1 instead of 2, leaving it at
		// 200x100.
		if ((s > 1.0) && (noUpscaling))
		{
			s = 1.0;
		}

		// ---> compute the scaled output sizes

		rw = (int)Math.round((double)imgWidth * s);
		rh = (int)Math.round((double)imgHeight * s);

		// ---> check if we must fill up to output size

		if ((fillRed != -1) && (fillGreen != -1) && (fillBlue != -1))
		{
			// With both minimums set, the scaled size is only raised to them, e.g. 500x400 with a
			// 600x300 minimum becomes 600x400.
			if ((outputMinWidth > 0) && (outputMinHeight > 0))
			{
				if (rw < outputMinWidth)
				{
					rw = outputMinWidth;
				}
				if (rh < outputMinHeight)
				{
					rh = outputMinHeight;
				}
			}
			else
			{
				// Without minimums the image is padded to the whole requested box, so 500x400
				// becomes 500x500.
				rw = outputWidth;
				rh = outputHeight;
			}

			// ---> Store the output size and reset the minimum sizes

			outputWidth = rw;
			outputHeight = rh;

			outputMinWidth = 0;
			outputMinHeight = 0;

			return true;
		}

		// Either side under its minimum rejects the image; a zero minimum never rejects.
		if ((rw < outputMinWidth) || (rh < outputMinHeight))
		{
			return false;
		}

		outputWidth = rw;
		outputHeight = rh;

		outputMinWidth = 0;
		outputMinHeight = 0;

		return true;
	}
}
