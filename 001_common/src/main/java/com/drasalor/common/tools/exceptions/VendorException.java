package com.drasalor.common.tools.exceptions;

/** 
 * Exception signaling an error from an external vendor. This is usually an 3rd party internal exception mapped to this.
 */
public class VendorException extends ComoException {

    private static final long serialVersionUID = 512732702074843608L;

    /**
     * Vendor message in its "internal" body.
     */
    private final String vendorMessage;

    /**
     * The 3rd party error code.
     */
    private final int vendorCode;

    /**
     * Constructor.
     * 
     * @param message message
     * @param errorType the {@link ErrorType}
     * @param vendorMessage the vendor message
     * @param vendorCode the vendor error code
     */
    public VendorException(final String message, final ErrorType errorType, final String vendorMessage, final int vendorCode) {
        // The vendor message is kept apart from the main message and is not part of getMessage().
        // Unlike additional data, both vendor fields are serialized with the exception.
        super(message, errorType);
        this.vendorMessage = vendorMessage;
        this.vendorCode = vendorCode;
    }

    /**
     * Vendor message as a string.
     * 
     * @return vendor message.
     */
    public String getVendorMessage() {
        return this.vendorMessage;
    }

    /**
     * Vendor error code.
     * 
     * @return error code.
     */
    public int getVendorCode() {
        return this.vendorCode;
    }

}
