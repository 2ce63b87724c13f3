/*
 * Pairs two Fixed coordinates h and v. The copy constructor and set copy raw values rather than
 * sharing the source's Fixed objects, and add, subtract and clear update both coordinates in
 * place.
 */
package com.drasalor.common.tools.types;

public class FixedPoint {

	public Fixed v;
	public Fixed h;

	public FixedPoint() {
		v = new Fixed();
		h = new Fixed();
	}

	public FixedPoint(final FixedPoint fp) {
		v = new Fixed(fp.v.getFixValue());
		h = new Fixed(fp.h.getFixValue());
	}

	public void set(final FixedPoint fp) {
		h.setFixValue(fp.h.getFixValue());
		v.setFixValue(fp.v.getFixValue());
	}

	public void add(final FixedPoint fp) {
		h.add(fp.h);
		v.add(fp.v);
	}

	public void subtract(final FixedPoint fp) {
		h.subtract(fp.h);
		v.subtract(fp.v);
	}

	public void clear() {
		h.clear();
		v.clear();
	}

	public boolean isEmpty() {
		final boolean empty = h.isNull() && v.isNull();
		return empty;
	}
}
