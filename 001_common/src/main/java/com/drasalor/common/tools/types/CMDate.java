package com.drasalor.common.tools.types;

import com.drasalor.common.tools.misc.LagoSession;
import com.drasalor.common.tools.misc.StringTools;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.chrono.IsoChronology;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Services to get specific Formaters for Dates, Times and DateTimes. These services supply the ONLY way to transform Dates, Times and
 * DateTimes into and from Strings in CoMo.
 */
public final class CMDate {

  /**
   * Constant for empty string.
   */
  public static final String EMPTYSTR = "";

  public static final int DATE_FORMAT_STYLE = java.text.DateFormat.MEDIUM;
  public static final int TIME_FORMAT_STYLE = java.text.DateFormat.MEDIUM;

  private static final String COMMA = ",";

  private static Date defaultDate = null;

  private static Date defaultDateRangeEnd = null;

  private static List<Locale> supportedLocales;

  private static String fallbackFormat = EMPTYSTR;

  static {
    supportedLocales = new ArrayList<Locale>();
    // The JVM default locale is added first so that it is tried first when parsing with an unknown
    // locale.
    supportedLocales.add(Locale.getDefault());
    if (!supportedLocales.contains(Locale.GERMAN)) {
      supportedLocales.add(Locale.GERMAN);
    }
    if (!supportedLocales.contains(Locale.US)) {
      supportedLocales.add(Locale.US);
    }
    Set<String> supportedLanguages = new HashSet<String>();
    supportedLanguages.add(Locale.ENGLISH.getLanguage());
    supportedLanguages.add(Locale.GERMAN.getLanguage());
    supportedLanguages.add(Locale.FRENCH.getLanguage());
    Locale[] allAvailableLocales = Locale.getAvailableLocales();
    for (Locale locale : allAvailableLocales) {
      if (supportedLanguages.contains(locale.getLanguage())) {
        if (!supportedLocales.contains(locale)) {
          supportedLocales.add(locale);
        }
      }
    }
  }

  /**
   * Max. value for year.
   */
  public static final int MAX_YEAR = 9999;

  /** Min. value for year. */
  public static final int MIN_YEAR = 0;

  private static final Pattern PATTERN_ISO_US_DE_TIME_TZ =
      Pattern.compile("(\\d{1,4}(-|/|\\.)\\d{1,4}[-/\\.]\\d{1,4})?\\s?(\\d{1,2}(?::\\d{1,2}){0,2}\\s?(AM|PM)?)?\\s?(.*)", Pattern.CASE_INSENSITIVE);

  private final Locale locale;
  
  private static final List<CMDate> instanceList = new ArrayList<CMDate>(8);
  

  private CMDate(final Locale pcmLocale) {
    locale = pcmLocale;
  }

  /**
   * Get an instance of CMDate for the current locale
   * @return a CMDate instance for the locale of the current session.
   */
  public static synchronized CMDate getInstance() {
    if (instanceList.isEmpty()) {
    	return getInstance(LagoSession.getCurrent().getLocale());
    }
    CMDate instance = instanceList.get(0);
    // The identity check is a shortcut. The equals check below covers equal but distinct Locale
    // objects.
    if (instance.locale == LagoSession.getCurrent().getLocale()) {
    	return instance;
    }
    if (instance.locale.equals(LagoSession.getCurrent().getLocale())) {
    	return instance;
    }
    instance = getInstance(LagoSession.getCurrent().getLocale());
    // The entry for the session locale is moved to the front so that the next call for the same
    // locale is answered by the index-0 checks.
    instanceList.remove(instance);
    instanceList.add(0, instance);
    return instance;
  }

  /**
   * @param pcmLocale the locale to get a CMDate for
   * @return a CMDate instance if the given locale. If the given locale is null, then the locale from the current LagoSession will be used.
   */
  public static synchronized CMDate getInstance(Locale pcmLocale) {
    // A null locale means the session locale, so both overloads share cache entries.
    if (pcmLocale == null) {
      pcmLocale = LagoSession.getCurrent().getLocale();
    }
    CMDate cmdate = null;
    int i = 0;
    while (i < instanceList.size()) {
      cmdate = instanceList.get(i);
  		if (null != cmdate) {
  			if (cmdate.locale.equals(pcmLocale)) {
  				return cmdate;
  			}
  		}
      i++;
    }
    cmdate = new CMDate(pcmLocale);
    instanceList.add(cmdate);
    // The list is capped at 15. Index 1 is evicted so that the entry at index 0, kept for the
    // session locale, stays cached.
    if (15 < instanceList.size()) {
        instanceList.remove(1);
    }
    return cmdate;
  }

