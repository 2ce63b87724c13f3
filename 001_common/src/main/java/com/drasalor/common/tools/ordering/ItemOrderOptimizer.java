package com.drasalor.common.tools.ordering;

import com.drasalor.common.tools.types.IntArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * optimize order of a list of items 
 * (find a combination with minimal costs)
 * using a IOrderItemSource to get
 * cost values for a limited number of item pairs 
 * and validate allowed item orders
 */
public class ItemOrderOptimizer {

   /**
    * Candidate for the first placement step: one idArr index (index2 is -1) or a pair of idArr
    * indexes. costSum is the order cost plus the look-ahead estimates of the items involved.
    */
   private static class CostSort implements Comparable<CostSort> {
      private int cost;
      private int costSum;
      private int index;
      private int index2;

      private CostSort(int cost, int addCost, int index) {
         this.cost = cost;
         this.costSum = cost + addCost;
         this.index = index;
         this.index2 = -1;
      }

      private CostSort(int cost, int addCost, int index, int index2) {
         this.cost = cost;
         this.costSum = cost + addCost;
         this.index = index;
         this.index2 = index2;
      }

      private int getCost(){
         return cost;
      }
      
      private int getCostSum() {
         return costSum;
      }

      private int getIndex() {
         return index;
      }

      private int getIndex2() {
         return index2;
      }

      /**
       * Sorts ascending by costSum. Collections.sort is stable, so equal sums keep insertion
       * order. Callers walk the list from its end, so the highest sums are tried first.
       */
      public int compareTo(CostSort costSort) {
         return costSum - costSort.costSum;
      }

   }

   /**
    * Look-ahead estimates are indexed by item value, so every item value must lie in 0 .. size-1.
    */
   private static class MinCostCalc {
      private int[] minCostArr;
      private int minInsCost = 0;
      private int maxInsCost = 0;
      private int minItems = 0;
      
      private MinCostCalc() {
         minCostArr = null;
      }

      /**
       * calculate minimum combination cost for each item
       * as:
       *    select additional post- resp. preorder-items with 
       *    lowest costs and add to list if not already present
       *    subtract cost between both these items
       * ("look-ahead logic")
       */
      private void init(int size, int minItems, IOrderItemSource orderItemSource) {
         int minCost = 0;
         
         minCostArr = new int[size];
         minInsCost = Integer.MAX_VALUE;
         maxInsCost = 0;
         this.minItems = minItems;
         for (int refIdx = 0; refIdx < size; refIdx++) {
            // With two items no pair of other items exists, so the estimate stays 0. With more
            // than two items at least one pair exists and the minimum is always replaced.
            if (size > 2) {
               minCost = Integer.MAX_VALUE;
            }
            int maxCost = 0;

            for (int idx1 = 0; idx1 + 1 < size; idx1++) {
               if (idx1 != refIdx) {
                  for (int idx2 = idx1 + 1; idx2 < size; idx2++) {
                     if (idx2 != refIdx) {
                        // Cost of placing refIdx between idx1 and idx2, which replaces the edge
                        // idx1-idx2. Example: 5 + 7 - 4 = 8.
                        int cost = orderItemSource.getOrderCost(refIdx, idx1)
                              + orderItemSource.getOrderCost(refIdx, idx2)
                              - orderItemSource.getOrderCost(idx1, idx2);

                        if (cost < minCost) {
                           minCost = cost;
                        }
                        if (cost > maxCost) {
                           maxCost = cost;
                        }
                     }
                  }
               }

            }
            if (minCost < minInsCost) {
               minInsCost = minCost;
            }
            if (maxCost > maxInsCost) {
               maxInsCost = maxCost;
            }
            minCostArr[refIdx] = minCost;

         }
      }

      /**
       * Raises the estimate by 1/16 once more than minItems items remain, e.g. 160 + (160 >> 4) =
       * 170. The estimate may then exceed the true remaining cost, which cuts branches earlier.
       */
      private int correctCost(int minCost, int count) {
         // reduce number of tries for large number of items
         if (count > minItems) {
            minCost += minCost >> 4;
         }
         return minCost;
      }

      private int getMinCost(int itemIdx) {
         return minCostArr[itemIdx];
      }

      /**
       * Lower estimate of what inserting all remaining items will still add.
       */
      private int getCost(IntArray itemArr) {
         int minCost = 0;
         for (int idx = 0; idx < itemArr.size(); idx++) {
            int itemIdx = itemArr.get(idx);
            minCost+= minCostArr[itemIdx];
         }
         return correctCost(minCost, itemArr.size());

      }

      /**
       * Same as above but without refIdx, the item being placed now, so the count is one less.
       */
      private int getCost(IntArray itemArr, int refIdx) {
         int minCost = 0;
         for (int idx = 0; idx < itemArr.size(); idx++) {
            int itemIdx = itemArr.get(idx);
            if (itemIdx != refIdx) {
               minCost+= minCostArr[itemIdx];
            }
         }
         return correctCost(minCost, itemArr.size() - 1);

      }
   }

