package com.drasalor.common.tools.datahandler;

/**
 * All provided command-ids (usually we have one command for each type).
 */
public final class CommandIds {
	
	/**
	 * select mutiple rows and return them in a result list
	 */
	public static final int SEL_ALL = 0;
	
	/**
	 * select one row and assign value to DataSet
	 */
	public static final int SEL_ROW = 1;
	
	/**
	 * delete one row (updates version tag, if supported)
	 */
	public static final int DEL_ROW = 2;
	
	/**
	 * insert one row (updates version tag, if supported)
	 */
	public static final int INS_ROW = 3;
	
	/**
	 * update one row (updates version tag, if supported)
	 */
	public static final int UPD_ROW = 4;

	/**
	 * select max value of table's key (only works for single-keys)
	 */
	public static final int SEL_MAXKEY = 5;

	/**
	 * update one row with version check (updates version tag, if supported)
	 */ 
	public static final int UPD_ROW_VCHECK = 8;

	/**
	 * update one row without version check (updates version tag, if supported)
	 */
	public static final int UPD_ROW_VFORCE = 9;
	
	/** perform user defined command on DataSets non-key fields */
	public static final int SQLCMD_USER = 10;

	/**
	 * select the row count
	 */
	public static final int SEL_COUNT = 11;
	
	/**
	 * select the all row count
	 */
	public static final int SEL_COUNT_ALL = 12;
	
	/**
	 * select exists
	 */
	public static final int SEL_EXISTS = 13;

	/**
	 * insert missing row if dataset not found (updates version tag, if supported)
	 */
	public static final int INS_MISS_ROW = 14;

	/**
	 * Private constructor
	 */
	private CommandIds() {}
}
