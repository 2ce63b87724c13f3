/*
 * ArrayList subtype that adds only two constructors: one copies a collection, the other presizes
 * capacity.
 */
package com.drasalor.common.tools.cache;

import java.util.ArrayList;
import java.util.Collection;

public class ShoppingList<T> extends ArrayList<T> {
	
	private static final long serialVersionUID = 3257847679789904439L;

	public ShoppingList(final Collection<T> col) {
		super(col);
	}
	public ShoppingList(int initSize) {
		super(initSize);
	}
}//class