   /**
    * Above this item count the cost limits in the insert steps and the threshold in findInsOptimum
    * cut the search.
    */
   private final static int cutAbove = 25; // number of items in order above which a heuristic shall be used
   
   private IOrderItemSource orderItemSource; // source for item cost, order and order validation

   // internal data used for calculation
   private int startIns;
   private int endIns;
   private int[] optimumOrder;
   private int optimumCost;
   private long setOptiCount;
   private long iterCount;
   private long optiIter;
   private long startMillis;
   private long optiMillis;
   private long usedMillis;
   private int primeCount;
   private int optiPrime;
   private MinCostCalc minCostCalc;
   
   /**
    * constructor
    * @param orderItemSource own implementation
    *                        of the IOrderItemSource interface
    */
   public ItemOrderOptimizer(IOrderItemSource orderItemSource) {
      if (orderItemSource == null) {
         throw new IllegalArgumentException("orderVoter must not be null");
      }
      
      this.orderItemSource = orderItemSource;

      optimumOrder = null;
      // Stays -1 until findOptimumOrder has run once.
      optimumCost = -1;
      setOptiCount = 0;
      iterCount = 0;
      optiIter = 0;
      usedMillis = 0;
      primeCount = 0;
      optiPrime = 0;
      minCostCalc = new MinCostCalc();
   }

   /**
    * initialize min cost calculation object
    * @param itemArr source array
    */
   private void initCostCalc(int[] itemArr) {
      int minItems = itemArr.length;
      if (itemArr.length > cutAbove) {
         // Up to cutAbove items minItems equals the length, so correctCost never raises anything.
         // Above it, e.g. 40 items give (40 + 1) / 3 = 13.
         minItems = (itemArr.length + 1 ) / 3;
         if (minItems < 3) {
            minItems = 3;
         }
      }
      minCostCalc.init(itemArr.length, minItems, orderItemSource);
   }   
   
   /**
    * save one order combination in optimumCost, and update related statistics
    * @param itemArr array to save 
    * @param calc_cost new cost
    */
   private synchronized void saveOptimum(int[] itemArr, int calc_cost) {
      // Only a strictly lower cost replaces the optimum, so among equal costs the first order
      // found is kept.
      if (calc_cost >= optimumCost)
         return;

      setOptiCount++;
      optiIter = iterCount;
      optiPrime = primeCount;
      optiMillis = System.currentTimeMillis() - startMillis;

      optimumCost = calc_cost;
      if (optimumOrder == null)
         optimumOrder = new int[itemArr.length];
      System.arraycopy(itemArr, 0, optimumOrder, 0, itemArr.length);
   }

   /**
    * restore optimum order combination to item array after calculation is finished
    * @param itemArr array to restore
    */
   private void restoreOptimum(int[] itemArr) {
      System.arraycopy(optimumOrder, 0, itemArr, 0, itemArr.length);
   }

   /**
    * insert first item of idArr into existing 2-item-order in itemArr
    * called using even input data
    * @param itemArr existing item array
    * @param idArr array for items to insert
    */
   private void insertFirstItem(int[] itemArr, IntArray idArr) {
      // itemArr holds the prime pair at 0 and 1. Later inserts only go between neighbours, so
      // these two stay first and last in every order built from here.
      int maxIdx = 0;
      int prevId = itemArr[0]; // save item IDs of current position
      int nextId = itemArr[1];

      int maxItem = 0;
      int maxECost = -1;
      int maxCost = -1;
      int maxBalance = 0;
      iterCount++;
      for (int idIdx = 0; idIdx < idArr.size(); idIdx++) {
         // insert each remaining item in between 
         int itemId = idArr.get(idIdx);
         int prevCost = orderItemSource.getOrderCost(prevId, itemId);
         int nextCost = orderItemSource.getOrderCost(itemId, nextId);
         int curCost = prevCost + nextCost;
         int eCost = curCost - minCostCalc.getMinCost(itemId);
         int comp;
         // Picks the item with the largest cost above its own estimate. Ties go to the higher
         // total, then to the higher of its two edge costs.
         if ((comp = eCost - maxECost) == 0) {
            comp = curCost - maxCost;
         }
         if (comp == 0) {
            if (nextCost < prevCost) {
               comp = nextCost - maxBalance;
            } else {
               comp = prevCost - maxBalance;
            }
         }
         if (comp > 0) { // get largest cost difference
            maxCost = curCost;
            maxECost = eCost;
            maxItem = itemId;
            maxIdx = idIdx;
            if (nextCost < prevCost) {
               maxBalance = nextCost;
            } else {
               maxBalance = prevCost;
            }
         }
      }
      // Gives [first, chosen, second]. Its cost is prevCost + nextCost because the first-second
      // edge no longer exists.
      itemArr[1] = maxItem;
      itemArr[2] = nextId;

      if (idArr.size() == 1) {
         // no further remaining items
         if (maxCost < optimumCost) {
            saveOptimum(itemArr, maxCost);
         }
      } else {
         // call insertItem for total cost, original order will be restored (in item array and idArr),
         // except changed second item (nextId)
         idArr.removeByIndex(maxIdx);
         // idArr loses the chosen item for the recursion and gets it back at the same index, so
         // the caller's indexes stay valid.
         insertItem(idArr, 3, maxCost, itemArr);
         idArr.insertAt(maxIdx, maxItem);
      }

   }

