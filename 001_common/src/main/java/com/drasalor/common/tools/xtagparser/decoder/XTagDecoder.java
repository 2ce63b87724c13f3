/*
 * Decodes the body of a tag one character at a time until the closing '>', turning each code into
 * a call on the importer's driver. In input, decode dispatches codes while state is TAG_BASE,
 * doPre handles the first character after a code that takes a value, and doState applies the value
 * once a pushed reader has finished. Some codes hand control to the paragraph, character, hidden,
 * character-style or '!' decoders by pushing them onto the Filter. The character that ends a value
 * is decoded again as the next code after doState returns state to TAG_BASE.
 */
package com.drasalor.common.tools.xtagparser.decoder;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.filter.Filter;
import com.drasalor.common.tools.filter.FilterInput;
import com.drasalor.common.tools.filter.FilterInputFixed;
import com.drasalor.common.tools.filter.FilterInputInt;
import com.drasalor.common.tools.filter.FilterInputString;
import com.drasalor.common.tools.xtagparser.XTagImport;

public class XTagDecoder extends FilterInput {
	private static final short TAG_BASE   = 0;
	private static final short TAG_VERSION = 1;
	private static final short TAG_CHARCODE = 2;
	private static final short TAG_FONT  = 3;
	private static final short TAG_SIZE  = 4;
	private static final short TAG_COLOR = 5;
	private static final short TAG_SHADE = 6;
	private static final short TAG_KERN  = 7;
	private static final short TAG_TRACK = 8;
	private static final short TAG_HSCALE = 9;
	private static final short TAG_VSCALE = 10;
	private static final short TAG_BASESHIFT = 11;
	/**
	 * After ':' the next character must be '\r', and the character after that is decoded normally
	 * once TAG_IGNORE2 has returned state to TAG_BASE.
	 */
	private static final short TAG_IGNORE1 = 12;
	private static final short TAG_IGNORE2 = 13;
	XTagImport tgimp; 
	FilterInputInt intread;
	FilterInputFixed fixread;
	FilterInputString strread;
	ParaDecoder paradcd;
	CharDecoder chardcd;
	HiddenDecoder hiddcd;
	CharStyleDecoder chstyledcd;
	ComoDecoder comodcd;
	short state;
	/**
	 * True between a value code and the character that follows it, so input sends that character
	 * to doPre rather than doState.
	 */
	boolean preflag;
	
	public XTagDecoder(XTagImport importer) {
		super();
		if (importer == null)
			throw new IllegalArgumentException();
		intread = new FilterInputInt();
		fixread = new FilterInputFixed();
		strread = new FilterInputString();
		tgimp = importer;
		paradcd = new ParaDecoder(importer);
		chardcd = new CharDecoder(importer);
		hiddcd = new HiddenDecoder(importer);
		chstyledcd = new CharStyleDecoder(importer);
		comodcd = new ComoDecoder(importer);
		state = TAG_BASE;
		preflag = false;
	}

	/**
	 * Maps an attribute letter to one bit flag for the driver; 'P' sends 0 and '$' sends -1
	 * instead of a bit.
	 */
	private void setAttrib(char ch) throws ComoException {
		short attb=0;
		switch (ch) {
		case 'B': attb = 1; break;
		case 'I': attb = 2; break;
		case 'U': attb = 4; break;
		case 'O': attb = 8; break;
		case 'S': attb = 16; break;
		case '+': attb = 32; break;
		case '-': attb = 64; break;
		case 'V': attb = 256; break;
		case '/': attb = 512; break;
		case 'K': attb = 1024; break;
		case 'H': attb = 2048; break;
		case 'W': attb = 4096; break;
		case 'P': attb = 0; break;
		case '$': attb = -1; break;
		default: 
			throw new ComoException("Invalid character attribute", ErrorType.FLT_SYNTAX_ERROR);
		}
		tgimp.getDriver().setAttrib(attb);
	}

