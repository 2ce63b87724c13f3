package com.drasalor.common.tools.misc;

import java.util.ArrayList;

/**
 * Compose and decompose a String array to/from a String. Each String array field will be length encoded and there will be no
 * separators used between the fields. This will save scanning time.
 * This is not the most effective serialization algorithm, because it uses a String.
 */
public class StringComposer
{

	/**
	 * Composes a String array into one String. Each encoded String value will be prepended with its length, followed by
	 * a ':'-separator.
	 * 
	 * @param ss String array to be composed. Must not contain null references.
	 * @return composed String
	 */
	public static String compose(String[] ss)
	{
		if (ss == null) {
			throw new IllegalArgumentException("<null> Strings are not allowed");
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < ss.length; i++) {
			if (ss[i] == null) {
				throw new IllegalArgumentException("<null> Strings are not allowed");
			}

			// The length counts UTF-16 chars, as decompose does. For example, {"ab", ""} gives
			// "2:ab0:".
			buf.append(ss[i].length()).append(":").append(ss[i]);
		}
		return buf.toString();
	}

	/**
	 * Decomposes a composed String into its original String array fields.
	 * 
	 * @param a String to be decomposed. Must not be <code>null</code>.
	 * @return String array
	 */
	public static String[] decompose(String a)
	{
		if (a == null) {
			throw new IllegalArgumentException("<null> Strings are not allowed");
		}
		ArrayList<String> list = new ArrayList<String>();
		StringBuffer buf = new StringBuffer(a);
		int len = 0;
		// Digits left over at the end with no ':' are dropped, so "2:ab3" gives {"ab"}.
		while (buf.length() > 0) {
			char c = buf.charAt(0);
			buf.deleteCharAt(0);
			if (c == ':') {
				// A declared length longer than the remaining text is rejected rather than
				// truncated.
				if (buf.length() < len) {
					throw new IllegalArgumentException("illegal length detected");
				}
				list.add(buf.substring(0, len));
				buf.delete(0, len);
				len = 0;
			} else if ((c >= '0') && (c <= '9')) {
				len *= 10;
				len += c - '0';
			} else {
				throw new IllegalArgumentException("digit expected, but encountered '" + c + "'");
			}

		}
		return list.toArray(new String[list.size()]);
	}
}
