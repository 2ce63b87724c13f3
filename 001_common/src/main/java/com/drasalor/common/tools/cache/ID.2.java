package com.drasalor.common.tools.cache;

import com.drasalor.common.tools.misc.HashCodeUtil;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This class is used to identify data objects.
 * This class offers read access to the object identifier.
 *
 * 
 */
public final class ID implements Serializable {

	static private final long serialVersionUID = 3257845480749936945L;

	//
	// Static Helper Routines
	//

	/**
	 * Writes the given ID to the string buffer.
	 */
	static public StringBuffer write(StringBuffer sb, ID id) {
		return write(sb, id.id);
	}

	/**
	 * Writes the given obj-array to the string buffer.
	 */
	static public StringBuffer write(StringBuffer sb, Object[] array) {

		// A null buffer gets a fresh one. Elements are comma-separated, so {Foo.class, 7} writes
		// "class x.Foo,7".
		StringBuffer text = sb != null ? sb : new StringBuffer();
 
		// Write the info to the string buffer
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				text.append(',');
			}
			text.append(array[i]);
		}
		return text;
	}

	/**
	 * Returns a string representation of the given obj-array.
	 */
	static public String toString(Object[] id) {
		return write(new StringBuffer(), id).toString();
	}


	//
	// Instance
	//

	private final Object[] id;

	/**
	 * Creates a new ID using the given id.
	 */
	private ID(Object[] id)
		throws IllegalArgumentException {
			
		ID.checkId(id);

		// Stores the caller's array without copying; every caller passes a freshly built array.
		this.id = id;
	}


	/**
	 * Creates a new ID using the given class object
	 * followed by the given values.
	 */
	public ID(Class clazz, Object[] id)
		throws IllegalArgumentException {
			
		// The class takes slot 0, so ID(Foo.class, {7, "a"}) holds {Foo.class, 7, "a"} and is
		// never all-null.
		Object[] fullId = new Object[id.length+1 ];
		fullId[0] = clazz;
		System.arraycopy(id, 0, fullId, 1, id.length);
		
		ID.checkId(fullId);

		this.id = fullId;
	}
		
	/**
	 * 'Clones' the given ID.
	 */
	public ID(ID id)
		throws IllegalArgumentException {

		// A null argument passes null on, which checkId rejects with IllegalArgumentException.
		this(id != null ? id.toArray() : null);
	}

	/**
	 * Creates a new ID using the given values.
	 */
	public ID(Class clazz, int value) {

		this(new Object[] {clazz, new Integer(value)});
	}

	/**
	 * Creates a new ID using the given values.
	 */
	public ID(Class clazz, int value1, int value2) {

		this(new Object[] {clazz, new Integer(value1), new Integer(value2)});
	}

	/**
	 * Creates a new ID using the given values.
	 */
	public ID(Class clazz, String value) {

		this(new Object[] {clazz, value});
	}

	/**
	 * Creates a new ID using the given values.
	 */
	public ID(Class clazz, String value1, String value2) {

		this(new Object[] {clazz, value1, value2});
	}

	/**
	 * Creates a new ID using the given values.
	 */
	public ID(Class clazz, int value1, String value2) {

		this(new Object[] {clazz, new Integer(value1), value2});
	}

	/**
	 * Tests if the given object is equal to this object.
	 */
	final public boolean equals(Object oid) {

		if (   oid == null
			|| oid.getClass() != getClass()) {

			return false;
		}
		
		// Test if the same object
		if (oid == this) {
			return true;
		}

		// Test the values
		return Arrays.equals(id, ((ID)oid).id);
	}

	/**
	 * @see Object.hashCode
	 */
	final public int hashCode() {
		int hashcode = 23;
		for (int i=0; i<size(); i++) {
			hashcode = HashCodeUtil.hash(hashcode , get(i));
		}
		return hashcode;
	}

	/**
	 * Creates a string representation of this class.
	 */
	final public String toString() {

		StringBuffer text = new StringBuffer();
		text.append("[ID:");
		write(text, id);
		text.append(']');
		return text.toString();
	}

	/**
	 * @return The number of elements in the ID.
	 */
	final public int size() {
		return id.length;
	}

	/**
	 * Gets one single element from the ID.
	 */
	final public Object get(int i)
		throws IndexOutOfBoundsException {

		return id[i];
 	}

	/**
	 * Converts an ID into an array of Objects.
	 *
	 * @return Object array, containing the elements of ID.
	 */
	final public Object[] toArray() {

		Object[] newId = new Object[id.length];

		// The copy keeps callers from altering this ID's elements.
		System.arraycopy(id, 0, newId, 0, id.length);
		
		return newId;
	}

	/**
	 * Converts the first ID-element to an int.
	 * @return The first ID element converted to an int.
	 */
	final public int intValue()
		throws ClassCastException, NullPointerException {

		// Works only when element 0 is an Integer; IDs built with a Class hold the Class there and
		// throw ClassCastException.
		return ((Integer)id[0]).intValue();
	}

	/**
	 * Converts the first ID-element to an String.
	 * @return The first ID element converted to an String.
	 */
	final public String stringValue() {

		// For class-based IDs this returns the class's string, e.g. "class x.Foo".
		return String.valueOf(id[0]);
	}
	
	//
	// Auxillary Routines
	//

	/**
	 * Checks if the given id is a legal id.
	 * If not, an IllegalArgumentException is thrown.
	 */
	static private void checkId(Object[] idArr)
		throws IllegalArgumentException {

		// Check the id and throw an exception if illegal
		if (ID.findFirstIdObject(idArr) == null) {

			throw new IllegalArgumentException("Illegal identifying object to create an ID. obj=" + toString(idArr));
		}
		
		return ;
	}
	
	/**
	 * Finds and returns the first index-object to identify an ICacheable.
	 * If there is no such object, "null" is returned.
	 */
	static private Object findFirstIdObject(Object[] idArr) {

		// If the array is missing or empty, return null
		if (idArr == null || idArr.length <= 0) {

			return null;
		}

		// Find the first non-null element
		for (int i=0; i<idArr.length; i++) {
			if (idArr[i] != null) {
				return idArr[i];
			}
		}

		return null;
	}
}
