package com.drasalor.common.tools.xtagparser;

/*
 ** in this file the globally required items are defined
 */
public class XTagData {
	/** a special value for styles to undo a style
	 */
	public static final short STYLE_SVALUE = (short) 0xFFFF;
	/** a special value for styles to undo a style
	 */
	public static final long STYLE_LVALUE = 0x80000000L;
	/**
	 * internal tag: Hidden Block.
	 */
	public static final char CMTAG_HIDDEN = '~';               // internal
	public static final char CMTAG_COMO = '!';                 // internal
	public static final char CMTAG_ANCHBOX = 'B';
	public static final char CMTAG_TXTRAP = 'T';

	/* Como application magic values:
	   USRID identifies an application while importing or exporting. 
	*/
	public static final int USRID = 0x4D414800;               // usrid = "MAH\0"

	/*
	** Constants for the falg set in tag/label.
	*/
	public static final int OPENPAREN = 0x40;
	public static final int CLOSEPAREN = 0x20;
	/**
	 * NONEPAREN is OPENPAREN | CLOSEPAREN, 0x40 | 0x20 = 0x60 = 96.
	 */
	public static final int NONEPAREN = 96;

	// the char is a placeholder.
	public static final int PLACEHOLDER = 0x01;
	// the following text, if any, is for the internet.
	public static final int INTERNETTEXT = 0x04;

	/**
	 * Constants only; no instances.
	 */
	private XTagData() {
	}
}