	/**
	 * Applies the value read for the pending state. State moves back to TAG_BASE, or from
	 * TAG_IGNORE1 to TAG_IGNORE2, before any driver error is rethrown.
	 */
	private void doState(Filter filter, char ch) throws ComoException {
		ComoException exc = null;
		String tstr = null;
		long tlong = 0;
		switch (state) {
		case TAG_VERSION:
			tlong = fixread.getFixed().getFixValue();
			try {
				tgimp.getDriver().setVersion(tlong);
			} catch (ComoException e) {
				exc = e;
			}
			// Only the version and character-set codes call suppressNl after their value.
			tgimp.suppressNl();
			break;
		case TAG_CHARCODE:
			tlong = intread.getLong();
			try {
				tgimp.getDriver().setCharSet((short)tlong);
			} catch (ComoException e) {
				exc = e;
			}
			tgimp.suppressNl();
			break;
		case TAG_FONT:
			tstr = strread.getString();
			// Font names longer than 255 characters are rejected, and colour names of 64
			// characters or more.
			if (tstr.length() > 255)
				exc = new ComoException("Font name too long", ErrorType.FLT_SYNTAX_ERROR);
			else try {
				tgimp.getDriver().setFont(tstr);
			} catch (ComoException e) {
				exc = e;
			}
			break;
		case TAG_COLOR:
			tstr = strread.getString();
			if (tstr.length() >= 64)
				exc = new ComoException("Color name too long", ErrorType.FLT_SYNTAX_ERROR);
			else try {
				tgimp.getDriver().setColor(tstr);
			} catch (ComoException e) {
				exc = e;
			}
			break;
		case TAG_SIZE:
			tlong = fixread.getFixed().getFixValue();
			try {
				tgimp.getDriver().setSize(tlong);
			} catch (ComoException e) {
				exc = e;
			}
			break;
		case TAG_SHADE:
			tlong = fixread.getFixed().getFixValue();
			try {
				// Shade and both scales round the fixed value to the nearest hundredth: 1250
				// becomes (1250+50)/100 = 13, and 1249 becomes 12.
				tgimp.getDriver().setShade((tlong+50)/100);
			} catch (ComoException e) {
				exc = e;
			}
			break;
		case TAG_KERN:
			tlong = fixread.getFixed().getFixValue();
			try {
				tgimp.getDriver().setKern(tlong);
			} catch (ComoException e) {
				exc = e;
			}
			break;
		case TAG_TRACK:
			tlong = fixread.getFixed().getFixValue();
			try {
				tgimp.getDriver().setTrack(tlong);
			} catch (ComoException e) {
				exc = e;
			}
			break;
		case TAG_HSCALE:
			tlong = fixread.getFixed().getFixValue();
			try {
				tgimp.getDriver().setHScale((tlong + 50) / 100);
			} catch (ComoException e) {
				exc = e;
			}
			break;
		case TAG_VSCALE:
			tlong = fixread.getFixed().getFixValue();
			try {
				tgimp.getDriver().setVScale((tlong + 50) / 100);
			} catch (ComoException e) {
				exc = e;
			}
			break;
		case TAG_BASESHIFT:
			tlong = fixread.getFixed().getFixValue();
			try {
				tgimp.getDriver().setBaseshift(tlong);
			} catch (ComoException e) {
				exc = e;
			}
			break;
		}
		if (state == TAG_IGNORE1) {
			if (ch != '\r')
				exc =  new ComoException("Syntax error", ErrorType.FLT_SYNTAX_ERROR);
			state = TAG_IGNORE2;
		} else  
			state = TAG_BASE;
		if (exc != null) throw exc;
	}

