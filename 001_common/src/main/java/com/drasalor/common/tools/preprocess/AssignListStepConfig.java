package com.drasalor.common.tools.preprocess;

import com.drasalor.common.tools.types.IntArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Produce a String by taking entries of form "name=value,.." and joining them together.
 * The result is stored in the configured field or appended as a new field.
 */
public class AssignListStepConfig extends AbstractStepConfig
{

	/**
	 * Definition of the list entry fields: <name> = <value>	==> contents extracted from the referenced fields
	 *                                      "name" = <value>	==> fixed name
	 *                                      <name> = ""		==> empty values (length 0) 
	 */
	public static class ListEntryConf
	{
		/**
		 * A negative nameIdx means the fixed name is used. The addListEntry methods ensure either
		 * nameIdx >= 0 or a non-empty name.
		 */
		private int nameIdx;
		private String name;
		private int valueIdx;
		private boolean takeEmpty;
		
		/**
		 * @param nIdx	index of the name field, negative for using the fixed name
		 * @param name  fixed name, null for taking the name from nIdx
		 * @param vIdx  content index
		 * @param takeEmpty determine, if empty contents for this index causes to take this field or not 
		 */
		private ListEntryConf(int nIdx, String name, int vIdx, boolean takeEmpty)
		{
			this.nameIdx = nIdx;
			this.name = name;
			this.valueIdx = vIdx;
			this.takeEmpty = takeEmpty;
		}
		
		public int getNameIdx()
		{
			return this.nameIdx;
		}
		
		public String getName()
		{
			return this.name;
		}
		
		public int getValueIdx()
		{
			return this.valueIdx;
		}
		
		public boolean takeEmpty() 
		{
			return this.takeEmpty;
		}
		
	}


	
	/**
	 * Definition for the separator between the list entries.
	 */
	private char separator;
	
	/**
	 * Definition for the separator between the name and the value in the list
	 */
	private char assign;
	
	/**
	 * field index for the combined string. If -1, a new filed is added at the 
	 * end. This creates a new field, which is used for further processing 
	 */
	private int field;
	
	/**
	 * entries to join into the list
	 */
	private List<ListEntryConf> fieldList;
	
	/**
	 * Defaults: ',' between entries, '=' between name and value, and the result is appended as a
	 * new field.
	 */
	public AssignListStepConfig()
	{
		super();
		this.separator = ',';
		this.assign = '=';
		this.field = -1;
		this.fieldList = new ArrayList<>();
	}
	
	/**
	 * field may be negative to append a new field. A zero char is rejected as separator or assign.
	 */
	public AssignListStepConfig(char separator, char assign, int field)
	{
		super();
		if (separator==0) {
			throw new IllegalArgumentException("Separator must not be 0");
		}
		if (assign==0) {
			throw new IllegalArgumentException("Assign must not be 0");
		}
		this.separator = separator;
		this.assign = assign;
		this.field = field;
		this.fieldList = new ArrayList<>();
	}
	
	public void addListEntry(int nameIdx, int valueIdx, boolean takeEmpty)
	{
		if (nameIdx < 0) {
			throw new IllegalArgumentException("Name index must not be < 0");
		}
		if (valueIdx < 0) {
			throw new IllegalArgumentException("Value index must not be < 0");
		}
		this.fieldList.add(new ListEntryConf(nameIdx, null, valueIdx, takeEmpty));
	}
	

	public void addListEntry(String name, int valueIdx, boolean takeEmpty)
	{
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("Name must not be empty");
		}
		if (valueIdx < 0) {
			throw new IllegalArgumentException("Value index must not be < 0");
		}
		this.fieldList.add(new ListEntryConf(-1, name, valueIdx, takeEmpty));
	}
	
	/**
	 * Hands every value index, and every name index taken from a field, to addUni.
	 */
	public void addDelete(IntArray delArr)
	{
		for (int idx = 0; idx < this.fieldList.size(); idx++) {
			ListEntryConf entryConf = this.fieldList.get(idx);
			delArr.addUni(entryConf.getValueIdx());
			if (entryConf.getNameIdx() >= 0) {
				delArr.addUni(entryConf.getNameIdx());
			}
		}
	}
		
	/**
	 * A config without entries is rejected by AssignListPreprocessStep.addConfig.
	 */
	public boolean isValid()
	{
		if (this.fieldList.size() > 0) {
			return true;
		}
		return false;
	}
	
	public char getSeparator()
	{
		return this.separator;
	}
	
	public char getAssign()
	{
		return this.assign;
	}

	public int getField()
	{
		return this.field;
	}

	/**
	 * Only the target field, -1 for a new one; entry indices are not included.
	 */
	public int maxField()
	{
		int maxIdx = this.field;
		return maxIdx;
	}
	
	public int entryCount()
	{
		return this.fieldList.size();
	}
	
	public ListEntryConf getEntryDef(int idx)
	{
		return this.fieldList.get(idx);
	}
}
