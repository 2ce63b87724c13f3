package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

import java.text.ParseException;

/**
 * Class to encrypt and decrypt passwords in the Como projects.
 *
 */
public class PwCryptProcessor implements IPwCrypt {

    // index in code table
    private int _nIdxCode;

    private RC4 _aRC4 = new RC4();

    private int _nCryptLen = 0;

    private static String _aPwCryptCodeChars = "!?+-=#$%&()*:;/<>E012\u00003456e789abcdjklmnopefgu"
            + "vwxyz12hiqrst3456789E0HZwaAFG\0HIJBCDEKLMNOPeQR\0STUVWXYZeaotinshrdluEAOTINSHRDLU!?+-=#$%&()*:;/<>";

    private static String _aPwCryptFillChars = "aJK%4=5+6Z7E-gs2em;ma4Et$he0rixZW:yo<hl>dTt/stFla#con%";

    private static String _aPwCryptNewEncode = "WHVIUJTKSLRMQNPO";
    private static String _aPwCryptOldChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!?+-=#$%&()*:;/<>";

    public static int DEFAULT_LENGTH_256 = 256;
    public static int DEFAULT_LENGTH_80 = 80;
    public static int DEFAULT_LENGTH_40 = 40;
    public static int DEFAULT_LENGTH_20 = 20;

    public PwCryptProcessor(int nCryptLen) {
        _nCryptLen = nCryptLen;
        String aInitStr = new String("An7X9Nu%TlTrRezqYXnU$4PlG798GanGfy>sd@l0Aa");

        short aInit[] = new short[aInitStr.length()];
        for (int nC = 0; nC < aInit.length; nC++) {
            aInit[nC] = (short) aInitStr.charAt(nC);
        }

        _aRC4.init(aInit);
    }

    /*
     * recode finds the non crypted character nIn in the code table, starting at the current code index,
     * and returns its index in the code table
     * 
     * @param nIn character to be searched
     * 
     * @return index in code table
     * 
     * @exception ParseException Wrong input
     */
    private short recode(short nIn) throws ParseException {
        for (int i = 0; i < _aPwCryptCodeChars.length(); i++) {
            if ((short) _aPwCryptCodeChars.charAt(_nIdxCode) == nIn) {
                short nOut = (short) _nIdxCode;
                return (nOut);
            } else {
                _nIdxCode = (_nIdxCode + 1)
                        % _aPwCryptCodeChars.length();
            }
        }

        throw new ParseException("illegal character", 0);
    }

    /*
     * Checks if all characters in the string can be crypted using the old method
     * 
     * @param plainText String to be checked
     * 
     * @return Indication whether old encryption can be used or not
     */
    private boolean useCryptOld(String plainText) {

        for (int idx = 0; idx < plainText.length(); idx++) {
            if (_aPwCryptOldChars.indexOf(plainText.charAt(idx)) < 0) {
                return false;
            }
        }

        return true;
    }

    /*
     * Checks whether text was encrypted using the old or new method
     * 
     * @param cryptedText Text to be checked
     * 
     * @return true if the old method was used to encrypt
     */
    private boolean isOldCrypted(String cryptedText) {
        if (cryptedText.length() > 0) {
            if (_aPwCryptNewEncode.indexOf(cryptedText.charAt(0)) >= 0) {
                return false;
            }
        }

        return true;
    }

