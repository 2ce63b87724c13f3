/*
 * Holds the settings for a delimited-text preprocessing step: how input fields are split and
 * decoded, how output fields are written, the assignment characters, four integer keys, log flags
 * and split options. Settings start from the defaults in clear() and are filled either from a
 * Properties object by readConfig() or, for the output characters and keys, from one database row
 * by readImportConfig(). createImportSource() and createOutWriter() turn the current input and
 * output settings into a file reader and a field writer, and prepareLogger() hands the log flags
 * to a logger. Static helpers read numbered property series and parse condition-to-values strings
 * with a small state machine. readScriptConfig() is an instance method because it carries the
 * current field count into the script step, so it should run after readConfig().
 */
package com.drasalor.common.tools.preprocess;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.imptools.AbstractImportLogger;
import com.drasalor.common.tools.imptools.ExpFieldWriter;
import com.drasalor.common.tools.imptools.ImpSpecialChar;
import com.drasalor.common.tools.imptools.ReaderImportSource;
import com.drasalor.common.tools.misc.StringTools;
import com.drasalor.common.tools.types.IntArray;
import com.drasalor.common.tools.types.LBArray;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PreprocessorConfig
    //-----------------------------
{
    //---------- constants

    public static final String INPUT_DELIMITER = "InputDelimiter";
    /**
     * Property keys read by readConfig() for the input side; each character value is converted by
     * ImpSpecialChar.stringToChar, so the stored text need not be the literal character.
     */
    public static final String INPUT_QUOTE = "InputQuote";
    public static final String INPUT_ESCAPE = "InputEscape";
    public static final String INPUT_ENCODING = "InputEncoding";
    public static final String ERASE_TRAILING = "EraseTrailing";
    public static final String FIELD_COUNT = "FieldCount";
    
    /**
     * Property keys for the output side; OutputEscape is only consulted when OutputQuote gives a
     * non-zero character, mirroring InputEscape.
     */
    public static final String OUTPUT_DELIMITER = "OutputDelimiter";
    public static final String OUTPUT_QUOTE = "OutputQuote";
    public static final String OUTPUT_ESCAPE = "OutputEscape";
    public static final String OUTPUT_ENCODING = "OutputEncoding";
    public static final String DECIMAL_SIGN = "DecimalSign";
    
    // special in assignment
    public static final String ASSIGN_DELIMITER = "AssignDelimiter";
    /**
     * Keys for the assignment characters, the emptying flag and the KtyKey integer; KtyKey is read
     * through readIntProperty with zero and negative values rejected.
     */
    public static final String ASSIGN_CHAR = "AssignChar";
    public static final String ASSIGN_VAL_SEPARATOR = "AssignValSeparator";
    public static final String EMPTY_ATTRIB = "EmptyAttributes";
    public static final String KTY_KEY = "KtyKey";
    
    // other
    public static final String EOF_MARK = "EofMark";
    /**
     * Keys for the end mark, header skipping and the two log flags; the log flags are reconciled
     * by correctLogSettings() after reading.
     */
    public static final String SKIP_FIRST_LINE = "SkipFirstLine";
    public static final String LOG_WARNING = "LogWarning";
    public static final String LOG_INFO = "LogInfo";
    
    /**
     * Building blocks for numbered property names: for example COMBINATION plus an index gives
     * Combination1, and CONDITIONALADD plus index plus POS gives ConditionalAdd1Pos.
     */
    public static final String SPLIT = "Split";
    public static final String SPLIT_FIELD_SEPARATOR = "SplitFieldSeparator";
    public static final String POS = "Pos";
    public static final String NAME = "Name";
    public static final String ATTRIB = "Attrib";
    public static final String COMBINATION = "Combination";
    public static final String POSLIST = "PosList";
    public static final String CONDITIONALADD = "ConditionalAdd";
    public static final String DEFINE = "Define";
    public static final String SCRIPT = "Script";
    
    /**
     * Used by parseConditionValues() as the starting and empty condition text.
     */
    public static final String emptyStr = "";
    
    // state constants for parseConditionValues()
    private static final int CONDIT_STATE = 0;
    /**
     * States of parseConditionValues(): reading a condition, just past an opening parenthesis,
     * inside a value, just past a comma, and just past a closing parenthesis.
     */
    private static final int OPENPAREN_STATE = 1;
    private static final int VALUE_STATE = 2;
    private static final int DELIM_STATE = 3;
    private static final int CLOSEPAREN_STATE = 4;
    //----------------------
    
    //==========
    // * properties
    //==========
    
    private int fieldCount;             // number of fields in import file (optional)
    
    // field splitting options
    private char inputDelimiter;
    /**
     * A quote of 0 also makes readConfig() ignore InputEscape, since the escape is read only when
     * a quote is set.
     */
    private char inputQuote;            // use 0 if no quoting
    private char inputEscape;           // use 0 if no escaping
    /**
     * Passed as the charset name to InputStreamReader in createImportSource(); defaults to UTF-8.
     */
    private String inputEncoding;       // encoding of input file
    /**
     * Handed to the import source parser; setInputToOutput() resets it to false.
     */
    private boolean eraseTrailing;      // erase trailing spaces and tabs from fields?
    
    private char outputDelimiter;
    private char outputQuote;           // use 0 if no quoting
    private char outputEscape;          // use 0 if no escaping
    /**
     * Passed as the charset name to OutputStreamWriter in createOutWriter(); clear() gives it the
     * same default as the input encoding.
     */
    private String outputEncoding;      // encoding of output file
    private char decimalSign;
    
    // special in assignment
    private char assignDelimiter;       // delimiter between attributes
    private char assignChar;            // character that separates attribute name from value
    private char assignValSeparator;    // separator for multiple entries for same attribute
    private boolean emptyAttrib;        // erase existing attributes before assign?
    /**
     * Set from properties by readConfig() or from the database by readImportConfig(); the other
     * three keys below are set only by readImportConfig() or their setters.
     */
    private int ktyKey;                 // produce only content for this descriptor type at import
    private int katKey;                 // produce only content for this attribute type at import
    private int kvtKey;                 // produce only content for this version type at import
    private int vgbKey;                 // produce only content for this format at import
    
    /**
     * Stored as read; readConfig() can leave it null when the EofMark property is absent.
     */
    private String eofMark;             // if this value is found, stop processing
    /**
     * The same IntArray object is kept for the lifetime of this config; clear() empties it rather
     * than replacing it, so a reference from getSortFields() stays valid.
     */
    private IntArray sortFields = new IntArray();  // list of field positions to sort by (empty to disable sorter)
    private boolean skipFirstLine;      // if true, skip the first input line (e.g. header line)
    /**
     * Kept consistent by correctLogSettings(): whenever logInfo is true, logWarning is true as
     * well.
     */
    private boolean logWarning, logInfo;
    
    /**
     * Set by readConfig() only for a non-empty SplitFieldSeparator property; null otherwise.
     */
    private String splitFieldSeparator;
    /**
     * Null unless a non-empty SplitPosList was read or set; readConfig() never stores an empty
     * array here.
     */
    private int[] splitPosList;
    
    //=============================
    // * public ConditionValues *  condition that maps to value
    //=============================
    
    /**
     * condition that maps to an array of values; used by {@link #parseConditionValues(String)}
     */
    public static class ConditionValues
    {
        /**
         * May be the empty string when no text precedes the opening parenthesis, e.g. the first
         * entry of "(1,2)".
         */
        private String condition;
        /**
         * Holds only non-empty trimmed values; "a()" gives a zero-length array, not null.
         */
        private String[] values;
        

        /**
         * Private, so instances come only from parseConditionValues().
         */
        private ConditionValues (String condition, String[] values)
        {
            this.condition = condition;  
            this.values = values;
        }
        
        
        /**
         * get the condition string
         * @return condition
         */
        public String getCondition()
        {
            return  condition;
        }
        
        
        /**
         * get array of values for the condition
         * @return array of values
         */
        public String[] getValues()
        {
            // Returns the stored array itself, so changes made by the caller are visible through
            // this object.
            return  values;
        }
        
    }  // class ConditionValues
    
    
    //---------- constructor

    //=============================
    // * public PreprocessorConfig *
    //=============================
    
    public PreprocessorConfig()
    {
        // Starts every instance from the same defaults that readConfig() restores before reading.
        clear();
    }
    
    
    //=============================
    // * public void clear *
    //=============================
    
    public void clear()
    {
        // Zero means no field count is known; readScriptConfig() passes the count on only when it
        // is greater than zero.
        fieldCount = 0;
        inputDelimiter = '\t';
        inputQuote = (char)0;
        inputEscape = (char)0;
        inputEncoding = "UTF-8";
        eraseTrailing = false;
        
        // Copies the input default, so both sides start as UTF-8.
        outputEncoding = inputEncoding;
        outputDelimiter = '\t';
        outputQuote = (char) 0;
        outputEscape = (char) 0;
        decimalSign = '.';
        
        // Default separator between attributes is a backslash and between name and value an equals
        // sign; the value separator 0 means none is set.
        assignDelimiter = '\\';
        assignChar = '=';
        assignValSeparator = (char) 0;
        emptyAttrib = false;
        ktyKey = 0;
        katKey = 0;
        kvtKey = 0;
        vgbKey = 0;
        
        eofMark = null;
        // Emptied in place instead of reassigned, keeping the shared IntArray reference intact.
        sortFields.clear();
        skipFirstLine = false;
        
        // Default is warnings on and info off, which already satisfies the rule enforced by
        // correctLogSettings().
        logWarning = true;
        logInfo = false;
        
        // Both split settings return to null, meaning no split option is configured.
        splitFieldSeparator = null;
        splitPosList = null;
        
    }  //  clear()
    
    
    //=============================
    // * public int getFieldCount *
    //=============================
    
    public int getFieldCount()
    {
        return fieldCount;
    }
    
    
    //=============================
    // * public void setFieldCount *
    //=============================
    
    public void setFieldCount (int fieldCount)
    {
        // Not checked for range here; readScriptConfig() ignores values of zero or below.
        this.fieldCount = fieldCount;
    }
    
    //============ access to import parameters
    
    //=============================
    // * public char getInputDelimiter *
    //=============================
    
    public char getInputDelimiter()
    {
        return inputDelimiter;
    }
    
    //=============================
    // * public char getInputQuote *
    //=============================
    
    public char getInputQuote()
    {
        return inputQuote;
    }
    
    
    //=============================
    // * public char getInputEscape *
    //=============================
    
    public char getInputEscape()
    {
        return inputEscape;
    }
    
    
    //=============================
    // * public boolean isEraseTrailing *
    //=============================
    
    public boolean isEraseTrailing()
    {
        return eraseTrailing;
    }
    
    //=============================
    // * public void setInputParameters *
    //=============================
    
    public void setInputParameters (char inputDelimiter, char inputQuote, char inputEscape, boolean eraseTrailing)
    {
        // A zero delimiter is rejected because the parser needs a real field separator; quote and
        // escape may be 0 to switch those features off.
        if (inputDelimiter == 0)
            throw  new IllegalArgumentException ("inputDelimiter must not be 0");
        
        this.inputDelimiter = inputDelimiter;
        this.inputQuote = inputQuote;
        this.inputEscape = inputEscape;
        this.eraseTrailing = eraseTrailing;
    }
    
    
    //=============================
    // * public void setInputToOutput *
    //=============================
    
    public void setInputToOutput()
    {
        // Guards against copying a zero delimiter into the input side, which setInputParameters()
        // would also reject.
        if (outputDelimiter == 0)
            throw  new RuntimeException("outputDelimiter is 0");
        
        // Makes the input settings match the output ones, so a file written through
        // createOutWriter() can be read back with createImportSource(); trailing-space erasing is
        // turned off because the writer produced the fields itself.
        inputEncoding = outputEncoding;
        inputDelimiter = outputDelimiter;
        inputQuote = outputQuote;
        inputEscape = outputEscape;
        eraseTrailing = false;
    }
    
    
    //=============================
    // * public IntArray getSortFields *
    //=============================
    
    public IntArray getSortFields()
    {
        // Returns the live list, so callers can change the sort order directly;
        // createImportSource() applies it only when it holds at least one entry.
        return sortFields;
    }
    
    
    //=============================
    // * public void clearSortFields *
    //=============================
    
    public void clearSortFields()
    {
        // Clearing disables sorting in createImportSource(), which sets a sort order only for a
        // non-empty list.
        sortFields.clear();
    }
    
    
    //=============================
    // * public void addSortField *
    //=============================
    
    /**
     * add a field number the list of fields to sort by; only unique entries
     * @param sortField number of field to sort by
     */
    public void addSortField (int sortField)
    {
        sortFields.addUni (sortField);
    }
    
    
    //======================= export & import
    
    //=============================
    // * public String getInputEncoding *
    //=============================
    
    public String getInputEncoding()
    {
        return inputEncoding;
    }
    
    
    //=============================
    // * public void setInputEncoding *
    //=============================
    
    public void setInputEncoding (String inputEncoding)
    {
        // Not validated here; an unknown charset name surfaces when createImportSource() builds
        // the InputStreamReader.
        this.inputEncoding = inputEncoding;
    }
    
    
    //=============================
    // * public String getOutputEncoding *
    //=============================
    
    public String getOutputEncoding()
    {
        return outputEncoding;
    }
    
    
    //=============================
    // * public void setOutputEncoding *
    //=============================
    
    public void setOutputEncoding (String outputEncoding)
    {
        // Not validated here; an unknown charset name surfaces when createOutWriter() builds the
        // OutputStreamWriter.
        this.outputEncoding = outputEncoding;
    }
    
    
    //============ access to export parameters
    
    //=============================
    // * public char getOutputDelimiter *
    //=============================
    
    public char getOutputDelimiter()
    {
        return outputDelimiter;
    }
    
    //=============================
    // * public char getOutputQuote *
    //=============================
    
    public char getOutputQuote()
    {
        return outputQuote;
    }
    
    
    //=============================
    // * public char getOutputEscape *
    //=============================
    
    public char getOutputEscape()
    {
        return outputEscape;
    }
    
    
    //=============================
    // * public void setOutputParameters *
    //=============================
    
    public void setOutputParameters (char outputDelimiter, char outputQuote, char outputEscape)
    {
        // Same rule as for the input side: a zero delimiter is refused, while quote and escape may
        // be 0.
        if (outputDelimiter == 0)
            throw  new IllegalArgumentException ("outputDelimiter must not be 0");
        
        this.outputDelimiter = outputDelimiter;
        this.outputQuote = outputQuote;
        this.outputEscape = outputEscape;
    }
    
    
    //=============================
    // * public char getDecimalSign *
    //=============================
    
    public char getDecimalSign()
    {
        return decimalSign;
    }
    
    
    //=============================
    // * public void setDecimalSign *
    //=============================
    
    public void setDecimalSign (char decimalSign)
    {
        // Also set from the database by readImportConfig(); readConfig() reads it from
        // DecimalSign.
        this.decimalSign = decimalSign;
    }
    
    
    //=============================
    // * public char getAssignDelimiter *
    //=============================
    
    public char getAssignDelimiter()
    {
        return assignDelimiter;
    }
    
    
    //=============================
    // * public void setAssignDelimiter *
    //=============================
    
    public void setAssignDelimiter (char assignDelimiter)
    {
        // Assignment characters are also loaded by readConfig() and readImportConfig(), which
        // overwrite values set here.
        this.assignDelimiter = assignDelimiter;
    }
    
    
    //=============================
    // * public char getAssignChar *
    //=============================
    
    public char getAssignChar()
    {
        return assignChar;
    }
    
    
    //=============================
    // * public void setAssignChar *
    //=============================
    
    public void setAssignChar (char assignChar)
    {
        this.assignChar = assignChar;
    }
    
    
    //=============================
    // * public char getAssignValSeparator *
    //=============================
    
    public char getAssignValSeparator()
    {
        return assignValSeparator;
    }
    
    
    //=============================
    // * public void setAssignValSeparator *
    //=============================
    
    public void setAssignValSeparator (char assignValSeparator)
    {
        this.assignValSeparator = assignValSeparator;
    }
    
    
    //=============================
    // * public boolean getEmptyAttributes *
    //=============================
    
    public boolean getEmptyAttributes()
    {
        return emptyAttrib;
    }
    
    
    //=============================
    // * public void setEmptyAttributes *
    //=============================
    
    public void setEmptyAttributes (boolean emptyAttrib)
    {
        this.emptyAttrib = emptyAttrib;
    }
    
    
    //=============================
    // * public int getKtyKey *
    //=============================
    
    public int getKtyKey()
    {
        return ktyKey;
    }
    
    
    //=============================
    // * public void setKtyKey *
    //=============================
    
    public void setKtyKey (int ktyKey)
    {
        // readConfig() requires a positive KtyKey when the property is given; this setter accepts
        // any value.
        this.ktyKey = ktyKey;
    }
    
    
    //=============================
    // * public int getKatKey *
    //=============================
    
    public int getKatKey()
    {
        return katKey;
    }
    
    
    //=============================
    // * public void setKatKey *
    //=============================
    
    public void setKatKey (int katKey)
    {
        // Set from properties only through this setter; readConfig() does not touch it, but
        // readImportConfig() does.
        this.katKey = katKey;
    }
    
    
    //=============================
    // * public int getKvtKey *
    //=============================
    
    public int getKvtKey()
    {
        return kvtKey;
    }
    
    
    //=============================
    // * public void setKvtKey *
    //=============================
    
    public void setKvtKey (int kvtKey)
    {
        this.kvtKey = kvtKey;
    }
    
    
    //=============================
    // * public int getVgbKey *
    //=============================
    
    public int getVgbKey()
    {
        return vgbKey;
    }
    
    
    //=============================
    // * public void setVgbKey *
    //=============================
    
    public void setVgbKey (int vgbKey)
    {
        this.vgbKey = vgbKey;
    }
    
    
    //===== gen. properties access
    
    //=============================
    // * public String getEofMark *
    //=============================
    
    public String getEofMark()
    {
        return eofMark;
    }
    
    
    //=============================
    // * public void setEofMark *
    //=============================
    
    public void setEofMark (String eofMark)
    {
        // Null or any string is stored unchanged.
        this.eofMark = eofMark;
    }
    
    
    //=============================
    // * public boolean skipFirstLine *
    //=============================
    
    public boolean skipFirstLine()
    {
        return skipFirstLine;
    }
    
    
    //=============================
    // * public void setSkipFirstLine *
    //=============================
    
    public void setSkipFirstLine (boolean skipFirstLine)
    {
        this.skipFirstLine = skipFirstLine;
    }
    
    
    //========== misc.
    
    //=============================
    // * private void correctLogSettings *
    //=============================
    
    private void correctLogSettings()
    {
        // Enforces that info logging implies warning logging: with logInfo true, logWarning is
        // forced to true, so setLogFlags(false, true) ends with both flags true. With logInfo
        // false nothing changes.
        if (logInfo)
        { if (!logWarning) logWarning = true;
        }
        else if (!logWarning)
        { if (logInfo) logInfo = false;
        }
    }  //  correctLogSettings()
    
    
    //=============================
    // * public boolean isLogWarning *
    //=============================
    
    public boolean isLogWarning()
    {
        return logWarning;
    }
    
    
    //=============================
    // * public boolean isLogInfo *
    //=============================
    
    public boolean isLogInfo()
    {
        return logInfo;
    }
    
    
    //=============================
    // * public void setLogFlags *
    //=============================
    
    public void setLogFlags (boolean logWarning, boolean logInfo)
    {
        // Both flags are stored first and then reconciled, so the reconciling rule sees the new
        // pair together.
        this.logWarning = logWarning;
        this.logInfo = logInfo;
        correctLogSettings();
    }
    
    
    //==================
    // * public String getSplitFieldSeparator *
    //==================
    
    public String getSplitFieldSeparator()
    {
        return  splitFieldSeparator;
    }  //  getSplitFieldSeparator ()
    
    
    //==================
    // * public void setSplitFieldSeparator *
    //==================
    
    public void setSplitFieldSeparator (String splitFieldSeparator)
    {
        // Stored as given, including null or empty; readConfig() itself stores only non-empty
        // values.
        this.splitFieldSeparator = splitFieldSeparator;
    }  //  setSplitFieldSeparator ()
    
    
    //==================
    // * public int[] getSplitPosList *
    //==================
    
    public int[] getSplitPosList()
    {
        return  splitPosList;
    }
    
    
    //==================
    // * public void setSplitPosList *
    //==================
    
    public void setSplitPosList (int[] splitPosList)
    {
        // The caller's array is kept as is, without a copy in this method.
        this.splitPosList = splitPosList;
    }
    
    
    //==========
    // * public static methods
    //==========
    
    //=============================
    // * public static int readIntProperty *
    //=============================
    
    public static int readIntProperty (Properties properties, String propName, int defVal, boolean required, boolean notNull, boolean notNegative)
        throws Exception
    {
        // Resolves an integer property: a missing or empty value yields defVal or, if required, a
        // configuration error. A present value must parse as a plain integer; " 7" with a leading
        // space fails in Integer.parseInt and is reported as not a valid number. The zero and
        // negative checks apply only to a parsed value, never to defVal, so "0" with notNull
        // throws while an absent property with defVal 0 is returned as 0.
        if (properties == null)
            throw  new IllegalArgumentException ("properties must not be null");
        
        int val = defVal;
        String propStr = properties.getProperty (propName);
        if ((propStr == null) || propStr.isEmpty())
        {  if (required)
            throw  new ComoException ("Property" + propName + " is missing or empty", ErrorType.CONFIGURATION_ERROR);
        }
        else
        { try { val = Integer.parseInt (propStr);
        } catch (Exception e)
        { throw  new ComoException ("Property" + propName + " is not a valid number", ErrorType.CONFIGURATION_ERROR);
        }
        // Reached only in the else branch, i.e. after a successful parse.
        if ((val == 0) && notNull)
            throw  new ComoException ("Property" + propName + " value is invalid", ErrorType.CONFIGURATION_ERROR);
        if ((val < 0) && notNegative)
            throw  new ComoException ("Property" + propName + " value is invalid", ErrorType.CONFIGURATION_ERROR);
        }
        
        return  val;
    }  //  readIntProperty()
    
    
    //=============================
    // * public static boolean readBoolProperty *
    //=============================
    
    public static boolean readBoolProperty (Properties properties, String propName, boolean defVal, boolean required)
        throws Exception
    {
        // Only the first character decides: '1', 'y', 'Y', 'j' or 'J' give true and anything else
        // false. So "yes" and "ja" are true, while "true" is false because it starts with 't'. A
        // missing or empty property returns defVal, or throws when required.
        if (properties == null)
            throw  new IllegalArgumentException ("properties must not be null");
        
        boolean val = defVal;
        String propStr = properties.getProperty (propName);
        if ((propStr == null) || propStr.isEmpty())
        {  if (required)
            throw  new ComoException ("Property" + propName + " is missing or empty", ErrorType.CONFIGURATION_ERROR);
        }
        else
        { char chr = propStr.charAt (0);
          val = (chr == '1') || (chr == 'y') || (chr == 'Y') || (chr == 'j') || (chr == 'J');
        }
        
        return  val;
    }  //  readBoolProperty()
    
    
    //=============================
    // * public void readConfig *
    //=============================
    
    public void readConfig (Properties properties)
        throws Exception
    {
        String propStr;
        
        // clear() runs first, so any key absent from properties falls back to its default rather
        // than keeping an earlier value.
        if (properties == null)
            throw  new IllegalArgumentException ("properties must not be null");
        
        clear();
        
        propStr = properties.getProperty (INPUT_DELIMITER);
        if ((propStr != null) && (propStr.length() > 0))
            inputDelimiter = ImpSpecialChar.stringToChar (propStr);
        
        propStr = properties.getProperty (INPUT_QUOTE);
        if ((propStr != null) && (propStr.length() > 0))
            inputQuote = ImpSpecialChar.stringToChar (propStr);
        // The escape character is read only when a quote is configured; without a quote,
        // InputEscape is ignored and stays 0.
        if (inputQuote != 0)
        { propStr = properties.getProperty (INPUT_ESCAPE);
          if ((propStr != null) && (propStr.length() > 0))
            inputEscape = ImpSpecialChar.stringToChar (propStr);
        }
        
        propStr = properties.getProperty (INPUT_ENCODING);
        if ((propStr != null) && (propStr.length() > 0))
            inputEncoding = propStr;
        
        // Absent EraseTrailing means false.
        eraseTrailing = readBoolProperty (properties, ERASE_TRAILING, false, false);

        propStr = properties.getProperty (FIELD_COUNT);
        // Parsed directly, so a non-numeric value throws NumberFormatException instead of a
        // configuration error; no range check is made.
        if ((propStr != null) && (propStr.length() > 0))
            fieldCount = Integer.parseInt(propStr);
        
        propStr = properties.getProperty (OUTPUT_DELIMITER);
        if ((propStr != null) && (propStr.length() > 0))
            outputDelimiter = ImpSpecialChar.stringToChar (propStr);
        
        propStr = properties.getProperty (OUTPUT_QUOTE);
        if ((propStr != null) && (propStr.length() > 0))
            outputQuote = ImpSpecialChar.stringToChar (propStr);
        // Same rule as on the input side: OutputEscape counts only with a non-zero OutputQuote.
        if (outputQuote != 0)
        { propStr = properties.getProperty (OUTPUT_ESCAPE);
        if ((propStr != null) && (propStr.length() > 0))
            outputEscape = ImpSpecialChar.stringToChar (propStr);
        }
        
        propStr = properties.getProperty (OUTPUT_ENCODING);
        if ((propStr != null) && (propStr.length() > 0))
            outputEncoding = propStr;
        
        propStr = properties.getProperty (DECIMAL_SIGN);
        if ((propStr != null) && (propStr.length() > 0))
            decimalSign = ImpSpecialChar.stringToChar (propStr);
        
        propStr = properties.getProperty(ASSIGN_DELIMITER);
        if ((propStr != null) && (propStr.length() > 0))
            assignDelimiter = ImpSpecialChar.stringToChar (propStr);
        
        propStr = properties.getProperty(ASSIGN_CHAR);
        if ((propStr != null) && (propStr.length() > 0))
            assignChar = ImpSpecialChar.stringToChar (propStr);
        
        propStr = properties.getProperty(ASSIGN_VAL_SEPARATOR);
        if ((propStr != null) && (propStr.length() > 0))
            assignValSeparator = ImpSpecialChar.stringToChar (propStr);
        
        emptyAttrib = readBoolProperty (properties, EMPTY_ATTRIB, false, false);
        
        // The default passed is the current ktyKey, which clear() has just set to 0; a given value
        // must be positive or a configuration error is thrown.
        ktyKey = readIntProperty (properties, KTY_KEY, ktyKey, false, true, true);
        
        // Taken as is, so an empty string is stored as empty and an absent key leaves null.
        eofMark = properties.getProperty (EOF_MARK);
        
        skipFirstLine = readBoolProperty (properties, SKIP_FIRST_LINE, false, false);
        
        logInfo = readBoolProperty (properties, LOG_INFO, false, false);
        
        // Warnings default to on, info to off; correctLogSettings() below then turns warnings on
        // if info was requested.
        logWarning = readBoolProperty (properties, LOG_WARNING, true, false);
        
        propStr = properties.getProperty (SPLIT_FIELD_SEPARATOR);
        if ((propStr != null) && (propStr.length() > 0))
            splitFieldSeparator = propStr;
        
        // Read under the literal key "SplitPosList"; readPosList() rejects negative or non-numeric
        // entries, and an empty result leaves splitPosList null.
        propStr = properties.getProperty ("SplitPosList");
        if (propStr != null)
        { IntArray splitPosArr = readPosList (propStr);
          if ((splitPosArr != null) && (splitPosArr.size() > 0))
            splitPosList = splitPosArr.toArray();
        }
        
        // Runs last so both log flags are read before they are reconciled.
        correctLogSettings();
        
    }  //  readConfig()
    
    
    //=============================
    // * public void readImportConfig *
    //=============================
    
    public void readImportConfig (SQLAccess sqlAcc, int untKey)
        throws Exception
    {
        // Loads the row for untKey with untarts = 3; compile, bind and execute must happen in that
        // order on sqlAcc before fetch.
        sqlAcc.compile ("SELECT untktykeyi, untkatkeyi, untkvtkeyi, untvgbkeyi, untsptc, untqchc, untwdfc, untftrc, untfzwc, untfvsc FROM unt WHERE untkeyi = :1 AND untarts = 3");
        // Bind index 0 corresponds to the :1 placeholder.
        sqlAcc.bind (0, untKey);
        
        // endSelect() in finally runs both after a normal read and when a value conversion or the
        // not-found error throws.
        try
        { sqlAcc.execute();
          // Only the first fetched row is used; no row means the configuration is missing and a
          // configuration error names the key.
          if (sqlAcc.fetch())
          { ktyKey = sqlAcc.getLongValue (0);
            katKey = sqlAcc.getLongValue (1);
            kvtKey = sqlAcc.getLongValue (2);
            vgbKey = sqlAcc.getLongValue (3);
            
            String valStr = sqlAcc.getStringValue (4);
            outputDelimiter = ImpSpecialChar.stringToChar (valStr);
            
            valStr = sqlAcc.getStringValue (5);
            outputQuote = ImpSpecialChar.stringToChar (valStr);
            
            valStr = sqlAcc.getStringValue (6);
            decimalSign = ImpSpecialChar.stringToChar (valStr);
            
            valStr = sqlAcc.getStringValue (7);
            assignDelimiter = ImpSpecialChar.stringToChar (valStr);
            
            valStr = sqlAcc.getStringValue (8);
            assignChar = ImpSpecialChar.stringToChar (valStr);
            
            valStr = sqlAcc.getStringValue (9);
            assignValSeparator = ImpSpecialChar.stringToChar (valStr);
          }
          else
            throw  new ComoException ("Import configuration not found (untkeyi=" + String.valueOf (untKey) + ")", ErrorType.CONFIGURATION_ERROR);
        }  // try
        finally { sqlAcc.endSelect(); }
        
    }  //  readImportConfig()
    
    
    //=============================
    // * public ReaderImportSource createImportSource *
    //=============================
    
    public ReaderImportSource createImportSource (File file)
        throws Exception
    {
        // Wraps the file in a buffered reader using inputEncoding; the reader is handed to the
        // import source and not closed in this method.
        Reader inputReader = new InputStreamReader (new BufferedInputStream(new FileInputStream(file)), inputEncoding);
        ReaderImportSource importSource = new ReaderImportSource();
        // The last argument is passed as null, so no further parser option is given from this
        // config.
        importSource.setParserParams (inputDelimiter, inputQuote, inputEscape, eraseTrailing, null);
        importSource.setSource (inputReader, file.getAbsolutePath());
        // Sorting is configured only when sort fields exist; an empty list means the source is
        // read in file order.
        if (sortFields.size() > 0)
            importSource.setSortOrder (sortFields);
        return importSource;
    }
    
    
    //=============================
    // * public ExpFieldWriter createOutWriter *
    //=============================
    
    public ExpFieldWriter createOutWriter (File file)
        throws Exception
    {
        // The false flag opens the file for overwriting, so any existing content is replaced; the
        // writer is not closed here and passes to the returned ExpFieldWriter.
        Writer writer = new OutputStreamWriter (new BufferedOutputStream(new FileOutputStream(file, false)),
                                                outputEncoding);
        return  new ExpFieldWriter (outputDelimiter, outputQuote, outputEscape, null, writer);
    }
    
    
    //=============================
    // * public void prepareLogger *
    //=============================
    
    public void prepareLogger (AbstractImportLogger logger)
    {
        // Copies the flags after correctLogSettings() has applied, so the logger never gets info
        // on with warnings off from readConfig() or setLogFlags().
        logger.setLogInfo (logInfo);
        logger.setLogWarn (logWarning);
    }
    
    
    //========================
    // * public static IntArray readPosList *
    //========================
    
    public static IntArray readPosList (String posList)
        throws Exception
    {
        int
            idx,
            pos;
        IntArray posArr = new IntArray();
        String[] valArr;
        String valStr;
        
        // Null or empty input gives an empty IntArray, not null and not an error.
        if ((posList != null) && (posList.length() > 0))
        {
            // Splits the list by StringTools.stringToArray; each piece is then trimmed and blank
            // pieces are skipped.
            valArr = StringTools.stringToArray (posList);
            for (idx=0; idx < valArr.length; idx++)
            { valStr = valArr[idx];
              valStr = valStr.trim();
              if (valStr.length() > 0)
              { pos = -1;
                try { pos = Integer.parseInt (valStr);
                } catch (Exception e) { }
                if (pos < 0)
                  throw  new ComoException ("List \"" + posList + "\" contains invalid number (" + valStr + ")", ErrorType.CONFIGURATION_ERROR);
                posArr.addUni (pos);
              }
            }
        }
        
        return  posArr;
    }  //  readPosList()
    
    
    //=============================
    // * public static LBArray readAttribConfig with prefix *
    //=============================
    
    public static LBArray readAttribConfig (Properties properties, String prefix)
        throws ComoException
    {
        int
            idx = 1,
            attribPos;

        LBArray attribArr = new LBArray();
        String
            propName,
            attribName,
            propStr;
        // Keys have the form <prefix>Attrib<n>Name and <prefix>Attrib<n>Pos, starting at n = 1;
        // with prefix "Out" the first pair is OutAttrib1Name and OutAttrib1Pos.
        String attribStart = "Attrib";
        
        if (prefix != null)
            attribStart = prefix + "Attrib";

        while (true)
        { 
            propName = attribStart + String.valueOf (idx) + "Name";
            attribName = properties.getProperty (propName);
            // The first missing or empty Name ends the scan, so with Attrib1 and Attrib3 defined
            // only Attrib1 is read.
            if ((attribName == null) || attribName.isEmpty())
                break;
            propName = attribStart + String.valueOf (idx) + "Pos";
            attribPos = -1;
            propStr = properties.getProperty (propName);
            if ((propStr != null) && (propStr.length() > 0))
            { try
              { attribPos = Integer.parseInt (propStr);
              } catch (Exception e)
              { }
            }
            // Every Name needs a non-negative numeric Pos; a missing, empty or invalid Pos throws
            // and names the Pos property.
            if (attribPos < 0)
              throw  new ComoException ("Property " + propName + " is missing or invalid number", ErrorType.CONFIGURATION_ERROR);
            attribArr.add (attribPos, attribName);
            idx++;
        }
        
        return  attribArr;
    }  //  readAttribConfig()
    
    
    //=============================
    // * public static LBArray readAttribConfig *
    //=============================
    
    public static LBArray readAttribConfig (Properties properties)
        throws ComoException
    {
        // Same as the prefixed form with no prefix, so keys start with plain Attrib.
        return  readAttribConfig (properties, null);
    }  //  readAttribConfig()
    
    
    //==================
    // * public static String[] readCombineConfig with prefix *
    //==================
    
    public static String[] readCombineConfig (Properties properties, String prefix)
    {
        int idx = 1;
        String combiName, propStr;
        List<String> combiList = new ArrayList<String>();
 
        // Reads Combination1, Combination2 and so on, or the prefixed names, stopping at the first
        // missing or empty entry.
        String combiStart = COMBINATION;
        if (prefix != null)
            combiStart = prefix + COMBINATION;
        
        while (true)
        { combiName = combiStart + String.valueOf(idx);
          propStr = properties.getProperty (combiName);
          if ((propStr == null) || propStr.isEmpty())
            break;
          combiList.add (propStr); 
          idx++;
        }
        
        // Returns null rather than an empty array when not even Combination1 is present, so
        // callers must check for null.
        if (combiList.size() > 0)
        { return  combiList.toArray (new String[combiList.size()]);
        }
        else
          return  null;
    }  //  readCombineConfig()
    
    
    //==================
    // * public static String[] readCombineConfig *
    //==================
    
    public static String[] readCombineConfig (Properties properties)
    {
        return  readCombineConfig (properties, null);
    }
    
    
    //=============================
    // * public ScriptingStepConfig readScriptConfig with prefix *
    //=============================
    
    public ScriptingStepConfig readScriptConfig (Properties properties, String prefix)
        throws ComoException
    {
        int idx = 1;
        String scriptName, propStr;
        ScriptingStepConfig scriptConfig = null;
        // Reads Script1, Script2 and so on, stopping at the first missing or empty entry.
        String scriptStart = SCRIPT;
        
        if (prefix != null)
            scriptStart = prefix + SCRIPT;

        while (true)
        { scriptName = scriptStart + String.valueOf(idx);
          propStr = properties.getProperty (scriptName);
          if ((propStr == null) || propStr.isEmpty())
            break;
          // The step config is created lazily on the first script, so the method returns null when
          // Script1 is absent.
          if (scriptConfig == null)
          { scriptConfig = new ScriptingStepConfig();
            // Carries over the field count loaded earlier, which is why readConfig() should run
            // before this method.
            if (fieldCount > 0)
             scriptConfig.setFieldCount (fieldCount);
          }
          scriptConfig.addScript (propStr);
          idx++;
        }
        
        return  scriptConfig;
    }  //  readScriptConfig()
    
    
    //=============================
    // * public ScriptingStepConfig readScriptConfig *
    //=============================
    
    public ScriptingStepConfig readScriptConfig (Properties properties)
        throws ComoException
    {
        return  readScriptConfig (properties, null);
    }
    
    
    //===========================
    // * public static LBArray readConditAddConfig *
    //===========================
    
    public static LBArray readConditAddConfig (Properties properties)
        throws ComoException
    {
        int
            idx = 1,
            conditPos;
        LBArray conditAddArr = new LBArray();
        String
            propName,
            propStr;
        
        while (true)
        { conditPos = -1;
          // Pairs ConditionalAdd<n>Pos with ConditionalAdd<n>Define from n = 1; a missing or empty
          // Pos ends the list, and no prefix is supported.
          propName = CONDITIONALADD + String.valueOf (idx) + POS;
          propStr = properties.getProperty (propName);
          if ((propStr == null) || propStr.isEmpty())
            break;
          try { conditPos = Integer.parseInt (propStr);
          } catch (Exception e) { }
          // Non-numeric and negative positions both leave conditPos below zero and throw.
          if (conditPos < 0)
            throw  new ComoException ("invalid number in "+ propName + ": " + propStr, ErrorType.CONFIGURATION_ERROR);
          
          propName = CONDITIONALADD + String.valueOf (idx) + DEFINE;
          propStr = properties.getProperty (propName);
          // Once a Pos is present its Define is mandatory; a missing Define stops reading with an
          // error instead of ending the list.
          if ((propStr == null) || propStr.isEmpty())
            throw  new ComoException(propName + " is missing or empty", ErrorType.CONFIGURATION_ERROR);
          else
            conditAddArr.add (conditPos, propStr);
          
          idx++;
        }
        
        return  conditAddArr;
    }  //  readConditAddConfig()
    
    
    //=============================
    // * public static ConditionValues[] parseConditionValues *
    //=============================
    
    /**
     * parse list of conditions mapped to value lists as in cond1(1,2,3)cond2(4,5)
     * @param  mapping   list with syntax (1, 2, 3, 4)cond1(2, 3)...; an empty condition is allowed
     * @return   array of ConditionValues with condition and values
     */
    public static ConditionValues[] parseConditionValues (String mapping)
    {
        int
            idx,        // pointer in input string
            state,      // current state of state machine
            newState;   // new state of state machine
        char chr;
        StringBuilder buffer = new StringBuilder();   // buffer for current part
        List<ConditionValues> conditionValuesList = new ArrayList<ConditionValues>();
        String condit = emptyStr;    // current condition
        String value = emptyStr;
        List<String> valueList = new ArrayList<String>();
        ConditionValues listMapping;
        
        // Null or empty input returns an empty array, not a syntax error.
        if (mapping == null || mapping.length() == 0)
        {
            return conditionValuesList.toArray(new ConditionValues[conditionValuesList.size()]);
        }
        // Zustandsmaschine
        idx = 0;
        state = CONDIT_STATE;
        newState = CONDIT_STATE;
        // Runs one step past the end with chr set to 0 as an end marker, so a value still open at
        // the end can be detected.
        while (idx <= mapping.length())
        {
            if (idx < mapping.length())
                chr = mapping.charAt(idx);
            else
                chr = 0;
            idx++;
            newState = state;
            // Decides the next state from the current character; for "a(1,2)b(3)" the states run
            // CONDIT on 'a', OPENPAREN after '(', VALUE on '1', DELIM after ',', VALUE on '2',
            // CLOSEPAREN after ')', then CONDIT for 'b' again.
            switch (state)
            { case CONDIT_STATE:    if (chr == '(')
                                        newState = OPENPAREN_STATE;
                                    break;
                case OPENPAREN_STATE:
                // The character after '(' or ',' always starts a value, even when it is ')' or
                // ','; it is read again in VALUE_STATE by the decrement below.
                case DELIM_STATE:    newState = VALUE_STATE;
                                    break;
                case VALUE_STATE:    if (chr == ')')
                                        newState = CLOSEPAREN_STATE;
                                    else if (chr == ',')
                                        newState = DELIM_STATE;
                                    break;
                case CLOSEPAREN_STATE:
                                    // At the end marker the state stays CLOSEPAREN, which is the
                                    // only state accepted after the loop.
                                    if (chr != 0)
                                        newState = CONDIT_STATE;
                                    break;
            }  //  switch
            
            if (state != newState)
            { // Teil erkannt
                // The '(' that ends a condition is consumed, not re-read; for "(1)" the condition
                // is the empty string.
                if (state == CONDIT_STATE)
                { // Bedingung abgeschlossen
                    condit = buffer.toString().trim();
                    if (condit.isEmpty())
                        condit = emptyStr;
                    buffer.setLength(0);
                }
                else if (state == VALUE_STATE)
                { // ein Wert abgeschlossen
                    // The ',' or ')' that ends a value is consumed; empty values are dropped, so
                    // "a(1,,2)" gives 1 and 2, and "a()" gives a condition with no values.
                    value = buffer.toString().trim();
                    buffer.setLength(0);
                    if (value.length() > 0)
                        valueList.add(value);
                    // A closing parenthesis stores the condition with its collected values and
                    // empties the list for the next group.
                    if (newState == CLOSEPAREN_STATE)
                    { // Wertliste abgeschlossen
                    listMapping = new ConditionValues (condit, valueList.toArray(new String[valueList.size()]));
                    conditionValuesList.add(listMapping);
                    valueList.clear();
                    }
                }
                else
                    // re-read the current character in the new state
                    idx--;
                // Leaving OPENPAREN, DELIM or CLOSEPAREN does not consume the character, so the
                // new state sees it again.
                state = newState;
            }
            else if (chr != 0)
                // expand current part by new char
                buffer.append(chr);
        }  //  while present
        // Anything but a closed group at the end is a syntax error: "a(1" ends in VALUE_STATE, and
        // "a(1)x" ends in CONDIT_STATE because 'x' starts a new condition without parentheses.
        if (state != CLOSEPAREN_STATE)
            throw new IllegalArgumentException("syntax error in condition values string");
        return conditionValuesList.toArray(new ConditionValues[conditionValuesList.size()]);
    }  //  parseConditionValues()

}  //  class PreprocessorConfig
