/*
 * Exercises the Lists helpers on a small integer list with a repeated 2, and checks that WeakList
 * keeps an element that is still strongly referenced.
 */
package com.drasalor.common.tools.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.collections.weak.WeakList;

import java.util.List;

import org.junit.jupiter.api.Test;

class ListsTest {

	@Test
	void filterTransformJoinFoldAndSearch() {
		List<Integer> numbers = Lists.newArrayList(1, 2, 3, 4, 5, 2);
		List<Integer> even = Lists.filter(numbers, n -> n % 2 == 0);
		assertEquals(List.of(2, 4, 2), even);
		assertEquals("2-4-2", Lists.join(even, "-"));
		assertEquals(List.of("1", "2"), Lists.transform(List.of(1, 2), String::valueOf));
		// The fold sums the list: 1+2+3+4+5+2 = 17.
		assertEquals(17, (int) Lists.fold(numbers, 0, (n, sum) -> n + sum));
		assertEquals(1, Lists.indexOf(numbers, n -> n == 2));
		// The value 2 sits at indexes 1 and 5; indexOf finds the first and lastIndexOf the last.
		assertEquals(5, Lists.lastIndexOf(numbers, n -> n == 2));
		assertEquals(List.of(1, 2, 3), Lists.flatten(List.of(List.of(1), List.of(2, 3))));
	}

	@Test
	void weakListHoldsStronglyReachableElements() {
		// new String gives an object held only through the local variable kept, which stays
		// strongly reachable through the asserts; contains then matches an equal literal, not the
		// same object.
		String kept = new String("kept");
		WeakList<String> list = new WeakList<>();
		list.add(kept);
		assertTrue(list.contains("kept"));
		assertEquals(1, list.size());
	}
}
