package com.drasalor.common.tools.database;

import com.drasalor.common.tools.types.Types;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

/**
 * Typed value holder. The setters fix the int type code: 1 short, 2 int, 3 float, 4 double, 5
 * String, 6 date, 7 time, 8 datetime, 9 blob, 12 BigDecimal, 16 long.
 */
public class DbValue {

	private int type;
	private Object value;
	
	/**
	 * Initializes type to 0
	 */
	public DbValue() {
		this.type = 0; 
	}
	/**
	 * Copy constructor. Creates a DbValue that is a deep copy of another DbValue.
	 * @param anOther An other DbValue object to copy. 
	 */
	public DbValue(DbValue anOther) {
		// Delegates to set, so a null argument throws NullPointerException.
		this.set(anOther);
	}
	
	public DbValue(int nType) {
		this.type = nType;
		this.value = null;
	}
   	
	/**
	 * converts the data into strings
	 */
	@Override
	public String toString() {
  		return new StringBuilder().append('(').append(Types.DbType.valueOf(this.type).toString()).append(')').append(' ').append( this.asStringValue() ).toString();
	}
	
	/**
	 * Types 9 and 10 never print their bytes. Unknown codes give "???" and a null value gives
	 * "null".
	 */
	public String asStringValue() {
	   	switch( this.type )
	   	{
	   		case 1:
	   		case 2:
	   		case 3:
	   		case 4:
	   		case 5:
	   		case 6:
	   		case 7:
	   		case 8:
	   		case 12:
	   		case 14:
	   		case 16:
  				return String.valueOf( this.value );
	   		case 9:
	   		case 10:
	   			return "BINARY-DATA";
	   		default: 
	   			return "???";
	   	}
	}

	public void clear() {
		this.type = 0;
		this.value = null;
	}
   
	/**
	 * Checks, if value in a DbValue object is NULL
	 * @return true or false
	 */
	public final boolean isNull() { 
		// A blob holding an empty byte array counts as null, like no value at all.
		return (this.value == null) || (this.type == 9 && this.value instanceof byte[] bytes && bytes.length == 0); 
	}
	/**
	 * Marks the value in a DbValue object as null or not null
	 * @param bNull true or false
	 */
	public final void setNull( boolean bNull )
	{ 
		if ( bNull ) {
			this.value = null;
		}      
		else {
			// Stores the object itself as a marker, so isNull turns false. The typed getters throw
			// ClassCastException until a real value is set.
			this.value = this;
		}
	}
	
