package com.drasalor.common.tools.ordering;

import com.drasalor.common.tools.types.IntArray;

/**
 * Callback interface through which an ordering routine obtains start items, next-item choices,
 * insertion checks and per-limit costs for int items.
 */
public interface IOrderItemSource {

	public int getStartPosition();

	/**
	 * Asks the source for items to match the wanted start pattern best. This 
	 * number of items returned in the result array is the same and no doublets
	 * are allowed. The order in the result array must not be changed, otherwise 
	 * the matching might be incorrect.  
	 * 
	 * @param items The items to use as a bias for the start pattern to deliver.
	 */
	public int getStartPattern(int[] items);

	/**
	 * Asks for the next item to insert into the order. The candidates are 
	 * provided as an IntArray, so the method may reduce the number of items 
	 * to consider (like removing "usedOnce" items). So the decreasing of the  
	 * array size is a known behaviour. 
	 */
	public int guessNextItem(IntArray candidates);

	public boolean isInsOrderAllowed(int[] order, int ins);
	
	public boolean hasRelativeLimits();

	public int getLimitCount();

	public int getOrderCost(int orderSize, int limitIdx);
	
}
