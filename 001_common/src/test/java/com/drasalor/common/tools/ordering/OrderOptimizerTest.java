/*
 * Checks ItemOrderOptimizer with an IOrderItemSource whose cost between two items is their
 * distance on a line. findOptimumOrder reorders the given array in place, so the cheapest order
 * walks from one end of the line to the other.
 */
package com.drasalor.common.tools.ordering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.types.IntArray;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * ItemOrderOptimizer on items lying on a line: the cheapest order walks the line end to end.
 */
class OrderOptimizerTest {

   /**
    * Item positions span 0 to 40, so any order that visits every item costs at least 40.
    */
   static final int[] POSITION = { 40, 0, 25, 10, 35, 5 };

   static class LineSource implements IOrderItemSource {
      /**
       * When set, partial orders of two or more items must end with this item; -1, the value here,
       * lifts that limit.
       */
      int fixedLast = -1;

      public int getStartPosition() { return 0; }
      public int getStartPattern(int[] items) { return 0; }
      public int guessNextItem(IntArray candidates) { return -1; }
      public boolean hasRelativeLimits() { return false; }
      public int getLimitCount() { return fixedLast < 0 ? 0 : 1; }

      public boolean isInsOrderAllowed(int[] order, int size) {
         return fixedLast < 0 || size < 2 || order[size - 1] == fixedLast;
      }

      public int getOrderCost(int item1, int item2) {
         return Math.abs(POSITION[item1] - POSITION[item2]);
      }
   }

   @Test
   void findOptimumOrder() {
      int[] items = { 0, 1, 2, 3, 4, 5 };
      ItemOrderOptimizer optimizer = new ItemOrderOptimizer(new LineSource());
      // The given order visits 40, 0, 25, 10, 35 and 5, which costs 40+25+15+25+30 = 135.
      assertEquals(135, optimizer.getOrderCost(items, items.length));
      assertTrue(optimizer.findOptimumOrder(items) > 0);
      assertEquals(40, optimizer.getOptimumCost(), Arrays.toString(items) + " iter " + optimizer.getOptimumIter());
      // items now holds the optimum order, and its cost matches getOptimumCost.
      assertEquals(40, optimizer.getOrderCost(items, items.length));
      int[] sorted = items.clone();
      Arrays.sort(sorted);
      assertEquals("[0, 1, 2, 3, 4, 5]", Arrays.toString(sorted), "every item placed once");
   }
}