    /*
     * Encrypts a string using the old method
     * 
     * @param aPlainText Text to be encrypted
     * 
     * @return Encrypted text
     * 
     * @exception ParseException Wrong input
     * 
     * @exception IndexOutOfBoundsException text to long
     */
    private String cryptOld(String aPlainText) throws ParseException, IndexOutOfBoundsException {
        StringBuilder aPaddedIn = new StringBuilder();
        StringBuilder aResult = new StringBuilder();
        short nIdxFill = 0;
        short nLen = (short) aPlainText.length();

        if (nLen + 1 > (_nCryptLen / 2)) {
            throw new IndexOutOfBoundsException("Input too long (" + (nLen + 1) + " > " + (_nCryptLen / 2));
        }

        _nIdxCode = 0;

        aPaddedIn.append(aPlainText);
        aPaddedIn.append("\0");

        // calculate start index for character recoding
        if (nLen > 0) {
            _nIdxCode += Math.abs(aPaddedIn.charAt(0));
        }

        if (nLen > 1) {
            _nIdxCode += Math.abs(2 * aPaddedIn.charAt(1));
            nIdxFill += Math.abs(aPaddedIn.charAt(1));
        }

        if (nLen > 2) {
            _nIdxCode += Math.abs(aPaddedIn.charAt(2));
            nIdxFill += Math.abs(2 * aPaddedIn.charAt(2));
        }

        // calculate fill characters which will be sent to the encryption
        int li;
        for (li = nLen + 1; li < (_nCryptLen / 2); li++) {
            nIdxFill = (short) ((nIdxFill + 1) % _aPwCryptFillChars.length());
            aPaddedIn.append(_aPwCryptFillChars.charAt(nIdxFill));
        }

        _nIdxCode %= _aPwCryptCodeChars.length();

        // encode input characters with code table;
        // uses startindex calculated above
        for (li = 0; li < (_nCryptLen / 2); li++) {
            try {
                recode((short) aPaddedIn.charAt(li));
                aPaddedIn.setCharAt(li, (char) recode((short) aPaddedIn.charAt(li)));
            } catch (ParseException aExc) {
                throw new ParseException(aExc.getMessage(), li);
            }
        }

        // now call RC4 ecryption method
        _aRC4.reset();

        short[] aCryptIn = new short[aPaddedIn.length()];

        for (int nC = 0; nC < aCryptIn.length; nC++) {
            aCryptIn[nC] = (short) aPaddedIn.charAt(nC);
        }

        short[] aCryptOut = _aRC4.crypt(aCryptIn);

        // write the encrypted bytes as two-digit hex values
        for (li = 0; li < (_nCryptLen / 2); li++) {
            String aHex;

            aHex = Integer.toHexString(aCryptOut[li]).toUpperCase();
            if (aHex.length() == 1) {
                aResult.append("0");
            }
            aResult.append(aHex);
        }

        return aResult.toString();
    }

    /*
     * Encrypts a string using the new method
     * 
     * @param plainText Text to be encrypted. The maximum length is "_nCryptLen/2 - 1"
     * 
     * @return Encrypted text
     * 
     * @exception ParseException Wrong input
     * 
     * @exception IndexOutOfBoundsException text to long
     */
    private String cryptNew(String plainText) throws ParseException, IndexOutOfBoundsException {
        StringBuilder aResult = new StringBuilder();
        short[] aCryptIn = new short[(_nCryptLen / 2)];

        int nIdxFill = 0;
        int nLen = plainText.length();

        if ((nLen + 1) > (_nCryptLen / 2)) {
            throw new IndexOutOfBoundsException("Input too long (" + (nLen + 1) + " > " + (_nCryptLen / 2));
        }

        int idx;
        for (idx = 0; idx < nLen; idx++) {
            char tchar = plainText.charAt(idx);
            if (tchar > 255) {
                throw new ParseException("illegal character '" + tchar + "'", 0);
            }
            aCryptIn[idx] = (short) tchar;
        }

        // Encrypt string which is shorter than the encryption length. Add a 0-Byte at the end.
        // If the input consists of the full encryption length, no 0-Byte may be appended!
        if (nLen < (_nCryptLen / 2)) {
            aCryptIn[idx++] = (short) 0;
        }

        // calculate fill characters which will be added to the input
        if (nLen > 1) {
            nIdxFill += Math.abs(plainText.charAt(1));
        }

        if (nLen > 2) {
            nIdxFill += Math.abs(2 * plainText.charAt(2));
        }

        // completely fill the string up to the encryption length
        for (; idx < (_nCryptLen / 2); idx++) {
            nIdxFill = (nIdxFill + 1) % _aPwCryptFillChars.length();
            aCryptIn[idx] = (short) _aPwCryptFillChars.charAt(nIdxFill);
        }

        // call RC4 encryption method
        _aRC4.reset();

        short[] aCryptOut = _aRC4.crypt(aCryptIn);

        // encode each encrypted byte as two characters
        for (idx = 0; idx < (_nCryptLen / 2); idx++) {

            short outByte = aCryptOut[idx];
            aResult.append(_aPwCryptNewEncode.charAt(outByte / 16));
            aResult.append(_aPwCryptNewEncode.charAt(outByte & 0x0f));
        }

        return aResult.toString();
    }