	/** Returns true when the closing '>' of the tag was read */
	private boolean decode(Filter filter, char ch) throws ComoException {
		ComoException exc = null;
		boolean eof = false;
		switch (ch) {
		case '!':
			filter.pushInput(comodcd);
			break;
		case 'B': case 'I': case 'U': case 'O': case 'S': 
		case '+': case '-': case 'V': case '/': case 'K':
		case 'H': case 'W': case 'P':  case '$':
			try { 
				setAttrib(ch);
			} catch (ComoException e) {
				exc = e;
			}
			break;
		case '\\': 
			filter.pushInput(chardcd);
			break;
		case '@': 
			filter.pushInput(chstyledcd);
			break;
		case '~': 
			filter.pushInput(hiddcd);
			break;
		case '*': 
			filter.pushInput(paradcd);
			break;
		// Line feeds inside a tag are skipped.
		case '\n':
			break;
		case ':':
			state = TAG_IGNORE1;
			break;
		case '>':
			eof = true;
			break;
		case 0:
			exc = new ComoException("Unexpected end of input data", ErrorType.FLT_UNEXPECTED_EOF);
			break;
		// 'v' and 'e' push their reader at once, without a doPre step, so '$' has no special
		// meaning after them.
		case 'v':
			state = TAG_VERSION;
			fixread.clear();
			filter.pushInput(fixread);
			break;
		case 'e':
			state = TAG_CHARCODE;
			intread.clear();
			filter.pushInput(intread);
			break;
		// Value codes only record the state here; doPre examines the next character.
		case 'f':
			state = TAG_FONT;
			preflag = true;
			break;
		case 'c':
			state = TAG_COLOR;
			preflag = true;
			break;
		case 'z':
			state = TAG_SIZE;
			preflag = true;
			break;
		case 's':
			state = TAG_SHADE;
			preflag = true;
			break;
		case 'k':
			state = TAG_KERN;
			preflag = true;
			break;
		case 't':
			state = TAG_TRACK;
			preflag = true;
			break;
		case 'h':
			state = TAG_HSCALE;
			preflag = true;
			break;
		case 'y':
			state = TAG_VSCALE;
			preflag = true;
			break;
		case 'b':
			state = TAG_BASESHIFT;
			preflag = true;
			break;
		default: 
			exc = new ComoException("Syntax error", ErrorType.FLT_SYNTAX_ERROR);
			break;
		}
		if (exc != null) throw exc;
		return eof;
	}

	/**
	 * Handles the first character after a value code. '$' resets the setting at once, sending
	 * 2147483648L (one above Integer.MAX_VALUE) for numeric codes or an empty string for font and
	 * colour. Otherwise font and colour need an opening quote, and numeric codes unget the
	 * character so the fixed reader starts with it.
	 */
	private void doPre(Filter filter, char ch) throws ComoException {
		ComoException exc = null;
		if (ch == '$') {
			try {
				switch (state) {
				case TAG_SIZE: 
					tgimp.getDriver().setSize(2147483648L); 
					break;
				case TAG_COLOR: 
					tgimp.getDriver().setColor(""); 
					break;
				case TAG_SHADE: 
					tgimp.getDriver().setShade(2147483648L); 
					break;
				case TAG_BASESHIFT: 
					tgimp.getDriver().setBaseshift(2147483648L); 
					break;
				case TAG_KERN: 
					tgimp.getDriver().setKern(2147483648L); 
					break;
				case TAG_TRACK: 
					tgimp.getDriver().setTrack(2147483648L); 
					break;
				case TAG_HSCALE: 
					tgimp.getDriver().setHScale(2147483648L); 
					break;
				case TAG_VSCALE: 
					tgimp.getDriver().setVScale(2147483648L); 
					break;
				case TAG_FONT: 
					tgimp.getDriver().setFont(""); 
					break;
				}
			} catch (ComoException e) {
				exc = e;
			}
			state = TAG_BASE;
		} else {
			switch (state) {
			case TAG_FONT:
			case TAG_COLOR:
				if (ch != '"')
					exc = new ComoException("Syntax error", ErrorType.FLT_SYNTAX_ERROR);
				else {
					strread.clear();
					filter.pushInput(strread);
				}
				break;
			default:
				try {
					filter.unget();
					fixread.clear();
					filter.pushInput(fixread);
				} catch (ComoException e) {
					exc = e;
				}
			}
		}
		// Cleared so that the character ending the pushed reader's value goes to doState.
		preflag = false;
		if (exc != null) throw exc;
	}

	@Override
	public boolean input(Filter filter, char ch) throws ComoException {
		boolean eof = false;
		ComoException exc = null;
		// doState runs first so that, once it returns state to TAG_BASE, the same character is
		// decoded as a new code; a '>' arriving there both completes the value and closes the tag.
		if (!preflag && state != TAG_BASE) {
			try {
				doState(filter, ch); 
			} catch (ComoException e) {
				exc = e;
			}
		} 
		// If doState failed, this character is not decoded.
		if (exc == null)
		if (state == TAG_BASE) {
			try {
				eof = decode(filter, ch); 
			} catch (ComoException e) {
				exc = e;
			}
		} else if (preflag) try {
			doPre(filter, ch); 
		} catch (ComoException e) {
			exc = e;
		}
		if (exc != null) throw exc;
		return eof;
	}
}
