package com.drasalor.common.tools.xtagparser;

import com.drasalor.common.tools.types.Fixed;

public class XTabAttrib {
	public short   tabjust;            // Jext align of text afer tab position
	public short   alignon;            // characyter to align on
	public int		tablead;            // tab lead character(s)
	public Fixed	tabindent;            // Indent for paph lines after line break at tab position

	public XTabAttrib() {
		tabjust = 0;
		alignon = 0;
		tablead = 0;
		// tabindent starts as Fixed(0), so it is never null after construction; the other fields
		// start at zero.
		tabindent = new Fixed(0);
	}
}
