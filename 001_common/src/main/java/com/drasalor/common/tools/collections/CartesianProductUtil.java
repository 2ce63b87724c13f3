package com.drasalor.common.tools.collections;

import com.drasalor.common.tools.dataset.AbstractDataSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CartesianProductUtil {
	
	/**
	 * Uses a predicate that accepts every list, so no combination is filtered out.
	 */
	public static Set<List<AbstractDataSet>> cartesianProduct(final List<Set<AbstractDataSet>> data) {
		return cartesianProduct(data, (items) -> true);
	}

	/**
	 * Builds index combinations over the given sets and keeps only those combinations whose
	 * partial lists all satisfy the predicate.
	 * @param data
	 * @param predicate
	 * @return
	 */
	public static Set<List<AbstractDataSet>> cartesianProduct(final List<Set<AbstractDataSet>> data,
			                                                  final java.util.function.Predicate<List<AbstractDataSet>> predicate) {
		
		final List<Integer> maxIndices  = new ArrayList<Integer> (data.size());
		final List<Integer> tempIndices = new ArrayList<Integer> (data.size());
		
		{
			// i is reused later as the position counter when combinations are resolved.
			int i=0, globalIndex=1;
			List<AbstractDataSet[]> tempData=new ArrayList<AbstractDataSet[]>();
			for(Set<AbstractDataSet> eachSet : data) {
				maxIndices. add(eachSet.size());
				tempIndices.add(0);
				// globalIndex is the product of the set sizes, for example 2 and 3 give 6. Any
				// empty set makes it 0, so the result is empty.
				globalIndex *= eachSet.size();
				// Each set is turned into an array once, so an index addresses a fixed element in
				// the set's iteration order.
				tempData.add(eachSet.toArray(new AbstractDataSet[eachSet.size()]));
			}
			
			final Set<List<Integer>> indexesMatrix=new HashSet<List<Integer>>();
			for(; globalIndex>0; globalIndex--)  {
				// A snapshot of the index vector is taken, then the vector counts on like an
				// odometer: position j steps forward, and wraps to 0 with a carry into j+1.
				indexesMatrix.add(new ArrayList<Integer>(tempIndices));
				for(int j=0; j<data.size(); j++) {
					int tempIndex=tempIndices.get(j);
					tempIndex++;
					if(tempIndex >= maxIndices.get(j)) tempIndex = 0; 
					tempIndices.set(j, tempIndex);
					if(tempIndex != 0) break;
				}
			}
			
			Set<List<AbstractDataSet>> result=new HashSet<List<AbstractDataSet>>();
			for(List<Integer> eachIndexCombination : indexesMatrix) {
				final List<AbstractDataSet> tempResult=new ArrayList<AbstractDataSet>(data.size());
				i=0;
				boolean doAdd=true;
				for(Integer eachIndex : eachIndexCombination) {
					final AbstractDataSet item = tempData.get(i++)[eachIndex];
					final ArrayList<AbstractDataSet> list = new ArrayList<AbstractDataSet>(tempResult);
					// The predicate sees the kept prefix plus a clone of the new item, while
					// tempResult keeps the original item. The first failing prefix rejects the
					// whole combination.
					list.add(item.clone());
					if(!predicate.test(list)) {
						doAdd=false;
						break;
					}
					tempResult.add(item);
				}
				// A HashSet of mutable lists. Combinations equal by element equals collapse, and
				// changing a list after insertion breaks its lookup.
				if(doAdd) result.add(tempResult);
			}
			
			return result;
		}
	}
}
