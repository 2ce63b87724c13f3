package com.drasalor.common.tools.collections;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class MergeTools
{
	private MergeTools(){}

	/**
	 * Test if the set has any intersections with the merged sets.
	 * If it's the case the given set will be "consumed" by the merged ones until everything is merged together.
	 * If an intersection occur two resulting sets will be added to the merded one.
	 * If no intersections are found the given set will be directly added to the merged one.
	 *
	 * @param merged
	 * @param set
	 *
	 * @return
	 */
	public static <T> Set<Set<T>> merge(Set<Set<T>> merged, Set<T> set)
	{
		// The result is the same instance as merged, and both merged and its member sets, as well
		// as set, are modified in place.
		final Set<Set<T>> result = merged;
		// An empty set leaves merged unchanged.
		if(set.isEmpty())
		{
			return result;
		}

		final Set<Set<T>> missing = new HashSet<>();
		final Set<Set<T>> replaced = new HashSet<>();
		boolean anyMatch = false;
		for(Set<T> meredSet : merged)
		{
			/**
			 * If all elements of the set where merged before we don't need to match anything anymore.
			 */
			if(set.isEmpty())
			{
				break;
			}

			/**
			 * Any elements of the set are in the current set so we found an intersection.
			 */
			Set<T> overlap = set.stream().filter(meredSet::contains).collect(Collectors.toSet());
			if(anyMatch == false)
			{
				/**
				 * If we found atleast one match set the flag
				 */
				anyMatch = !overlap.isEmpty();
			}
			// A member with exactly the same elements as set ends the loop without adding
			// anything.
			if(meredSet.size() == overlap.size() && set.size() == overlap.size())
			{
				/**
				 * The elements between the given set ad the current set were the same.
				 */
				break;
			}

			if(!overlap.isEmpty())
			{
				{
					/**
					 * Find all elements in the current set wich are not in the given set and merge them into another set.
					 */
					Set<T> missingInSet = meredSet.stream().filter(key -> !overlap.contains(key)).collect(Collectors.toSet());
					set.removeAll(overlap);
					if(!missingInSet.isEmpty())
					{
						replaced.add(meredSet);
						missing.add(overlap);
						missing.add(missingInSet);
					}
					/**
					 * Elements of the given set which were not in the intersection stay in it and are added as a new set after the loop.
					 */
				}
			}
		}

		if(!missing.isEmpty())
		{
			result.removeAll(replaced);
			result.addAll(missing);
		}
		// The remaining elements of set, shared with no existing member, are added as one set.
		if(anyMatch == false || !set.isEmpty())
		{
			/**
			 * Add the elements of the given set that were not found in any merged set
			 */
			result.add(set);
		}

		return result;
	}
}
