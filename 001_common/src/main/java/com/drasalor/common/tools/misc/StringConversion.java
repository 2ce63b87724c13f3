package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.types.CMDate;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Conversion of base types to strings and back.
 *
 */
public final class StringConversion {

   /**
    * The two arrays are index-aligned. Each precomposed umlaut at position i pairs with its base
    * letter plus the combining diaeresis U+0308 at the same position, so any new letter must be
    * added to both arrays at the same index.
    */
   static String[] composed   =  {"Ä", "Ö", "Ü", "ä", "ö", "ü"};
   static String[] decomposed =  {"A\u0308", "O\u0308", "U\u0308", "a\u0308", "o\u0308", "u\u0308"};

   /**
    * Any text Short.parseShort rejects is rethrown as a ComoException with
    * NUMBER_FORMAT_EXCEPTION. This includes null and values outside -32768..32767, such as
    * "40000".
    */
   public static short parseShort(String str) throws ComoException {
      short s = 0;
      try {
         s = Short.parseShort(str);
         return s;
      } catch(java.lang.NumberFormatException numExc) {
         throw new ComoException("String " + str + " cannot be converted into a short.",
                                  ErrorType.NUMBER_FORMAT_EXCEPTION, numExc);
      }
   }

   /**
    * Same wrapping as parseShort; "2147483648" overflows int and fails.
    */
   public static int parseInteger(String str) throws ComoException {
      int i = 0;
      try {
        i = Integer.parseInt(str);
        return i;
      } catch(java.lang.NumberFormatException numExc) {
         throw new ComoException("String " + str + " cannot be converted into an integer.",
                              ErrorType.NUMBER_FORMAT_EXCEPTION, numExc);
      }
   }

    /**
     * Parses given hex value to int. The value could start with "#" which will be replaced with "0x"
     * @param hex to parse
     * @return the parsed hex, or -1 if the value was empty or could not be decoded
     */
    public static int parseHexToInt(String hex) {
        // -1 is returned both for empty input and for anything Integer.decode rejects; failures
        // are logged, not thrown.
        int ret = -1;
        if (!StringTools.isEmpty(hex)) {
            try {
                // Every "#" is replaced, not only a leading one. "#FF" becomes "0xFF" and yields
                // 255. Without a prefix the text is read as decimal ("255" gives 255), or as octal
                // with a leading zero ("010" gives 8).
                ret = Integer.decode(hex.replace("#", "0x"));
            } catch(Exception e) {
                Logger.APPLICATION.error("Cannot decode hex string!", e);
            }
        }
        return ret;
    }


   public static long parseLong(String str) throws ComoException {
      long l = 0;
      try {
         l = Long.parseLong(str);
         return l;
      } catch(NumberFormatException numExc) {
         throw new ComoException("String " + str + " cannot be converted into a long.",
                                 ErrorType.NUMBER_FORMAT_EXCEPTION, numExc);
      }
   }

   public static double parseDouble(String str) throws ComoException {
      double d = 0;
      try {
         // Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity".
         d = Double.parseDouble(str);
      } catch(java.lang.NumberFormatException numExc) {
         throw new ComoException("String " + str + " cannot be converted into a double.",
                                 ErrorType.NUMBER_FORMAT_EXCEPTION, numExc);
      }
      return d;
   }

   public static String toDateTimeString(java.util.Date date) {
      return CMDate.datetimeToLocaleIndependentString(date);
   }

   public static Date parseDateTime(String str) throws ComoException {
      try {
         return CMDate.stringLocaleIndependentToDatetime(str);
      } catch(IllegalArgumentException exc) {
         throw new ComoException(ErrorType.INVALID_ARGUMENT, exc);
      }
   }

   public static String toDateString(java.util.Date dat) {
      return CMDate.dateToLocaleIndependentString(dat);
   }

   public static Date parseDate(String str) throws ComoException {
      try {
         return CMDate.stringLocaleIndependentToDate(str);
      } catch(IllegalArgumentException exc) {
         throw new ComoException(ErrorType.INVALID_ARGUMENT, exc);
      }
   }

   public static String toTimeString(java.util.Date dat) {
      // Uses the default locale and default time style, so the text is only meant to parse back
      // with parseTime under the same locale.
      String str = DateFormat.getTimeInstance().format(dat);
      return str;
   }

   public static Date parseTime(String str) throws ComoException {
      java.util.Date dateObj = null;
      try {
         // Only time fields are read, so the date part of the result is 1 January 1970 in the
         // default time zone. Trailing text after a valid time is ignored.
         dateObj = DateFormat.getTimeInstance().parse(str);
         return dateObj;
      }catch(java.text.ParseException parseExc) {
         throw new ComoException("String " + str + " cannot be converted into a date.",
                                 ErrorType.DATE_FORMAT_EXCEPTION, parseExc);
      }
   }

   public static java.math.BigDecimal parseNumber(String str) throws ComoException {
      try {
         // Accepts plain and exponent notation such as "1.5E3". The scale of the input is kept, so
         // "1.50" and "1.5" give BigDecimals that are not equal.
         java.math.BigDecimal number = new java.math.BigDecimal(str);
         return number;
      } catch(java.lang.NumberFormatException numExc) {
     throw new ComoException("String " + str + " cannot be converted into a number.",
          ErrorType.NUMBER_FORMAT_EXCEPTION, numExc);
      }
   }

