package com.drasalor.common.tools.xtagparser;

/*
** Constants for para trapping, tabs, special characters and char attributes.
*/
public final class XTStruc {
	/**
	 * Constants only; no instances. Several values are shared, so a switch over them cannot list
	 * both names as case labels: TABALIGNON and TABDECIMAL are both 3, PARAGRAPH and NEWCOLUMN are
	 * both 11 (also equal to PAGEUPCHAR 0x0B), NEWBOX equals PAGEDNCHAR 0x0C, PUNCSPACECHAR equals
	 * FUNCTIONCHAR 0x10, and LONGHYPCHAR equals EMDASHCHAR 0xD1. SPACECHAR and SUPERSCRIPT are
	 * both 0x20 but belong to different groups, characters versus attribute bits. Trap type 6 is
	 * not defined, so values run 0 to 5 plus TPCONFLICT 7. The char attributes are single bits
	 * that can be combined. STYLEMASK 0x1D1F is 0x1000 | 0x800 | 0x400 | 0x100 | 0x1F: it covers
	 * WUNDERLINE, SMALLCAPS, ALLCAPS, SUPERIOR and the low five bits, but not SUPERSCRIPT 0x20,
	 * SUBSCRIPT 0x40, NONBREAKING 0x80 or STRIKETHRU 0x200.
	 */
	private XTStruc() {
	}
	/** This is a constant which defines the type of a para trap
    */
   public static final int TPDEFAULT = 0;
   /** This is a constant which defines the type of a para trap
    */
   public static final int TPOVERPRINT = 1;
   /** This is a constant which defines the type of a para trap
    */
   public static final int TPKNOCKOUT = 2;
   /** This is a constant which defines the type of a para trap
    */
   public static final int TPSPREAD = 3;
   /** This is a constant which defines the type of a para trap
    */
   public static final int TPCHOKE = 4;
   /** This is a constant which defines the type of a para trap
    */
   public static final int TPCUSTOM = 5;
   /*
   ** Paratrap conflict - destroyed paratrap values on one para.
   ** As opposed to this, unset trapping is part of this, too.
   */
   /** This is a constant which defines the type of a para trap
    */
   public static final int TPCONFLICT = 7;

   /*
   ** Constants for the alignon-value on a tab.
   */
   /** left tab
    */
   public static final int TABLEFT = 0;
   /** center tab
    */
   public static final int TABCENTER = 1;
   /** right tab
    */
   public static final int TABRIGHT = 2;
   /** tab aligned on decimal scharacter (, .)
    */
   public static final int TABALIGNON = 3;
   /** tab aligned on decimal scharacter (.)
    */
   public static final int TABDECIMAL = 3;

   /*
   ** Special characters
   */
   /** internal character
    */
   public static final int HARDRETURN = 7;
   /** internal character
    */
   public static final int PARAGRAPH = 11;
   /** internal character
    */
   public static final int DISCRETIONARYRETURN = 29;
   /** internal character
    */
   public static final int TEMPMARGIN = 30;
   /** internal character
    */
   public static final int SOFTHYPHEN = 31;

   /** internal character
    */
   public static final int NEWCOLUMN = 11;
   /** internal character
    */
   public static final int NEWBOX = 12;