   /**
    * insert first item of idArr into existing 2-item-order in itemArr
    * called using odd input data or vote results will reduce allowed paths
    * @param itemArr existing item array
    * @param idArr array for items to insert
    * @param size size of itemArr
    * @param cost current cost for existing positions
    */
   private void insertFirstItemLim(int[] itemArr, IntArray idArr, int size, int cost) {
      int maxItem = -1;
      int maxIdx = 0;
      int maxCost = -1;
      int prevId = itemArr[startIns - 1]; // save item IDs of current position
      int nextId = itemArr[startIns];

      iterCount++;
      // Opens a slot at startIns. The shift is not undone on return; the callers rewrite the
      // positions they use before the next trial.
      System.arraycopy(itemArr, startIns, itemArr, startIns + 1, size - startIns); // reserve one item position

      maxItem = orderItemSource.guessNextItem(idArr);
      // Without a suggestion every allowed candidate is scored like in insertFirstItem. If none is
      // allowed, maxItem stays -1 and this branch records nothing.
      if (maxItem < 0) { // cannot guess next item
         int maxECost = -1;
         int maxBalance = 0;

         for (int idIdx = 0; idIdx < idArr.size(); idIdx++) {
            // insert each remaining item in between and pick up best cost difference
            int itemId = idArr.get(idIdx);
            itemArr[startIns] = itemId;

            // The check sees size + 1 entries, with the candidate already in the slot.
            if (orderItemSource.isInsOrderAllowed(itemArr, size + 1)) {
               int prevCost = orderItemSource.getOrderCost(prevId, itemId);
               int nextCost = orderItemSource.getOrderCost(itemId, nextId);
               int curCost = prevCost + nextCost;

               int eCost = curCost - minCostCalc.getMinCost(itemId);
               int comp;
               if ((comp = eCost - maxECost) == 0) {
                  comp = curCost - maxCost;
               }
               if (comp == 0) {
                  if (nextCost < prevCost) {
                     comp = nextCost - maxBalance;
                  } else {
                     comp = prevCost - maxBalance;
                  }
               }
               if (comp > 0) {
                  maxCost = curCost;
                  maxECost = eCost;
                  maxItem = itemId;
                  maxIdx = idIdx;
                  if (nextCost < prevCost) {
                     maxBalance = nextCost;
                  } else {
                     maxBalance = prevCost;
                  }
               }
            }

         }
      } else { // use suggested item, restore
         maxCost = orderItemSource.getOrderCost(prevId, maxItem) + orderItemSource.getOrderCost(maxItem, nextId);
         maxIdx = idArr.find(maxItem);
      }

      if (maxItem >= 0) { // call insertItem for total cost, original order will be restored (in item array and idArr)
         itemArr[startIns] = maxItem;
         // Turns the two new edges into the added cost. Example: 6 + 9 via the item minus 10 for
         // the removed edge adds 5.
         maxCost = maxCost - orderItemSource.getOrderCost(prevId, nextId); // minCost - orig. cost = addCost
         if (idArr.size() == 1) {
            // no further remaining items
            if (cost + maxCost < optimumCost) {
               saveOptimum(itemArr, cost + maxCost);
            }
         } else {
            idArr.removeByIndex(maxIdx);
            insertItemLim(idArr, size + 1, cost + maxCost, itemArr);
            idArr.insertAt(maxIdx, maxItem);
         }
      }
   }

