package com.drasalor.common.resource.tools.resource;

import com.drasalor.common.tools.resource.ListResource;

/**
 * <pre>
 * Reference implementation class containing the english test resources which
 * are needed e.g. for JUnit tests.
 * </pre>
 * 
 */
public class ResMgrTestRes_en extends ListResource {
	
	/**
	 * Constant to describe the resource value of the TestResources.
	 */
	public static final String RESVALUE = "value";
	
	/**
	 * This array is used as the data-backend for the english resource.
	 */
	private static final Object[][] contents = {
	    { ResMgrTestRes.RESKEY, ResMgrTestRes_en.RESVALUE }
	};
	
	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.resource.ListResource#getContents()
	 */
	@Override
	protected Object[][] getContents() {
		// ResMgrTestRes inherits this class without overriding anything, so both the base resource
		// and the English one map ResMgrTestRes.RESKEY to "value".
		return contents;
	}
	
} // End of class ResMgrTestRes_en
