package com.drasalor.common.tools.scripting;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.types.IntArray;

import java.util.HashMap;
import java.util.Map;

/**
 * repository of the functions known to the interpreter
 */
public class CMFunctionRepository {
	
	// internal function ids >= 2000 for string manipulation
	public static final int CMPARSER_FUNCTION_SUBSTRING			= 2001;
	// function ids for string processing
	public static final int CMPARSER_FUNCTION_FIND				= 2002;
	// function ids >= 2000 for string manipulation
	public static final int CMPARSER_FUNCTION_LENGTH			= 2003;
	// function ids >= 2000 for string manipulation
	public static final int CMPARSER_FUNCTION_ROUND				= 2004;
	// function ids >= 2000 for string manipulation
	public static final int CMPARSER_FUNCTION_NUMBER			= 2005;
	// function ids >= 2000 for string manipulation
	public static final int CMPARSER_FUNCTION_INSERT			= 2006;

	// internal marker for last script function
	public static final int CMPARSER_LAST_FUNCTION		= 2006;
	
	// list of established internal function ids ordered ascending
	private IntArray functionIds = new IntArray();
	
	// list of function descriptors
	private Map<String, CMFunctionInfo> functionMap;
	
	
	/**
	 * default constructor that establishes all required data structures
	 */
	public CMFunctionRepository() {
		// setup the list with default functions
		functionIds.setSortFlag( true);
		functionMap = new HashMap<String, CMFunctionInfo>();
		// The parameter counts set here decide how many argument expressions CMExecutor reads for
		// each call.
		try {
			// just the usual string functions 
			addFunctionInfo( "substring", 
					CMPARSER_FUNCTION_SUBSTRING, 3);
			addFunctionInfo( "find", 
					CMPARSER_FUNCTION_FIND, 2);
			addFunctionInfo( "length", 
					CMPARSER_FUNCTION_LENGTH, 1);
			addFunctionInfo( "round", 
					CMPARSER_FUNCTION_ROUND, 2);
			addFunctionInfo( "number", 
					CMPARSER_FUNCTION_NUMBER, 2);
			addFunctionInfo( "insert", 
					CMPARSER_FUNCTION_INSERT, 3);
		}
		catch( ComoException e) {
			// the default ids are distinct, so this is ignored
		}
	}
	
	
	/**
	 * add a function to the list of known functions
	 *  
	 * @throws ComoException
	 */
	public final void addFunctionInfo( 
			// function name
			String name, 
			// id of function for executing of script
			int id, 
			// count of arguments for function
			int paramCount) 
			throws ComoException {
		// Ids must be unique, else INVALID_ARGUMENT. CMExecutor treats only tokens 2000 to 2999 as
		// calls, and 2001 to 2006 are taken by built-ins.
		if (functionIds.find( id) >= 0) {
			throw new ComoException( 
				"Duplicate function id",
				ErrorType.INVALID_ARGUMENT);
		}
		// getFunctionInfo lowercases as well, so lookups ignore case.
		name = name.toLowerCase();
		functionIds.add( id);
		// Adding an existing name with a new id replaces the map entry, while the old id stays in
		// functionIds and remains reserved.
		functionMap.put(name, new CMFunctionInfo(name, id, paramCount));
	}
	

	/**
	 * retrieve descriptor for function; if name is unknown to interpreter 
	 * this will return null
	 */
	public final CMFunctionInfo getFunctionInfo( 
			String name) {
		// do a simple map search
		return functionMap.get(name.toLowerCase());
	}
}
