/*
 * Parses a tabulator definition one character at a time and passes the result to the importer's
 * driver through setTabs. The input is '$', '0', or a list in parentheses of comma-separated
 * groups "indent, alignment, \"fill\"". Numbers and quoted strings are read by pushing the int,
 * fixed or string reader onto the Filter. The character that ends each value comes back here as ch
 * and is checked as a delimiter. The state field records the part expected next, curtab holds the
 * group being read and tabs holds the finished groups.
 */
package com.drasalor.common.tools.xtagparser.decoder;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.filter.Filter;
import com.drasalor.common.tools.filter.FilterInput;
import com.drasalor.common.tools.filter.FilterInputFixed;
import com.drasalor.common.tools.filter.FilterInputInt;
import com.drasalor.common.tools.filter.FilterInputString;
import com.drasalor.common.tools.types.Fixed;
import com.drasalor.common.tools.xtagparser.XTabAttrib;
import com.drasalor.common.tools.xtagparser.XTagImport;

import java.util.ArrayList;

public class TabDecoder extends FilterInput {
	private static final int TAB_START   = 0;
	private static final int TAB_INDENT  = 1;
	private static final int TAB_PREALIGN = 2;
	private static final int TAB_ALIGN   = 3;
	private static final int TAB_ALNCHAR = 4;
	private static final int TAB_PREFILL = 5;
	private static final int TAB_FILL    = 6;
	
	/**
	 * Shared empty list sent for the '0' form, so the driver gets an empty list there but null for
	 * '$'.
	 */
	private static final ArrayList dummyTabArray = new ArrayList();
	XTagImport tgimp; 
	FilterInputInt intread;
	FilterInputFixed fixread;
	FilterInputString strread;
	XTabAttrib curtab;
	ArrayList<XTabAttrib> tabs;
	short state;
	
	public TabDecoder(XTagImport importer) {
		super();
		if (importer == null)
			throw new IllegalArgumentException();
		intread = new FilterInputInt();
		fixread = new FilterInputFixed();
		strread = new FilterInputString();
		curtab = new XTabAttrib();
		tabs = new ArrayList();
		tgimp = importer;
		state = TAB_START;
	}

