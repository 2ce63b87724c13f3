package com.drasalor.common.rules.lang;

/**
 * This exception is thrown by the RuleBuilder
 * if a the build of the Ruleobject breaks
 */
public class RuleConverterException extends Exception{

    /**
     * Create a new Expception with extendig snipped details
     * @param message more REAL details
     */
    public RuleConverterException(String message){
        super(message);
    }

    /**
     * Create a new Expception with extendig snipped details
     * @param message more REAL details
     * @param cause the orgiginal cause
     */
    protected RuleConverterException(String message, Throwable cause){
        // Protected, so only subclasses and classes in this package can attach a cause; other code
        // uses the message-only constructor.
        super(message, cause);
    }
}
