package com.drasalor.common.tools.database;

import com.drasalor.common.tools.types.Types;

/**
 * A DbValue with direction flags for a statement parameter. New and cleared bindings are input
 * only.
 */
public class DbBinding extends DbValue {
	
	//TODO: @NotNull (initialized)
	private boolean inputParameter;
	//TODO: @NotNull (initialized)
	private boolean outputParameter;
	
	/**
	 * Default constructor. Creates a DbBinding object that is initially inParam=true and outParam=false.
	 */
	public DbBinding() {
		this.inputParameter = true;
		this.outputParameter = false;
	}

	/**
	 * Copy constructor. Creates a DbBinding object that is a copy of anOther.
	 * <p>See: {@link #DbBinding(int, boolean, boolean)}, {@link #set(DbValue) set(DbValue)}</p>
	 * @param anOther another DbBinding object
	 */
	public DbBinding(DbBinding anOther) {
		// The value is copied as in DbValue.set, so dates and blobs are not shared with anOther.
		super(anOther);
		this.inputParameter = anOther.isInputParameter();
		this.outputParameter = anOther.isOutputParameter();
	}

	/**
	 * Detailed constructor. Creates a DbBinding object with the Type "nType", and the values for inParam and outParam.
	 * <p> See: {@link #DbBinding(DbBinding) DbBinding(DbBinding)}, {@link #set(DbValue) set(DbValue)}, {@link com.drasalor.common.tools.database.DbValue#DbValue(int)} </p>
	 * @param nType the type, that will be saved in the DbBinding object.
	 * @param bInputParameter if TRUE, then the imputParameter value in the DbBinding object is true.
	 * @param bOutputParameter if TRUE, then the outpuParameter value in the DbBinding object is true.
	 */
	public DbBinding(int nType, boolean bInputParameter, boolean bOutputParameter) {
		super(nType);
		this.inputParameter = bInputParameter;
		this.outputParameter = bOutputParameter;
	}

	/**
	 * Converts the data into strings.
	 * @return String Representation of a DbBinding object.
	 */
	@Override
	public String toString() {
		//Return-Wert
		StringBuilder toStringBuilder = new StringBuilder("[DbBinding: type=");
		// The text after "type=" is the direction: "in", "out", "in/out", or nothing when neither
		// flag is set.
		if ( this.inputParameter ) {
			toStringBuilder.append("in");
		}
		if ( this.outputParameter ) {
			toStringBuilder.append( this.inputParameter ? "/out" : "out" );
		}
		toStringBuilder.append(", value=").append( super.toString() ).append(']');
		return toStringBuilder.toString();
	}

   	/**
   	 * Log form is "(TYPE)value". For output parameters "<OutParam>" replaces the value.
   	 */
   	public String toLogString() {
   		//Hilfsvariablen
   		StringBuilder toLogStringBuilder = new StringBuilder();
   		//Zusammenführen von Strings mit unterschiedlichem Datentyp
		toLogStringBuilder.append('(');
		toLogStringBuilder.append(Types.DbType.valueOf(getType()).toString());
		toLogStringBuilder.append(')');
		if ( this.outputParameter ) {
			toLogStringBuilder.append("<OutParam>");
		} else {
			toLogStringBuilder.append( this.asStringValue() );
		}
   		//Rückgabe
  		return toLogStringBuilder.toString();
   	}

   	/**
   	 * Clears the value and sets the inputParameter value to TRUE and the outputParameter value to FALSE.
   	 */
	@Override
	public void clear() {
		// Resetting the flags as well lets a pooled binding be reused as a plain input parameter.
		super.clear();
		this.inputParameter = true;
		this.outputParameter = false;
  	}
   	
	/**
	 * Returns the inputParameter value.
	 * @return true or false.
	 */
	public boolean isInputParameter() { return this.inputParameter; }

	/**
	 * Changes the inputParameter value.
	 * @param b the new value.
	 */
	public void setInputParameter( boolean b ) { this.inputParameter = b; }

	/**
	 * Returns the outpuParameter value.
	 * @return the outpuParameter value.
	 */
	public boolean isOutputParameter() { return this.outputParameter; }

	/**
	 * Changes the outputParameter value.
	 * @param b the new value.
	 */
	public void setOutputParameter( boolean b ) { this.outputParameter = b; }

}
