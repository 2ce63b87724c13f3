/*
 * Rectangle of four Fixed edges. The copy constructor allocates new Fixed objects and set copies
 * raw values into the existing ones, so neither shares the source's edges.
 */
package com.drasalor.common.tools.types;

public class FixedRect {

	public Fixed top;
	public Fixed left;
	public Fixed bottom;
	public Fixed right;

	public FixedRect() {
		top = new Fixed();
		left = new Fixed();
		bottom = new Fixed();
		right = new Fixed();
	}

	public FixedRect(final FixedRect rect) {
		top = new Fixed(rect.top.getFixValue());
		left = new Fixed(rect.left.getFixValue());
		bottom = new Fixed(rect.bottom.getFixValue());
		right = new Fixed(rect.right.getFixValue());
	}

	public void set(final FixedRect rect) {
		top.set(rect.top);
		left.set(rect.left);
		bottom.set(rect.bottom);
		right.set(rect.right);
	}

	public void clear() {
		top.clear();
		left.clear();
		bottom.clear();
		right.clear();
	}

	public boolean isEmpty() {
		// True only when every edge is zero, not when the width or height is zero.
		final boolean empty = top.isNull() && left.isNull() &&
			bottom.isNull() && right.isNull();
		return empty;
	}
}
