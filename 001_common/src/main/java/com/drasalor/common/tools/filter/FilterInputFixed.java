package com.drasalor.common.tools.filter;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.types.Fixed;

/**
 * Input of <code>Fixed</code>-values.
 */
public class FilterInputFixed extends FilterInput{
	Fixed fvar=new Fixed(0);
	int fganz=0;
	long fbruch=0;
	short vorz=0;
	int nkcount;
	boolean dezflag=false;

	/**
	 * Creates a new Fixed input Filter.
	 */
	public FilterInputFixed(){
		this.nkcount=0;
	}//new FilterInputFixed()
	/**
	 * Returns the input <code>Fixed</code>value.
	 * @return the <code>Fixed</code>value
	 */
	public Fixed getFixed(){return this.fvar;}
	/**
	 * Clears this input Filter (sets the <code>Fixed</code>value to 0)
	 */
	public void clear(){
		if(this.fvar!=null && this.fvar.getFixValue()!=0) {
			this.fvar=new Fixed(0);
		}
	}//clear()
	/**
	 * Input of an incoming character
	 * @param	filter - Filter object on which the character should be sent
	 * @param ch - character
	 * @return true if this Filter is finished (and may leave the input chain).
	 */
	@Override
	public boolean input(Filter filter,char ch)throws ComoException{
		boolean eof=false;
		int num=0;
		ComoException exc=null;
		if(ch>='0' && ch<='9'){
			num=ch-'0';
			if(this.dezflag){
				// At most five decimal digits are accepted.
				if(this.nkcount>=5){
					exc=new ComoException("Number overflow.",ErrorType.FLT_NUMBEROVERFLOW);
				}//fi number overflow
				else{
					this.fbruch=this.fbruch*10+num;
					this.nkcount++;
				}//esle appliable value
			}//fi decimals
			else{
				// Integer digits are taken while the value so far is at most 3276, so the integer
				// part stays at most 3276*10+9 = 32769.
				if(this.fganz>3276){
					exc=new ComoException("Number overflow.",ErrorType.FLT_NUMBEROVERFLOW);
				}//fi value too big
				else this.fganz=this.fganz*10+num;
			}//esle integer part
			// A digit without a sign means positive, and it also blocks any later sign character.
			if(this.vorz==0) this.vorz=1;
		}//fi number
		else{
			if (ch == '.'){
				// A second decimal point ends the number.
				if(this.dezflag) eof=true;
				else this.dezflag=true;
			}//fi decimal point
			else{
				// A sign is accepted only before any digit or decimal point.
				if(this.vorz==0 && this.fganz==0 && !this.dezflag){
					if(ch=='-') this.vorz=-1;
					else if(ch=='+') this.vorz=1;
					else eof=true;	//termination character
				}//fi optional "+" or "-"
				else eof=true;	//termination character
			}//esle no decimal point
		}//esle not a number
		if(exc!=null || eof){
			long val=0;
			//calculate the fixed value 
			if(eof){
				// The terminating character is given back so the input below in the chain receives
				// it as well.
				filter.unget();  //putback last character on filter chain
				if(this.fbruch!=0){
					// The fraction is padded to five digits, e.g. ".5" gives fbruch 50000.
					while(this.nkcount<5){
						this.fbruch=this.fbruch*10;
						this.nkcount++;
					}//elihw
					// This converts hundred-thousandths to 1/65536 units: x*65536/100000 =
					// x*2048/3125. Example: 50000 gives 32768.
					val=(this.fbruch<<11)/3125;
				}//fi decimals
				// The integer part occupies the upper 16 bits, e.g. 1.5 gives 65536+32768 = 98304.
				val+=(long)this.fganz<<16;
				if(this.vorz<0) val=-val;
			}//fi eof
			// On an error val stays 0, so the stored value becomes 0.
			this.fvar=new com.drasalor.common.tools.types.Fixed((int)val);
			this.fganz=0;
			this.fbruch=0;
			this.vorz=0;
			this.dezflag=false;
			this.nkcount=0;
		}//fi exception or end of filter
		if(exc!=null) throw exc;
		return eof;
	}//boolean input(Filter,char)throws ComoException
}//class FilterInputFixed
