package com.drasalor.common.tools.serialize;

/**
 * The Class DataTags.
 * 
 * DataTags holds the tag numbers of the control blob object
 * serialization
 * 
 */
public class DataTags {
	
	/** The Constant TagData. */
	public static final int TagData = 500;
	
	/** The Constant TagSigned8BitValue. */
	public static final int TagSigned8BitValue = 501;
	
	/** The Constant TagUnsigned8BitValue. */
	public static final int TagUnsigned8BitValue = 502;
	
	/** The Constant TagSigned16BitValue. */
	public static final int TagSigned16BitValue = 503;
	
	/** The Constant TagUnsigned16BitValue. */
	public static final int TagUnsigned16BitValue = 504;
	
	/** The Constant TagSigned32BitValue. */
	public static final int TagSigned32BitValue = 505;
	
	/** The Constant TagUnsigned32BitValue. */
	public static final int TagUnsigned32BitValue = 506;
	
	/** The Constant TagStringValue. */
	public static final int TagStringValue = 507;
	
	/** The Constant TagWidestringValue. */
	public static final int TagWidestringValue = 508;
	
	/** The Constant TagComplexDataContainer1. */
	public static final int TagComplexDataContainer1 = 509;
	
	/** The Constant TagComplexDataContainer2. */
	public static final int TagComplexDataContainer2 = 510;
	
	/** The Constant TagComplexDataData. */
	public static final int TagComplexDataData = 511;

}
