package com.drasalor.common.tools.xtagparser;

public class XTagPPara {
	public long      leftindent;                // left indent of paragraph [no printing ])
	public long      firstindent;               // first line indent of paragraph [no printing ])
	public long      rightindent;	            // right indent of paragrph [no printing ])
	public long      leading;                   // automatic line feed distance in a paragraph [no printing ])
	public boolean   relative;               // the Leading is relative to the previous para
	public long      spcbefore;                 // distance between paragraph and prev. character [no printing ])
	public long      spcafter;                  // distance between paragraph and next character [no printing ])
	public boolean   gridlock;
	/**
	 * language starts empty, never null; the other fields start at 0 or false.
	 */
	public String    language = new String();   // Language-Modifier

	public XTagPPara() {
	}
};
