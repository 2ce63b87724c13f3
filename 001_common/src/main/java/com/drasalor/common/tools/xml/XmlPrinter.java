/*
 * Extends XmlWriter with typed attribute helpers that format values independently of the default
 * locale. An attribute equal to its default is left out unless the caller marks it required.
 * Strings and objects default to "", prices to "0.00", numbers to "0" and dates to CMDate's
 * default date. A null value is treated as that default. Booleans are always written. The getters
 * expose the same formats so other code can produce matching text.
 */
package com.drasalor.common.tools.xml;

import com.drasalor.common.tools.types.CMDate;
import com.drasalor.common.tools.types.CMPrice;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XmlPrinter extends XmlWriter {

    private final NumberFormat fNumber;
    private final DateFormat fDate, fTime, fDatetime;
    private final Date defaultDate;

    public XmlPrinter(OutputStream out, String encoding,
                      boolean xmlHeader) throws IOException {
        super(out, encoding, xmlHeader);

        Locale locale = Locale.ENGLISH;

        // Locale.ENGLISH fixes the decimal separator to '.', so 1234.5 prints as "1234.5" under
        // any default locale.
        this.fDate = new SimpleDateFormat("yyyy-MM-dd", locale);
        this.fTime = new SimpleDateFormat("HH:mm:ss", locale);
        this.fDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
        this.fNumber = NumberFormat.getNumberInstance(locale);
        // avoid grouping and keep all digits => necessary for 1972.173923 etc.
        this.fNumber.setGroupingUsed(false);
        // With no minimum fraction digits, whole values print without a point, so 0 and 0.0 both
        // give "0" and match the default.
        this.fNumber.setMinimumFractionDigits(0);
        this.fNumber.setMaximumFractionDigits(Integer.MAX_VALUE);

        this.defaultDate = CMDate.getDefaultDate();
    }

    public NumberFormat getNumberFormat() {
        return this.fNumber;
    }

    public DateFormat getDatetimeFormat() {
        return this.fDatetime;
    }

    public DateFormat getDateFormat() {
        return this.fDate;
    }

    public DateFormat getTimeFormat() {
        return this.fTime;
    }

    private void add(String name, String value,
    		             String defaultValue, boolean required) {
        // The check compares formatted text. For example, addLong("qty", 0, false) writes nothing,
        // addLong("qty", 0, true) writes qty="0", and addLong("qty", 5, false) writes qty="5".
        if (required || !value.equals(defaultValue)) {
            addAttribute(name, value);
        }
    }

    public void addString(String name, String value, boolean required) {
        // A null value becomes "", so it is written as an empty attribute only when required.
        add(name, (value != null) ? value : "", "", required);
    }

    public void addObject(String name, Object value, boolean required) {
        add(name, (value != null) ? value.toString() : "", "", required);
    }

    public void addPrice(String name, String value, boolean required) {
        // A null price is written as "0.00" only when required; a converted price whose text is
        // "0.00" is dropped as well.
        add(name, (value != null) ? CMPrice.convertToRealPrice(value) : "0.00",
        		        "0.00", required);
    }

    public void addLong(String name, long value, boolean required) {
        add(name, this.fNumber.format(value), "0", required);
    }

    public void addDouble(String name, double value, boolean required) {
        add(name, this.fNumber.format(value), "0", required);
    }

    public void addNumber(String name, BigDecimal value, boolean required) {
        // Trailing zeros are not kept, so a BigDecimal 2.50 prints as "2.5".
        add(name, this.fNumber.format(value), "0", required);
    }

    public void addBool(String name, boolean value) {
        addAttribute(name, Boolean.toString(value));
    }

    public void addDate(String name, Date value, boolean required) {
        add(this.fDate, name, value, required);
    }

    public void addTime(String name, Date value, boolean required) {
        add(this.fTime, name, value, required);
    }

    public void addDatetime(String name, Date value, boolean required) {
        add(this.fDatetime, name, value, required);
    }

    private void add(DateFormat format, String name,
    		             Date value, boolean required) {
        Date date = value;
        if (date == null) {
            date = this.defaultDate;
        }
        // Date.equals compares milliseconds, so only a date exactly equal to the default is left
        // out; a null date is written, as the default date, only when required.
        if (required || !date.equals(this.defaultDate)) {
            addAttribute(name, format.format(date));
        }
    }
}
