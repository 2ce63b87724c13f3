/*
 * Picks an encryption backend once in the constructor from the Method value and forwards every
 * IPwCrypt call to it unchanged. The PWC variants build a PwCryptProcessor with a fixed crypt
 * length, and RSA, the default, uses RsaCryptProcessor.
 */
package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.exceptions.ComoException;

/**
 * Facade class to encrypt and decrypt passwords and names in the Como projects. <br>
 * Can be parameterized through {@link PwCrypt#setParameter(IPwCrypt.Param, String)}. <br>
 */
public class PwCrypt implements IPwCrypt {

    private Method method;
    /**
     * Fixed for the object's lifetime; all behaviour, including maximum length and parameter
     * handling, comes from this backend.
     */
    private IPwCrypt impl;


    /**
     * Creates a Crypt Processor using Algorithm "RSA" and without parameterization.
     */
    public PwCrypt() {

        this(Method.RSA);
    }

    /**
     * Creates a Crypt Processor using the specified Algorithm and without parameterization.
     *
     * @param method the algorithm to be used.
     */
    public PwCrypt(final Method method) {
        this.method = method;
        switch (method) {
            case PWC20:
                // The length is the size of the encrypted string. Plain text may be at most half
                // of it minus one, so PWC20 allows 9 characters.
                impl = new PwCryptProcessor(PwCryptProcessor.DEFAULT_LENGTH_20);
                break;
            case PWC40:
                impl = new PwCryptProcessor(PwCryptProcessor.DEFAULT_LENGTH_40);
                break;
            case PWC80:
                impl = new PwCryptProcessor(PwCryptProcessor.DEFAULT_LENGTH_80);
                break;
            case PWC256:
                impl = new PwCryptProcessor(PwCryptProcessor.DEFAULT_LENGTH_256);
                break;
            case RSA:
                impl = new RsaCryptProcessor();
                break;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.drasalor.common.tools.misc.IPwCrypt#getMaxLength()
     */
    @Override
    public int getMaxLength() {
        // For a PwCryptProcessor backend this is the crypt length / 2 - 1, e.g. 127 for PWC256.
        return impl.getMaxLength();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.drasalor.common.tools.misc.IPwCrypt#crypt(java.lang.String)
     */
    @Override
    public String crypt(String plainText) throws ComoException {
        // PwCryptProcessor uses its older code-table scheme when every character is in its old
        // character set, and the newer scheme otherwise. It wraps any failure in a ComoException.
        return impl.crypt(plainText);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.drasalor.common.tools.misc.IPwCrypt#decrypt(java.lang.String)
     */
    @Override
    public String decrypt(String cryptedText) throws ComoException {
        // PwCryptProcessor chooses the scheme from the first character of the crypted text.
        return impl.decrypt(cryptedText);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.drasalor.common.tools.misc.IPwCrypt#getParameter(IPwCrypt.Param)
     */
    @Override
    public String getParameter(Param param) throws ComoException {
        return impl.getParameter(param);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.drasalor.common.tools.misc.IPwCrypt#setParameter(IPwCrypt.Param, java.lang.String)
     */
    @Override
    public void setParameter(Param param, String value) throws ComoException {
        // On a PwCryptProcessor backend this has no effect, and getParameter returns an empty
        // string.
        impl.setParameter(param, value);
    }

}
