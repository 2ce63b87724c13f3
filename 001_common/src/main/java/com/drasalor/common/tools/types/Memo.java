/*
 * Keeps lines of text in insertion order together with a running total of their characters, so
 * getCharCount needs no scan; each method that adds or removes a line updates that total in step
 * with the list.
 */
package com.drasalor.common.tools.types;

import java.util.ArrayList;

/**
 * 	This class represents a memo field. It is a handler which takes
 * 	multi-line string.
 *
 */
public class Memo
{
	ArrayList texts = new ArrayList();
	int len = 0;

	public Memo()
	{
	}

	public Memo(Memo memo)
	{
		for (int i = 0; i < memo.texts.size(); i++)
		{
			String str = (String) memo.texts.get(i);
			texts.add(str);
			len += str.length();
		}
	}

	public void clear()
	{
		texts.clear();
		len = 0;
	}

	public int getLineCount()
	{
		return texts.size();
	}

	public int getCharCount()
	{
		return len;
	}

	public void addLine(String line)
	{
		// Empty lines are silently dropped, so they never count as lines; a null line throws
		// NullPointerException here.
		if (line.length() > 0)
		{
			texts.add(line);
			len += line.length();
		}
	}

	public void insLine(int index, String line)
	{
		if (line.length() > 0)
		{
			texts.add(index, line);
			len += line.length();
		}
	}

	public void delLine(int index)
	{
		// An index at or past the end is ignored; a negative index still reaches remove and
		// throws.
		if (index < texts.size())
		{
			len -= ((String) texts.remove(index)).length();
		}
	}

	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		// Lines are joined without separators: "ab" and "cd" give "abcd".
		for (int i = 0; i < texts.size(); i++)
			buf.append(texts.get(i));
		return buf.toString();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Memo))
			return false;
		else
			return texts.equals(((Memo) obj).texts);
	}

	/**
	 * Returns a particular line with given index.
	 *
	 * @param index
	 * @return String
	 */
	public String getLine(int index)
	{
		return (String) texts.get(index);
	}

	@Override
	public int hashCode()
	{
		// A constant keeps equal memos hashing alike whatever their lines.
		return 42;
	}
}