   /**
    * insert idArr items into even input data
    * each item call recursive for each possible position and total cost,
    * estimated on basis of enhanced lowest item position cost
    * original order will be restored (in item array and idArr)
    * @param idArr array for items to insert
    * @param size size including final position
    * @param cost current cost for existing positions
    * @param itemArr existing item array
    */
   private void insertItem(IntArray idArr, int size, int cost, int[] itemArr) {
      int maxId = 0;
      int idSize = idArr.size();
      int minCost = 0;
      int maxMinCost = -1;
      int maxECost = -1;
      int maxIdIdx = -1;
      int listIdx = 0;
      int minListIdx = 1;
      int maxListIdx = 0;
      int addCost = cost;
      // Inserts go only between positions 0 .. size-1, never before the first or after the last
      // item.
      int eSize = size - 1; // with real end of list insert
      int baseAdd = cost;

      // costArr[i] ends up holding the added cost of putting the chosen item between positions i
      // and i+1.
      int[] costArr = new int[eSize];
      int[] curCostArr = new int[eSize];

      iterCount++;
      if (size < 3) {
         throw new IllegalArgumentException("insertItem with size < 3 not allowed");
      }

      if (idSize > 1) {
         // cost plus the estimates of all remaining items. Subtracting the chosen item's estimate
         // gives the bound for everything still open.
         baseAdd += minCostCalc.getCost(idArr); // apply additional cost cumulated over all items
      }

      for (int idIdx = 0; idIdx < idSize; idIdx++) {
         // insert each remaining item in between 
         minCost = Integer.MAX_VALUE;
         int itemId = idArr.get(idIdx);
         for (listIdx = 0; listIdx < eSize; listIdx++) {
            int prevId = itemArr[listIdx]; // save item IDs of current insert position
            int nextId = itemArr[listIdx + 1];
            int curCost = orderItemSource.getOrderCost(prevId, itemId) + orderItemSource.getOrderCost(itemId, nextId)
                  - orderItemSource.getOrderCost(prevId, nextId);
            curCostArr[listIdx] = curCost;
            if (curCost < minCost) {
               minCost = curCost;
               minListIdx = listIdx;
            }
         }

         int eCost = minCost - minCostCalc.getMinCost(itemId);
         int comp;
         if ((comp = eCost - maxECost) == 0) {
            comp = minCost - maxMinCost;
         }
         // The item whose cheapest position is most expensive relative to its estimate is placed
         // first. Ties go to the higher minimum cost.
         if (comp > 0) { 
            // get largest minimal cost, this shall be the first in list
            // insert here into list
            maxMinCost = minCost;
            maxECost = eCost;
            maxIdIdx = idIdx;
            maxListIdx = minListIdx;
            maxId = itemId;
            
            // swap cost arrays using references
            // to avoid unnecessary copies of array content
            int[] tArr = costArr; 
            costArr = curCostArr;
            curCostArr = tArr;

            if (idSize > 1) {
               addCost = baseAdd - minCostCalc.getMinCost(itemId);
            }
            // Stops the scan. The check below uses the same values and then drops this branch.
            if (maxMinCost + addCost >= optimumCost) {
               break; // no further search
            }

         }
      }

      if (maxMinCost + addCost < optimumCost) { // new path may be optimum
         idArr.removeByIndex(maxIdIdx);
         if (idSize != 1) {
            // there are further remaining items
            int costLimit = Integer.MAX_VALUE;
            addCost = cost + minCostCalc.getCost(idArr);
            // For large inputs only positions close to the cheapest are tried. Example: maxMinCost
            // 30 gives a limit of 31, plus 60/3 = 20 (51 in all) unless this is the last insert.
            if (itemArr.length > cutAbove && size > 3) {
               // limit number of inserts
               costLimit = maxMinCost + 1;
               if (size + 1 < itemArr.length) {
                  costLimit += (maxMinCost + maxMinCost) / 3;
               }
            }
            for (int idx = 0; idx < eSize; idx++) { // repeat for every possible position
               // Keeps cost + position cost + remaining estimate below the current optimum.
               if (costLimit > optimumCost - addCost) {
                  costLimit = optimumCost - addCost;
               }
               minCost = costLimit;
               for (int idIdx = 0; idIdx < eSize; idIdx++) {
                  int curCost = costArr[idIdx];
                  if (curCost < minCost) {
                     minCost = curCost;
                     listIdx = idIdx;
                  }
               }

               if (minCost < costLimit) {
                  // Marks the position as used, so the next pass picks the next cheapest one.
                  costArr[listIdx] = Integer.MAX_VALUE;
                  // An insert between listIdx and listIdx + 1 lands at listIdx + 1.
                  listIdx++;
                  // Needs itemArr.length > size. The shift is reverted after the recursion.
                  System.arraycopy(itemArr, listIdx, itemArr, listIdx + 1, size - listIdx);
                  itemArr[listIdx] = maxId;
                  insertItem(idArr, size + 1, cost + minCost, itemArr);
                  System.arraycopy(itemArr, listIdx + 1, itemArr, listIdx, size - listIdx); // restore old itemArr adding one item
               } else {
                  break;
               }
            }
         } else {
            // there is no further remaining item
            maxListIdx++; // as above, an insert between maxListIdx and maxListIdx + 1 lands at maxListIdx + 1
            System.arraycopy(itemArr, maxListIdx, itemArr, maxListIdx + 1, size - maxListIdx);
            itemArr[maxListIdx] = maxId;
            saveOptimum(itemArr, cost + maxMinCost);
            System.arraycopy(itemArr, maxListIdx + 1, itemArr, maxListIdx, size - maxListIdx);
         }
         idArr.insertAt(maxIdIdx, maxId);
      }
   }

