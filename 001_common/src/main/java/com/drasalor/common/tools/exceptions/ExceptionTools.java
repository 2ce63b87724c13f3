package com.drasalor.common.tools.exceptions;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * General Purpose exception tools
 * 
 */
public class ExceptionTools {
    /**
     * Get the cause of the given type from this exception or its cause hierarchy. The searched cause is the first matching one found while checking this
     * exception and all of its cause level.
     * 
     * @param <T> the type of the cause to look for (the generic type).
     * @param clazz the class of the cause to look for.
     * @param t the exception to check.
     * @return the needed exception or null in case no exception of given type was found.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Throwable> T getCauseOfType(final Class<T> clazz, Throwable t) {
        T e = null;

        // Checks t itself first, then each cause from the outside in, and subclasses of clazz also
        // match. A null t returns null. clazz must be non-null whenever t is.
        while (null != t) {
            if (clazz.isAssignableFrom(t.getClass())) {
                e = (T)clazz.cast(t);
                break;
            }
            t = t.getCause();
        }

        return e;
    }

    /**
     * Private constructor as this is an utility class.
     */
    private ExceptionTools() {

    }

    /**
     * Returns null for a null argument, otherwise delegates to commons-lang.
     */
    public static String getStackTrace(final Throwable e) {
        if (null != e) {
            return ExceptionUtils.getStackTrace(e);
        }

        return null;
    }
}
