package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.exceptions.ComoException;

/**
 * Encryption contract selected by Method. Inputs longer than getMaxLength() exceed what the
 * current method handles, and the key Params apply to RSA only.
 */
public interface IPwCrypt {
    enum Method {
        PWC20,
        PWC40,
        PWC80,
        PWC256,
        RSA;      // asymetric encryption
    }

    enum Param {
        PUBLICKEY,   // parametername to get/set the public key (RSA asymetric encryption)
        PRIVATEKEY   // parametername to get/set the private key (RSA asymetric encryption)
    }

    /**
     * get maximum length of string that can be encrypted/decrypted by current method
     *
     * @return maximum encryption/decryption length
     */
    public int getMaxLength();

    /**
     * encrypt a string
     *
     * @param value string to encrypt
     * @return encrypted data
     */
    public String crypt(String value) throws ComoException;

    /**
     * decrypt a string
     *
     * @param value encrypted string
     * @return decrypted string
     */
    public String decrypt(String value) throws ComoException;

    /**
     * set parameter to use for encryption/decryption
     *
     * @param param parameter to set
     * @param value value of the parameter
     */
    public void setParameter(IPwCrypt.Param param, String value) throws ComoException;

    /**
     * get parameter used for encryption/decryption
     *
     * @param param parameter to get
     * @return value value of the parameter
     */
    public String getParameter(IPwCrypt.Param param) throws ComoException;

}
