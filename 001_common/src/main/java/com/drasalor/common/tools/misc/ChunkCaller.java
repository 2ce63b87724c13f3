package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.exceptions.ComoException;

import java.util.List;

/**
 * Short framework to batch slower operations and force it into chunks. If work has to be done on a problem set it is too
 * large this class could help to run this more efficiently: If a callback or even a sql-statement is called too many
 * times, the system is busy of switching on the calls. The method <i>work</i> gets a List of the given problem set. The
 * method <i>call</i> divided the problem set to chunks against a max size. It is still called within the context of the
 * caller.
 *
 * @param <T>
 *            type of the elements within the problem set given to the constructor
 */
public abstract class ChunkCaller<T> {

	private final List<T> items;
	private final int chunkSize;

	public ChunkCaller(List<T> items, int chunkSize) {
		this.items = items;
		this.chunkSize = chunkSize;
	}

	public void call() throws ComoException {
		// A chunkSize of zero or less, or a list no longer than chunkSize, gives one call with the
		// whole list.
		if (chunkSize > 0 && items.size() > chunkSize) {
			// Example: 10 items with chunkSize 4 give the ranges 0-4, 4-8 and 8-10.
			for (int i = 0, n = items.size(); i < n; i += chunkSize) {
				// avoid IndexOutOfBoundsException:
				final int toIndex = Math.min(n, i + chunkSize);
				// subList is a view backed by items, so items must not be structurally changed
				// while work runs.
				work(items.subList(i, toIndex));
			}
		} else {
			work(items);
		}
	}

	/**
	 * Processes one chunk of the items.
	 *
	 * @param chunk the items of this chunk, or all items if no splitting is needed
	 * @throws ComoException if processing the chunk fails
	 */
	protected abstract void work(List<T> chunk) throws ComoException;

}
