package com.drasalor.common.tools.types;

import com.drasalor.common.tools.misc.NumberTools;
import com.drasalor.common.tools.misc.StringTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Represents a range of pages.
 */
public final class PageRange implements Comparable<PageRange>, Iterable<Integer>
{
	/** The first page. */
	private final int mFirstPage;

	/** The last page. */
	private final int mLastPage;

    /**
     * A range from plain string "[firstpage]" (for one page) or "[firstpage]-[lastpage]". "[firstpage]" resp
     * "[lastpage]" must be an integer >= 0. If only firstpage is specified, the range covers that single page.
     * An empty string gives the range of page 0.
     *
     * @param plainString 		the plain string to parse
     * @return the PageRange instance
     */
	public static PageRange valueOf(String plainString)
	{
	    int firstPage = 0;
	    int lastPage = 0;

	    if (!StringTools.isEmpty(plainString))
	    {
	        // split drops trailing empty parts, so "5-" is page 5 alone. A leading '-' leaves an
	        // empty first part, so "-5" fails as an invalid first page.
	        String[] arr = plainString.split(Pattern.quote("-"));
	        if (arr.length > 0)
	        {
	            try
	            {
	                firstPage = Integer.parseInt(arr[0]);
	                lastPage = firstPage;
	            }
	            catch (NumberFormatException e)
	            {
	                throw new IllegalArgumentException("First page not valid: " + plainString);
	            }
	        }

            if (arr.length > 1)
            {
                try
                {
                    lastPage = Integer.parseInt(arr[1]);
                }
                catch (NumberFormatException e)
                {
                    throw new IllegalArgumentException("Last page not valid: " + plainString);
                }
            }

            // This is checked after parsing, so "1-x-3" reports an invalid last page rather than
            // too many pages.
            if (arr.length > 2)
                throw new IllegalArgumentException("Too many pages: " + plainString);
	    }

	    // A reversed string such as "7-3" is accepted; the constructor swaps it into 3-7.
	    return new PageRange(firstPage, lastPage);
	}

    /**
     * Creates a consolidated list of ranges
     *
     * @return sorted list in which overlapping and adjacent ranges are merged
     */
    public static List<PageRange> consolidate(List<PageRange> ranges)
    {
        List<PageRange> newRanges = new ArrayList<PageRange>();

        if (ranges.size() > 0)
        {
            // Sorts a copy, so the caller's list keeps its order.
            ranges = new ArrayList<PageRange>(ranges);
            Collections.sort(ranges);
            newRanges.add(ranges.get(0));
            int n = ranges.size();
            for (int i = 1; i < n; i++)
            {
                int lastIndex = newRanges.size() - 1;
                PageRange current = newRanges.get(lastIndex);
                PageRange next = ranges.get(i);
                // Adjacent ranges merge too: 1-3 and 4-6 become 1-6, while 1-3 and 5-6 stay
                // separate. Math.max keeps 1-10 when the next range 2-3 lies inside it.
                if (current.getLastPage() + 1 >= next.getFirstPage())
                {
                    current = new PageRange(current.getFirstPage(), Math.max(current.getLastPage(), next.getLastPage()));
                    newRanges.set(lastIndex, current);
                }
                else
                    newRanges.add(next);
            }
        }

        return newRanges;
    }

	/**
	 * Creates a PageRange as a copy of the source range.
	 *
	 * @param pageRange The source range to be copied.
	 */
	public PageRange(PageRange pageRange)
	{
	    this(pageRange.mFirstPage, pageRange.mLastPage);
	}

	/**
	 * Creates the range. If the first page is greater than the last page, both are
	 * swapped. If the values are negative, an exception is thrown.
	 *
	 * @param firstPage First page.
	 * @param lastPage Last page.
	 */
	public PageRange(int firstPage, int lastPage)
	{
	    // Bounds are swapped before the check, so the message names the ordered range. After
	    // construction, first <= last always holds and both are >= 0.
	    if (firstPage <= lastPage)
		{
			mFirstPage = firstPage;
			mLastPage = lastPage;
		}
		else
		{
			mFirstPage = lastPage;
			mLastPage = firstPage;
		}

		if ((mFirstPage < 0) || (mLastPage < 0))
			throw new IllegalArgumentException("Invalid range: " + this);
	}

	/**
	 * Getter for the first page.
	 *
	 * @return First page.
	 */
	public int getFirstPage()
	{
		return mFirstPage;
	}

