/*
 * Cache key made of an ordered list of objects, usually a class followed by distinguishing values.
 * Equality and hash code compare the arrays element by element, deeply, so two IDs built from
 * equal values are the same cache key. Every constructor passes its array through checkId, which
 * rejects a null or empty array and one whose elements are all null. The static write helpers
 * render the elements comma-separated and back toString.
 */
package com.drasalor.common.tools.cache;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Class ID provides an wrapper for identifying object to create a cache-key from. 
 * All of the constructors don't allow null or empty objects to create an ID-object.
 * <br>
 * <i>Class</i>ens are allowed to have instances of the same objects as long as they are 
 * unique for the entire id.<br>
 * 
 * In the case, the first object should be a class to distinguish different ids, describing the cache objects.
 * In other cases, the programmer must provide appropriate methods of this class.<br>
 * 
 * <br>
 * <i>write(ID id)</i>provides a static method to write an eid's object array into a 
 * <b>StringBuilder</b> object as a comma-separated list. This method is used in toString().<br>
 * <i>write(Object[] a)</i> provides a general method to use this functionality in other applications
 * (for logging the id object-array, for example).<br>
 * <i>toString(Object[] a)</i> provides a general method to use this functionality in other applications
 * (for logging the id object-array, for example).<br> 
 * 
 */
public final class ID implements Serializable {
	private static final long serialVersionUID = 3257845480749936945L;
	private final Object[] id;

	public static StringBuilder write(StringBuilder sb, ID id) {
		return write(sb, id.id);
	}
	
	public static StringBuilder write(StringBuilder sb, Object[] a) {
		// A null builder yields a new one; e.g. an ID from Foo.class and 5 appends the class's
		// toString, a comma and 5.
		StringBuilder text = (sb != null ? sb : new StringBuilder());
		for (int i = 0; i < a.length; i++) {
			if (i > 0) {
				text.append(',');
			}
			text.append(a[i]);
		}
		return text;
	}
	
	public static String toString(Object[] a) {
		return write(new StringBuilder(), a).toString();
	}
	
	private ID(Object[] id) throws IllegalArgumentException{
		checkId(id);
		// The array is kept as given; every caller inside this class passes a freshly made one.
		this.id = id;
	}
	
/**
 * Create a new id beginning with a class followed by a list of distinguishing objects.
 * @param class_
 * @param id
 * @throws IllegalArgumentException 
 */
	public ID(Class<?> class_, Object[] id) throws IllegalArgumentException {
		// Copying into a new array means later changes to the caller's array do not alter the key;
		// a null id array throws NullPointerException at id.length before checkId runs.
		Object[] fullId = new Object[id.length + 1];
		fullId[0] = class_;
		System.arraycopy(id, 0, fullId, 1, id.length);
		checkId(fullId);
		this.id = fullId;
	}
	
	public ID(ID eid) throws IllegalArgumentException {
		// A null eid reaches checkId as null and is rejected with IllegalArgumentException.
		this(eid != null ? eid.toArray() : null);
	}

	public ID(Class<?> class_, int value) {
		// The value is boxed as Integer, so this ID does not equal one holding the same number as
		// a Long.
		this(new Object[] { class_, value });
	}

	public ID(Class<?> class_, int value1, int value2) {
		this(new Object[] { class_, value1, value2 });
	}

	public ID(Class<?> class_, String value) {
		this(new Object[] { class_, value });
	}

	public ID(Class<?> class_, String value1, String value2) {
		this(new Object[] { class_, value1, value2 });
	}

	public ID(Class<?> class_, int value1, String value2) {
		this(new Object[] { class_, value1, value2 });
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// deepHashCode matches deepEquals below, so nested arrays hash and compare by content.
		result = prime * result + Arrays.deepHashCode(id);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ID other = (ID) obj;
		return Arrays.deepEquals(id, other.id);
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		text.append("[ID:");
		write(text, id);
		text.append(']');
		return text.toString();
	}

	public int size() {
		return id.length;
	}
	
	public Object get(int i) throws IndexOutOfBoundsException {
		return id[i];
	}
	
	/**
	 * Returns a copy so callers cannot change the key; the elements themselves are shared.
	 */
	public Object[] toArray() {
		Object[] newId = new Object[id.length];
		System.arraycopy(id, 0, newId, 0, id.length);
		return newId;
	}
	
	public int intValue() throws ClassCastException, NullPointerException {
		// Index 1 is the first value after the class in the class-based constructors.
		return ((Integer)id[1]).intValue();
	}
	
	public String stringValue() {
		return String.valueOf(id[1]);
	}
	
	private static void checkId(Object[] id) throws IllegalArgumentException {
		// E.g. null followed by 3 passes because 3 is non-null, while a single null or an empty
		// array fails.
		if ( findFirstIdObject(id) == null ) {
			throw new IllegalArgumentException("Illegal identifying object to create an ID. obj=" + toString(id));
		}
	}

	private static Object findFirstIdObject(Object[] id) {
		if ( id != null && id.length > 0 ) {
			for ( int i=0; i < id.length; i++ ) {
				if ( id[i] != null ) {
					return id[i];
				}
			}
		}
		return null;
	}
}