   /*
   ** Special drawing-chars.
   */
   /** this is the wildcard character
    */
   public static final int WILDCARD = 0x0E;
   /** flexible space character
    */
   public static final int FLEXSPACECHAR = 0x0F;
   /** punctuation space character
    */
   public static final int PUNCSPACECHAR = 0x10;
   /*
   ** The follwing chars define tokens for keys.
   */
   /** this is the home character
    */
   public static final int HOMECHAR = 0x01;
   /** this is the enter character
    */
   public static final int ENTERCHAR = 0x03;
   /** this is the end character
    */
   public static final int ENDCHAR = 0x04;
   /** this is the help character
    */
   public static final int HELPCHAR = 0x05;
   /** this is the delete character
    */
   public static final int DELCHAR = 0X08;
   /** this is the tabulator char
    */
   public static final int TABCHAR = 0x09;
   /** this is the page up character
    */
   public static final int PAGEUPCHAR = 0x0B;
   /** this is the page down character
    */
   public static final int PAGEDNCHAR = 0x0C;
   /** this is the RETURN  character
    */
   public static final int RETURNCHAR = 0x0D;
   /** this is the function character
    */
   public static final int FUNCTIONCHAR = 0x10;
   /** this is the clear character
    */
   public static final int CLEARCHAR = 0x1B;
   /** this is the left character
    */
   public static final int LEFTCHAR = 0x1C;
   /** this is the right character
    */
   public static final int RIGHTCHAR = 0x1D;
   /** this is the up character
    */
   public static final int UPCHAR = 0x1E;
   /** this is the down character
    */
   public static final int DOWNCHAR = 0x1F;

   /** this is the space in oposition to different space chars
    */
   public static final int SPACECHAR = 0x20;
   /** straight apostrophe
    */
   public static final int APOSTCHAR = 0x27;

   /*
   ** Custom characters.
   */
   /** defines the '...' char
    */
   public static final int DOTDOTDOT = 0xC9;
   /** defines the bullet character
    */
   public static final int BULLETCHAR = 0xA5;
   /** defines the fi ligature character
    */
   public static final int FICHAR = 0xDE;
   /** defines the fl ligature character
    */
   public static final int FLCHAR = 0xDF;
   /** defines the "paragraph" character
    */
   public static final int PARACHAR = 0xA6;
   /** defines the double-nospcae char
    */
   public static final int NSPACECHAR = 0xCA;
   /** defines the short hyphen char
    */
   public static final int SHORTHYPCHAR = 0xD0;
   /** defines the long hyphen char
    */
   public static final int LONGHYPCHAR = 0xD1;
   /** defines the emdash char
    */
   public static final int EMDASHCHAR = 0xD1;
   /** defines the left curle quotes  "*
    */
   public static final int LEFTDBLCURLQUOTECHAR = 0xD2;
   /** defines the right curle quotes *"
    */
   public static final int RIGHTDBLCURLQUOTECHAR = 0xD3;
   /** defines the left singl curle quote  '
    */
   public static final int LEFTSINGCURLQUOTECHAR = 0xD4;
   /** defines the right singl curle quote '
    */
   public static final int RIGHTSINGCURLQUOTECHAR = 0xD5;
   /** defines the german quote "
    */
   public static final int GERMANOPENQUOTECHAR = 0xE3;


   /** internal delete
    */
   public static final int FWDDELCHAR = 0x7f;

   /*
   ** Char attributes
   */
   /** this is  a char style, telling if the supscript part of a charstyle was set
    */
   public static final int SUPERSCRIPT  = 0x20;
   /** this is  a char style, telling if the subscript part of a charstyle was set
    */
   public static final int SUBSCRIPT    = 0x40;
   /** this is a char style, that tells that the letter have a non breaking flag set
    */
   public static final int NONBREAKING  = 0x80;
   /** this is  a char style, telling if the superior part of a charstyle was set
    */
   public static final int SUPERIOR     = 0x100;
   /** this is  a char style, telling if the strikethru part of a charstyle was set
    */
   public static final int STRIKETHRU   = 0x200;
   /** this is  a char style, telling if the allcaps part of a charstyle was set
    */
   public static final int ALLCAPS      = 0x400;
   /** this is  a char style, telling if the smallcaps part of a charstyle was set
    */
   public static final int SMALLCAPS    = 0x800;
   /** this is  a char style, telling if the wunderline part of a charstyle was set
    */
   public static final int WUNDERLINE   = 0x1000;
   /** this is  a bitmask for char styles
    */
   public static final int STYLEMASK    = 0x1D1F;
}
