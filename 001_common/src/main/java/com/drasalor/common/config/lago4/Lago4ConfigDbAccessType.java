package com.drasalor.common.config.lago4;

/** Supported types from lago-db-config. */
public enum Lago4ConfigDbAccessType
{

	/** The config represents a jdbc connection. */
	JDBC("jdbc"),
	/** The config represents a remote connection. */
	RDB("rdb"),
	/** The config represents an oracle connection. */
	ORACLE("oracle");

	private final String value;
	/**
	 * Creates the enum.
	 * @param value  Type of the enum.
	 */
	private Lago4ConfigDbAccessType(String value)
	{
		this.value = value;
	}
	/**
	 * Get the string value of the enum.
	 * @return  <code>jdbc</code>, <code>rdb</code> or <code>oracle</code>
	 */
	public String getValue()
	{
		return value;
	}
	/**
	 * Converts a string value into an Lago4ConfigDbAccessType enum.
	 * @param value  <code>jdbc</code>, <code>oracle</code> or <code>rdb</code>
	 */
	public static Lago4ConfigDbAccessType getEnum(String value)
	{
		Lago4ConfigDbAccessType result = null;
		for (Lago4ConfigDbAccessType type : values())
		{
			// Exact, case-sensitive match; unknown or null input yields null instead of an
			// exception.
			if (type.value.equals(value))
			{
				result = type;
				break;
			}
		}
		return result;
	}
}
