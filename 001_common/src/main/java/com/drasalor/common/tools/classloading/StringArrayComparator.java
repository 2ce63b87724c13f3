/*
 * Walks both arrays up to the shorter length and returns the first non-zero element comparison.
 * E.g. [a, null] against [a, b] is negative at index 1, while [a] against [a, b] ties there and
 * the length comparison puts [a] first. Null arrays themselves throw NullPointerException.
 */
package com.drasalor.common.tools.classloading;

import java.util.Comparator;

/**
 * Compares string arrays element by element (<code>null</code> first); a shorter array that is a
 * prefix of the other comes first. Equal arrays compare as 0.
 */
public class StringArrayComparator implements Comparator<String[]>
{
  @Override
  public int compare(String[] a, String[] b)
  {
    int n = Math.min(a.length, b.length);
    for (int i = 0; i < n; i++)
    {
      int result = Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(a[i], b[i]);
      if (result != 0)
      {
        return result;
      }
    }
    return Integer.compare(a.length, b.length);
  }
}
