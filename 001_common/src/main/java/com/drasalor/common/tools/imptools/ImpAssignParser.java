/*
 * Parses strings such as "a=1,b=2" into an ordered list of field names, each with one or more
 * values. parse reads one character at a time through five states and adds each finished field
 * through addField. setParseParams sets the special characters and drops the ones that clash, and
 * newInstance builds a parser from strings. The results stay in fieldList until the next parse
 * clears them.
 */
package com.drasalor.common.tools.imptools;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.StdImportException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImpAssignParser {

  /**
   * The states are: reading a field name, just after the assign character, reading a value, just
   * after a value delimiter, and just after a field delimiter or the end of input.
   */
  private static final int PARSE_FIELD = 0;
  private static final int PARSE_ASSIGN = 1;
  private static final int PARSE_VALUE = 2;
  private static final int PARSE_VALSEP = 3;
  private static final int PARSE_DELIM = 4;

  private char delimiter;
  private char assign;
  private char valDelimit;
  private char quote;
  private char escape;
  private String errParam;
  private List<AssignField> fieldList;

  public static class AssignField {
    private String field;
    private String[] values;

    private AssignField() {
      this.field = null;
      this.values = null;
    }

    private void setAll(String field, String[] values) {
      this.field = field;
      this.values = values;
    }

    public String[] getValues() {
      return values;
    }

    public void setValues(String[] values) {
      this.values = values;
    }

    /**
     * Returns the first value, or null when the array is empty.
     */
    public String getValue() {
      if (this.values.length > 0) {
        return values[0];
      }
      return null;
    }

    public String getField() {
      return field;
    }

    @Override
    public String toString() {
      return "AssignField [field=" + field + ", values=" + Arrays.toString(values) + "]";
    }
  }

  public ImpAssignParser() {
    super();
    this.delimiter = ',';
    this.assign = '=';
    // A value delimiter of 0 gives each field a single value; a quote or escape of 0 turns quoting
    // or escaping off.
    this.valDelimit = 0;
    this.quote = 0;
    this.escape = 0;
    this.errParam = null;
    this.fieldList = new ArrayList<>();
  }

  /**
   * Each string is turned into one character by ImpSpecialChar.stringToChar, and then the checks
   * of setParseParams apply.
   */
  public static ImpAssignParser newInstance(String delimiter, String assign, String valDel, String quote, String escape) throws ComoException {
    ImpAssignParser parser = new ImpAssignParser();
    parser.setParseParams(ImpSpecialChar.stringToChar(delimiter), ImpSpecialChar.stringToChar(assign), ImpSpecialChar.stringToChar(valDel),
      ImpSpecialChar.stringToChar(quote), ImpSpecialChar.stringToChar(escape));
    return parser;
  }

  /**
   * Used for field names; only blanks at either end are removed, not other whitespace.
   */
  private static String prepareBuffer(StringBuilder writeBuffer) {
    while (!writeBuffer.isEmpty() && writeBuffer.charAt(0) == ' ') {
      writeBuffer.deleteCharAt(0);
    }
    while (!writeBuffer.isEmpty() && writeBuffer.charAt(writeBuffer.length() - 1) == ' ') {
      writeBuffer.setLength(writeBuffer.length() - 1);
    }
    return writeBuffer.toString();
  }

  /**
   * Removes at most one quote at each end and then trims blanks. Because the quote is checked
   * first, a blank before an opening quote keeps it: "a= \"x\"" gives the value "x" with its
   * quotes.
   */
  private static String prepareBuffer(StringBuilder writeBuffer, char quote) {
    if (!writeBuffer.isEmpty() && writeBuffer.charAt(0) == quote) {
      writeBuffer.deleteCharAt(0);
    }
    if (!writeBuffer.isEmpty() && writeBuffer.charAt(writeBuffer.length() - 1) == quote) {
      writeBuffer.setLength(writeBuffer.length() - 1);
    }
    while (!writeBuffer.isEmpty() && writeBuffer.charAt(0) == ' ') {
      writeBuffer.deleteCharAt(0);
    }
    while (!writeBuffer.isEmpty() && writeBuffer.charAt(writeBuffer.length() - 1) == ' ') {
      writeBuffer.setLength(writeBuffer.length() - 1);
    }
    return writeBuffer.toString();
  }

  /**
   * Delimiter and assign must be nonzero and different, and the value delimiter must differ from
   * assign. An escape equal to the delimiter, assign, value delimiter or quote is set to 0.
   */
  public void setParseParams(char delimiter, char assign, char valDelim, char quote, char escape) {
    if (delimiter == 0) {
      throw new IllegalArgumentException(" AssignParser: delimiter must not be 0");
    }
    if (assign == 0) {
      throw new IllegalArgumentException(" AssignParser: assign must not be 0");
    }
    if (delimiter == assign) {
      throw new IllegalArgumentException(" AssignParser: delimiter and assign must not be equal");
    }
    if (valDelim == assign) {
      throw new IllegalArgumentException(" AssignParser: value delimiter and assign must not be equal");
    }
    // For example, with ',' for both, the value delimiter is switched off and each comma ends a
    // field.
    if (delimiter == valDelim) {
      valDelim = 0;
    }
    if (escape == delimiter || escape == assign || escape == valDelim) {
      escape = 0;
    }

    this.delimiter = delimiter;
    this.assign = assign;
    this.valDelimit = valDelim;
    this.quote = quote;
    if (quote == escape) {
      escape = 0;
    }
    this.escape = escape;
  }

  public int size() {
    return fieldList.size();
  }

  public boolean isEmpty() {
    return fieldList.isEmpty();
  }

  public String getField(int idx) {
    if (idx >= 0 && idx < fieldList.size()) {
      return fieldList.get(idx).field;
    }
    return null;
  }

  public String getValue(int idx) {
    if (idx >= 0 && idx < fieldList.size()) {
      return fieldList.get(idx).getValue();
    }
    return null;
  }

  public String[] getValues(int idx) {
    if (idx >= 0 && idx < fieldList.size()) {
      return fieldList.get(idx).values;
    }
    return null;
  }

  public String getErrParam() {
    return errParam;
  }

  /**
   * Blanks at the end are ignored. After the last character, one more pass runs with ch 0, which
   * acts as a final delimiter so the last field is stored. A NUL character in the input also ends
   * parsing.
   */
  public void parse(String assignments) throws StdImportException {
    if (assignments == null) {
      throw new IllegalArgumentException(" AssignParser: assignments must not be null");
    }

    int strPos = 0;

    int lenAssign = assignments.length();

    char ch = 0;
    int state = PARSE_FIELD;
    int preState = PARSE_FIELD;
    boolean isEscaped = false;
    String field = null;
    StringBuilder writeBuffer = new StringBuilder(assignments);
    boolean inQuote = false;
    List<String> valList = new ArrayList<>();

    fieldList.clear();
    errParam = null;

    while (lenAssign > 0 && assignments.charAt(lenAssign - 1) == ' ') {
      lenAssign--;
    }

    writeBuffer.setLength(0);
    do {
      if (strPos < lenAssign) {
        ch = assignments.charAt(strPos);
      } else {
        ch = 0;
      }

      // The escape character is not buffered yet; the current state is saved so that the next
      // character can be taken literally.
      if (!isEscaped && escape != 0 && ch == escape) {
        isEscaped = true;
        preState = state;
      } else {
        switch (state) {
          case PARSE_VALUE:
            // Inside quotes every character is kept, delimiters included; an escaped quote stays
            // in the value and an unescaped one closes the quotes.
            if (inQuote) {
              if (ch == quote && quote != 0) {
                if (isEscaped) {
                  isEscaped = false;
                } else {
                  inQuote = false;
                }
              }
              break;
            }
            if (valDelimit != 0 && ch == valDelimit) {
              state = PARSE_VALSEP;
            } else if (ch == delimiter || ch == 0) {
              state = PARSE_DELIM;
            }
            break;

          // A quote opens only when it is the first character of a value.
          case PARSE_VALSEP:
            state = PARSE_VALUE;
            preState = state;
            inQuote = (ch == quote && quote != 0);
            if (valDelimit != 0 && ch == valDelimit) {
              state = PARSE_VALSEP;
            } else if (ch == delimiter || ch == 0) {
              state = PARSE_DELIM;
            }
            break;

          case PARSE_ASSIGN:
            state = PARSE_VALUE;
            preState = state;
            inQuote = (ch == quote && quote != 0);
            if (valDelimit != 0 && ch == valDelimit) {
              state = PARSE_VALSEP;
            } else if (ch == delimiter || ch == 0) {
              state = PARSE_DELIM;
            }
            break;

          // This resets for the next field and falls through, so the current character counts as
          // the new field's first one. In "a=1,,b=2" the empty entry is skipped without an error.
          case PARSE_DELIM:
            state = PARSE_FIELD;
            preState = state;
            field = null;
            valList.clear();
            writeBuffer.setLength(0);
            // fall through
          case PARSE_FIELD:
            if (ch == delimiter || ch == 0) {
              state = PARSE_DELIM;
            } else if (ch == assign) {
              state = PARSE_ASSIGN;
            }
            break;
        }

        // If the escaped character changed the state, as an escaped delimiter does, the state is
        // set back and the character stays literal: "a=1\,2" gives "1,2". Otherwise the escape
        // character is kept too: "a=1\x" gives "1\x".
        if (isEscaped) {
          if (ch != 0 && state != preState) {
            state = preState;
          } else {
            writeBuffer.append(escape);
          }
          isEscaped = false;
        }

        // Separators are not buffered; only characters read while in the field or value state are.
        if (ch != 0 && (state == PARSE_FIELD || state == PARSE_VALUE)) {
          writeBuffer.append(ch);
        }

        if (state == PARSE_ASSIGN) {
          field = prepareBuffer(writeBuffer);
          writeBuffer.setLength(0);
        } else if (state == PARSE_VALSEP || state == PARSE_DELIM) {
          // A nonempty entry with no assign character, such as "abc" in "abc,d=1", throws error
          // 101, and errParam keeps the whole input.
          if (state == PARSE_DELIM && field == null && !writeBuffer.isEmpty()) {
            errParam = assignments;
            throw new StdImportException(101, "Missing assignment character (" + assignments + ")");
          }
          // Both delimiters close the current value; with '|' as value delimiter, "a=1|2" gives
          // the values "1" and "2".
          valList.add(prepareBuffer(writeBuffer, quote));
          writeBuffer.setLength(0);
        }

        // A field is stored only when its delimiter or the end is reached. Duplicate names are all
        // kept, in the order they appear.
        if (state == PARSE_DELIM && field != null) {
          addField(field, valList);
        }

        preState = state;
      }
      strPos++;
    } while (ch != 0);
  }

  /**
   * Searches in order and returns the first field with that name, or null.
   */
  public AssignField findField(String field) {
    return fieldList.stream().filter(f -> f.field.equals(field)).findFirst().orElse(null);
  }

  /**
   * The values are copied into an array, so parse can clear valList for the next field.
   */
  public void addField(String field, List<String> valList) {
    AssignField parsedField = new AssignField();
    parsedField.setAll(field, valList.toArray(String[]::new));
    fieldList.add(parsedField);
  }

  /**
   * Returns the list itself, so a later parse clears what the caller holds.
   */
  public List<AssignField> getFieldList() {
    return fieldList;
  }

}
