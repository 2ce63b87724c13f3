package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.dataset.DataSet;
import com.drasalor.common.tools.exceptions.ComoException;

/**
 * This interface is used to map own data fields to the fields of a data set.
 */
public interface IDataFieldMapper
{
	/**
	 * Mapping own fields to dataset fields
	 * 
	 * @param ds - the data set to map the fields to
	 * @throws ComoException if the mapping fails
	 */
	public abstract <T extends DataSet> void accept(T ds) throws ComoException;

}