	public final int getType() { 
		return this.type; 
	}
	public final void setType( int nType ) { 
  		// Changing the type drops the value, so a value never carries over to a type it was not
  		// set for.
  		clear();
		this.type = nType; 
	}   
	/**
	 * Read access to a short value: returns value
	 * @return value in a short format
	 */
	public final short getShort() { 
		// The getters only cast. A mismatched type throws ClassCastException, and a null value
		// throws NullPointerException in the primitive getters.
		return (Short) this.value; 
	}
	/**
	 * Read access to a BLOB value: returns value
	 * @return value in a BLOB format
	 */
	public final byte[] getBlob() { 
		return (byte[]) this.value; 
	}
	/**
	 * Read access to a Date value: returns value
	 * @return value in a Date format
	 */
	public final Date getDate() { 
		return (Date) this.value; 
	}
	/**
	 * Read access to a DateTime value: returns value
	 * @return value in a DateTime format
	 */
	public final Date getDateTime() { 
		return (Date) this.value; 
	}
	/**
	 * Read access to a Time value: returns value
	 * @return value in a Time format
	 */
	public final Date getTime() { 
		return (Date) this.value; 
	}
	/**
	 * Read access to a double value: returns value
	 * @return value in a double format
	 */
	public final double getDouble() { 
		return (Double) this.value; 
	}
	/**
	 * Read access to a float value: returns float value
	 * @return value in a float format
	 */
	public final float getFloat() { 
		return (Float) this.value; 
	}
	/**
	 * Read access to a long value: returns long number
	 * @return long value
	 */
	public final int getLong() { 
		// Returns the Integer stored by setLong under type 2.
		return (Integer) this.value; 
	}
	/**
	 * Read access to a long long value: returns long number
	 * @return long long value
	 */
	public final long getLongLong() { 
		return (Long) this.value; 
	}
	/**
	 * Returns BigDecimal value from a Number type
	 * @return BigDecimal value
	 */
	public final BigDecimal getNumber() { 
		return (BigDecimal) this.value; 
	}
	/**
	 * Returns a String value from a DbValue object
	 * @return a String value
	 *  */
	public final String getString() { 
		return (String) this.value; 
	}
	/**
	 * Adds a short value to a DbValue object
	 * @param value the new value to that object
	 * */
	public final void setShort( short value ) 
	{ 
		// Each setter sets type and value together, so the two always agree.
		this.type = 1; 
		this.value = value; 
	}
	/**
	 * Adds a BLOB value to a DbValue object
	 * @param value the new value to that object
	 * */
	public final void setBlob( byte[] value ) 
	{ 
		this.type = 9; 
		this.value = value; 
	}
	/**
	 * Adds a date value to a DbValue object
	 * @param value the new value to that object
	 * */
	public final void setDate( Date value ) 
	{ 
		this.type = 6; 
		this.value = value; 
	}
	/**
	 * Adds a date value to a DbValue object
	 * @param value the new value to that object
	 * */
	public final void setDateTime( Date value ) 
	{ 
		this.type = 8; 
		this.value = value; 
	}
	/**
	 * Adds a time value to a DbValue object
	 * @param value the new value to that object
	 * */
	public final void setTime( Date value ) 
	{ 
		this.type = 7; 
		this.value = value; 
	}
	/**
	 * Adds a double value to a DbValue object
	 * @param value the new value to that object
	 * */
	public final void setDouble( double value ) 
	{ 
		this.type = 4; 
		this.value = value; 
	}
	/**
	 * Adds a float value to a DbValue object
	 * @param value the new value to that object
	 * */
	public final void setFloat( float value ) 
	{ 
		this.type = 3; 
		this.value = value; 
	}
	/**
	 * Adds a long value to a DbValue object
	 * @param value the new value to that object
	 * */
	public final void setLong( int value ) 
	{ 
		this.type = 2; 
		this.value = value; 
	}
	/**
	 * Adds a long long value to a DbValue object
	 * @param value the new value to that object
	 * */
	public final void setLongLong( long value ) 
	{ 
		this.type = 16; 
		this.value = value; 
	}
	/**
	 * Adds a BigDecimal value to a DbValue object
	 * @param value the new value to that object
	 * */
	public final void setNumber( BigDecimal value ) 
	{ 
		this.type = 12; 
		this.value = value; 
	}
	/**
	 * Adds a String value to a DbValue object
	 * @param value the new value to that object
	 * */
	public final void setString( String value ) 
	{ 
		this.type = 5; 
		this.value = value; 
	}
	/**
	 * Dates and blobs are copied so later changes to the copy never reach aValue. Strings, numbers
	 * and boxed values are immutable and shared. A null value copies only the type.
	 */
	public void set( DbValue aValue )
	{
		this.type = aValue.type;
		this.value = aValue.value;
		if ( this.value != null ) {
			switch (this.type) {
				case 6:
				case 7:
				case 8:
					if (this.value instanceof Date date) {
						this.value = new Date(date.getTime());
					}
					break;
				case 9: 
					// Blob-Inhalt kopieren, damit die Kopie vom Original entkoppelt ist
					if (this.value instanceof byte[] bytes) {
						this.value = Arrays.copyOf(bytes, bytes.length);
					}
					break;
				default:
					break;
			}
		}
	}
	/**
	 * gibt den Wert zurück
	 * @return Object mit zugewiesenem Wert
	 */
	public Object getValue() {
		return this.value;
	}
}