   /**
    * insert idArr items inside odd input data
    * each item call recursive for each possible position and total cost,
    * estimated on basis of enhanced lowest item position cost
    * original order will be restored (in item array and idArr)
    * @param idArr array for items to insert
    * @param size size including final position
    * @param cost current cost for existing positions
    * @param itemArr existing item array
    */
   private void insertItemLim(IntArray idArr, int size, int cost, int[] itemArr) {
      int itemId = 0;
      int nextId = 0;
      int maxId = 0;
      int idSize = idArr.size();
      int maxMinCost = -1;
      int maxECost = -1;
      int listIdx = 0;
      int maxIdIdx = -1;
      int minListIdx = 1;
      int maxListIdx = 0;
      boolean limitedItem = false;
      int addCost = cost;
      // The first startIns and last endIns items are fixed pattern items. Inserts go only to
      // positions startIns .. eSize.
      int eSize = size - endIns; // it's only needed to count additional inserts
      int[] costArr = new int[eSize];
      int[] curCostArr = new int[eSize];

      iterCount++;
      if (size < 3) {
         throw new IllegalArgumentException("insertItemLim with size < 3 not allowed");
      }

      itemId = orderItemSource.guessNextItem(idArr);
      if (itemId < 0 && idSize > 1) {
         // The allowed positions are checked only for the first candidate. Later candidates reuse
         // these flags without calling isInsOrderAllowed.
         boolean[] limPos = new boolean[eSize + 1]; // list of limitation flags for each position
         int baseAdd = cost + minCostCalc.getCost(idArr); // apply additional cost cumulated over all items

         for (int idIdx = 0; idIdx < idSize; idIdx++) {
            // insert each remaining item in between 
            int minCost = Integer.MAX_VALUE;
            itemId = idArr.get(idIdx);
            int prevId;
            nextId = itemArr[startIns - 1]; // save item IDs of current reference position

            System.arraycopy(itemArr, startIns, itemArr, startIns + 1, size - startIns); // reserve one item position
            // Each step copies the next item down into listIdx, which moves the opened slot one
            // place right. After the loop it sits at eSize + 1.
            for (listIdx = startIns; listIdx <= eSize; listIdx++) { // loop for each possible insert position
               prevId = nextId; // save item IDs of current insert position
               nextId = itemArr[listIdx + 1];
               itemArr[listIdx] = itemId; // update item list

               boolean doCalc;
               if (idIdx == 0) {
                  // check each position only for first (limited) item
                  // positions will not limited, if above size of one item
                  // (NOTE: position limitation may only have locally effects, eliminating possible optimum)
                  doCalc = orderItemSource.isInsOrderAllowed(itemArr, size + 1);
                  limPos[listIdx] = doCalc;
               } else {
                  doCalc = limPos[listIdx];
               }
               if (doCalc) {
               // use look-ahead logic
                  int curCost = orderItemSource.getOrderCost(prevId, itemId) + orderItemSource.getOrderCost(itemId, nextId)
                        - orderItemSource.getOrderCost(prevId, nextId);
                  // costArr is indexed by edge, so position listIdx maps to listIdx - 1.
                  curCostArr[listIdx - 1] = curCost;
                  if (curCost < minCost) {
                     minCost = curCost;
                     minListIdx = listIdx;
                  }
               } else {
                  curCostArr[listIdx - 1] = Integer.MAX_VALUE;
               }
               itemArr[listIdx] = nextId; // restore item list
            }

            // Closes the slot that is left after the scan. Reads itemArr[size], so the array needs
            // more than size entries.
            for (; listIdx < size; listIdx++) {
               itemArr[listIdx] = itemArr[listIdx + 1]; // remove additional position again
            }
            if (minCost < Integer.MAX_VALUE) {
               // near to it's end, it's not assured that there is a position for already removed items any longer,
               // but that may be checked then, while insert trial will be started on complete list
               // this may reduce the effectiveness of "future costs" in order selection 
               // for this only temporarily removed items
               int eCost = minCost - minCostCalc.getMinCost(itemId);
               int comp;
               if ((comp = eCost - maxECost) == 0) {
                  comp = minCost - maxMinCost;
               }
               if (comp > 0) {
                  // get largest minimal cost, this shall be the first in list
                  // insert here into list
                  maxMinCost = minCost;
                  maxECost = eCost;
                  maxIdIdx = idIdx;
                  maxListIdx = minListIdx;
                  maxId = itemId;
                  int[] tArr = costArr;
                  costArr = curCostArr;
                  curCostArr = tArr;

                  // Unlike insertItem, the bound here also applies when only one item remains.
                  addCost = baseAdd - minCostCalc.getMinCost(itemId);
                  if (maxMinCost + addCost >= optimumCost) {
                     break; // no further search
                  }
               }
            }
         }
      } else {
         // suggested item or only last remaining item will be used
         // get position(s) and cost
         if (itemId < 0) {
            // last remaining item last in list
            maxIdIdx = idSize - 1;
            itemId = idArr.get(maxIdIdx);
         } else {
            // (only) one suggested item
            limitedItem = true;
            // A suggested item turns off the position limit below. Its own estimate is left out of
            // addCost.
            maxIdIdx = idArr.find(itemId);
            addCost = cost + minCostCalc.getCost(idArr, itemId);
         }

         int minCost = Integer.MAX_VALUE;

         nextId = itemArr[startIns - 1]; // save item IDs of current reference position
         System.arraycopy(itemArr, startIns, itemArr, startIns + 1, size - startIns); // reserve one item position
         for (listIdx = startIns; listIdx <= eSize; listIdx++) { // loop for each possible insert position
            int prevId = nextId; // save item IDs of current insert position
            nextId = itemArr[listIdx + 1]; // save item ID of current position
            itemArr[listIdx] = itemId; // update item list

            // use full look-ahead logic
            if (orderItemSource.isInsOrderAllowed(itemArr, size + 1)) {
               // use full look-ahead logic
               int curCost = orderItemSource.getOrderCost(prevId, itemId) + orderItemSource.getOrderCost(itemId, nextId)
                     - orderItemSource.getOrderCost(prevId, nextId);
               costArr[listIdx - 1] = curCost;

               if (curCost < minCost) {
                  minCost = curCost;
                  minListIdx = listIdx;
               }
            } else {
               costArr[listIdx - 1] = Integer.MAX_VALUE;
            }
            itemArr[listIdx] = nextId; // restore item list
         }
         for (; listIdx < size; listIdx++) { // restore original item array
            itemArr[listIdx] = itemArr[listIdx + 1];
         }
         maxId = itemId;
         maxListIdx = minListIdx;
         maxMinCost = minCost;
      }

      // maxIdIdx stays -1 when no candidate had an allowed position. The branch then ends without
      // saving anything.
      if (maxMinCost + addCost < optimumCost  && maxIdIdx >= 0) { // new path may be optimum
         int eStart = startIns - 1;
         
         idArr.removeByIndex(maxIdIdx);
         if (idSize != 1) {
            // there are further remaining items
            int costLimit = Integer.MAX_VALUE;
            addCost = cost + minCostCalc.getCost(idArr);
            // The position limit is skipped for suggested items and when relative limits exist. It
            // doubles maxMinCost instead of adding two thirds.
            if (itemArr.length > cutAbove && !limitedItem && !orderItemSource.hasRelativeLimits() && size > 3) {
               // limit number of inserts, only if there are no relative limits
               costLimit = maxMinCost + 1;
               if (size + 1 < itemArr.length) {
                  costLimit += maxMinCost;
               }
            }
            // Example: startIns 2, endIns 1, size 6 give edges 1 .. 4, i.e. insert positions 2 ..
            // 5.
            for (int idx = eStart; idx < eSize; idx++) { // repeat for every possible position
               if (costLimit > optimumCost - addCost) {
                  costLimit = optimumCost - addCost;
               }
               int minCost = costLimit;
               for (int idIdx = eStart; idIdx < eSize; idIdx++) {
                  int curCost = costArr[idIdx];
                  if (curCost < minCost) {
                     minCost = curCost;
                     listIdx = idIdx;
                  }
               }

               if (minCost < costLimit) {
                  costArr[listIdx] = Integer.MAX_VALUE;
                  listIdx++;
                  System.arraycopy(itemArr, listIdx, itemArr, listIdx + 1, size - listIdx);
                  itemArr[listIdx] = maxId;
                  insertItemLim(idArr, size + 1, cost + minCost, itemArr);
                  System.arraycopy(itemArr, listIdx + 1, itemArr, listIdx, size - listIdx); // restore old itemArr adding one item
               } else {
                  break;
               }
            }
         } else {
            // there is no further remaining item
            System.arraycopy(itemArr, maxListIdx, itemArr, maxListIdx + 1, size - maxListIdx);
            itemArr[maxListIdx] = maxId;
            saveOptimum(itemArr, cost + maxMinCost);
            System.arraycopy(itemArr, maxListIdx + 1, itemArr, maxListIdx, size - maxListIdx);
         }
         idArr.insertAt(maxIdIdx, maxId);
      }
   }

