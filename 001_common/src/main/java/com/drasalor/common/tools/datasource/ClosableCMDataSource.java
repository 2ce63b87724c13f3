package com.drasalor.common.tools.datasource;

/**
 * Holds an instance of the CMDataSource to be closable.
 */
public class ClosableCMDataSource implements AutoCloseable
{
	private CMDataSource datasouce;

	/**
	 * Constructor.
	 * 
	 * @param datasouce CMDataSource
	 */
	public ClosableCMDataSource(CMDataSource datasouce)
	{
		this.datasouce = datasouce;
	}

	@Override
	public void close() throws Exception
	{
		// A null data source is allowed, and closing then does nothing, so try-with-resources
		// works without a pool.
		if (this.datasouce != null)
			this.datasouce.disconnect();
	}

	/**
	 * Returns the wrapped instance of the CMDataSource.
	 * 
	 * @return CMDataSource
	 */
	public CMDataSource getDatasouce()
	{
		return this.datasouce;
	}

}
