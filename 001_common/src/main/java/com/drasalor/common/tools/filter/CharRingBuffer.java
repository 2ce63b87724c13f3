package com.drasalor.common.tools.filter;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

/**
 * Characterbuffer for Filters
   */
class CharRingBuffer{
	//marker for buffer slots never written
	private static final int NOT_INITIALIZED=-1;
	/**every set value in this array is initialized to NOT_INITIALIZED*/
	int[] buf=null;
	int size=0;
	int bufIndex=0;
	int maxIndex=0;

	/**
	 * Creates a new instance of CharRingBuffer
	 * @param nSize - ring buffer size (internal charbuffer for chars sent to this CharRingBuffer)
	 */
	public CharRingBuffer(int nSize){
		this.size=nSize;
		// A size of zero or less falls back to 16384 slots.
		if(this.size<=0) this.size=16384;//16K buffer default if invalid size is set
		this.buf=new int[this.size];
		// Chars range from 0 to 65535, so -1 can only mean a slot that was never written; unget()
		// uses it to detect underflow.
		for(int i=0;i<this.size;i++) this.buf[i]=NOT_INITIALIZED;
	}//new CharRingBuffer(int)
	/**
	 * Add a character to the buffer
	 */
	public void add(char ch){
		// After add() exactly one character, the new one, is unread, and anything still unread is
		// skipped. A bufIndex equal to size is wrapped by get().
		this.bufIndex=this.maxIndex;
		if(this.maxIndex>=this.size) this.maxIndex=0;
		this.buf[this.maxIndex++]=ch;
	}//add(char)
	/**
	 * checks for buffered chars which are unread
	 * return is true if still more chars exist
	 */
	public boolean isMoreChar(){
		// The buffer is empty when the read position has caught up with the write position.
		if(this.maxIndex!=this.bufIndex) return true;
		return false;
	}//boolean isMoreChar()
	/**
	 * returns the next character
	 * @return the character
	 * @throws ComoException if no more characters are available
	 */
	public char get()throws ComoException{
		if(this.maxIndex!=this.bufIndex){
			if(this.bufIndex>=this.size) this.bufIndex=0;
			char ch=(char)this.buf[this.bufIndex++];
			return ch;
		}//fi

		throw new ComoException("No more characters available.",ErrorType.FLT_NO_MORE_CHAR);
	}//char get()
	/**
	 * returns to the last character
	 * Note that ungetting in debugger have an advance of one character!
	 * @throws ComoException if buffer underflow occurs.
	 */
	public void unget()throws ComoException{
		if(this.bufIndex==0) this.bufIndex=this.size-1;
		else this.bufIndex--;
		// Stepping back onto the write position or a never-written slot means no earlier character
		// exists. The position stays moved when this throws.
		if(this.bufIndex==this.maxIndex || this.buf[this.bufIndex]==NOT_INITIALIZED)
			{
			throw new ComoException("Buffer underflow.",ErrorType.FLT_BUFFERUNDERFLOW);
			}//fi nothing in the buffer
	}//ungetChar()
	/**
	 * Set given character as current character.
	 * Note: This will set some other value than last returned by {@link #get()}
	 * @param ch - character to set as current one
	 * @throws ComoException if buffer underflow occurs.
	 */
	public void unget(char ch)throws ComoException{
		if(this.bufIndex==0) this.bufIndex=this.size-1;
		else this.bufIndex--;
		// This checks only the write position, not unwritten slots, and overwrites the slot so the
		// next get() returns ch.
		if(this.bufIndex==this.maxIndex){
			throw new ComoException("Buffer underflow.",ErrorType.FLT_BUFFERUNDERFLOW);
		}//fi nothing in the buffer
		else this.buf[this.bufIndex]=ch;
	}//void unget(char)
}//class CharRingBuffer
