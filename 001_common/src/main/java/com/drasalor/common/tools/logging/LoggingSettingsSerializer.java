/*
 * Converts a DebugContext's per-category filter levels to a colon-separated string and back.
 * serialize writes the context info followed by CATEGORY=level pairs for every Logger category.
 * deserialize reads the first token as the info, starts the context at Debug.Level.OFF and applies
 * each pair, rejecting malformed ones with ParseException. main runs a few round trips and
 * malformed inputs and prints the results to the console.
 */
package com.drasalor.common.tools.logging;

import com.drasalor.common.debug.Debug;
import com.drasalor.common.debug.DebugContext;

import java.text.ParseException;
import java.util.StringTokenizer;

public class LoggingSettingsSerializer {

    private static final char SEPARATOR = ':';
    private static final char VALUE_TOKEN = '=';

    /**
     * A null context gives null. Levels are written as numbers, so a context whose getInfo is
     * test, with every level at 1, becomes
     * test:APPLICATION=1:DATABASE=1:FILE=1:HTTP=1:SERVER=1:PERFORMANCE=1.
     */
    public static String serialize(DebugContext context) {
        if (context == null) return null;
        StringBuilder serializedForm = new StringBuilder();
        Logger[] loggers = Logger.getLoggers();
        for (int i = 0; i < loggers.length; i++) {
            Logger logger = loggers[i];
            if (serializedForm.length() > 0) serializedForm.append(SEPARATOR);
            serializedForm.append(logger.category).append(VALUE_TOKEN).append(context.getFilterLevel(logger.category));
        }
        return context.getInfo() + SEPARATOR + serializedForm.toString();
    }

    public static DebugContext deserialize(String serializedForm) throws ParseException {
        if (serializedForm == null) return null;
        // StringTokenizer skips empty tokens, so test3::FILE=1 and a trailing colon parse the same
        // as without the extra colons. An empty string has no tokens and yields a context at OFF.
        StringTokenizer tokens = new StringTokenizer(serializedForm, String.valueOf(SEPARATOR));
        if (!tokens.hasMoreTokens()) {
            return DebugContext.valueOf(Debug.Level.OFF);
        }
        DebugContext context = new DebugContext(tokens.nextToken());
        context.setFilterLevel(Debug.Level.OFF);
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            int i = token.indexOf(VALUE_TOKEN);
            // i is -1 when '=' is missing and 0 when the category is empty. Both cases throw here,
            // outside the try, with i as the error offset, so test5:DATABASE fails with offset -1.
            if (i <= 0) throw new ParseException("Value token '=' missing: " + token, i);
            try {
                // An unknown category or a non-numeric level such as FILE=a is caught below and
                // rethrown as ParseException, with the original error as its cause.
                Logger logger = Logger.getLogger(token.substring(0, i));
                Debug.Level level = Debug.Level.valueOf(Integer.parseInt(token.substring(i + 1)));
                context.setFilterLevel(logger.category, level.value);
            }
            catch (Throwable error) { throw (ParseException) new ParseException(error.toString(), i).initCause(error); }
        }
        return context;
    }

    private LoggingSettingsSerializer() { }

    /**
     * Prints each result. The last two inputs are expected to fail; they print their stack traces
     * without stopping the run.
     */
    public static void main(String[] args) {
        try {
            DebugContext c = new DebugContext("test");
            System.out.println(c);
            System.out.println(deserialize(serialize(c)));
            System.out.println(deserialize("test1:APPLICATION=1:DATABASE=1:FILE=1:HTTP=1"));
            System.out.println(deserialize("test2:DATABASE=1:FILE=2:HTTP=1"));
            System.out.println(deserialize("test3::FILE=1:HTTP=1"));
            System.out.println(deserialize("test4:DATABASE=1:FILE=1:"));
            System.out.println(deserialize("test5"));
            System.out.println(deserialize(""));
            try { System.out.println(deserialize("test-err1:DATABASE=1:FILE=a:HTTP=1")); } catch (ParseException e) { e.printStackTrace(); }
            try { System.out.println(deserialize("test5:DATABASE")); } catch (ParseException e) { e.printStackTrace(); }
        } catch (Exception e) { e.printStackTrace(); }
    }
}