    /*
     * Decrypt a string which was encrypted with the old method
     * 
     * @param cryptedText Text to be decrypted
     * 
     * @return Decrypted text
     * 
     * @exception IndexOutOfBoundsException Wrong length of text
     */
    private String decryptOld(String cryptedText) throws ParseException, IndexOutOfBoundsException {
        StringBuilder result = new StringBuilder();
        short len = (short) cryptedText.length();
        int i = 0;
        short curCode = 0;
        String retStr = null;

        if (len != _nCryptLen) {
            throw new IndexOutOfBoundsException("Unexpected length of crypted text: " + len
                    + ". Expected: " + _nCryptLen);
        }

        short[] inputArr = new short[_nCryptLen / 2];
        char[] data = new char[2];
        for (i = 0; i < _nCryptLen / 2; ++i) {
            data[0] = cryptedText.charAt(i * 2);
            data[1] = cryptedText.charAt(i * 2 + 1);
            String str = new String(data);
            inputArr[i] = (short) Integer.parseInt(str, 16);
        }

        _aRC4.reset();
        short[] outputArr = _aRC4.crypt(inputArr);
        for (i = 0; i < _nCryptLen / 2; ++i) {
            curCode = outputArr[i];
            if (curCode >= _aPwCryptCodeChars.length()) {
                throw new IndexOutOfBoundsException("Wrong symbol code: " + curCode);
            }

            int symbolCode = _aPwCryptCodeChars.charAt(curCode);

            String str = String.valueOf(_aPwCryptCodeChars.charAt(curCode));
            if (symbolCode == 0) {
                break;
            } else {
                result.append(str);
            }
        }

        retStr = result.toString();

        return retStr;
    }

    /*
     * Decrypt a string which was encrypted with the new method
     * 
     * @param cryptedText Text to be decrypted
     * 
     * @return Decrypted text
     * 
     * @exception ParseException Wrong input
     * 
     * @exception IndexOutOfBoundsException Wrong length of text
     */
    private String decryptNew(String cryptedText) throws ParseException, IndexOutOfBoundsException {
        StringBuilder result = new StringBuilder();
        int len = cryptedText.length();
        int idx = 0;
        int destIdx = 0;
        boolean second = false;
        short tchar = 0;
        int find = 0;

        if (len != _nCryptLen) {
            throw new IndexOutOfBoundsException("Wrong length of crypted text: " + len
                    + ". Expected: " + _nCryptLen);
        }

        short[] inputArr = new short[_nCryptLen / 2];
        for (idx = 0; idx < len; idx++) {
            find = _aPwCryptNewEncode.indexOf(cryptedText.charAt(idx));
            if (find < 0) {
                throw new ParseException("illegal character '" + cryptedText.charAt(idx) + "'", 0);
            }

            if (second) {
                tchar += find;
                inputArr[destIdx++] = tchar;
                second = false;
            } else {
                tchar = (short) (find * 16);
                second = true;
            }
        }

        _aRC4.reset();
        short[] outputArr = _aRC4.crypt(inputArr);

        for (idx = 0; idx < _nCryptLen / 2; ++idx) {

            tchar = (short) outputArr[idx];
            if (tchar == 0) {
                break;
            }

            result.append((char) tchar);
        }

        return result.toString();
    }

    /**
     * @return string with chars available for (old) encryption. The string is never empty.
     * @deprecated obsolete
     */
    @Deprecated
    public static String getAllowedChars() {
        return _aPwCryptOldChars;
    }

    @Override
    public int getMaxLength() {
        return (_nCryptLen / 2 - 1);
    }

    @Override
    public synchronized String crypt(String plainText) throws ComoException {
        try {
            if (useCryptOld(plainText)) {
                return cryptOld(plainText);
            } else {
                return cryptNew(plainText);
            }
        } catch (Throwable e) {
            throw new ComoException("Not able to encrypt the text", ErrorType.UNDEFINED, e);
        }
    }

    @Override
    public synchronized String decrypt(String cryptedText) throws ComoException {
        try {
            if (isOldCrypted(cryptedText)) {
                return decryptOld(cryptedText);
            } else {
                return decryptNew(cryptedText);
            }
        } catch (Throwable e) {
            throw new ComoException("Not able to decrypt the text", ErrorType.UNDEFINED, e);
        }
    }

    @Override
    public String getParameter(Param param) {

        return "";
    }

    @Override
    public void setParameter(Param param, String value) {

    }
}
