package com.drasalor.common.tools.filter;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

/**
 * Input of string values.
 */
public class FilterInputString extends FilterInput{
	String str=null;
	StringBuilder tstr=new StringBuilder();
	char delim='\"';
	boolean escflag;

	public FilterInputString(){
		this.escflag=false;
	}
	public FilterInputString(char delimiter){
		this.delim=delimiter;
		this.escflag=false;
	}
	/**
	 * Gets the input string
	 * @return the string
	 */
	public String getString(){
		// getString() never returns null; an unset string reads as empty.
		if(this.str==null) this.str=new String();
		return this.str;
	}
	/**
	 * Clears this input filter (sets the string to null).
	 */
	public void clear(){
		this.str=null;
		this.tstr.setLength(0);
	}
	/**
	 * Input of a character
	 * @param	filter - Filter (which reads from the character input)
   * @param ch - character
	 * @return true if this Filter is finished (and may leave the input chain) and
	 * false if more input characters must be send
	 */
	@Override
	public boolean input(Filter filter,char ch)throws ComoException{
		boolean eof=false;
    	ComoException exc=null;
    	if(ch==FilterInput.END_FILTER){
      		// End of data before the closing delimiter is an error. A non-empty earlier result is
      		// reset to empty, while null stays null.
      		if(this.str!=null && this.str.length()>0) this.str=new String();
    		exc=new ComoException("Unexpected end of data.",ErrorType.FLT_UNEXPECTED_EOF);
    	}//fi end of data
    	else if(ch==this.delim && !this.escflag){
    		this.str=this.tstr.toString();
    		eof=true;
    	}//fi end of character string
    	else{
    		// A backslash makes the next character literal and is itself dropped: \" gives " and
    		// \\ gives \.
    		if(this.escflag) this.escflag=false; //escape characters
    		else if(ch=='\\') this.escflag=true;
    		if(!this.escflag) this.tstr.append(ch); //all other characters
    	}//esle element of character string
    	if(eof || exc!=null){ //end of string or error 
      		// The state is reset so the next string starts clean.
      		this.escflag=false;
      		this.tstr.setLength(0);
    	}//fi eof of character string or error
    	if(exc!=null) throw exc;
    	return eof;
	}//input(Filter,char)

}//class FilterInputString
