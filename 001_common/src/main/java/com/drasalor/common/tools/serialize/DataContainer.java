/*
 * Keeps an ordered list of Data entries and serialises it as a run of structs that all carry tag
 * 500. readContents clears the list, then appends each tag-500 struct in stream order.
 * writeContents writes one struct per entry in list order, so a round trip keeps the order of the
 * entries.
 */
package com.drasalor.common.tools.serialize;

import com.drasalor.common.tools.exceptions.ComoException;

import java.util.ArrayList;
import java.util.List;

public class DataContainer extends StructuredBinary 
{
	private final static int CONDAT_Kenn_DATA = 500;
	
	/**
	 * Raw List; writeContents casts every element to Data, so any other element type throws
	 * ClassCastException there.
	 */
	List data;    // of Data
	
	public DataContainer()
	{
		data = new ArrayList();
	}

	public void add(Data  entry)
	{
		data.add(entry);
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
			case CONDAT_Kenn_DATA:
			{
				Data entry = new Data();
				this.readStructValue(entry);
				data.add(entry);
				break;
			}
			}
		}
	}

	public void writeContents() throws ComoException
	{
		for (int i=0; i<data.size(); i++)
		{
			this.writeStructValue(CONDAT_Kenn_DATA, (Data)data.get(i));
		}
	}
	
	
	public void clear()
	{
		data.clear();
	}

	
	public boolean equals(Object ref)
	{
		if (ref == this)
		{
			return true;
		}
		
		if (!(ref instanceof DataContainer))
		{
			return false;
		}
		
		DataContainer  obj = (DataContainer)ref;

		// List.equals needs the same size and matching entries, compared in order with
		// Data.equals.
		return data.equals(obj.data);
	}
	
	
	public boolean isEmpty()
	{
		if (data.size() == 0)
		{
			return true;
		}
		
		return false;
	}
	
	public int hashCode()
	{
		assert false : "hashCode not designed";
		return 42;
	}

}