	@Override
	public boolean input(Filter filter, char ch) throws ComoException {
		boolean eof = false;
		ComoException exc = null;
		// A NUL character means the input ended, which is an error in every state because a
		// definition must end with '$', '0' or ')'.
		if (ch == (char)0)
			exc = new ComoException("Unexpected end of input data", ErrorType.FLT_UNEXPECTED_EOF);
		else
		switch (state) {
		case TAB_START:
			if (ch == '$') {
				try {
					tgimp.getDriver().setTabs(null, 0);
					eof = true;
				} catch (ComoException e) {
					exc = e;
				}
			} else {
				// Reset the first group's defaults (indent -1, justification 0, leader 0x2020,
				// alignon 0) and drop the previous definition's tabs.
				curtab.tabindent = new Fixed(-1);
				curtab.tabjust = 0;
				curtab.tablead = (short)0x2020;
				curtab.alignon = 0;
				tabs.clear();
				if (ch == '0') {
					try {
						tgimp.getDriver().setTabs(dummyTabArray, 0);
						eof = true;
					} catch (ComoException e) {
						exc = e;
					}
				} else if (ch == '(') {
					state = TAB_INDENT;
					fixread.clear();
					filter.pushInput(fixread);
				} else {
					exc = new ComoException("Syntax error in tabulator definition", ErrorType.FLT_SYNTAX_ERROR);
				}
			}
			break;
		case TAB_INDENT:
			{
				// The fixed reader has finished, and ch is the character that stopped it, which
				// must be the comma before the alignment.
				long tlong = fixread.getFixed().getFixValue();
				if (tlong < 0) {
					exc = new ComoException("Value out of range", ErrorType.FLT_VALUE_OUTOFRANGE);
				} else if (ch == ',') {
					curtab.tabindent = new Fixed((int)tlong);
					state = TAB_PREALIGN;
				} else
					exc = new ComoException("Syntax error in tabulator definition", ErrorType.FLT_SYNTAX_ERROR);
			}
			break;
		case TAB_PREALIGN:
			if (ch == '"') {
				state = TAB_ALNCHAR;
				curtab.tabjust = 3;
				strread.clear();
				filter.pushInput(strread);
			} else {
				// Any character other than a quote starts a numeric alignment; unget returns ch to
				// the input so the integer reader sees it as its first digit.
				state = TAB_ALIGN;
				try {
					filter.unget();
					intread.clear();
					filter.pushInput(intread);
				} catch (ComoException e) {
					exc = e;
				}
			}
			break;
		case TAB_ALIGN:
			{
				long tlong = intread.getLong();
				if (tlong < 0 || tlong > 5) {
					exc = new ComoException("Value out of range", ErrorType.FLT_VALUE_OUTOFRANGE);
				} else {
					// Codes 3 to 5 all give tabjust 3, with alignon 0 to 2; for example, 4 gives
					// tabjust 3 and alignon 1. Codes 0 to 2 are stored directly as tabjust.
					if (tlong >= 3) {
						curtab.tabjust = 3;
						curtab.alignon = (short)(tlong-3);
					} else {
						curtab.tabjust = (short)tlong;
					}
					if (ch == ',') {
						state = TAB_PREFILL;
					} else 
						exc = new ComoException("Syntax error in tabulator definition", ErrorType.FLT_SYNTAX_ERROR);
				}
			}
			break;
		case TAB_ALNCHAR:
			{
				String fill = strread.getString();
				// A quoted alignment must be exactly one character with a code of 0x20 or above;
				// that code goes into alignon, and tabjust was already set to 3.
				if (fill.length() != 1 || fill.charAt(0) < 0x20) {
					exc = new ComoException("Value out of range", ErrorType.FLT_VALUE_OUTOFRANGE);
				} else {
					curtab.alignon = (short)fill.charAt(0);
					if (ch == ',') {
						state = TAB_PREFILL;
					} else 
						exc = new ComoException("Syntax error in tabulator definition", ErrorType.FLT_SYNTAX_ERROR);
				}
			}
			break;
		case TAB_PREFILL:
			if (ch == '"') {
				state = TAB_FILL;
				strread.clear();
				filter.pushInput(strread);
			} else
				exc = new ComoException("Syntax error in tabulator definition", ErrorType.FLT_SYNTAX_ERROR);
			break;
		case TAB_FILL:
			{
				String fill = strread.getString();	
				int len = fill.length();
				char flc = (len > 0 ? fill.charAt(0) : 0);
				// Accepted fill strings are any single character, "1" followed by one or two
				// characters, or "2" followed by exactly two. All other strings, empty or longer
				// than three characters included, are syntax errors.
				if (len == 0 || 
					 (len != 1 && !(
						 (flc == '1' || flc == '2') && 
						 len <= 3 && len >= flc - '0' + 1) ) )
					exc = new ComoException("Syntax error in tabulator definition", ErrorType.FLT_SYNTAX_ERROR);
				else  { 
					if (len == 1) {
						curtab.tablead = fill.charAt(0);
					} else if (flc == '1') { 
						curtab.tablead = fill.charAt(1);
					} else {
						// Two-character leader: the first character goes in the high byte and the
						// second in the low byte, so "2ab" gives ('a' << 8) + 'b'.
						curtab.tablead = (short)fill.charAt(1);
						curtab.tablead <<= 8;
						curtab.tablead += fill.charAt(2);
					}
					// The list keeps a reference to curtab, so a fresh object must replace it
					// before the next group is read, or later groups would overwrite this one.
					tabs.add(curtab);
					curtab = new XTabAttrib();
					curtab.tabindent = new Fixed(-1);
					curtab.tabjust = 0;
					curtab.tablead = (short)0x2020;
					curtab.alignon = 0;
					if (ch == ',') {
						state = TAB_INDENT;
						fixread.clear();
						filter.pushInput(fixread);
					} else if (ch == ')') {
						// A single tab with indent 0 is reported with a count of 0, though the
						// list is still passed.
						int cnt = tabs.size();
						if (cnt == 1) { 
							XTabAttrib tab;
							tab = (XTabAttrib)tabs.get(0);
							if (tab.tabindent.getFixValue() == 0)
								cnt = 0;
						}
						try {
							tgimp.getDriver().setTabs(tabs, cnt);
							eof = true;
						} catch (ComoException e) {
							exc = e;
						}
					} else
						exc = new ComoException("Syntax error in tabulator definition", ErrorType.FLT_SYNTAX_ERROR);
				}
			}
			break;
		}
		if (eof || exc != null) {
			state = TAB_START;
		}
		if (exc != null) throw exc;
		return eof;
	}
}