  /**
   * Get the default date. The default date is somenthing like "01.01.1900 00:00:00"
   * that is used for default values in database, no content in a field, unknown values etc.
   * It is compared with java.util.Date.equals().
   * @return the default date.
   */
  public static Date getDefaultDate() {
    // The default date is midnight 1900-01-01 in the JVM default time zone at the time of first
    // use. A copy is returned so that callers cannot change the cached instance.
    if (null == defaultDate) {
      synchronized (CMDate.class) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        defaultDate = calendar.getTime();
      }
    }
    // Return a fresh clone of that date
    return new Date(defaultDate.getTime());
  }

  /**
   * Get the end of the default date timespan. The default date timespan is somenthing like "01.01.1900 00:00:00" to
   * "31.12.1900 23:59:59" .
   * that is used for default values in database, no content in a field, unknown values etc.
   *
   * @return the default date timespan end.
   */
  public static Date getDefaultDateRangeEnd() {
    if (null == defaultDateRangeEnd) {
      synchronized (CMDate.class) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(1901, Calendar.JANUARY, 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        defaultDateRangeEnd = calendar.getTime();
      }
    }
    // Return a fresh clone of that date
    return new Date(defaultDateRangeEnd.getTime());
  }

  /**
   * Check whether a date is the default date.
   * @param date the date to be checked.
   * @return true if the given date equals the default date or lies before the end of the default date timespan, false otherwise
   *         (also for null).
   * @see CMDate#getDefaultDate().
   */
  public static boolean isDefaultDate(final Date date) {
    if (getDefaultDate().equals(date)) {
      return true;
    }
    if (null != date) {
      // Every date before 1901-01-01 counts as default, not only the exact default instant. Null
      // gives false.
      return date.before(getDefaultDateRangeEnd());
    }
    return false;
  }

  /**
   * Get the current locale of this CMDate.
   * @return the current locale of this CMDate.
   */
  public Locale getLocale() {
    return locale;
  }

  /**
   * Get a localized String representation of the date as in <a
   * href="SimpleDateFormat #rfc822timezone">SimpleDateFormat</a>. Be careful using this method: There is no difference between the
   * default date (usually 1/1/1900) and no value (null). Do only use this method at UI level! If you want to store CMDates in a
   * database, use {@link #dateToLocaleIndependentString(Date)}.
   * @param date the date to be formatted.
   * @return a localized String representation of the date.
   */
  public String dateToString(final Date date) {
    if (null == date || isDefaultDate(date)) {
      return null;
    }
    // Formatting uses the session time zone, unlike the static helpers, which use the JVM default
    // zone.
    SimpleDateFormat sdf = new SimpleDateFormat(getDatePattern());
    sdf.setTimeZone(LagoSession.getCurrent().getTimeZone());
    return sdf.format(date);
  }
  
  public String getDatePattern() {
    // short localized date pattern of this locale
    String isoDateFormat = DateTimeFormatterBuilder.
        getLocalizedDateTimePattern(FormatStyle.SHORT, null, IsoChronology.INSTANCE, locale);
    // The SHORT pattern is widened for display and parsing, so "M/d/yy" becomes "MM/dd/yyyy" and
    // "dd.MM.yy" becomes "dd.MM.yyyy".
    isoDateFormat = twiceDateLetters(isoDateFormat);
    
    return isoDateFormat;
  }

  public static String getCurrentDateTimeStamp() {
      SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss");
      Date now = new Date();
      String strDate = sdfDate.format(now);
      return strDate;
  }

  /**
   * Get a locale independent String representation of the date in the form "yyyy-MM-dd".
   * @param date the date to be formatted.
   * @return a locale independent String representation of the date, or an empty String for null or the default date.
   */
  public static String dateToLocaleIndependentString(final Date date) {
    if (null == date || isDefaultDate(date)) {
      return EMPTYSTR;
    }
    DateFormat df = ComoDateFormat.instanceDate;
    return df.format(date);
  }

  /**
   * Get a localized String representation of the date time, e.g. "01.01.2001 19:49" for gernman, and "1/1/01 7:49 PM" for english as
   * in <a href="SimpleDateFormat #rfc822timezone">SimpleDateFormat</a>.
   * @param date the date to be formatted.
   * @return a localized String representation of the date time.
   * @see the <a href="SimpleDateFormat #rfc822timezone">SimpleDateFormat</a> for possible patterns.
   */
  public String datetimeToString(final Date date) {
    return datetimeToString(date, false);
  }

  /**
   * Get a localized String representation of the date time, e.g. "01.01.2001 19:49" for gernman, and "1/1/01 7:49 PM" for english as
   * in <a href="SimpleDateFormat #rfc822timezone">SimpleDateFormat</a>.
   * @param date the date to be formatted.
   * @param isShortFormat the format to be shown
   * @return a localized String representation of the date time.
   * @see the <a href="SimpleDateFormat #rfc822timezone">SimpleDateFormat</a> for possible patterns.
   */
  public String datetimeToString(final Date date, final boolean isShortFormat) {
    if (null == date || isDefaultDate(date)) {
      return null;
    }

    DateFormat df = getDefaultPattern(isShortFormat);
    return df.format(date);
  }

  /**
   * Get a localized date time format.
   * @return a localized date time format.
   * @see <a href="SimpleDateFormat #rfc822timezone">SimpleDateFormat Patterns</a>
   */
  public DateFormat getDateTimeFormat() {
    // Unlike getDefaultPattern, commas in this locale's pattern are kept. A new instance is
    // returned on each call, so the caller may change it.
    DateFormat df = DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.MEDIUM, locale);
    df.setTimeZone(LagoSession.getCurrent().getTimeZone());
    return df;
  }

  /**
   * Get a localized date format.
   * @return a localized date format.
   * @see <a href="SimpleDateFormat #rfc822timezone">SimpleDateFormat Patterns</a>
   */
  public DateFormat getDateFormat() {
    SimpleDateFormat formatter = null;
    
    formatter = new SimpleDateFormat(getDatePattern());
    formatter.setTimeZone(LagoSession.getCurrent().getTimeZone());
    return formatter;
  }

  private static String twiceDateLetters(String pattern) {
    // widen a two-letter year to four letters and single month/day letters to two
    if (pattern.lastIndexOf("y") - pattern.indexOf("y") == 1) {
      // Only a pair of adjacent 'y' letters is widened. Patterns with one 'y' or with three or
      // more are kept.
      pattern = pattern.replace("yy", "yyyy");
    }
    // A difference of 0 means exactly one 'M', or none, in which case replace does nothing. "MM"
    // and "MMM" are left unchanged.
    if (pattern.lastIndexOf("M") - pattern.indexOf("M") == 0) {
      pattern = pattern.replace("M", "MM");
    }
    if (pattern.lastIndexOf("d") - pattern.indexOf("d") == 0) {
      pattern = pattern.replace("d", "dd");
    }
    return pattern;
  }

  /**
   * Get a locale independent representation of a date time CMDate used to store date times in a database.
   * @param date the date time CMDate to be returned as a String.
   * @return a locale independent representation of a date time CMDate used to store date times in a database for the given date
   * time.
   */
  public static String datetimeToLocaleIndependentString(final Date date) {
    if (null == date || isDefaultDate(date)) {
      return EMPTYSTR;
    }
    DateFormat df = ComoDateFormat.instanceDatetime;
    return df.format(date);
  }

  /**
   * Get a representation of a date time for use in file names.
   * @param date the date time.
   * @param timeWithDots whether the time parts are separated by dots.
   * @return a timestamp for use in filenames for the given date time
   */
  public static String formatDateTimeForFile(final Date date, final boolean timeWithDots) {

    if (date == null) {
      return EMPTYSTR;
    }
    Calendar calendar = new GregorianCalendar();
    calendar.setTime(date);
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    int seconds = calendar.get(Calendar.SECOND);
    String dateString =
        String.format(timeWithDots ? "%02d.%02d.%04d.%02d.%02d.%02d" : "%02d.%02d.%04d.%02d%02d%02d", month, day, year, hour, minute, seconds);
    return dateString;
  }

  /**
   * DateFormat for locale independent string representations of dates and datetimes in CoMo. The calendar instance is shared, so
   * formatting and parsing use synchronized methods.
   * 
   * @see DateFormat
   */
  private static class ComoDateFormat extends DateFormat {

    /**
     * for {@link Serializable}.
     */
    private static final long serialVersionUID = -9029217553028709594L;

    /**
     * Calendar instance used by {@link #format(Date, StringBuffer, FieldPosition)} and {@link #parse(String, ParsePosition)}.
     */
    private final Calendar cmCalendar;

    private ComoDateFormat(final Calendar isCalendar) {
      super();
      this.cmCalendar = isCalendar;
      // A non-lenient calendar rejects out-of-range fields, such as month 13, when the time is
      // computed.
      this.cmCalendar.setLenient(false);
    }

    static final ComoDateFormat instanceDate = new ComoDateFormat(new GregorianCalendar());

    /**
     * Datetimes are stored in UTC. Dates use the default zone so that a stored date keeps its
     * calendar day.
     */
    static final ComoDateFormat instanceDatetime = new ComoDateFormat(Calendar.getInstance(TimeZone.getTimeZone("UTC")));

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized StringBuffer format(final Date date, final StringBuffer toAppendTo, final FieldPosition fieldPosition) {
      // The default date, and any date before 1901, appends nothing, so it is stored as an empty
      // string.
      if (null == date || isDefaultDate(date)) {
        return toAppendTo;
      }

      cmCalendar.setTime(date);

      char[] chars;

      if (this == instanceDate) {
        chars = new char[] {'1', '9', '0', '0', '-', '0', '1', '-', '0', '1'};
      } else {
        // The datetime template is "yyyy-MM-ddTHH:mm:ssZ" with a space instead of T and a literal
        // Z. Each field slot is prefilled with digits so that insertChars only overwrites the
        // right-hand end of the slot. Because instanceDatetime's calendar is in UTC, the trailing
        // Z is accurate.
        chars = new char[] {'1', '9', '0', '0', '-', '0', '1', '-', '0', '1', ' ', '0', '0', ':', '0', '0', ':', '0', '0', 'Z'};

        // Each slot's right edge is the index passed here. For example, hour 7 writes '7' at index
        // 12, leaving the template '0' at 11, which gives "07". Hour 17 overwrites both 11 and 12.
        insertChars(chars, cmCalendar.get(Calendar.HOUR_OF_DAY), 12);
        insertChars(chars, cmCalendar.get(Calendar.MINUTE), 15);
        insertChars(chars, cmCalendar.get(Calendar.SECOND), 18);
      }

      insertChars(chars, cmCalendar.get(Calendar.YEAR), 3);
      insertChars(chars, 1 + cmCalendar.get(Calendar.MONTH), 6);
      insertChars(chars, cmCalendar.get(Calendar.DATE), 9);

      toAppendTo.append(chars);

      return toAppendTo;
    }

    /**
     * Replaces characters in a character array directly preceeding an index character-wise by the string representation of an integer. For
     * internal usage only! Be careful.
     * @param chars the character array to be modified.
     * @param number the number to be "inserted".
     * @param rightmostIdx the index. This character and all characters to its left will be quasi replaced by the string representation
     *            the number.
     */
    private static void insertChars(final char[] chars, final int number, final int rightmostIdx) {
      // The number is written right-aligned so that it ends at rightmostIdx. A number wider than
      // its slot would spill into the separator to its left, so callers must pass values that fit:
      // four digits for the year, two for every other field.
      char[] replacement = Integer.toString(number).toCharArray();
      for (int i = 0; i < replacement.length; i++) {
        chars[rightmostIdx - replacement.length + i + 1] = replacement[i];
      }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized Date parse(final String inputString, final ParsePosition pos) {

      // Resetting to the default date stops field values from the previous call leaking into this
      // result, because the calendar is shared.
      cmCalendar.setTime(getDefaultDate());
      cmCalendar.set(Calendar.MILLISECOND, 0);
      String source;

      int endIndex;
      // At most 20 characters are read, the length of "yyyy-MM-dd HH:mm:ssZ". Anything after that
      // is left for the caller.
      if (pos.getIndex() + 20 > inputString.length()) {
        endIndex = inputString.length();
      } else {
        endIndex = pos.getIndex() + 20;
      }

      source = inputString.substring(pos.getIndex(), endIndex);

      if (0 == source.length()) {
        // The index is left unchanged on purpose. DateFormat.parse(String) treats an unmoved index
        // as failure and throws ParseException, which the callers use to switch to their
        // fallbacks.
        pos.setIndex(pos.getIndex() + 0);
        return cmCalendar.getTime();
      }

      int tmp;
      try {
        // Fields are read from fixed offsets: year 0-4, month 5-7, day 8-10, and for datetimes
        // hour 11-13, minute 14-16, second 17-19. Any deviation from this exact layout fails here
        // or reads the wrong digits.
        tmp = Integer.parseInt(source.substring(0, 4));
        cmCalendar.set(Calendar.YEAR, tmp);

        tmp = Integer.parseInt(source.substring(5, 7)) - 1;
        cmCalendar.set(Calendar.MONTH, tmp);

        tmp = Integer.parseInt(source.substring(8, 10));
        cmCalendar.set(Calendar.DATE, tmp);
      } catch (Exception e) {
        pos.setErrorIndex(pos.getIndex());
        return null;
      }

      if (this == instanceDatetime) {
        try {
          tmp = Integer.parseInt(source.substring(11, 13));
          cmCalendar.set(Calendar.HOUR_OF_DAY, tmp);

          tmp = Integer.parseInt(source.substring(14, 16));
          cmCalendar.set(Calendar.MINUTE, tmp);

          tmp = Integer.parseInt(source.substring(17, 19));
          cmCalendar.set(Calendar.SECOND, tmp);
        } catch (Exception e) {
          pos.setErrorIndex(pos.getIndex() + 11);
          return null;
        }
        // Only 19 characters are consumed, so the trailing 'Z' written by format is not required
        // on input.
        pos.setIndex(pos.getIndex() + 19);
      } else {
        cmCalendar.set(Calendar.HOUR_OF_DAY, 0);
        cmCalendar.set(Calendar.MINUTE, 0);
        cmCalendar.set(Calendar.SECOND, 0);
        // A date string consumes 10 characters. Its time is forced to midnight in instanceDate's
        // default-zone calendar.
        pos.setIndex(pos.getIndex() + 10);
      }

      return cmCalendar.getTime();
    }
  }

  /**
   * Parse a String to get a date.
   * @param string the String representing a date in the representation format of the default locale's date as String {@link #dateToString(Date)}.
   * @return the java.util.Date parsed from the String.
   */
  public Date stringToDate(final String string) {
    return stringToDate(string, new ParsePosition(0), false);
  }

  /**
   * Parse a String to get a date. The default date is accepted as a result.
   * @param string the String representing a date in the representation format of the default locale's date as String {@link #dateToString
   *            (Date)}.
   * @return the java.util.Date parsed from the String.
   * @see #removeTime(Date)
   * @see #dateToString(Date)
   */
  public Date stringToDate_NonStrict(final String string) {
    return stringToDate(string, new ParsePosition(0), true);
  }

  /**
   * @param date the date to be formatted
   * @return a String according to the locale's settings of the date
   * @see CMDate#dateToString(Date)
   */
  public static String dateToString_NonStrict(final Date date) {
    if (null == date) {
      return null;
    }
    // This uses the JVM default locale and zone, not this instance's locale, and does not filter
    // the default date.
    DateFormat df = DateFormat.getDateInstance();
    return df.format(date);
  }

  /**
   * Parse a String with a locale independent (e.g. a database string) to a date. This is needed to convert database strings into valid
   * dates! The time information will be set to 0:00:00.000 .
   * @param string the String representing a date in the representation format of the ISO date as String {@link #dateToLocaleIndependentString(
   *            Date)}.
   * @return the java.util.Date parsed from the String or null if the String is null or an empty String.
   * @throws IllegalArgumentException if the given String is neither null nor an empty String, but there is no date representation
   *             matching the given Strings.
   * @see #removeTime(Date)
   * @see #dateToLocaleIndependentString(Date)
   * @see #parse(String)
   */
  public static Date stringLocaleIndependentToDate(final String string) throws IllegalArgumentException {

    if (null == string || 0 == string.length()) {
      return null;
    }

    Date date = null;
    try {
      // A date-only string is passed through unchanged, because no " d:" token occurs in
      // "yyyy-MM-dd".
      date = ComoDateFormat.instanceDate.parse(addLeadingZeroToHour(string));
    } catch (ParseException e) {
      // If the fixed layout fails, every supported locale's SHORT and MEDIUM date formats are
      // tried. Only when all of them fail is the exception raised.
      date = parseDateForUnkonwnLocale(false, string);
      if (null == date) {
        throw new IllegalArgumentException("Illegal Date format: '" + string + "'");
      }
    }

    if (null != date) {
      // Truncation to midnight is needed for the locale fallback results. The ISO path already
      // yields midnight.
      date = removeTime(date);
    }

    return date;
  }

  /**
   * @return the format of the localized date time used in this locale.
   */
  private DateFormat getDefaultPattern(final boolean isShortFormat) {
    DateFormat df;
    if (isShortFormat) {
      df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
    } else {
      df = DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.MEDIUM, locale);
    }
    df.setTimeZone(LagoSession.getCurrent().getTimeZone());
    if (df instanceof SimpleDateFormat) {
      SimpleDateFormat sdf = (SimpleDateFormat) df;
      String pattern = sdf.toPattern();
      // The comma that some locales place between the date and time, or inside the date, is
      // removed. stringToDatetime also strips commas from its input, so text written with this
      // pattern can be read back.
      if (pattern.contains(COMMA)) {
        pattern = pattern.replace(COMMA, EMPTYSTR);
      }
      sdf.applyPattern(pattern);
    }
    return df;
  }

  /**
   * Parse a String to get a date time. A Date will be returned.
   * @param str the String representing a date time in the representation format of the default locale's datetime.
   * @return the java.util.Date parsed from the String.
   * @see #datetimeToString(Date)
   * @see #datetimeToLocaleIndependentString(Date)
   */
  public Date stringToDatetime(final String str) {
    try {
      DateFormat df = getDefaultPattern(false);

      // Commas are stripped from the input because the pattern from getDefaultPattern no longer
      // contains them.
      if (str.contains(COMMA)) {
        return df.parse(str.replace(",", ""));
      } else {
        return df.parse(str);
      }
    } catch (ParseException e) {
      // maybe the date time format is not as in the current locale: its date time first
      for (Locale other : supportedLocales) {
        try {
          return getInstance(other).getDefaultPattern(false).parse(str.replace(",", ""));
        } catch (ParseException e2) {
          // try the next locale
        }
      }
      Date parse = parseDateForUnkonwnLocale(false, str);
      return parse;
    }
  }

  /**
   * Like the other special date parsing methods: locale independent !!!
   * @param str the String representing a date in the representation format of the ISO date time as String {@link #datetimeToLocaleIndependentString(
   *            Date)}.
   * @return thejava.util.Date parsed from the @param str datetime String.
   * @throws IllegalArgumentException if the given String is neither null nor an empty String, but there is no date time representation
   *             matching the given Strings.
   * @see #removeTime(Date)
   * @see #datetimeToLocaleIndependentString(Date)
   * @see #stringLocaleIndependentToDate(String)
   */
  public static Date stringLocaleIndependentToDatetime(final String str) throws IllegalArgumentException {

    if (null == str || str.isEmpty()) {
      return null;
    }

    Date date = null;
    try {
      DateFormat df = ComoDateFormat.instanceDatetime;
      date = df.parse(addLeadingZeroToHour(str));
    } catch (ParseException e) {
      if (str.length() > 5) {
        // maybe the date time format is not as in the current locale
        try {
          // A string containing a dot is read as "dd.MM.yyyy HH:mm:ss". Otherwise it is read in
          // the English form produced by Date.toString(), such as "EEE MMM dd HH:mm:ss z yyyy".
          SimpleDateFormat format = new SimpleDateFormat(str.contains(".") ? "dd.MM.yyyy HH:mm:ss" : "EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
          date = format.parse(str);
        } catch (ParseException ex2) {
          // ignore it here
        }
        if (date == null) {
          // This is reached only if both fixed patterns fail. The string is then tried as a locale
          // date time in each supported locale.
          date = parseDateForUnkonwnLocale(true, str);
        }
      }
      if (null == date) {
        throw new IllegalArgumentException("Illegal DateTime format: '" + str + "'");
      }
    }
    return date;
  }

  /**
   * May add a leading zero in front of HH:mm:ss part of the data string 
   */
  private static String addLeadingZeroToHour(String datestr) {
    if (datestr == null || datestr.isEmpty()) {
      return datestr;
    }
    // The fixed-offset parser expects a two-digit hour at offset 11. Without this step, " 7:05:00"
    // would shift the minutes and seconds by one position. Only the first digit 0-9 whose " d:"
    // token is found is padded.
    for (int i = 0; i < 10; i++) {
      String origToken = String.format(" %d:", i);
      if (datestr.contains(origToken)) {
        // found
        datestr = StringTools.searchAndReplace(datestr, origToken, String.format(" 0%d:", i));
        break;
      }
    }
    return datestr;
  }

  private static Date parseDateForUnkonwnLocale(final boolean usestime, String string) {
    if (string == null) {
      return null;
    }
    Date date = null;
    CMDate cmdate;
    // Order matters because the first locale that parses wins. That is the JVM default locale,
    // then German, US, and then the remaining English, German and French locales.
    for (Locale locale : supportedLocales) { // Try it with each supported locale
      cmdate = getInstance(locale);
      if (usestime) {
        // Each locale's stringToDatetime itself tries every locale's date time pattern and then
        // falls back to date-only parsing over all locales.
        date = cmdate.stringToDatetime(string);
      } else {
        date = cmdate.stringToDate(string, new ParsePosition(0), false);
      }
      if (null != date) {
        break;
      }
    }
    return date;
  }

  /**
   * Parse a String to get a date.
   * @param string the String representing a date in the representation format of the default locale's date as String {@link #dateToString(Date)}.
   * @param pos the parse position of this parsing: Index und error index will be set and checked.
   * @param ignoreEquals2default if the parsed date time is equal to {@link #isDefaultDate(Date)}, null will be returned if false, and
   *            the parsed date time will be returned if true.
   * @return the java.util.Date parsed from the String.
   * @see #dateToString(Date)
   */
  private Date stringToDate(final String string, final ParsePosition pos, final boolean ignoreEquals2default) {

    if (null == string) {
      return null;
    }

    int posstart = pos.getIndex();

    DateFormat df = DateFormat.getDateInstance(java.text.DateFormat.SHORT, locale);
    df.setLenient(false);
    Date date = df.parse(string, pos);
    if (null == date) {
      // Both index and error index are reset so that the MEDIUM attempt starts from the original
      // position with a clean state.
      pos.setIndex(posstart);
      pos.setErrorIndex(-1);
      df = DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, locale);
      df.setLenient(false);
      date = df.parse(string, pos);
      // Only the second attempt's error index is checked. A SHORT success skips this block.
      if (-1 < pos.getErrorIndex()) {
        return null;
      }
    }
    // The default date and every date before 1901 read as "no value" unless the caller asked for
    // the non-strict variant.
    if (!ignoreEquals2default && isDefaultDate(date)) {
      return null;
    }
    // Years above MAX_YEAR are rejected even though the format accepted them.
    if (getYear(date) > MAX_YEAR) {
      return null;
    }
    return date;
  }

  /**
   * Combines the date part with the time parsed from the given String. Not in use.
   */
  @SuppressWarnings("unused")
  private Date stringToTime(final Date datePart, final String timePartStr) {
    String timePartStrLoc = timePartStr;
    String defaultFallbackTime = "0:00:00 AM";
    if (timePartStrLoc.startsWith(", ")) {
      timePartStrLoc = timePartStrLoc.substring(2);
    } else {
      if (timePartStrLoc.equals(EMPTYSTR)) {
        timePartStrLoc = defaultFallbackTime;
      }
    }
    DateFormat tf = DateFormat.getTimeInstance(java.text.DateFormat.MEDIUM, locale);
    tf.setLenient(true);
    Date timePart = tf.parse(timePartStrLoc, new ParsePosition(0));
    if (timePart == null) {
      ParsePosition pos = new ParsePosition(0);
      pos.setErrorIndex(0);
      timePart = tf.parse(timePartStrLoc + " AM", pos);
    }

    Calendar timeCalendar = Calendar.getInstance();
    timeCalendar.setTime(timePart);
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(datePart);
    calendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
    calendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
    calendar.set(Calendar.SECOND, timeCalendar.get(Calendar.SECOND));

    Date dateAndTime = calendar.getTime();
    return dateAndTime;
  }

  /**
   * Remove time information from a Date. E.g. get the current date without time: <code> getCurrentDate = removeTime(new Date()); </code>
   * If there is an instance of java.sql.Date available, you may transform it to a java.util.Date using {@link Date#Date(long)}.
   * @param date the date for which the time information will be removed.
   * @return a new java.util.Date instance with time information removed.
   * @throws NullPointerException if '{@code date} is null'
   */
  public static Date removeTime(final Date date) {
    return removeTimeImpl(date, false);
  }

  /**
   * Remove time information from a Date. E.g. get the current date without time: <code> getCurrentDate = removeTimeForWorkflow(new Date
   * ()); </code> If there is an instance of java.sql.Date available, you may transform it to a java.util.Date using {@link Date#Date(long)}.
   * @param date the date for which the time information will be removed, but only if the hours, minutes and seconds are not zero.
   * @return a new java.util.Date instance with time information removed or the date untouched if date is 0:00:00
   * @throws NullPointerException if '{@code date} is null'
   */
  public static Date removeTimeForWorkflow(final Date date) {
    GregorianCalendar calendar = new GregorianCalendar();

    calendar.setTime(new Date(date.getTime()));
    if (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0 && calendar.get(Calendar.SECOND) == 0) {
      // The given instance itself is returned here, not a copy.
      return date;
    }
    return removeTimeImpl(date, true);
  }

  private static Date removeTimeImpl(final Date date, final boolean isWorkflow) {
    GregorianCalendar calendar = new GregorianCalendar();
    // In workflow mode, the raw zone offset (daylight saving not included) is subtracted before
    // the day is taken. In UTC+1, 00:30 local becomes 23:30 of the previous day, so that day's
    // midnight is returned.
    int timeZoneOffset = isWorkflow ? calendar.get(Calendar.ZONE_OFFSET) : 0;
    calendar.setTime(new Date(date.getTime() - timeZoneOffset));

    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int monthDate = calendar.get(Calendar.DATE);
    // The result is midnight in the JVM default time zone.
    calendar.set(year, month, monthDate, 0, 0, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTime();
  }

  /**
   * <p>
   * Parses the given String. Accepted formats are dates as "yyyy-MM-dd", "MM/dd/yyyy" or "dd.MM.yyyy", optionally followed by a time
   * "HH[:mm[:ss]]" with optional AM/PM and an optional time zone id.
   * </p>
   * If the String is blank, the current CoMo default date will be returned, see
   * {@link CMDate#getDefaultDate()}. Especially:<br>
   * <code>
   * parse(null)<br>
   * parse(" ")
   * </code>
   * will return<br>
   * <code>
   * "01.01.1900 00:00:00"
   * </code>
   * 
   * @param str a Date or a Datetime in one of the accepted formats.
   * @return parsed Date or DateTime.
   * @see #parseStr(String) if you want to know whether the parsing was successful
   */
  public static Date parse(final String str) {
    Pair<Date, Boolean> result = parseStr(str);
    return result.getFirst();
  }

  
  public static LocalDate dateToLocalDate(final Date date) {
    // These conversions use the system default zone, not the session time zone used by the
    // instance formatters.
    LocalDate ret = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    return ret;
  }
  
  public static LocalDateTime dateToLocalDateTime(final Date date) {
    LocalDateTime ret = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
    return ret;
  }

  public static Date localDateToDate(final LocalDate localDate) {
    Date ret = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    return ret;
  }

  public static Date localDateTimeToDate(final LocalDateTime localDateTime) {
    ZonedDateTime zdt = localDateTime.atZone(ZoneId.systemDefault());
    Date ret = Date.from(zdt.toInstant());
    return ret;
  }
  
  public static Pair<Date, Boolean> parseStr(final String str) {
    Date date = null;
    Boolean valid = false;

    // Null or blank means empty String
    if (str == null || str.trim().isEmpty()) {
      date = getDefaultDate();
      return new Pair<Date, Boolean>(date, valid);
    }

    // The trailing (.*) lets almost any string match. Text without a date or time ends up in group
    // 5 and is then rejected by the time zone check below, which yields today at midnight with
    // valid false, not null.
    Matcher matcher = PATTERN_ISO_US_DE_TIME_TZ.matcher(str);
    if (matcher.matches()) {
      String aDate = matcher.group(1); // yyyy-MM-dd or MM/dd/yyyy or dd.MM.yyyy
      String aSeparator = matcher.group(2); // - or . or /
      String aTime = matcher.group(3); // hh:mm:ss
      String aAMorPM = matcher.group(4); // AM or PM or pm or am or Am or aM
      String aTZ = matcher.group(5);
      Calendar calendar = null;
      if (aDate != null) {
        int idx1 = aDate.indexOf(aSeparator);
        int idx2 = aDate.lastIndexOf(aSeparator);
        // The separator from the first gap is searched for again. If the two gaps use different
        // separators, for example "1-2/3", idx1 equals idx2, and the default date is returned with
        // valid false.
        if (idx1 == idx2 || idx2 < 0) {
          date = getDefaultDate();
          return new Pair<Date, Boolean>(date, valid);
        }
        valid = true;
        // Every piece is 1 to 4 digits by the regex, so parseInt cannot fail here.
        int d1 = Integer.parseInt(aDate.substring(0, idx1));
        int d2 = Integer.parseInt(aDate.substring(idx1 + 1, idx2));
        int d3 = Integer.parseInt(aDate.substring(idx2 + 1));
        int year, month, day;
        if ("-".equals(aSeparator)) {
          // correct yyyy-MM-dd
          calendar = Calendar.getInstance(Locale.GERMANY);
          year = d1;
          month = d2;
          day = d3;
        } else if ("/".equals(aSeparator)) {
          // we suppose the US format MM/dd/yyyy
          calendar = Calendar.getInstance(Locale.US);
          month = d1;
          day = d2;
          year = d3;
        } else {
          // we suppose the German format 'dd.MM.yyyy'
          calendar = Calendar.getInstance(Locale.GERMANY);
          day = d1;
          month = d2;
          year = d3;
        }
        // A two-digit year is taken as 20xx, so "05.03.21" gives year 2021.
        if (year < 100) {
          // strange year: add 2000 if year < 100
          year += 2000;
        }
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, day);
      } else {
        // Without a date part, today's date in the session locale's calendar is kept and only the
        // time is overwritten below.
        calendar = Calendar.getInstance(LagoSession.getCurrent().getLocale());
      }

      int hour = 0;
      int minute = 0;
      int second = 0;

      if (aTime != null) {
        valid = true;
        if (aAMorPM != null) {
          // The AM/PM suffix is cut off before the time is split on ':'. The trim then removes the
          // optional space before it.
          aTime = aTime.substring(0, aTime.length() - aAMorPM.length());
        }
        aTime = aTime.trim();
        int idx1 = aTime.indexOf(':');
        if (idx1 > -1) {
          // found ':'
          int idx2 = aTime.indexOf(':', idx1 + 1);
          hour = Integer.parseInt(aTime.substring(0, idx1));
          if (idx2 > -1) {
            // hh:mm:ss
            minute = Integer.parseInt(aTime.substring(idx1 + 1, idx2));
            second = Integer.parseInt(aTime.substring(idx2 + 1));
          } else {
            // hh:mm - no second specified
            minute = Integer.parseInt(aTime.substring(idx1 + 1));
          }
        } else {
          hour = Integer.parseInt(aTime);
        }
        // "5 pm" gives hour 17 and "12 am" gives hour 0. Other hours of 12 or more are left as they are.
        if (hour < 12 && "pm".equalsIgnoreCase(aAMorPM)) {
          hour += 12;
        } else if (hour == 12 && "am".equalsIgnoreCase(aAMorPM)) {
          hour = 0;
        }
      }
      calendar.set(Calendar.HOUR_OF_DAY, hour);
      calendar.set(Calendar.MINUTE, minute);
      calendar.set(Calendar.SECOND, second);
      calendar.set(Calendar.MILLISECOND, 0);
      if (aTZ != null) {
        aTZ = aTZ.trim();
        if (aTZ.length() > 0) {
          TimeZone tz = TimeZone.getTimeZone(aTZ);
          // TimeZone.getTimeZone returns GMT for an unknown id, so the id must match the input
          // (ignoring case) to count. An unknown zone keeps the default zone and only clears
          // valid.
          if (tz.getID().equalsIgnoreCase(aTZ)) {
            // The fields set above have not been turned into an instant yet, so getTime reads them
            // in this zone.
            calendar.setTimeZone(tz);
          } else {
            valid = false;
          }
        }
      }
      date = calendar.getTime();
    }
    return new Pair<>(date, valid);
  }

  /**
   * Get the year from a date.
   * @param date the date for which the year will be returned.
   * @return the year specified in the given date. Based on the default timezone!
   */
  public static int getYear(final Date date) {
    int year = 0;
    GregorianCalendar calendar = new GregorianCalendar();
    calendar.setTime(date);
    year = calendar.get(Calendar.YEAR);
    return year;
  }

  /**
   * Add the specified (signed) amount of days to a Date.
   * @param date the start date.
   * @param days the number of days to add. use a negative value for days to subtract.
   * @return java.util.GregorianCalendar.getTime().
   */
  public static Date addDays(final Date date, final int days) {

    // Adding days keeps the local time of day across daylight saving changes, so one day is not
    // always 24 hours.
    Calendar calendar = Calendar.getInstance();

    calendar.setTime(date);
    calendar.add(Calendar.DAY_OF_MONTH, days);

    return calendar.getTime();
  }

  /**
   * Deletes the time part of a date.
   * @param date the date from which the time part should be deleted.
   * @return date whith time 00:00:00.
   */
  public static Date removeTimePartFromDate(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    //set all time parts off a day to zero
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTime();
  }
  
  /**
   * Set the format string to be used by convertDateWithFallbackFormat.
   * @param format a SimpleDateFormat pattern string.
   */
  public static void setFallbackFormat(String format) {
    fallbackFormat = format;
  }
  
  /**
   * Convert a date string with the format set by setFallbackFormat.
   * @param value a date string.
   * @return a Date with the converted date or null if the convertion fails.
   */
  public static Date convertDateWithFallbackFormat(String value) {
    // An empty fallback format disables this conversion, so null is returned.
    if (EMPTYSTR.equals(fallbackFormat)) {
      return null;
    } 
    // The formatter uses the default locale and zone and stays lenient.
    SimpleDateFormat df = new SimpleDateFormat(fallbackFormat);
    try {
      return(df.parse(value));
    } catch (ParseException ex) {
      return null;
    }
  }

}
