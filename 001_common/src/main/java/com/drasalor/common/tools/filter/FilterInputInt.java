package com.drasalor.common.tools.filter;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

/**
 * Input of long integer values (longs, ints, shorts, bytes).
 */
public class FilterInputInt extends FilterInput{
	//working variables
	long lvar=0;
	long val=0;
	short vorz=0;

	/**
	 * Creates a new Input-Filter for long values (longs, ints, shorts, bytes).
	 */
	public FilterInputInt(){
		this.val=0;
	}
	/**
	 * Gets the input long value
	 * @return the long value
	 */
	public long getLong(){return this.lvar;}
	/**
	 * Set the long value.
	 * @param n
	 */
	public void setLong(long n){this.lvar=n;}
	/**
	 * Clears this filter input (sets the long value to zero)
	 */
	public void clear(){this.lvar=0;}
	/**
	 * Input of an incoming character
	 * @param	filter - Filter object on which the character should be sent
	 * @param ch - character
	 * @return true if this Filter is finished (and may leave the input chain).
	 */
	@Override
	public boolean input(Filter filter,char ch)throws ComoException{
		boolean eof=false;
		ComoException exc=null;
		 if(ch>='0' && ch<='9'){
    		// 214748364 is Integer.MAX_VALUE/10. Digits are accepted while the value is at most
    		// this, so it stays at most 2147483649.
    		if (this.val>214748364) exc=new ComoException("Number overflow.",ErrorType.FLT_NUMBEROVERFLOW);
    		else{
      			this.val=this.val*10+(ch-'0');
      			if(this.vorz==0)	this.vorz=1;
    		}//esle appliable value
    	}//fi number character
    	else{
      		// A sign is accepted only before any digit.
      		if(this.val==0 && this.vorz==0){
        		if(ch=='-') this.vorz=-1;
        		else if(ch=='+') this.vorz=1;
        		else eof=true;	//termination character
      		}//fi optional "+" or "-"
      		else eof=true;	//termination character
    	}//esle not a number
    	if(exc!=null || eof){
      		// The terminating character, or the digit that overflowed, is put back for the next
      		// input; failures of unget are ignored.
      		try{filter.unget();}
      		catch(Exception e){}
      		//calculate and reset the current value 
      		if(eof){
        		if(this.vorz<0) this.val=-1*this.val;
      		}//fi eof
      		else this.val=0;
      		// lvar changes only when a number ends, so getLong() returns the previous result while
      		// parsing.
      		this.lvar=this.val;
      		this.vorz=0;
      		this.val=0;
    	}//fi exception or end of filter
    	if(exc!=null) throw exc;
      return eof;
  	}//boolean input(Filter,char)throws ComoException
}//class FilterInputInt
