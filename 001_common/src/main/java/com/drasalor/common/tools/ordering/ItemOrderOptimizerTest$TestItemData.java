/*
 * Holds one item pair and the cost that fill stores both ways.
 */
package com.drasalor.common.tools.ordering;

final class TestItemData {
	
	int itemId;
	int nextId;
	int cost;
	
	TestItemData(int itemId, int nextId, int cost) {
		this.itemId = itemId;
		this.nextId = nextId;
		this.cost   = cost;
	}
}
