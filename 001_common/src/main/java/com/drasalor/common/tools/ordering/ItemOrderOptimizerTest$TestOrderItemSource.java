/*
 * Serves ordering costs from a square matrix and checks orders against position limits: ids
 * allowed at the front, one fixed last id, and two ids kept in the first or later part. fill
 * builds the matrix from explicit pairs, fillRandom from seeded random points, and private setters
 * install the limits. getOrderCost and isInsOrderAllowed count their calls in costCount and
 * validCount.
 */
package com.drasalor.common.tools.ordering;

import com.drasalor.common.tools.types.IntArray;

import java.util.Random;

final class TestOrderItemSource implements IOrderItemSource {
	
	private int[][] costArr;
	private IntArray onlyFirst;
	private int onlyLast;
	private int onlyHalf1;
	private int onlyHalf2;
	private long costCount;
	private long validCount;
	
	private TestOrderItemSource() {
		costArr = null;
		costCount = 0;
		validCount = 0;
		onlyLast = -1;
		onlyHalf1 = -1;
		onlyHalf2 = -1;
		onlyFirst = new IntArray();
		onlyFirst.setSortFlag(true);
	}
	
	public int getOrderCost(int itemId1, int itemId2) {
		
		costCount++;
		// Equal ids are rejected, so the diagonal value Integer.MIN_VALUE + 1 is never returned.
		if (itemId1 == itemId2) {
			throw new IllegalArgumentException("itemId1 and itemId2 must differ");
		}
		return costArr[itemId1][itemId2];
	}

	public boolean hasRelativeLimits() {
		if (onlyHalf1 < 0 && onlyHalf2 < 0) {
			return false;
		}
		return true;
	}

	public int getStartPattern(int[] itemIdArr) {
		
		// Writes the single front id, if exactly one is allowed, then the fixed last id, and
		// returns how many were written.
		int size = 0;
		if (onlyFirst.size() == 1) {
			itemIdArr[size++] = onlyFirst.get(0);
		}
		if (onlyLast >= 0) {
			itemIdArr[size++] = onlyLast;
		}
		return size;
	}

	public int getStartPosition() {
		
		if (onlyFirst.size() == 1) {
			return 1;
		}
		else {
			return 0;
		}
	}

	@Override
	public int guessNextItem(IntArray idArr) {
		// Prefers the first front-allowed id in idArr, then onlyHalf1, then onlyHalf2; -1 when
		// none is present.
		int guess = -1;
		if (onlyFirst.size() > 0) {
			for (int i = 0; i < idArr.size(); i++) {
				if (onlyFirst.contains(idArr.get(i))) {
					return idArr.get(i);
				}
			}
		}
		if (guess < 0 && onlyHalf1 >= 0) {
			if (idArr.find(onlyHalf1) >= 0) {
				guess = onlyHalf1;
			}
		}
		if (guess < 0 && onlyHalf2 >= 0) {
			if (idArr.find(onlyHalf2) >= 0) {
				guess = onlyHalf2;
			}
		}
		return guess;
	}

	public int getLimitCount() {
		
		int count = onlyFirst.size();
		if (onlyLast >= 0) {
			count++;
		}
		if (onlyHalf1 >= 0) {
			count++;
		}
		if (onlyHalf2 >= 0) {
			count++;
		}
		return count;
	}

	public boolean isInsOrderAllowed(int[] itemIdArr, int size) {
		
		validCount++;
		int half1InsPos = -1;
		// Front ids must form a run from index 0, and the newest element must not be one; e.g. the
		// front set {3} rejects 3,5,3.
		if (onlyFirst.size() > 0) {
			boolean isFirst = onlyFirst.contains(itemIdArr[0]);
			if (!isFirst) {
				return false;
			}
			if (size > 1) {
				isFirst = !onlyFirst.contains(itemIdArr[size - 1]);
				if (!isFirst) {
					return false;
				}
				for (int i = 1; i < size-1; i++) {
					if (onlyFirst.contains(itemIdArr[i])) {
						if (!isFirst) {
							return false;
						}
					}
					else {
						isFirst = false;
					}
				}
			}
		}
		// The last id is enforced only once two or more items are placed.
		if (onlyLast >= 0 && size >= 2) {
			if (itemIdArr[size - 1] != onlyLast) {
				return false;
			}
		}
		if (onlyHalf1 >= 0) {
			// onlyHalf1 must sit below half the full item count, capped at size-1; e.g. 10 items
			// and size 4 give a limit of 3.
			int half = itemIdArr.length / 2;
			if (half >= size && size > 1) {
				half = size - 1;
			}
			int i = 0;
			if (onlyHalf2 == 0) {
				i = half;
			}
			for (; i < size; i++) {
				if (itemIdArr[i] == onlyHalf1) {
					if (i < half) {
						half1InsPos = i;
						break;
					}
					return false;
				}
			}
		}
		if (onlyHalf2 >= 0) {
			// onlyHalf2 may not sit below size-(length+1)/2, which is at least 1, nor before
			// onlyHalf1; e.g. 10 items and size 8 give 3.
			int half = size - (itemIdArr.length + 1) / 2;
			if (half <= 0) {
				half = 1;
			}
			int count = (half1InsPos >= 0) ? itemIdArr.length : half;
			for (int i = 0; i < count; i++) {
				if (itemIdArr[i] == onlyHalf2) {
					if (i < half || half1InsPos > i) {
						return false;
					}
				}
			}
		}
		return true;
	}

