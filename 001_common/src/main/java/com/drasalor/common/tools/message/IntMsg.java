/*
 * Carries one int or an int array; a null values field marks single-value mode, and contains, size
 * and get each branch on it.
 */
package com.drasalor.common.tools.message;

public class IntMsg implements IMsg
{
	int value;
	int[] values;


	public IntMsg(int value)
	{
		this.value = value;
		// Null here selects single-value mode, where size is 1.
		this.values = null;
	}


	public IntMsg(int[] values)
	{
		this.value = 0;

		if (values != null)
		{
			// The array is copied; a null argument becomes an empty array, so size is then 0 and
			// get always throws.
			this.values = new int[values.length];
			System.arraycopy(values, 0, this.values, 0, this.values.length);
		}
		else
		{
			this.values = new int[0];
		}
	}


	public final boolean contains(int value)
	{
		if (this.values == null)
		{
			return this.value == value;
		}
		else
		{
			for (int i=0; i<this.values.length; i++)
			{
				if (this.values[i] == value)
				{
					return true;
				}
			}

			return false;
		}
	}


	public final int size()
	{
		return this.values == null ? 1 : this.values.length;
	}


	public final int get(int index)
	{
		if (this.values == null)
		{
			if (index == 0)
			{
				return this.value;
			}
			else
			{
				throw new IndexOutOfBoundsException();
			}
		}
		else if (index >= 0 && index < this.values.length)
		{
			return this.values[index];
		}
		else
		{
			throw new IndexOutOfBoundsException();
		}
	}

}
