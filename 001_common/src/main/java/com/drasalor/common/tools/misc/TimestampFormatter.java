package com.drasalor.common.tools.misc;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Timestamp Formatter
 */
public class TimestampFormatter {
    
    public static final int DEFAULT_STYLE = java.text.DateFormat.SHORT;
    public static String DEFAULT_DATE ="-";
    private final DateFormat dfDate;
    private final DateFormat dfDateTime;

    /**
     * Creates a new timestamp formatter using the default style and locale.
     */
    public TimestampFormatter() {
        this(-1, null);
    }

    /**
     * Creates a new timestamp formatter for the given locale using the default style 
     * @param locale locale to get date format instance for, null for default locale
     */
    public TimestampFormatter(Locale locale) {
        this(-1, locale);
    }

    /**
     * Creates a new timestamp formatter for the given locale using the given style.
     * @param dfStyle one of the formatting styles of the <code>java.text.DateFormat</code> class, -1 for default style
     * @param locale locale to get date format instance for, null for default locale
     */
    public TimestampFormatter(int dfStyle, Locale locale) {
        // Any negative style, not only -1, selects SHORT.
        if(dfStyle < 0) dfStyle = DEFAULT_STYLE;
        if(locale == null) locale = Locale.getDefault();
        
        this.dfDate = DateFormat.getDateInstance(dfStyle, locale);
        // The date part and the time part use the same style.
        this.dfDateTime = DateFormat.getDateTimeInstance(dfStyle, dfStyle, locale);
    }

    /**
     * Formats the given timestamp 
     * @param timestamp timestamp to format as a string using the default style
     * @param useTime <code>true</code> to include the time, <code>false</code> to format date only
     * @return the formatted timestamp
     */
    public String format(Timestamp timestamp, boolean useTime) {
        // A timestamp that DbTools treats as the default date prints as DEFAULT_DATE ("-") instead
        // of a formatted value.
        return !DbTools.isDefaultDate(timestamp)
                 ? (useTime ? dfDateTime.format(timestamp) : dfDate.format(timestamp))
                 : DEFAULT_DATE;
    }
    
    /**
     * Parses timestring to timestamp
     * @param timestring
     * @param usesTime
     * @return timestamp representing date
     * @throws ParseException 
     */
    public Timestamp parse(String timestring, boolean usesTime)throws ParseException {
      DateFormat dateFormater =  usesTime ? dfDateTime : dfDate;
      // Uses the style and locale fixed at construction, so text formatted with useTime=true must
      // be parsed with usesTime=true. The "-" placeholder does not parse and raises
      // ParseException. Trailing text after a match is ignored, and the result has no
      // sub-millisecond part.
      return new Timestamp(dateFormater.parse(timestring).getTime());
    }
    
}