	private void fill(TestItemData[] itemData) {
		
		int itemId = 0;
		int nextId = 0;
		int len = itemData.length;
		int idx = 1;
		// Derives the matrix side from the pair count n(n-1)/2: 10 pairs subtract 1, 2 and 3 to
		// leave 4, then one is added for 5.
		while (len > idx) {
			len -= idx;
			idx++;
		}
		len++;
		costArr = new int[len][len];
		for (int i = 0; i < itemData.length; i++) {
			if (i < len) {
				costArr[i][i] = Integer.MIN_VALUE + 1;
			}
			itemId = itemData[i].itemId;
			nextId = itemData[i].nextId;
			// Both directions get the cost, so the matrix is symmetric.
			costArr[itemId][nextId] = itemData[i].cost;
			costArr[nextId][itemId] = itemData[i].cost;
		}
	}
	
	private void fillRandom(int itemCount, int keyLimit, boolean isSymetric, boolean validCost) {
		
		int keyCorrect = 0;
		int[] keyArr1  = new int[itemCount];
		int[] keyArr2  = new int[itemCount];
		Random rand = new Random(987654321);
		if (validCost) {
			keyCorrect = (keyLimit + 5) / 10;	// 10% of limit
		}
		costArr = new int[itemCount][itemCount];
		// With keyLimit 100, coordinates span 90 by 25, or 70 by 70 when symmetric.
		int keyRange1 = (keyLimit * 9 + 5) / 10;
		int keyRange2 = (keyLimit + 2) / 4;
		if (isSymetric) {
			keyRange2 = (keyLimit * 7 + 5) / 10;
			keyRange1 = keyRange2;
		}
		for (int i = 0; i < itemCount; i++) {
			int num = rand.nextInt();
			if (num < 0) {
				num = -num;
			}
			num %= keyRange1;
			keyArr1[i] = num;

			num = rand.nextInt();
			if (num < 0) {
				num = -num;
			}
			num %= keyRange2;
			keyArr2[i] = num;
		}
		for (int i = 0; i < itemCount; i++) {
			costArr[i][i] = Integer.MIN_VALUE + 1;
			for (int j = i + 1; j < itemCount; j++) {
				int num1 = keyArr1[j] - keyArr1[i];
				int cost = num1 * num1;
				num1 = keyArr2[j] - keyArr2[i];
				cost += num1 * num1;
				double dist = Math.sqrt(cost);
				// Cost is the point distance rounded up plus keyCorrect, which is 10% of keyLimit
				// when validCost; dx 3 and dy 4 give 5.
				cost = (int)(dist + 0.999999) + keyCorrect;
				costArr[i][j] = cost;
				costArr[j][i] = cost;
			}
		}
	}
	
	private int[] getItemArr() {
		
		// Lists ids from 0 to the side minus one, in order.
		int[] itemIdArr = new int[costArr.length];
		for (int i = 0; i < costArr.length; i++) {
			itemIdArr[i] = i;
		}
		return itemIdArr;
	}
	
	private void setOnlyFirst(int firstId) {
		onlyFirst.addUni(firstId);
	}
	
	private void setOnlyLast(int lastId) {
		onlyLast = lastId;
	}
	
	private void setOnlyHalf1(int firstId) {
		onlyHalf1 = firstId;
	}
	
	private void setOnlyHalf2(int lastId) {
		onlyHalf2 = lastId;
	}
}
