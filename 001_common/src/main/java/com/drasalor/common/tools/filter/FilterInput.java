package com.drasalor.common.tools.filter;

import com.drasalor.common.tools.exceptions.ComoException;

/**
 * The interface to filter input implementations.
 * Input data (and error handling) are connected by character streams.
 */
public abstract class FilterInput{
	/**
	 * End character of input. The Filters call this function automatically with the "end of input" 
	 * character (char 0) if end of data processing is reached.
	 */
	public static final char END_FILTER='\0';
	/**
	 * Input of an incoming character
	 * @param	filter - Filter object on which the character should be sent
	 * @param ch - character
	 * @return true if this Filter is finished (and may leave the input chain).
	 */
	public abstract boolean input(Filter filter,char ch)throws ComoException;
	/**
	 * Receives an Exception raised by an input above this one in the input chain.
	 * Returns null if the error has been handled; otherwise the returned Exception is passed
	 * on to the next input in the chain and this input is removed from the chain.
	 * The default implementation returns the given Exception.
	 * @param filter - Filter object the error occurred on
	 * @param exc - the error
	 * @return null if handled, otherwise the Exception to forward
	 */
	public ComoException handleError(Filter filter,ComoException exc) {
		// Returning the exception makes Filter send END_FILTER to this input and pop it.
		return exc;
	}

}//class FilterInput
