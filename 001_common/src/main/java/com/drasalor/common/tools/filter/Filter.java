package com.drasalor.common.tools.filter;

import com.drasalor.common.tools.exceptions.ComoException;

import java.util.Stack;

/**
 * Filters chained on an input stack.
 */
public class Filter{
	//data
  /**
   * Input stack
   */
	Stack filterStack;
	/**
	 * Primary character input of this instance
	 */
	FilterInput primaryInput;
	/**
	 * Current character input
	 */
	FilterInput currentInput;
	/**
	 * Input buffer
	 */
	CharRingBuffer charInput;
	/**
	 * last handled character
	 */
	char lastChar;
	/**
	 * handled character counter of this instance
	 */
	int charCount;
	/**
	 * Line character counter of this instance.
	 */
	int lineCharCount;
	/**
	 * Line counter of this instance.
	 */
	int lineCount;
	/**
	 * Logging flag of this instance.
	 */
	boolean logFlag;
	/**
	 * Log buffer of this instance.
	 */
	StringBuilder logBuf=new StringBuilder();
  	/**
  	 * Creates a new instance of the Filter class. 
  	 * @param filterInput - Input filter, which reads direct from external input.
  	 * Typical values for this are:
  	 * <br>FilterInputFixed (<code>Fixed</code>-values)
  	 * <br>FilterInputInt   (<code>Integer</code>-values)
  	 * <br>FilterInputString ("Strings")
  	 */
  	public Filter(FilterInput filterInput){
    	this.filterStack=new Stack();
    	this.charInput=null;
    	lastChar=0;
    	this.primaryInput=filterInput;
    	logFlag=false;
	}//new Filter(FilterInput)
	/**
	 * Removes a filter from the filter stack.
	 **/
	public void popInput(){
		if(!this.filterStack.empty()){
			this.filterStack.pop();
			if(!this.filterStack.empty()){
				// Pop plus push reads the new top without removing it; currentInput becomes that
				// top, or null when the stack is empty.
				this.currentInput=(FilterInput)this.filterStack.pop();
				this.filterStack.push(this.currentInput);
			}//fi still more filters on stack
			else this.currentInput=null;
		}//fi filters exist
	}//popInput()
  /**
	 * Pushes a filter on top of the stack.
	 * @param filterInput - Filter which should be pushed on top of the input stack.
	 */
	public void pushInput(FilterInput filterInput){
		if(filterInput==null) throw new IllegalArgumentException();
		this.filterStack.push(filterInput);
		this.currentInput=filterInput;
	}//pushInput
  	/**
	 * Starts input chain. The primary character input is defined while the Filter
	 * object is created ( Filter(FilterInput) ).
	 */
	public void start(){
		if(this.primaryInput==null) throw new IllegalArgumentException();
    	this.currentInput=null;
    	this.lastChar=0;
    	this.lineCount=0;
    	this.charCount=0;
    	this.lineCharCount=0;
    	this.logFlag=false;
    	// Each start() gets a fresh 256-slot buffer, so unread characters from an earlier run are
    	// dropped.
    	this.charInput=new CharRingBuffer(256);
    	this.filterStack.clear();
    	// The primary input sits at the bottom of the stack and is reached again once everything
    	// above it is popped.
    	this.pushInput(this.primaryInput);
	}//start()
	/**
	 * stop() sends the "end of data"-tag to the current output ("no error" character).
	 */
	public void stop(){
    	if(this.currentInput==null) return;
    	// Errors from the final END_FILTER are ignored. cancel() then sends END_FILTER to each
    	// remaining input from top to bottom and pops them all.
    	try{this.putChar(FilterInput.END_FILTER);}
    	catch(Exception e){}
    	this.cancel();
	}//stop()
	/**
	 * cancel() sends the "end of data"-tag to all outputs. ("no error" character).
	 */
	public void cancel(){
    	while(this.currentInput!=null){
    		try{this.currentInput.input(this,FilterInput.END_FILTER);}
      		catch(Exception e){}
      		this.popInput();
    	}//elihw still more filters available
  	}//cancel()
	/**
	 * Puts a character into the character input.
	 * @param	ch - Character
	 * @throws ComoException if the error could not be handled by any input
	 */
	public void putChar(char ch)throws ComoException{
		boolean bEndFilter;
		ComoException exc;
	    //count lines and chars
    	if(ch=='\n' && this.lastChar!='\r'){
	    	this.lineCharCount=0;
	    	this.lineCount++;
    	}//fi LF read
    	if(ch=='\r'){
    		this.lineCharCount=0;
    		this.lineCount++;
    	}//fi CR read
    	this.charCount++;
    	this.lineCharCount++;
    	this.lastChar=ch;
    	//log raw data of all incoming characters
    	if(this.logFlag){
    		if(ch=='\0') this.logBuf.append('\0');
    		else this.logBuf.append(ch);
    	}//fi log enabled
		//put character on top of the input stack
    	this.charInput.add(ch);
    	exc=null;
    	// One character may pass through several inputs. An input that finishes is popped, and if
    	// it called unget() the same character is replayed to the input below.
    	while(exc==null 
    			&& this.currentInput!=null 
    			&& this.charInput.isMoreChar()){
      		ch=this.charInput.get();
    		try{
    			//note: Here any currentInput maybe exchanged with another one!
      			bEndFilter=this.currentInput.input(this,ch);
      			if(bEndFilter) this.popInput();
    		}//yrt
    		catch(ComoException e){
    			//try to error handling - ignoring exceptions of the error handlers
      			exc=e;
      			// The failing input is removed first. Each input below may handle the error; one
      			// that returns it gets END_FILTER and is popped too, until one returns null or the
      			// stack is empty.
      			this.popInput();
      			while(exc!=null && this.currentInput!=null){
      				exc=this.currentInput.handleError(this,exc);
	        		if(exc!=null){
	        			try{this.currentInput.input(this,FilterInput.END_FILTER);}
	        			catch(Exception ex){}
	          		this.popInput();
	        		}//fi error was not resolved
      			}//elihw
    		}//yrt
    		if(ch==FilterInput.END_FILTER
    			&& this.currentInput!=null
    			&& exc==null
    			&& !this.charInput.isMoreChar()){
    			// An END_FILTER that ended the current input is put back so the next input down
    			// also sees end of data.
    			this.charInput.unget();
    		}//fi unget END_FILTER if not consumed by any Filter
    	}//elihw
    	// An error reaches the caller only when no remaining input handled it.
    	if(exc!=null) throw exc;
	}//putChar(char)
	/**
	 * Sets the internal pointer of character input back to the last read character.
	 */
	public void unget()throws ComoException{
		this.charInput.unget();
	}//unget()
  	/**
	 * Starts recording (and logging) of input lines. NOTE: All data will be logged (not only user content).
	 */
	public void startLog(){
		this.logBuf.setLength(0);
		this.logFlag=true;
	}//startLog()
	/**
	 * Stops recording (and logging) of input lines.
	 */
	public void stopLog(){this.logFlag=false;}
	/**
	 * Returns the recorded input information.
	 * @return the input data
	 */
	public String getLog(){return this.logBuf.toString();}

}//class Filter
