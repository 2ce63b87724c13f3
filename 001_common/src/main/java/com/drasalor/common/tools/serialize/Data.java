/*
 * One record of eight tagged scalar and string fields that is read from and written to the
 * StructuredBinary stream. readContents reads tags until eof and stores each recognised tag's
 * value in its field, so the fields may arrive in any order. writeContents always writes all eight
 * fields in one fixed order. The constructor calls clear, so a new record starts with zero numbers
 * and empty strings.
 */
package com.drasalor.common.tools.serialize;

import com.drasalor.common.tools.exceptions.ComoException;

public class Data extends StructuredBinary 
{
	/**
	 * These bounds are the 32-bit Integer limits widened to long, not the Long limits.
	 */
	public final static long LONG_MIN = Integer.MIN_VALUE;
	public final static long LONG_MAX = Integer.MAX_VALUE;
	
	private final static int DATA_Kenn_UNSIGNED_CHAR = 502;
	private final static int DATA_Kenn_SIGNED_CHAR = 501;
	private final static int DATA_Kenn_UNSIGNED_SHORT = 504;
	private final static int DATA_Kenn_SIGNED_SHORT = 503;
	private final static int DATA_Kenn_UNSIGNED_LONG = 506;
	private final static int DATA_Kenn_SIGNED_LONG = 505;
	private final static int DATA_Kenn_STRING = 507;
	private final static int DATA_Kenn_WIDESTRING = 508;
	
	/**
	 * The 8-bit and 16-bit values are kept in int, which can hold both the signed and the unsigned
	 * range without wrapping.
	 */
	public int signed8BitValue;
	public int unsigned8BitValue;
	public int signed16BitValue;
	public int unsigned16BitValue;
	/**
	 * The 32-bit fields are long because an unsigned 32-bit value can reach 4294967295, beyond
	 * Integer.MAX_VALUE.
	 */
	public long signed32BitValue;
	public long unsigned32BitValue;
	public String stringValue;
	public String widestringValue;
	
	
	public Data()
	{
		this.clear();
	}
	
	public void readContents() throws ComoException
	{
		// Unlike the container classes, this does not call clear first, so a field whose tag is
		// absent from the stream keeps its previous value.
		Tag tag = new Tag();
		while (!this.eof)
		{
			this.readTag(tag);
			if (this.eof) break;
			// A tag that matches no case is ignored, and no field changes.
			switch (tag.tag)
			{
			case DATA_Kenn_SIGNED_CHAR:
				this.signed8BitValue = this.readSignedCharValue();
				break;
			case DATA_Kenn_UNSIGNED_CHAR:
				this.unsigned8BitValue = this.readUnsignedCharValue();
				break;
			case DATA_Kenn_SIGNED_SHORT:
				this.signed16BitValue = this.readSignedShortValue();
				break;
			case DATA_Kenn_UNSIGNED_SHORT:
				this.unsigned16BitValue = this.readUnsignedShortValue();
				break;
			case DATA_Kenn_SIGNED_LONG:
				this.signed32BitValue = this.readSignedLongValue();
				break;
			case DATA_Kenn_UNSIGNED_LONG:
				this.unsigned32BitValue = this.readUnsignedLongValue();
				break;
			case DATA_Kenn_STRING:
				this.stringValue = this.readStringValue();
				break;
			case DATA_Kenn_WIDESTRING:
				this.widestringValue = this.readWidestringValue();
				break;
			}
		}
	}

	public void writeContents() throws ComoException
	{
		this.writeSignedCharValue(DATA_Kenn_SIGNED_CHAR, this.signed8BitValue);
		this.writeUnsignedCharValue(DATA_Kenn_UNSIGNED_CHAR, this.unsigned8BitValue);
		this.writeSignedShortValue(DATA_Kenn_SIGNED_SHORT, this.signed16BitValue);
		this.writeUnsignedShortValue(DATA_Kenn_UNSIGNED_SHORT, this.unsigned16BitValue);
		this.writeSignedLongValue(DATA_Kenn_SIGNED_LONG, this.signed32BitValue);
		this.writeUnsignedLongValue(DATA_Kenn_UNSIGNED_LONG, this.unsigned32BitValue);
		this.writeStringValue(DATA_Kenn_STRING, this.stringValue);
		this.writeWidestringValue(DATA_Kenn_WIDESTRING, this.widestringValue);
	}
	
	
	public void clear()
	{
		this.signed8BitValue = 0;
		this.unsigned8BitValue = 0;
		this.signed16BitValue = 0;
		this.unsigned16BitValue = 0;
		this.signed32BitValue = 0L;
		this.unsigned32BitValue = 0L;
		this.stringValue = "";
		this.widestringValue = ""; 
	}
	
	
	public boolean equals(Object data)
	{
		if (data == this)
		{
			return true;
		}
		
		if (!(data instanceof Data))
		{
			return false;
		}
		
		Data  obj = (Data)data;
		// Compares all eight fields; the strings are compared by content with String.equals.
		if (this.signed8BitValue == obj.signed8BitValue &&
			this.unsigned8BitValue == obj.unsigned8BitValue &&
			this.signed16BitValue == obj.signed16BitValue &&
			this.unsigned16BitValue == obj.unsigned16BitValue &&
			this.signed32BitValue == obj.signed32BitValue &&
			this.unsigned32BitValue == obj.unsigned32BitValue &&
			this.stringValue.equals(obj.stringValue) &&
			this.widestringValue.equals(obj.widestringValue))
		{
			return true;
		}
		
		return false;
	}
	
	
	public boolean isEmpty()
	{
		// Always false, even right after clear, so a record always counts as having content.
		return false;
	}
	
	public int hashCode()
	{
		// Returns a constant, so equal objects share a hash; with assertions enabled, every call
		// throws AssertionError.
		assert false : "hashCode not designed";
		return 42;
	}

}
