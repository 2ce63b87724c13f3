package com.drasalor.common.tools;

import com.drasalor.common.tools.exceptions.SafeGuard;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Compares an old and a new collection and determines the added, removed and unchanged entries.
 * @param <T> type of the entries
 */
public class ListsEntryDiffer<T> {
	
	/**
	 * Both collections are held by reference, so later changes made by the caller show up in every
	 * result.
	 */
	private final Collection<T> newList;
	
	private final Collection<T> oldList;
	
	public ListsEntryDiffer(Collection<T> oldList, Collection<T> newList) {
		SafeGuard.notNull(oldList, "Old list must not be null!");
		SafeGuard.notNull(newList, "New list must not be null!");
		this.newList = newList;
		this.oldList = oldList;
	}
	
	/**
	 * Each result is a new ArrayList in source order. removeAll and retainAll compare with equals
	 * and affect every duplicate. For example, new [a,a,b] and old [b] give added [a,a].
	 */
	public Collection<T> getAddedEntries() {
		Collection<T> tempList = new ArrayList<>(this.newList);
		tempList.removeAll(this.oldList);
		return tempList;
	}
	public Collection<T> getRemovedEntries() {
		Collection<T> tempList = new ArrayList<>(this.oldList);
		tempList.removeAll(this.newList);
		return tempList;
	}
	public Collection<T> getUnchangedEntries() {
		Collection<T> tempList = new ArrayList<>(this.newList);
		tempList.retainAll(this.oldList);
		return tempList;
	}

}
