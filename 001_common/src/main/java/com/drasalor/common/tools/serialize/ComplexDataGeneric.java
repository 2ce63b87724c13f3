/*
 * Same layout and tag numbers as ComplexData, but with GenericBinary members in place of the two
 * DataContainer lists, so the same stream can be read without interpreting the container contents.
 * readContents clears every member, then reads tags until eof and passes each struct to the member
 * whose tag matches, ignoring any other tag. writeContents emits container, data and container2 in
 * that fixed order.
 */
package com.drasalor.common.tools.serialize;

import com.drasalor.common.tools.exceptions.ComoException;

public class ComplexDataGeneric extends StructuredBinary 
{
	private final static int CONDAT_Kenn_DATA_CONTAINER = 509;
	private final static int CONDAT_Kenn_DATA_CONTAINER2 = 510;
	private final static int CONDAT_Kenn_DATA = 511;
	
	public GenericBinary container;
	public Data data;
	public GenericBinary container2;
	
	
	public ComplexDataGeneric()
	{
		container = new GenericBinary();
		data = new Data();
		container2 = new GenericBinary();
	}
	
	public void readContents() throws ComoException
	{
		
		this.clear();
		
		Tag tag = new Tag();
		while (!this.eof)
		{
			this.readTag(tag);
			if (this.eof) break;
			switch (tag.tag)
			{
			case CONDAT_Kenn_DATA_CONTAINER:
				this.readStructValue(this.container);
				break;
			case CONDAT_Kenn_DATA_CONTAINER2:
				this.readStructValue(this.container2);
				break;
			case CONDAT_Kenn_DATA:
				this.readStructValue(this.data);
				break;
			}
		}
	}

	public void writeContents() throws ComoException
	{
		this.writeStructValue(CONDAT_Kenn_DATA_CONTAINER, this.container);
		this.writeStructValue(CONDAT_Kenn_DATA, this.data);
		this.writeStructValue(CONDAT_Kenn_DATA_CONTAINER2, this.container2);
	}
	
	
	public void clear()
	{
		container.clear();
		data.clear();
		container2.clear();
	}
	
	
	/**
	 * The parameter shadows the data field, so bare data means the argument and this.data means
	 * the field.
	 */
	public boolean equals(Object data)
	{
		if (data == this)
		{
			return true;
		}
		
		if (!(data instanceof ComplexDataGeneric))
		{
			return false;
		}
		
		ComplexDataGeneric  obj = (ComplexDataGeneric)data;
		if (this.data.equals(obj.data) &&
			this.container.equals(obj.container) &&
			this.container2.equals(obj.container2))
		{
			return true;
		}
		
		return false;
	}
	
	
	public boolean isEmpty()
	{
		// Data.isEmpty always returns false, so this method always returns false.
		if (container.isEmpty() && data.isEmpty() && container2.isEmpty())
		{
			return true;
		}
		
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
