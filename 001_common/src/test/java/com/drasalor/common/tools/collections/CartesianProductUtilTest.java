/*
 * Checks CartesianProductUtil on sets of MyDataSet rows built from integer keys, once unfiltered
 * and once with a predicate applied to each combination list.
 */
package com.drasalor.common.tools.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drasalor.common.tools.cache.MyDataSet;
import com.drasalor.common.tools.dataset.AbstractDataSet;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CartesianProductUtilTest {

	private static Set<AbstractDataSet> rows(int... keys) {
		// LinkedHashSet keeps the keys in the order given.
		Set<AbstractDataSet> set = new LinkedHashSet<>();
		for (int key : keys) {
			MyDataSet ds = new MyDataSet();
			ds.setField01(key);
			set.add(ds);
		}
		return set;
	}

	@Test
	void everyCombinationOfTwoThreeElementSets() {
		Set<List<AbstractDataSet>> product = CartesianProductUtil.cartesianProduct(List.of(rows(1, 2, 3), rows(4, 5, 6)));
		// Three elements times three elements give 9 combinations.
		assertEquals(9, product.size());
	}

	@Test
	void predicateRejectsCombinations() {
		Set<List<AbstractDataSet>> product = CartesianProductUtil.cartesianProduct(List.of(rows(1, 2), rows(3, 4), rows(5, 6)),
				list -> ((MyDataSet) list.get(0)).getField01() == 1);
		// Three two-element sets give 2*2*2 = 8 lists; 4 of them start with key 1, so the
		// predicate on the first element leaves 4.
		assertEquals(4, product.size());
	}
}
