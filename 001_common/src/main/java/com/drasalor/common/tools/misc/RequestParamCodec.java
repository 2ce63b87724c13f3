/*
 * Encodes text into a base64-style string over a 65-character alphabet and decodes it back, with
 * '!' serving as both the padding marker and the alphabet's last entry. Each input character is
 * treated as one 8-bit value, so three characters become four 6-bit symbols, and a trailing "!!"
 * or "!" records that the last group held one or two characters.
 */
package com.drasalor.common.tools.misc;

public class RequestParamCodec {
	
	private static String _alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789*-!";
	
    public final static char PAD_INDICATOR = '!';
    public final static String PAD2_INDICATOR = String.valueOf(PAD_INDICATOR);
    public final static String PAD4_INDICATOR = PAD2_INDICATOR + PAD_INDICATOR; // pad with two bytes
    
    public static String encode(String plainText) {
    	StringBuffer result = new StringBuffer();
    	int idx = 0;
        int inBytes = plainText.length();
        int nMode = 0;
 
        // The tab sentinel lets modes 1 and 2 read one past the end; its high bits are zero, so it
        // adds nothing to the final symbol.
        String in = plainText + '\t';

        while(idx < inBytes) {
        	char c;
        	switch(nMode) {
        	case 0:
        		c = (char) (in.charAt(idx) >> 2);
        		break;
        	case 1:
        		c = (char) ((in.charAt(idx) & 0x03) << 4);
        		++idx;
        		char c1 = (char) ((in.charAt(idx) & 0xf0) >> 4);
        		c |= c1;
        		break;
        	case 2:
        		c = (char) ((in.charAt(idx) & 0x0f) << 2);
        		++idx;
        		char c2 = (char) ((in.charAt(idx) & 0xc0) >> 6);
        		c |= c2;
        		break;
        	default:
        		c = (char) (in.charAt(idx++) & 0x3f);	
        	}
        	result.append(_alphabet.charAt(c));
        	nMode = (nMode + 1) % 4;
        }
        
        // Ending in mode 2 means one character was left over ("A" gives two symbols plus "!!");
        // mode 3 means two were left ("AB" gives three symbols plus "!").
        if(nMode == 2) {
        	result.append(PAD4_INDICATOR); // 2 padding bytes
        } else if(nMode == 3) {
        	result.append(PAD2_INDICATOR); // 1 padding byte
        }
        		
    	return result.toString();
    }

    public static String decode(String encodedText) {
    	StringBuffer result = new StringBuffer();
        int nMode = 0;
        int idx = 0;
        int inBytes = encodedText.length();
        char c;
        int alphaIdx;        
        int padBits = 0;

        if(encodedText.endsWith(PAD4_INDICATOR)) { // 2 padding bytes
        	padBits = 4;
        } else if(encodedText.endsWith(PAD2_INDICATOR)) { // 1 padding byte
        	padBits = 2;
        }

        // Padding symbols run through the loop like data; '!' is index 64, whose bits land only in
        // the characters trimmed afterwards.
        while(idx < inBytes) {
        	alphaIdx = _alphabet.indexOf(encodedText.charAt(idx++));
        	// last is read before the switch, so in modes 1 to 3 it points at the character
        	// started by the previous symbol.
        	int last = result.length() - 1;
        	
        	switch(nMode) {
        	case 0:
        		c = (char) (alphaIdx << 2);
        		result.append(c);
        		break;
        	case 1:
        		c = (char) ((alphaIdx & 0x30) >> 4);
        		result.setCharAt(last, (char) (result.charAt(last) | c));
        		
        		c = (char) ((alphaIdx & 0x0f) << 4);
        		result.append(c);
        		break;
        	case 2:
        		c = (char) ((alphaIdx & 0x3c) >> 2);
        		result.setCharAt(last, (char) (result.charAt(last) | c));
        		
        		c = (char) ((alphaIdx & 0x03) << 6);
        		result.append(c);
        		break;
        	default:
        		c = (char) alphaIdx;	
        		result.setCharAt(last, (char) (result.charAt(last) | c));
        	}
        	nMode = (nMode + 1) % 4;
        }
        
        if(padBits == 2 || padBits == 4) {
        	int padLen = padBits == 2 ? 1 : 2;
        	result.setLength(result.length() - padLen); // delete padding byte(s)
        }

        return result.toString();
    }

}
