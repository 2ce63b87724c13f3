/*
 * Cache bag holding an ordered list of distinct elements: add skips null and anything already
 * present by equals, while addAll appends a whole ShoppingList without that check. getItems and
 * setItems clone the list, so the bag's list is never shared with callers, though the elements
 * are.
 */
package com.drasalor.common.tools.cache;

import com.drasalor.common.tools.exceptions.SafeGuard;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Cache item implementing a list of element type T.
 */
public class ListCacheBag<T> extends CacheBag {
	private ArrayList<T> items = new ArrayList<T>();
	
	public ListCacheBag(ID id) {
		super(id);
	}
	
	public void addAll(ShoppingList<T> list){
		items.addAll(list);
	}
	
	public ArrayList<T> getItems() {
		return (ArrayList<T>) items.clone();
	}

	public void setItems(ArrayList<T> items) {
		SafeGuard.notNull(items, "list of items mustn't be null.");
		this.items.clear();
		this.items = (ArrayList<T>) items.clone();
	}

	/**
	 * The duplicate test is a linear indexOf scan, so adding n elements one by one costs O(n²)
	 * comparisons.
	 */
	public void add(T id) {
		if ( id == null ) {
			return;
		} else if ( indexOf(id) < 0) {
			items.add(id);
		}
	}
	
	public int indexOf(T id) {
		return items.indexOf(id);
	}
	
	public void remove(int index) {
		items.remove(index);
	}

	/**
	 * An absent element is ignored; only the first equal occurrence is removed.
	 */
	public void remove(T id) {
		int index = indexOf(id);
		if (index >= 0) {
			remove(index);
		}
	}

	public int size() {
		return items.size();
	}
	
	public T get(int index) {
		return items.get(index);
	}

	public boolean contains(Object obj) {
		return items.contains(obj);
	}
	
	//only the list, not the containing items
	public void clearItems() {
		items.clear();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('[').append(getClass().getName()).append(": ").append(this.getId().toString());
		sb.append(",items=[");
		Iterator<T> iter = items.iterator();
		while ( iter.hasNext() ) {
			sb.append( iter.next().toString() );
		}
		sb.append(']');
		sb.append(",maxLifeTime=").append(this.getMaxLifeTime())
		  .append(",maxUnusedTime=").append(this.getMaxUnusedTime())
  	      .append(']');
		return sb.toString();
	}
}
