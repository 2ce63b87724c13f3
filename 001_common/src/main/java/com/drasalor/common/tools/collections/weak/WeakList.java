/*
 * Keeps list elements only through WeakReference wrappers, so the garbage collector may reclaim
 * them while they are listed. One list of references is guarded by a read-write lock. Most reads
 * first call clearCollected, which swaps in a copy without collected references and then leaves
 * the read lock held for the caller to release in its finally block. set, add(int, T) and
 * remove(int) skip that cleanup and index the raw list. Iterators, arrays and sublists are built
 * from copies taken under the lock.
 */
package com.drasalor.common.tools.collections.weak;

import com.drasalor.common.nullable.NonNullByDefault;
import com.drasalor.common.nullable.Nullable;
import com.drasalor.common.tools.collections.Function;
import com.drasalor.common.tools.collections.Iterables;
import com.drasalor.common.tools.collections.Lists;
import com.drasalor.common.tools.collections.Predicate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class WeakList<T> implements List<T> {

	/**
	 * Reassigned, not only mutated, by clearCollected, removeAll and clear.
	 */
	private volatile List<WeakReference<T>> internalList = new ArrayList<WeakReference<T>>();
	private volatile ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private final Function<WeakReference<T>, T> toObject = new Function<WeakReference<T>, T>() {

		@Nullable
		@Override
		public T apply(WeakReference<T> in) {
			return in.get();
		}
	};
	private final Predicate<WeakReference<T>> isUncollected = new Predicate<WeakReference<T>>() {
		@Override
		public boolean apply(WeakReference<T> element) {
			return element.get() != null;
		}
	};
	/**
	 * Used by addAll; a null element yields a reference that the next cleanup drops.
	 */
	private final Function<T, WeakReference<T>> toReference = new Function<T, WeakReference<T>>() {
		@Override
		public WeakReference<T> apply(T in) {
			return new WeakReference<T>(in);
		}
	};

	public WeakList() {
	}

	public WeakList(Collection<T> elements) {
		addAll(elements);
	}

	@Override
	public int size() {
		try {
			// Counts references alive at cleanup; one collected afterwards still counts until the
			// next cleanup.
			clearCollected(true);
			int ret = internalList.size();
			return ret;
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Under the write lock, replaces internalList with a new list holding only live references.
	 * With downGradeOnFinish set, the caller must release the read lock this leaves held.
	 */
	private void clearCollected(boolean downGradeOnFinish) {
		try {
			lock.writeLock().lock();
			internalList = Lists.filter(internalList, isUncollected);
		} finally {
			if (downGradeOnFinish) {
				// Taking the read lock before releasing the write lock downgrades with no gap,
				// which ReentrantReadWriteLock allows, so no writer can change the list before the
				// caller reads it.
				lock.readLock().lock();
			}
			lock.writeLock().unlock();
		}
	}

	@Override
	public boolean isEmpty() {
		try {
			clearCollected(true);
			return internalList.isEmpty();
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public boolean contains(@Nullable final Object o) {
		try {
			clearCollected(true);
			return Lists.exists(internalList, new Predicate<WeakReference<T>>() {
				@Override
				public boolean apply(WeakReference<T> e) {
					T t = e.get();
					// A null argument matches a reference whose referent was collected after the
					// cleanup.
					return (o == null) ? t == null : o.equals(t);
				}
			});
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public Iterator<T> iterator() {
		// The result iterates a copy of the list taken at this call; later changes are not seen.
		// Collected referents are skipped.
		List<WeakReference<T>> snapshot;
		try {
			lock.readLock().lock();
			snapshot = new ArrayList<WeakReference<T>>(internalList);
		} finally {
			lock.readLock().unlock();
		}
		return Iterables.filter(Iterables.transform(snapshot, toObject), new Predicate<T>() {
			@Override
			public boolean apply(T element) {
				return element != null;
			}
		}).iterator();
	}

	@Override
	public Object[] toArray() {
		try {
			clearCollected(true);
			return Lists.transform(internalList, toObject).toArray();
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public <E> E[] toArray(E[] a) {
		try {
			clearCollected(true);
			return Lists.transform(internalList, toObject).toArray(a);
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	@NonNullByDefault(false)
	public boolean add(T e) {
		// A null element is refused with false, unlike addAll and add(int, T).
		if (e != null) {
			try {
				lock.writeLock().lock();
				return internalList.add(new WeakReference<T>(e));
			} finally {
				lock.writeLock().unlock();
			}
		}
		return false;
	}

	@Override
	public boolean remove(@Nullable final Object o) {
		boolean ret;
		try {
			lock.writeLock().lock();
			// Finds the first reference whose referent equals o; List.remove then removes that
			// exact reference, since WeakReference keeps Object's identity equality.
			ret = internalList.remove(Iterables.find(internalList, new Predicate<WeakReference<T>>() {
				@Override
				public boolean apply(WeakReference<T> element) {
					T t = element.get();
					return (o == null) ? t == null : o.equals(t);
				}
			}));
		} finally {
			lock.writeLock().unlock();
			clearCollected(false);
		}
		return ret;
	}

	@Override
	public boolean containsAll(@Nullable final Collection<?> c) {
		try {
			clearCollected(true);
			return Lists.transform(internalList, toObject).containsAll(c);
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {
		boolean ret = false;
		try {
			// Wrapping runs before locking. Example: adding [a, null] wraps both, but the second
			// has no referent, so the cleanup below leaves only a.
			List<WeakReference<T>> references = Lists.transform(c, toReference);
			lock.writeLock().lock();
			ret = internalList.addAll(references);
		} finally {
			lock.writeLock().unlock();
		}
		clearCollected(false);
		return ret;
	}

	@Override
	public boolean addAll(int index, Collection<? extends T> c) {
		boolean ret = false;
		try {
			List<WeakReference<T>> references = Lists.transform(c, toReference);
			lock.writeLock().lock();
			// The index counts raw entries, including collected references not yet cleared, so it
			// can differ from the positions get reports.
			ret = internalList.addAll(index, references);
		} finally {
			lock.writeLock().unlock();
		}
		clearCollected(false);
		return ret;
	}

	@Override
	public boolean removeAll(@Nullable final Collection<?> c) {
		if (c == null) {
			return false;
		} else {
			try {
				lock.writeLock().lock();
				// Keeps references whose referent is not in c; collected ones have a null
				// referent, so they go too when c contains null. Example: [a, b, collected] with c
				// = [b] becomes [a, collected]; sizes 3 and 2 differ, so the result is true.
				List<WeakReference<T>> filtered = Lists.filter(internalList, new Predicate<WeakReference<T>>() {
					@Override
					public boolean apply(WeakReference<T> element) {
						return !c.contains(element.get());
					}
				});
				boolean ret = internalList.size() != filtered.size();
				internalList = filtered;
				return ret;
			} finally {
				lock.writeLock().unlock();
			}
		}
	}

	@Override
	public boolean retainAll(@Nullable Collection<?> c) {
		throw new UnsupportedOperationException("retainAll");
	}

	@Override
	public void clear() {
		try {
			lock.writeLock().lock();
			internalList = new ArrayList<WeakReference<T>>();
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	@Nullable
	public T get(int index) {
		try {
			clearCollected(true);
			// The index counts references alive at cleanup; null means the referent was collected
			// since then.
			return internalList.get(index).get();
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	@Nullable
	public T set(int index, T element) {
		try {
			lock.writeLock().lock();
			// No cleanup, so the index counts uncleared entries. The returned old element is null
			// if it was collected, and a null element is dropped by the next cleanup.
			return internalList.set(index, new WeakReference<T>(element)).get();
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public void add(int index, T element) {
		try {
			lock.writeLock().lock();
			internalList.add(index, new WeakReference<T>(element));
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	@Nullable
	public T remove(int index) {
		try {
			lock.writeLock().lock();
			// Raw indexing as in set; returns null when the removed referent was already
			// collected.
			return internalList.remove(index).get();
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public int indexOf(@Nullable final Object o) {
		try {
			clearCollected(true);
			// Positions count references alive at cleanup, the same indexes get uses.
			return Lists.indexOf(internalList, new Predicate<WeakReference<T>>() {

				@Override
				public boolean apply(WeakReference<T> element) {
					T t = element.get();
					return (o == null) ? t == null : o.equals(t);
				}
			});
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public int lastIndexOf(@Nullable final Object o) {
		try {
			clearCollected(true);
			return Lists.lastIndexOf(internalList, new Predicate<WeakReference<T>>() {

				@Override
				public boolean apply(WeakReference<T> element) {
					T t = element.get();
					return (o == null) ? t == null : o.equals(t);
				}
			});
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	@NonNullByDefault(false)
	public ListIterator<T> listIterator() {
		try {
			clearCollected(true);
			// Iterates a new ArrayList of referents: changes made through the iterator affect only
			// that copy, which holds its elements strongly until it is discarded.
			return Lists.transform(internalList, toObject).listIterator();
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	@NonNullByDefault(false)
	public ListIterator<T> listIterator(int index) {
		try {
			clearCollected(true);
			return Lists.transform(internalList, toObject).listIterator(index);
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	@NonNullByDefault(false)
	public List<T> subList(int fromIndex, int toIndex) {
		try {
			clearCollected(true);
			// Not a view: an independent WeakList with its own lock, so changes to either list do
			// not reach the other.
			return new WeakList<T>(Lists.transform(internalList, toObject).subList(fromIndex, toIndex));
		} finally {
			lock.readLock().unlock();
		}
	}

	public void clearCollected() {
		clearCollected(false);
	}
}
