/*
 * The type codes of the tagged binary format. value is the number stored in the stream, and
 * getEnum maps a number back to its constant, throwing RuntimeException for anything outside 0 to
 * 14.
 */
package com.drasalor.common.tools.serialize;

public enum Types
{
  NULLKENN  (0, "NULLKENN"),
  BYTE      (1, "BYTE"),
  SHORT     (2, "SHORT"),
  LONG      (3, "LONG"),
  DOUBLE    (4, "DOUBLE"),
  STRING    (5, "STRING"),
  KENN      (6, "KENN"),
  BINARY    (7, "BINARY"),
  DATE      (8, "DATE"),
  WIDESTRING(9, "WIDESTRING"),
  UTF8STRING(10,"UTF8STRING"),
  FIXED     (11,"FIXED"),
  BCD       (12,"BCD"),
  EMPTY     (13,"EMPTY"),
  INT64     (14,"INT64");
  
  public final int value;
  public final String name;
  
  private Types(final int value, final String name)
  {
    this.value = value;
    this.name = name;
  }
  
  /**
   * The mapping is an explicit switch and does not use value, so a new constant needs its own case
   * here as well.
   */
  public static final Types getEnum(int value)
  {
    switch (value)
    {
    case 0 : return NULLKENN;           
    case 1 : return BYTE;            
    case 2 : return SHORT;            
    case 3 : return LONG;           
    case 4 : return DOUBLE;            
    case 5 : return STRING;          
    case 6 : return KENN; 
    case 7 : return BINARY; 
    case 8 : return DATE; 
    case 9 : return WIDESTRING; 
    case 10 : return UTF8STRING; 
    case 11 : return FIXED; 
    case 12 : return BCD; 
    case 13 : return EMPTY; 
    case 14 : return INT64; 
    default: throw new RuntimeException("Illegal type "+value+".");
    }
  }
}
