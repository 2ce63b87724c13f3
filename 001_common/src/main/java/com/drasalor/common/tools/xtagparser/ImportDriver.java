package com.drasalor.common.tools.xtagparser;

import com.drasalor.common.tools.exceptions.ComoException;

import java.util.ArrayList;

/*
** The ImportDriver is a class that shall be supplied by the application.
** For every shall be imported or converted, an instance of this driver is needed.
** The instance can then be attached to the XTagImport object. The Driver will receive
** data via the callbacks.
*/

public abstract class ImportDriver {

    /*
    ** Import flags.
    */
    public static final int FLAG_ALLOWTAB = 0x01;  // allow tabs in the input.
    /**
     * Flags are single bits (1, 2, 4) and may be OR-ed together, e.g. FLAG_ALLOWTAB |
     * FLAG_INETONLY is 5.
     */
    public static final int FLAG_NOSPECIAL = 0x02;  // import special chars denoted by ".
    public static final int FLAG_INETONLY = 0x04;  // reduce output to what is needed for internet text.

    /*
    ** The following char style ID defines a paragraph char style, that is to be applied
    ** if no char style tag follows immediately after a paragraph style tag.
    */
    public static final String CHARSTYLE_PARADEFAULT = "$p";

    /*
    ** Control
    */
    /** XTagImport calls this method to indicate that converting data for text import is to
     start. This method should initialize up all resources that may be needed by the other methods.
     It is not required to override and implement this method, the no-op standard implementation
     does suffice in many cases.
     @exception ComoException All kind of errors and warnings. Drivers MUST ensure that their
     resources are cleaned up before throwing any exception, do so by using a finally block.
     */
    public void startImport() throws ComoException {
    }

    /** XTagImport calls this method to indicate that converting data for text import is
     finished. this methhod should deinitialize up all resources that may have been initialized
     by the method {@link #startImport()} or one of the other methods. It is not required
     to override and implement this method, the no-op standard implementation does suffice in many
     cases.
     @exception ComoException All kind of errors and warnings, similar to {@link #startImport()}.
     */
    public void endImport() throws ComoException {
    }

    /*
    ** The driver shall be allowed to react to an import - error, which contains the error and
    ** the filter's current log output. Note that the log output is the raw input that caused
    ** the error.
    */
    /** This method is called by XTagImport when an error is encountered during the import process.
     The error is passed as argument to this method. The default implementation does nothing and
     simply returns the error. Derived ImportDriver-classes may handle the errores more sophisticated
     and optionally convert them. The return value becomes null when the error is no longer needed.
     @param err The ComoException that has been thrown.
     @param eparam Current filter / tags tream.
     @return The new or converted error (null means no error).
     */
    public ComoException handleError(ComoException err, String eparam) {
        // Returning the error unchanged lets XTagImport pass it on to its caller; returning null
        // drops it.
        return err;
    }

    /*
    ** Text import API
    */

    /** Insert a single character. This method MUST be abstract, since it is executed on every
     character that is inserted into the document. You should only output a single
     character, but this requirement cannot be checked.
     @param ch Character to insert at the current position.
     @exception ComoException All kind of errors regarding the insertion of the character.
     */
    public abstract void insChar(char ch) throws ComoException;

    /** Insert a special character.
     This method shall be used to display special chars that possibly cannot be encoded in the
     basic text representation. The default implementation
     simply calls {@link #insChar(char)}. Overwrite this method in derived ImportDriver-classes
     to make use of special display capabilities.
     @param ch Character to insert at the current position.
     @exception ComoException All kind of errors regarding the insertion of the character.
     */
    public void insSpecChar(char ch) throws ComoException {
        // Drivers that implement only insChar still receive special chars, as plain chars.
        insChar(ch);
    }

    /** Insert a string. This is a wrapper method, calling the method {@link #insChar(char)} for any
     character found in the specified string. If thee is a better/ quicker way of inserting strings
     in your specialized driver, overwrite this method and change its behavior.
     @param str Strieng to insert at current position (point).
     @exception ComoException All kind of errors regarding the insertion of the character.
     */
    public void insString(String str) throws ComoException {
        // XTagImport delivers all plain text through this method, in chunks of at most 255 chars
        // that end at a paragraph char, before a tag, at the buffer limit or at end of input; it
        // never passes an empty string.
        for (int i = 0; i < str.length(); i++) {
            // If insChar throws, the chars before it have already been inserted and the rest of
            // the string is not.
            insChar(str.charAt(i));
        }
    }