	/**
	 * Getter for the last page.
	 *
	 * @return Last page.
	 */
	public int getLastPage()
	{
		return mLastPage;
	}

	/**
	 * Returns the number of pages in the range (last - first + 1).
	 *
	 * @return Number of pages.
	 */
	public int getNumPages()
	{
		return mLastPage - mFirstPage + 1;
	}

	/**
	 * Returns if the page range contains another page range.
	 *
	 * @return <code>true</code> if the other range is contained, otherwise <code>false</code>.
	 */
	public boolean contains(PageRange pageRange)
	{
		boolean bContains = false;
		if (pageRange != null)
			bContains = contains(pageRange.mFirstPage, pageRange.mLastPage);

		return bContains;
	}

	/**
	 * Returns if the page range contains the defined range.
	 *
	 * @return <code>true</code> if the other range is contained, otherwise <code>false</code>.
	 */
	public boolean contains(int firstPage, int lastPage)
	{
		return (mFirstPage <= firstPage) && (mLastPage >= lastPage);
	}

	/**
	 * @see java.lang.Object#hashCode()
	 * @return Hashcode.
	 */
	@Override
	public int hashCode()
	{
		// Example: range 2-5 gives 31 * 33 + 5 = 1028.
		return (31 * (31 + mFirstPage)) + mLastPage;
	}

	/**
	 * Compares to another page range.
	 *
	 * @param obj Object to compare against.
	 * @return <code>true</code> if the object represents the same range, otherwise <code>false</code>.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;

		if (obj == null)
			return false;

		if (obj.getClass() != getClass())
			return false;

		PageRange that = (PageRange) obj;

		if (that.mFirstPage != mFirstPage)
			return false;

		if (that.mLastPage != mLastPage)
			return false;

		return true;
	}

	/**
	 * Returns a string description.
	 *
	 * @return String.
	 */
	@Override
	public String toString()
	{
		String str = "page " + mFirstPage;

		if (mFirstPage != mLastPage)
			str = str + " to " + mLastPage;

		return str;
	}

	/**
	 * Returns a string description, not like {@link #toString()}.
	 *
	 * @return String.
	 */
	public String toStringPlain()
	{
		// Always writes both bounds, e.g. "7-7" for one page; valueOf parses this back to the same
		// range.
		return mFirstPage + "-" + mLastPage;
	}

	/**
	 * Orders by first page, then by last page. It returns 0 only for equal ranges, so it is
	 * consistent with equals.
	 */
	@Override
	public int compareTo(PageRange that)
	{
		if (mFirstPage < that.mFirstPage)
			return -1;
		else if (mFirstPage > that.mFirstPage)
			return 1;
		else if (mLastPage < that.mLastPage)
			return -1;
		else if (mLastPage > that.mLastPage)
			return 1;
		else
			return 0;
	}

	/**
	 * This method moves the current page range to the target page range.
	 * The new first page keeps the oddity of this range's first page, so it is the first page
	 * of the target range or the page after it.
	 * Maybe, source must be shortened to fit into the range of the destination.
	 *
	 * @param targetRange range to fit into.
	 * @return new moved page range
	 */
	public PageRange move(final PageRange targetRange)
	{
		// Example: moving 3-5 (odd start, three pages) into 10-20 starts at 11 and ends at 13. A
		// one-page target 10-10 gives 10-10, since the start cannot pass the target's last page.
		int newFirstPage = targetRange.getFirstPage();

		// Keep the oddity of the start pages.
		if (NumberTools.isOdd(getFirstPage()) != NumberTools.isOdd(targetRange.getFirstPage()))
			newFirstPage = Math.min(targetRange.getFirstPage() + 1, targetRange.getLastPage());

		int newLastPage = Math.min(newFirstPage + getNumPages() - 1, targetRange.getLastPage());

		return new PageRange(newFirstPage, newLastPage);
	}

	/**
	 * This method returns an iterator for the current page range.
	 *
	 * @return {@inheritDoc}
	 */
	@Override
	public Iterator<Integer> iterator()
	{
		return new Iterator<Integer>()
		{
			private int page = mFirstPage;

			@Override
			public boolean hasNext()
			{
				return mLastPage >= page;
			}

			@Override
			public Integer next()
			{
				// Does not check hasNext(); past the last page it keeps counting
				// instead of throwing an exception.
				return page++;
			}

			@Override
			public void remove()
			{
				throw new UnsupportedOperationException();
			}
		};
	}
}
