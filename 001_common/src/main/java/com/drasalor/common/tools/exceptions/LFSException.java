package com.drasalor.common.tools.exceptions;

import com.drasalor.common.resource.tools.LFSExceptionRes;
import com.drasalor.common.tools.lfs3.LFSError;
import com.drasalor.common.tools.misc.StringTools;

import java.util.Locale;

/**
 * This class represents an exception, that was triggered by a LFS error.
 */
public class LFSException extends ComoException {

    private int lfsError;
    private Locale locale;

    /**
     * required for serializable classes
     */
    private static final long serialVersionUID = 2655539526018565486L;

    /**
     * Constructor with default locale.
     * 
     * @param lfsError the LFS error code
     */
    public LFSException(int lfsError) {
        // getMessage() keeps this text, which holds the code and the default error text.
        // getLocalizedMessage() uses it only as a fallback.
        super("LFS error " + lfsError + ", (" + LFSError.getErrorText(lfsError) + ")", ErrorType.LFS_ERROR);
        locale = Locale.getDefault();
        this.lfsError = lfsError;
    }

    /**
     * Constructor with explicit locale.
     * 
     * @param lfsError the LFS error code
     * @param locale the {@link Locale} for localized messages
     */
    public LFSException(int lfsError, Locale locale) {
        this(lfsError);
        // Replaces the default locale set by the delegated constructor. The stored message is not
        // rebuilt.
        this.locale = locale;
    }

    /**
     * Get the LFS error code.
     * 
     * @return the LFS error code
     */
    public int getLfsError() {
        return lfsError;
    }

    @Override
    public String getLocalizedMessage() {

        // Looked up on every call, so the result follows the stored locale. An empty result falls
        // back to the constructor message.
        String message = LFSExceptionRes.getMessage(lfsError, locale);
        if (StringTools.isEmpty(message)) {
            message = super.getLocalizedMessage();
        }
        return message;
    }

}