   /**
    * update item iterator for limited items
    * starts and endPattern will not included in list passesd to iterator
    * starts and endPattern are part of position optimization
    * @param itemArr existing item array arr limits / insPos
    */
   private void findInsOptimum(int[] itemArr) {
      int[] tempArr = new int[itemArr.length];
      IntArray idArr = new IntArray(itemArr.length);
      int minListIdx = 0;
      int costLimit = 0;
      List<CostSort> costList = new ArrayList<CostSort>();
      boolean noCheck = true;
      
      idArr.addAll(itemArr);
      // Sorted only while the pattern items are removed by find. Unsorted afterwards, so insertAt
      // puts items back at their old index.
      idArr.setSortFlag(true); /* sort - enable binary search+insert */
      if (idArr.size() < 2) {
         throw new IllegalArgumentException("findInsOptimum needs at least 2 items");
      }

      startIns = 1;
      endIns = 1;
      // Fills tempArr with the fixed pattern and returns its length. 0 means there is no pattern.
      int size = orderItemSource.getStartPattern(tempArr);
      if (size > 0) {
         // calculate optimum, for remaining items
         // start- and endPattern will be post- and preorder_items (position limits), when existing
         int pos = orderItemSource.getStartPosition();
         int listIdx ;

         for (listIdx = 0; listIdx < size; listIdx++) {
            // remove items used for start pattern from idList
            idArr.removeByIndex(idArr.find(tempArr[listIdx]));
         }
         idArr.setSortFlag(false); // disable binary search+insert in insertItemLim

         int curCost = getOrderCost(tempArr, size);
         if (idArr.isEmpty()) {
            // no insert, just build pattern
            saveOptimum(tempArr, curCost);
         } else {
            // build list for insert
            // calculate optimum insert for pre-/postorder items, inside post-/preorder items
            startIns = pos;
            // startIns and endIns are at least 1, which keeps the first and last pattern items in
            // place during inserts.
            endIns = size - pos;
            if (startIns == 0) {
               startIns = 1;
            }
            if (endIns == 0) {
               endIns = 1;
            }
            // The insert point is at an edge of the pattern, or the pattern has at most one item.
            // Each allowed item is tried at pos next to the edge item itemId2.
            if (size <= 1 || pos <= 0 || pos >= size) {
               int mainCost = curCost;

               int[] saveArr = new int[size + 1];
               int itemId2;
               if (pos == 0) {
                  itemId2 = tempArr[0];
                  System.arraycopy(tempArr, 0, tempArr, 1, size); // reserve one item position
               } else {
                  itemId2 = tempArr[size - 1];
                  // full pattern, or position at end, final cost
               }
               System.arraycopy(tempArr, 0, saveArr, 0, size + 1);

               // capture all combinations of startPattern and endPattern
               for (int idIdx = 0; idIdx < idArr.size(); idIdx++) {
                  int itemId = idArr.get(idIdx);
                  tempArr[pos] = itemId;
                  if (orderItemSource.isInsOrderAllowed(tempArr, size + 1)) {
                     curCost = orderItemSource.getOrderCost(itemId, itemId2);
                     int addCost = minCostCalc.getMinCost(itemId);
                     costList.add(new CostSort(curCost, addCost, idIdx));
                  }
               }

               // As with the prime pairs, candidates with the highest cost plus estimate are tried
               // first.
               Collections.sort(costList);
               for (listIdx = costList.size() - 1; listIdx >= 0; listIdx--) {
                  // Resets tempArr, because insertFirstItemLim leaves its shift in place.
                  System.arraycopy(saveArr, 0, tempArr, 0, size + 1);
                  CostSort costSort = costList.get(listIdx);
                  int idIdx = costSort.getIndex();
                  int itemId = idArr.get(idIdx);
                  tempArr[pos] = itemId;
                  if (idArr.size() == 1) {
                     saveOptimum(tempArr, mainCost + costSort.getCost()); // simple final order can be set directly
                     break;
                  } else {
                     idArr.removeByIndex(idIdx);
                  }
                  insertFirstItemLim(tempArr, idArr, size + 1, mainCost + costSort.getCost()); // adapt to increased size
                  idArr.insertAt(idIdx, itemId);
                  primeCount++;
               }
            } else {
               insertFirstItemLim(tempArr, idArr, size, curCost);
            }
         }
      } else {
         // start- and endPattern are position limits
         // calculate optimum for first two items of post- and preorder_items, then insert inside these remaining items
         idArr.setSortFlag(false); /* disable binary search+insert in insertItemLim */

         // Without limits isInsOrderAllowed is never called. Each unordered pair is then tried
         // once, with the item earlier in idArr in front.
         if (orderItemSource.getLimitCount() > 0) {
            noCheck = false;
         }
         for (int idIdx = 0; idIdx < idArr.size(); idIdx++) {
            // cut number of searches, find best two primes, check smallest cost for each other item
            int itemId = idArr.get(idIdx);
            int addCost = minCostCalc.getMinCost(itemId);
            tempArr[0] = itemId;
            for (int idIdx2 = 0; idIdx2 < idArr.size(); idIdx2++) {
               // With limits both orders of a pair are checked. An item is never paired with
               // itself.
               if (idIdx2 > idIdx || (!noCheck && idIdx2 != idIdx)) {
                  // avoid double checking (idIdx, idIdx2), and (idIdx2, idIdx) in case of noCheck
                  // allow sam item twice in case of limCheck
                  int itemId2 = idArr.get(idIdx2);
                  tempArr[1] = itemId2;
                  if (noCheck || orderItemSource.isInsOrderAllowed(tempArr, 2)) {
                     int curCost = orderItemSource.getOrderCost(itemId, itemId2);
                     int addCost2 = minCostCalc.getMinCost(itemId2);
                     costList.add(new CostSort(curCost, addCost + addCost2, idIdx, idIdx2));
                  }
               }
            }
         }
         Collections.sort(costList);
         // Skips the lowest third of the list and stops below a threshold. Example: sums from 40
         // to 200 give a threshold of (200 + 40) / 2 = 120, or (600 + 40) / 4 = 160 above
         // cutAbove.
         if (noCheck && costList.size() > 20) {
            // do not try each cost combination for higher item count
            minListIdx = (costList.size() + 2) / 3;
            if (itemArr.length > cutAbove) {
               costLimit = (costList.get(costList.size() - 1).getCostSum() * 3 + costList.get(0).getCostSum()) / 4;
            } else {
               costLimit = (costList.get(costList.size() - 1).getCostSum() + costList.get(0).getCostSum()) / 2;
            }
         }
         for (int listIdx = costList.size() - 1; listIdx >= minListIdx; listIdx--) {
            CostSort costSort = costList.get(listIdx);
            if (costSort.getCostSum() < costLimit) {
               break;
            }
            int idIdx = costSort.getIndex();
            int idIdx2 = costSort.getIndex2();

            int itemId = idArr.get(idIdx);
            int itemId2 = idArr.get(idIdx2);

            tempArr[0] = itemId;
            tempArr[1] = itemId2;
            // With two items the pair is the whole order.
            if (idArr.size() == 2) {
               saveOptimum(tempArr, costSort.getCost()); // simple final order can be set directly
               break;
            } else {
               // The higher index is removed first, so the lower one still points to the same
               // item. Example: remove 5, then 2.
               if (idIdx > idIdx2) {
                  idArr.removeByIndex(idIdx);
                  idArr.removeByIndex(idIdx2);
               } else {
                  idArr.removeByIndex(idIdx2);
                  idArr.removeByIndex(idIdx);
               }
               if (noCheck) {
                  insertFirstItem(tempArr, idArr);
               } else {
                  insertFirstItemLim(tempArr, idArr, 2, costSort.getCost());
               }
               // Reinserts in the opposite order (lower index first), so both items return to
               // their old indexes.
               if (idIdx > idIdx2) {
                  idArr.insertAt(idIdx2, itemId2);
                  idArr.insertAt(idIdx, itemId);
               } else {
                  idArr.insertAt(idIdx, itemId);
                  idArr.insertAt(idIdx2, itemId2);
               }
               primeCount++;
            }
         }
      }
   }

