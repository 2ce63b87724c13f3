/*
 * Keeps elements in insertion order while rejecting duplicates, by pairing a HashSet that decides
 * membership with an ArrayList that holds order and position. Membership queries and size go to
 * the set, positional queries to the list, and each mutator updates both plus a running hash
 * total, so the two must hold the same elements. Iterators and sublists wrap the list and route
 * removals and insertions back through the set and the hash total.
 */
package com.drasalor.common.tools.misc;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Spliterator;

/** A collection which is a list, and also avoids duplicates like java.util.Set */
public class ArraySet<E> implements Set<E>, List<E> {
	private final Set<E> set = new HashSet<E>();
	private final List<E> list = new ArrayList<E>();
	/**
	 * Running sum of the hash codes of non-null elements, adjusted on every change so hashCode()
	 * needs no pass over the data; a null element adds 0, as the Set hash rule does.
	 */
	private int hashCode;

	public ArraySet() {
	}

	public ArraySet(Collection<E> values) {
		this();
		// Goes through add, so later duplicates in values are dropped and the first occurrence
		// keeps its place: [x, y, x] becomes [x, y].
		for (E value : values)
			add(value);
	}

	public int size() {
		return set.size();
	}

	public boolean isEmpty() {
		return set.isEmpty();
	}

	public boolean contains(Object o) {
		return set.contains(o);
	}

	public Iterator<E> iterator() {
		return new Itr(list.iterator());
	}

	public Object[] toArray() {
		return list.toArray();
	}

	@SuppressWarnings("hiding")
	public <T> T[] toArray(T[] a) {
		return list.toArray(a);
	}

	public boolean add(E e) {
		// The set decides; the list is appended to only for a new element, so adding an existing
		// one leaves the order unchanged.
		boolean added = set.add(e);
		if (added) {
			list.add(e);
			if (e != null)
				hashCode += e.hashCode();
		}
		return added;
	}

	public boolean remove(Object o) {
		boolean removed = set.remove(o);
		if (removed) {
			// The set just confirmed o was present, so indexOf finds a real position here.
			int index = list.indexOf(o);
			list.remove(index);
			if (o != null)
				hashCode -= o.hashCode();
		}
		return removed;
	}

	public boolean containsAll(Collection<?> c) {
		return set.containsAll(c);
	}

