package com.drasalor.common.tools.scripting;

import com.drasalor.common.tools.exceptions.ComoException;

/**
 * interface for data objects that are required by interpreter for operation
 */
public interface IVariableResolver {
	
	public boolean validVariable( 
			// name to be checked
			String name);
	
	/**
	 * return variable value for name
	 * @param name name of variable
	 * @return value stored in variable
	 * @throws ComoException 
	 */
	public String getVariableValue( String name)
			throws ComoException;
}
