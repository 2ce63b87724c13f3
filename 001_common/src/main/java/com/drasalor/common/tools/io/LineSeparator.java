/*
 * Named line-ending character sequences, each exposed through the public value field.
 */
package com.drasalor.common.tools.io;

public enum LineSeparator
{

	WINDOWS("\r\n"),
	MAC("\r"),
	UNIX("\n");

	public final String value;

	private LineSeparator(String value)
	{
		this.value = value;
	}

}
