package com.drasalor.common.tools.types;

import java.util.Comparator;

/**
 *	This class represents a single listbox entry, that stores a pair of integer key and string name.
 *
 *	Note: This class has a natural ordering that is inconsistent with equals.<p>
 */
public class LBEntry implements Comparable<LBEntry>, Cloneable
{
	/**
	 * Orders entries by key only; passing true reverses the order.
	 */
	public static class LBKeyCompare implements Comparator<LBEntry>
	{
		private boolean desc;

		public LBKeyCompare(boolean desc)
		{
			this.desc = desc;
		}

		@Override
		public int compare(LBEntry o1, LBEntry o2)
		{
			int result = (o1.getKey() - o2.getKey());
			// Descending order is the ascending result negated.
			if (desc)
				result = -result;
			return result;
		}
	};

	public static class LBNameCompare implements Comparator<LBEntry>
	{
		private boolean desc;

		public LBNameCompare(boolean desc)
		{
			this.desc = desc;
		}

		@Override
		public int compare(LBEntry o1, LBEntry o2)
		{
			// The name is never null (the constructor and setName reject it), so no null check is
			// needed here.
			int result = o1.getName().compareTo(o2.getName());
			if (desc)
				result = -result;
			return result;
		}
	};

	/**
	 * Key ID that stores a number.
	 *
	 */
    private int key;

    /**
     * Name of the list entry.
     */
	private String name;

	/**
	 * Constructs and initialises a LB Entry with key as an integer and name as a string.
	 *
	 * @param key
	 * @param name
	 */
	public LBEntry(int key, String name)
	{
	    // The name is kept non-null so that equals, toString and LBNameCompare can use it without
	    // checks.
	    if (name == null)
	        throw new IllegalArgumentException("name must not be null");

	    this.key = key;
		this.name = name;
	}

    /**
     * Returns the key as an integer.
     * @return Key
     */
    public int getKey()
    {
        return key;
    }

    /**
     * Returns the string name as a string.
     *
     * @return Name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Replaces name with the new value.
     *
     * @param name
     *            New name value.
     */
    public void setName(String name)
    {
        if (name == null)
            throw new IllegalArgumentException("name must not be null");

        this.name = name;
    }

    /**
     * Replaces key with the new integer value.
     *
     * @param key
     *            New integer key value.
     */
    public void setKey(int key)
    {
        this.key = key;
    }

	@Override
	public boolean equals(Object o)
	{
	    if (o instanceof LBEntry)
	    {
	        LBEntry entry = (LBEntry) o;
	        // Equality needs both key and name, while compareTo looks at the key only: entries
	        // 1/"a" and 1/"b" compare as 0 but are not equal.
	        if ((key == entry.key) && (name.equals(entry.name)))
	            return true;
	    }

	    return false;
	}

	@Override
	public int compareTo(LBEntry o)
	{
		return this.key - o.key;
	}

	@Override
	protected LBEntry clone()
	{
		// Copies through the constructor, so the clone holds the same non-null name.
		return new LBEntry(key, name);
	}

	@Override
	public int hashCode()
	{
	    // The key alone is enough because equal entries always share their key. Changing the key
	    // of an entry held in a hash-based collection leaves it under its old hash.
	    return key;
	}

	@Override
	public String toString()
	{
		StringBuilder strBuff = new StringBuilder("key=");
		strBuff.append(key);
		strBuff.append(", name=\"");
		strBuff.append(name);
		strBuff.append("\"");
		return strBuff.toString();
	}
}