   /* *** public functions */

   /**
    * get time, needed for last calculation
    * @return milliseconds used for last calculation
    */
   public long getNeededTime() {
      return usedMillis;
   }

   /**
    * get time, needed for calculation of optimum order
    * @return milliseconds used for last calculation of optimum order
    */
   public long getOptimumTime() {
      return optiMillis;
   }

   /**
    * get calculated optimum order cost
    * @return optimum order costs
    */
   public int getOptimumCost() {
      return optimumCost;
   }

   /**
    * get iteration count that was used to calculate optimum order
    * @return iteration count until optimum order was found
    */
   public long getOptimumIter() {
      return optiIter;
   }

   /**
    * get primes used to calculate optimum order
    * @return number of primes used for calculation
    */
   public long getOptimumPrime() {
      return optiPrime;
   }

   /**
    * get number of orders replaced by current optimum order
    * @return number of optimum order replacements
    */
   public long getSetOptiCount() {
      return setOptiCount;
   }

   /**
    * get cost of order
    * @param itemArr existing item array
    * @return total cost of a given order 
    */
   public int getOrderCost(int[] itemArr, int size) {
      // Sum of the costs of neighbouring items in the first size entries. Example: [a, b, c] gives
      // cost(a,b) + cost(b,c). null, 0 or 1 entries give 0.
      int cost = 0;
      int prevId = 0;

      if (itemArr == null)
         return 0;
      if (size < 0 || size > itemArr.length) {
         throw new IndexOutOfBoundsException("count outside of itemArr");
      }

      for (int idx = 0; idx < size; idx++) {
         int itemId = itemArr[idx];
         if (idx > 0) {
            cost += orderItemSource.getOrderCost(prevId, itemId);
         }
         prevId = itemId;
      }
      return cost;
   }

