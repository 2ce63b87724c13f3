/*
 * Holds the settings the decimal set step reads through its getters: the field positions to
 * convert, a decimal count and a decimal character, with getMaxIndex giving the highest listed
 * position.
 */
package com.drasalor.common.tools.preprocess;

import java.text.DecimalFormatSymbols;

public class DecimalSetStepConfig extends AbstractStepConfig {

	private int[] decimals;
	private int decCount;
	private char decChar;

	public DecimalSetStepConfig() {
		decimals=null;
		decCount=2;
		decChar='.';
	}
	
	public DecimalSetStepConfig(int[] decimals, int decCount, char decChar) {
		this.decimals=decimals;
		this.decCount=decCount;
		this.decChar=decChar;
		// A count of zero falls back to 2, the same as the default constructor; setDecCount
		// applies no such fallback.
		if (this.decCount==0) {
			this.decCount=2;
		}
		// A NUL character is replaced by the default locale's decimal separator.
		if (this.decChar=='\0') {
			DecimalFormatSymbols decimalSymbols=new DecimalFormatSymbols();
			this.decChar=decimalSymbols.getDecimalSeparator();
		}
	}
	
	/**
	 * @return the decimals
	 */
	public int[] getDecimals() {
		return decimals;
	}
	/**
	 * @param decimals the decimals to set
	 */
	public void setDecimals(int[] decimals) {
		this.decimals = decimals;
	}
	/**
	 * @return the decCount
	 */
	public int getDecCount() {
		return decCount;
	}
	/**
	 * @param decCount the decCount to set
	 */
	public void setDecCount(int decCount) {
		this.decCount = decCount;
	}
	/**
	 * @return the decChar
	 */
	public char getDecChar() {
		return decChar;
	}
	/**
	 * @param decChar the decChar to set
	 */
	public void setDecChar(char decChar) {
		this.decChar = decChar;
	}
	
	@Override
	public boolean isValid() {
		return true;
	}

	/**
	 * For {3, 0, 5} this returns 5; it returns -1 when decimals is null or empty, and any negative
	 * entry throws.
	 */
	public int getMaxIndex() {
		int maxIdx=-1;
		if (decimals!=null) {
			for (int idx=0;idx<decimals.length;idx++)
			{
				if (decimals[idx]<0) {
					throw new IllegalArgumentException("Negative index not allowed");
				}
				if (decimals[idx]>maxIdx) {
					maxIdx=decimals[idx];
				}
			}
		}
		return maxIdx;
	}
	
}
