package com.drasalor.common.tools.misc;

/**
 * A class for binary searching.
 */
public class BinarySearch {
	
	private int left = 0;
	private int right = 0;
	private int last = -1;
	
	public BinarySearch() {
		init(1);
	}
	
	public void init(int count) {
		if (count < 1) {
			throw new IllegalArgumentException("count must be greater than 0");
		}
		left = 0;
		right = count == 0 ? 0 : count -1;
		last = -1;
		
	}
	
	/**
	 * Caller-driven search. lastResult compares the value at the previous index with the target, a
	 * negative value meaning the target lies higher. It is ignored on the first call. Returns -1
	 * once the range is empty, and repeats the index on a match.
	 */
	public int getNextIndex(int lastResult) {
		System.out.println("left: " + left + ", last: " + last + ", right: " +right);
		if (last >= 0) {
			//search is already in progress
			if (lastResult == 0) {
				//we have found the correct value
				return last;
			}
			
			if (lastResult < 0) {
				//we have to search in values bigger than last
				left = last + 1;
			} else if (lastResult > 0) {
				//we have to search in values lower than last
				right= last -1;
			}
			if (left > right) {
				//no index left to check;
				return -1;
			}
		}
		if (left == right) {
			//we have reached the last index of the array
			last = left;
			return last;
		} else if (left == right -1 && left == last) {
			/*
			 * we have reached the end of the search
			 * but we have to check one more index
			 */
			last = left = right;
			return last;
		}
		
		// Example: with count 10, index 4 is probed first; a negative result then moves left to 5
		// and probes 7.
		last = left + (right -left) / 2;
		return last;
	}
}