   /**
    * find all possible order combinations using cost and voting and return first with
    * minimal cost, query itemvoter methods for each position (and combination)
    * may call getOrderCost 
    * may call getNeededTime and getOptimumTime
    * to get optimization statistics
    * @param itemArr source array.
    * @return count of optimization iterations.
    */
   public long findOptimumOrder(int[] itemArr) {
      // Arrays with fewer than two items are left unchanged.
      if (itemArr == null || itemArr.length <= 1)
         return 0;

      optimumOrder = null;
      iterCount = 0;
      optiIter = 0;
      setOptiCount = 0;
      // The start value lets the first complete order become the optimum.
      optimumCost = Integer.MAX_VALUE;
      usedMillis = 0;
      primeCount = 0;
      optiPrime = 0;

      startMillis = System.currentTimeMillis();
      optiMillis = 0;

      /* sequence is important ! */
      initCostCalc(itemArr);
      // Needs the estimates from initCostCalc.
      findInsOptimum(itemArr);
      // No order was found, e.g. when every candidate position was rejected.
      if (optimumOrder == null) {
         throw new IllegalArgumentException("Item array has no valid order");
      }

      // Writes the best order into the caller's array. The return value counts insert steps.
      restoreOptimum(itemArr);

      usedMillis = System.currentTimeMillis() - startMillis;

      return iterCount;
   }

}