	public boolean addAll(Collection<? extends E> c) {
		boolean changed = false;
		for (E value : c) {
			if (add(value)) {
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Prunes list entries that a bulk set operation has already dropped, subtracting their hashes
	 * so the total follows the list.
	 */
	private void removeUnknownListItems() {
		Iterator<E> iter = list.iterator();
		while (iter.hasNext()) {
			E value = iter.next();
			if (!set.contains(value)) {
				iter.remove();
				if (value != null)
					hashCode -= value.hashCode();
			}
		}
	}

	public boolean retainAll(Collection<?> c) {
		boolean changed = set.retainAll(c);
		if (changed) {
			removeUnknownListItems();
		}
		return changed;
	}

	public boolean removeAll(Collection<?> c) {
		boolean changed = set.removeAll(c);
		if (changed) {
			removeUnknownListItems();
		}
		return changed;
	}

	public void clear() {
		set.clear();
		list.clear();
		hashCode = 0;
	}

	public boolean addAll(int index, Collection<? extends E> c) {
		boolean added = false;
		for (E value : c) {
			// index advances only for elements actually inserted, so new elements of c keep their
			// relative order: index 1 with new p and q puts p at 1 and q at 2.
			if (set.add(value)) {
				list.add(index++, value);
				if (value != null)
					hashCode += value.hashCode();
				added = true;
			}
		}
		return added;
	}

	public E get(int index) {
		return list.get(index);
	}

	public E set(int index, E element) {
		E old = list.set(index, element);
		// The old element leaves the set only when no other list slot still holds it.
		if (!list.contains(old)) {
			set.remove(old);
		}
		if (old != null)
			hashCode -= old.hashCode();
		set.add(element);
		if (element != null)
			hashCode += element.hashCode();
		return old;
	}

	public void add(int index, E element) {
		// An element already present is ignored without an exception, and the list is not touched.
		if (set.add(element)) {
			list.add(index, element);
			if (element != null)
				hashCode += element.hashCode();
		}
	}

	public E remove(int index) {
		E value = list.remove(index);
		set.remove(value);
		if (value != null)
			hashCode -= value.hashCode();
		return value;
	}

	public int indexOf(Object o) {
		return list.indexOf(o);
	}

	public int lastIndexOf(Object o) {
		return list.lastIndexOf(o);
	}

	public ListIterator<E> listIterator() {
		return new ListItr(list.listIterator());
	}

	public ListIterator<E> listIterator(int index) {
		return new ListItr(list.listIterator(index));
	}

	public List<E> subList(int fromIndex, int toIndex) {
		if (toIndex > size())
			throw new IndexOutOfBoundsException("toIndex: " + toIndex + ", Size: " + size());
		// The view works through offsets into this object and adjusts its own end as it adds or
		// removes.
		return new SubList(fromIndex, toIndex);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (o.getClass() != getClass()) {
			return false;
		}
		@SuppressWarnings("rawtypes")
		ArraySet that = (ArraySet) o;
		// Unequal hash totals reject cheaply; otherwise set equality decides, so element order
		// does not affect equality.
		if (hashCode != that.hashCode) {
			return false;
		}
		return set.equals(that.set);
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	public String toString() {
		return list.toString();
	}

	private class Itr implements Iterator<E> {
		protected Iterator<E> impl;
		/**
		 * Remembered so remove and set can update the set and hash total after the wrapped
		 * iterator changes the list.
		 */
		protected E lastItem;

		public Itr(Iterator<E> impl) {
			this.impl = impl;
		}

		public boolean hasNext() {
			return impl.hasNext();
		}

		public E next() {
			lastItem = impl.next();
			return lastItem;
		}

		public void remove() {
			// The list iterator goes first, so an illegal remove throws before the set or hash is
			// altered.
			impl.remove();
			set.remove(lastItem);
			if (lastItem != null)
				hashCode -= lastItem.hashCode();
		}
	}

	private class ListItr extends Itr implements ListIterator<E> {
		public ListItr(ListIterator<E> impl) {
			super(impl);
		}

		@SuppressWarnings("unchecked")
		private ListIterator<E> listImpl() {
			return (ListIterator<E>) impl;
		}

		public boolean hasPrevious() {
			return listImpl().hasPrevious();
		}

		public E previous() {
			lastItem = listImpl().previous();
			return lastItem;
		}

		public int nextIndex() {
			return listImpl().nextIndex();
		}

		public int previousIndex() {
			return listImpl().previousIndex();
		}

		public void set(E e) {
			listImpl().set(e);
			if (!list.contains(lastItem))
				set.remove(lastItem);
			set.add(e);
			if (lastItem != null)
				hashCode -= lastItem.hashCode();
			if (e != null)
				hashCode += e.hashCode();
			// Tracks the new value so a following remove() drops the element now in that slot.
			lastItem = e;
		}

		public void add(E e) {
			// A duplicate is ignored and the cursor stays put, unlike a plain list iterator.
			if (set.add(e)) {
				listImpl().add(e);
				if (e != null)
					hashCode += e.hashCode();
			}
		}
	}

	private class SubList extends AbstractList<E> {
		private final int fromIndex;
		private int toIndex;

		public SubList(int fromIndex, int toIndex) {
			this.fromIndex = fromIndex;
			this.toIndex = toIndex;
		}

		@Override
		public E remove(int index) {
			E removed = ArraySet.this.remove(subIndex(index));
			// The view shrinks by one because the element left the backing list.
			toIndex--;
			return removed;
		}

		@Override
		public E get(int index) {
			return ArraySet.this.get(subIndex(index));
		}

		@Override
		public E set(int index, E element) {
			return ArraySet.this.set(subIndex(index), element);
		}

		private int subIndex(int index) {
			// Shifts by the view's start and rejects positions at or past its end: with fromIndex
			// 2 and toIndex 5, index 1 maps to 3 and index 3 (subIndex 5) throws.
			int subIndex = index + fromIndex;
			if (subIndex >= toIndex)
				throw new IndexOutOfBoundsException("Index: " + index + ", Size:" + size());
			return subIndex;
		}

		@Override
		public void add(int index, E element) {
			int subIndex = index + fromIndex;
			// Unlike subIndex, equal to toIndex is allowed, so an element can be appended at the
			// view's end.
			if (subIndex > toIndex)
				throw new IndexOutOfBoundsException("Index: " + index + ", Size:" + size());
			int before = ArraySet.this.size();
			ArraySet.this.add(subIndex, element);
			// The view grows only if the element was new, since duplicates are dropped.
			if (ArraySet.this.size() > before)
				toIndex++;
		}

		@Override
		public int size() {
			return toIndex - fromIndex;
		}
	}

	/** Both Set and List give a default; the list holds the order. */
	@Override
	public Spliterator<E> spliterator() {
		return list.spliterator();
	}
}