    /** This method inserts the hidden block specified by opcode at the current position.
     The default behavior is to do nothing. If hidden tags are supported and the given hidden block is not
     recognized by the driver, it must be ignored.
     @param opcode Block specifier / opcode.
     @param igno Ignot field. MUST be ignored, although it is a 1:1 copy of the original tag's
     ignot field.
     @exception ComoException
     */
    public void insHidden(long opcode, String igno) throws ComoException {
    }

    /*
    ** Anchored box API. Supporting driver-classes must override and implement thie method.
    */
    public void insAnchBox(String anchdef) throws ComoException {
    }

    /*
    ** Mixed API.
    */
    /** Pass the version ID that this cm-file was created with. The importer should be able to
     exclude any features that are not valid for the version value passed at this callback.
     @param vers Product version supplied in the cm-file.
     */
    public void setVersion(long vers) throws ComoException {
    }

    /** Pass an character set ID. If a different character set is specified than the platforms
     charset, the text characters have to be converted to Unicode.
     @param cid Character set ID.
     */
    public void setCharSet(short cid) throws ComoException {
    }

    /** Determine wether this driver class supports importing styles or not. If this function
     returns false, style definition entries are not imported.
     The deafult behavior of this method, defined here, is to return false.
     @return Boolean true or false.
     */
    public boolean importStyles() throws ComoException {
        // Returning false here is the default, so a driver that overrides the style-definition
        // callbacks must also override this method to get style entries.
        return false;
    }

    /*
    ** Style manipulation API
    */
    /** Start definition of a paragraph style. This method is called as soon as the start of the
     style capsule has been detected.
     @param name Name/ID of the specified style.
     @param base Base style ID (style definition bases on this style)
     @param next Follower style ID (style attributes are used after breaks)
     @param chrstl Char style name/ID (follows automatically unless explicitely changed)
     */
    public void beginDefineParaStyle(String name, String base, String next, String chrstl) throws ComoException {
    }

    /** Start definition of a char style.
     @param name Name / ID of the specified style.
     @param base Base style ID (style definition bases on this style)
     */
    public void beginDefineCharStyle(String name, String base) throws ComoException {
    }

    /** Finalize a paragraph style definitiion. Called when the style capsule has been finished.
     @param name The ID of the style that has been defined.
     */
    public void endDefineParaStyle(String name) throws ComoException {
    }

    /** Finalize a char style definition. Called when a style capsule has finished.
     @param name The ID of the style that has been defined.
     */
    public void endDefineCharStyle(String name) throws ComoException {
    }

    /** Called in case the style definition has produced an error and would have to be aborted.
     @param name The ID of the style that is currently defined.
     */
    public void abortDefine(String name) throws ComoException {
    }

    /*
    ** Para-att
    */
    /** Set the paragraph style and its char style.
     @param name Paragraph style name/ID.
     @param chstyle Char style name/ID.
     */
    public void setParaStyle(String name, String chstyle) throws ComoException {
    }

    /*
    ** Char-att
    */
    public void setCharStyle(String name) throws ComoException {
    }

    /**
     * This and all following attribute callbacks default to no-ops, so a driver only sees the
     * attributes it overrides.
     */
    public void setAttrib(int attrib) throws ComoException {
    }

    public void setFont(String font) throws ComoException {
    }

    public void setColor(String color) throws ComoException {
    }

    public void setSize(long size) throws ComoException {
    }

    public void setShade(long shade) throws ComoException {
    }

    public void setHScale(long hscale) throws ComoException {
    }

    public void setVScale(long vscale) throws ComoException {
    }

    public void setKern(long kern) throws ComoException {
    }

    public void setTrack(long track) throws ComoException {
    }

    public void setBaseshift(long bshift) throws ComoException {
    }

    public void setTrapping(int trap, long custom) throws ComoException {
    }

    /*
    ** Para-att
    */
    public void setJust(short just) throws ComoException {
    }

    public void setPPara(XTagPPara xtpara) throws ComoException {
    }

    public void setHandj(String handj) throws ComoException {
    }

    public void setTabs(ArrayList tabs, int count) throws ComoException {
    }

    public void setRule(XTagRule xtrule, boolean below) throws ComoException {
    }

    public void setDropCap(short ccount, short lcount) throws ComoException {
    }

    public void setKeepN(short keepn) throws ComoException {
    }

    public void setKeepT(short all, short start, short end) throws ComoException {
    }
}
