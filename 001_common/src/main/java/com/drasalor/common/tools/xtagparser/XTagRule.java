package com.drasalor.common.tools.xtagparser;

public class XTagRule {
	public boolean   rule;                    // rule shall be drawn.
	public long      width;                   // Breite einer Hilfslinie.
	public short     style;                   // Stilart einer Hilfslinie.
	public String    color;                   // Farbe der Hilfslinie.
	public long      shade;                   // Schatterung der Hilfslinie.
	public long      leftindent;              // Absatzauszug der Linie.
	public long      rightindent;             // Regulrer rechtsseitiger Absatzauszug.
	public long      position;                // Position der Linie.
	public boolean   textlen;                // Linie in Textlänge.
	public boolean   relative;                // relativ = true.

	/**
	 * All fields keep Java defaults: rule false, numbers 0, and color null, unlike
	 * XTagPPara.language.
	 */
	public XTagRule() {
	}
};
