package com.drasalor.common.tools.datahandler;

/**
 * Binding (name<->data) types for DataHandler.
 */
final class BindTypes {

	/**
	 * No binding, command ouput contains binding id's, eg.
	 * "SELECT ? as id, ? as name" returns columns 'id' and 'name'
	 */
	public static final int ROW_BINDUNKNOWN = 0;

	/**
	 * No binding, command returns only one row
	 */
	public static final int ROW_BINDNONE = 1;
	
	/**
	 * Binds all DataSet data to named inputs/ouputs, eg. 
	 * "DELETE * FROM Artikel WHERE ArtikelID = %I"
	 */
	public static final int ROW_BINDALL = 2;

	/**
	 * Binds key fields (and optional version) of DataSet to named inputs/ouputs.
	 */
	public static final int ROW_BINDKEY = 3;

	/**
	 * Binds DataSet data to named inputs/ouputs, no check or update of version
	 * field, eg. "DELETE * FROM Artikel WHERE ArtikelID = %I"
	 */
	public static final int ROW_BINDNOVERSION = 5;

	/**
	 * private constructor.
	 */
	private BindTypes() {}

}
