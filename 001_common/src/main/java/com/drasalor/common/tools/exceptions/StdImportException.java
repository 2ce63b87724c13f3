package com.drasalor.common.tools.exceptions;

/**
 * Exception signaling an error during the standard import.
 * 
 */
public class StdImportException extends Exception {
    /**
     * required for serializable classes
     */
    private static final long serialVersionUID = -3133970829161972967L;

    private int errNum;
    private String errMessage;
    private String errParam;
    private String errLocation;

    /**
     * Constructor.
     * 
     * @param errNum the error number.
     * @param errParam the error parameter.
     */
    public StdImportException(int errNum, String errParam) {
        this(errNum, null, errParam, null);
    }

    /**
     * Constructor.
     * 
     * @param errMessage the error message.
     * @param errParam the error parameter.
     */
    public StdImportException(String errMessage, String errParam) {
        // These message-based constructors leave errNum at 0. toString() prints errMessage instead
        // of the number whenever errMessage is non-null.
        this(0, errMessage, errParam, null);
    }

    /**
     * Constructor.
     * 
     * @param errNum the error number.
     * @param errParam the error parameter.
     * @param errLocation the location of the error.
     */
    public StdImportException(int errNum, String errParam, String errLocation) {
        this(errNum, null, errParam, errLocation);
    }

    /**
     * Constructor.
     * 
     * @param errMessage the error message.
     * @param errParam the error parameter.
     * @param errLocation the location of the error.
     */
    public StdImportException(String errMessage, String errParam, String errLocation) {
        this(0, errMessage, errParam, errLocation);
    }

    /**
     * Constructor.
     * 
     * @param errNum the error number.
     * @param errMessage the error message.
     * @param errParam the error parameter.
     * @param errLocation the location of the error.
     */
    public StdImportException(int errNum, String errMessage, String errParam, String errLocation) {
        super();
        this.errNum = errNum;
        this.errMessage = errMessage;
        this.errParam = errParam;
        this.errLocation = errLocation;
    }

    /**
     * Check if the exception is internally translatable.
     * 
     * @param cause the exception to check
     * @return true if exception can be used to construct a std import error message
     */
    public static boolean mayTranslate(final Exception cause) {
        if (cause instanceof ComoException) {
            final ComoException ce = (ComoException)cause;
            // Only ComoExceptions whose type name starts with DATABASE_ or IMPORT_ qualify. Null
            // and every other exception yield false.
            final String name = ce.getErrorType().getName();
            return name.startsWith("DATABASE_") || name.startsWith("IMPORT_");
        }

        return false;
    }

    /**
     * Converts exception into a StdImportException including error number if exception is a ComoException
     * 
     * @param cause the exception to convert
     * @param errLocation the location of the error.
     * 
     * @return converted exception
     * 
     * @throws Exception if exception does not imply an import error.
     */
    public static StdImportException toImportException(final Exception cause, final String errLocation) throws Exception {
        // An existing StdImportException is returned as the same instance, with its location
        // overwritten, even by null.
        if (cause instanceof StdImportException) {
            StdImportException sie = (StdImportException)cause;
            sie.setErrLocation(errLocation);
            return sie;
        }

        return new StdImportException(cause, errLocation);
    }

    /**
     * Constructor.
     * 
     * @param causedBy the exception that caused this one
     * @param errLocation 'file:line' that locates the error.
     * @throws Exception if exception is not an error detected by the import (but an Java "internal" error).
     */
    public StdImportException(final Exception causedBy, final String errLocation) throws Exception {
        // The cause is attached before the check, because super() must come first.
        super(causedBy);

        // A cause that cannot be translated is rethrown unchanged instead of being wrapped. For a
        // null cause, throw raises NullPointerException.
        if (!mayTranslate(causedBy)) {
            throw causedBy;
        }

        this.errLocation = errLocation;

        // errMessage stays null on this path, so toString() prints the error number.
        if (causedBy instanceof ComoException) {
            final ComoException cse = (ComoException)causedBy;
            final ErrorType errorType = cse.getErrorType();
            // IMPORT_ types other than the two handled below keep errNum 0 and errParam null.
            if (errorType.getName().startsWith("IMPORT_")) {
                if (errorType == ErrorType.IMPORT_CONFIGINVALID) {
                    errNum = 120;
                    errParam = cse.getLocalizedMessage();
                } else if (errorType == ErrorType.IMPORT_LINEPARSERSYNTAX) {
                    errNum = 100;
                    errParam = cse.getLocalizedMessage();
                }

            } else if (errorType == ErrorType.DATABASE_UNIQUENESS_VIOLATION) {
                errNum = 111;
                errParam = cse.getLocalizedMessage();
            } else {
                // The remaining DATABASE_ types report 110 and use the full toString() of the
                // cause, which includes its type.
                errParam = cse.toString();
                errNum = 110; // error during import processing
            }
        }
    }

    /**
     * @return error number
     */
    public int getErrNum() {
        return errNum;
    }

    /**
     * @return error message
     */
    public String getErrMessage() {
        return errMessage;
    }

    /**
     * @return error parameter(s)
     */
    public String getErrParam() {
        return errParam;
    }

    /**
     * @param errParam the error parameter(s) to set
     */
    public void setErrParam(final String errParam) {
        this.errParam = errParam;
    }

    /**
     * @return error location (file:line)
     */
    public String getErrLocation() {
        return errLocation;
    }

    /**
     * @param errLocation the location to set ('file:line', same as constructor parameter)
     */
    public void setErrLocation(final String errLocation) {
        this.errLocation = errLocation;
    }

    @Override
    public String toString() {
        // Example: new StdImportException(100, "p", "a.txt:3") prints
        // "com.drasalor.common.tools.exceptions.StdImportException: null (a.txt:3: Error no. 100
        // [p])". The "null" appears because super() sets no message.
        String retString = this.getClass().getName() + ": " + getLocalizedMessage() + " (";
        if (errLocation != null) {
            retString += errLocation + ": ";
        }
        if (errMessage != null) {
            retString += "Error" + " " + errMessage;
        } else {
            retString += "Error no." + " " + String.valueOf(errNum);
        }
        if (errParam != null) {
            retString += " [" + errParam + "]";
        }
        retString += ")";
        return retString;
    }

}
