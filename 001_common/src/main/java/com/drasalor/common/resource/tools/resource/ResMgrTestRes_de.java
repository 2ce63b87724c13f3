package com.drasalor.common.resource.tools.resource;

import com.drasalor.common.tools.resource.ListResource;

/**
 * <pre>
 * Reference implementation class containing the german test resources which
 * are needed e.g. for JUnit tests.
 * </pre>
 * 
 */
public class ResMgrTestRes_de extends ListResource {
	
	/**
	 * Constant to describe the resource value of the TestResources.
	 */
	public static final String RESVALUE = "wert";
	
	/**
	 * This array is used as the data-backend for the german resource.
	 */
	private static final Object[][] contents = {
	    { ResMgrTestRes.RESKEY, ResMgrTestRes_de.RESVALUE }
	};
	
	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.resource.ListResource#getContents()
	 */
	@Override
	protected Object[][] getContents() {
		// Returns the shared static array itself, so every caller sees the same single row pairing
		// ResMgrTestRes.RESKEY with the German value "wert".
		return contents;
	}
	
} // End of class ResMgrTestRes_de
