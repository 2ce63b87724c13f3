package com.drasalor.common.resource.tools.resource;

/**
 * <pre>
 * Reference implementation class containing test resources which are needed
 * e.g. for JUnit tests.
 * </pre>
 * 
 */
public class ResMgrTestRes extends ResMgrTestRes_en {
	
	/**
	 * Constant to describe the resource key of the TestResources.
	 * The values for this key can be looked up in all other resource-classes
	 * in this package.
	 */
	public static final String RESKEY = "reskey";
	
	// NO NEED TO <OVERRIDE> CONTENT HERE
} // End of class ResMgrTestRes