   /**
    * Format is "language[,country[,variant]]", e.g. "de, DE" gives de_DE. Null or blank text
    * yields the default locale.
    */
   public static Locale parseLocale(String str) {
     Locale locale = Locale.getDefault();
     if(str != null && str.trim().length() > 0) {
        StringTokenizer tokenizer = new StringTokenizer(str, ",");
        int count = tokenizer.countTokens();
        // StringTokenizer drops empty tokens, so "," has zero tokens and keeps the default, and
        // "de,,DE" counts as two.
        if(count > 0) {
           switch(count) {
           case 1:
              locale = new Locale(tokenizer.nextToken().trim());
              break;
           case 2:
              locale = new Locale(tokenizer.nextToken().trim(), tokenizer.nextToken().trim());
              break;
           // Tokens beyond the third are ignored.
           default:
              locale = new Locale(tokenizer.nextToken().trim(), tokenizer.nextToken().trim(),
                                  tokenizer.nextToken().trim());
              break;
           }
        }
     }
     return locale;
   }
   
   
   /**
    * Converts given object array to a comma separated String.
    * @param values the values to convert into a comma separated string
    * @return the string representation of the values array
    */
   public static String toCsvString(Object[] values) {
      
      // A null array and an empty array both give "".
      if(values == null) {
         return "";
      }
      
      StringBuilder sb = new StringBuilder();
      
      for (int i=0; i < values.length; i++) {
         if(i != 0) {
            sb.append(',');
         }
         // Null elements are written as "null", e.g. {1, null, "a"} gives "1,null,a". Elements are
         // not quoted.
         sb.append(values[i] != null ? values[i].toString() : "null");
      }
      return sb.toString();
	}
   
   /**
    * Converts given integer array to a comma separated String.
    * @param values the values to convert into a comma separated string
    * @return the string representation of the values array
    */
   public static String toCsvString(int[] values) {
      
      if(values == null) {
         return "";
      }
      
      StringBuilder sb = new StringBuilder();
      
      for (int i=0; i < values.length; i++) {
         if(i != 0) {
            sb.append(',');
         }
         sb.append(values[i]);
      }
      return sb.toString();
   }

   
   /**
    * Converts a String to a Unicode-String, which is understood by RTF Text
    * @param value String to be converted to \u1234
    * @return Given string transferred to rtf-unicode string
    */
    public static String toRtfUnicode(String value) {
        if(value == null || value.isEmpty()) return "";
        
        StringBuilder sb = new StringBuilder();
        sb.append("{\\uc0");
        for (int i = 0; i < value.length(); i++) {
            char curChar = value.charAt(i);
            
            // Both LF (10) and CR (13) close the current group and open a new paragraph group.
            if (curChar == 10 || curChar == 13) {
                sb.append("}\\par{\\uc0");

                /* we have a beginning new line, so ignore the next 
                        char if it is the other
                        from 10 is 13 or opposite */
                if (i + 1 < value.length()) {
                    char nextChar = value.charAt(i + 1);                        
                    if ((curChar == 10 && nextChar == 13) || (curChar == 13 && nextChar == 10)) {
                        i++;
                    }
                }
            }
            
            else {
                sb.append("\\u").append(Integer.toString(value.charAt(i)));
            }            
        }
        sb.append('}');
        return sb.toString();
    }
    
    
    /**
     * Returns the name of the class of the given class without any package information
     * @param _class the class
     * @return the actual name of the class
     */
    public static String getClassName(Class<?> _class) {
        return getClassName(_class != null ? 
                _class.getName() : null);
    }
    
    /**
     * Returns the name of the class of the given fully qualified class name without any package information
     * @param fqn the fully qualified class name
     * @return the actual name of the class
     */
    public static String getClassName(String fqn) {
        // A null name gives the text "null" rather than null.
        if(fqn == null)
            return "null";
        
        // A '$' wins over the last '.', so "java.util.Map$Entry" gives "Entry" and "a.B$1" gives
        // "1". A name with neither character is returned whole.
        int iLastCash =  fqn.lastIndexOf('$');
        int iQualifierEnd = iLastCash != -1 ? iLastCash  : fqn.lastIndexOf('.');
        return iQualifierEnd != -1 ? fqn.substring(iQualifierEnd + 1) : fqn;
    }

    /**
     * Replaces each base letter plus U+0308 with the matching precomposed umlaut; other combining
     * sequences stay as they are. Text must not be null.
     */
    public static String compose(String text) {
        String result = text;
        for (int i = 0; i < composed.length; i++) {
            result = result.replace(decomposed[i], composed[i]);
        }
        return result;
    }

    /**
     * Inverse of compose, for the same six letters only.
     */
    public static String decompose(String text) {
        String result = text;
        for (int i = 0; i < composed.length; i++) {
            result = result.replace(composed[i], decomposed[i]);
        }
        return result;
    }

}// class
