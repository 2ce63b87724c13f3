/*
 * Reorders a private copy of an array by moving selected elements one step up or down. Selected
 * elements are found in the copy with equals(), so the selection holds objects rather than
 * positions. The mayMove checks refuse a move when the selection is null or empty, or when a
 * selected object already sits at the edge the move goes toward. With moveWholeRange, every
 * element between the first and last selected ones moves with them.
 */
package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.types.IntArray;

/**
 * Arranges an array of Objects in memory.
 * 
 */
public class Arranger<T> {
	
	private T[] allObjects;
	private T[] selectedObjects;
	private T[] arrangedObjects;
	
	
	private boolean moveWholeRange;
	
	public Arranger(T[] allObjects, boolean moveWholeRange) {
		clear();
		SafeGuard.isTrue(allObjects != null, "Array is empty. Not possible to arrange");
		this.allObjects = allObjects;
		// Works on a shallow copy of the array, so the caller's array keeps its order, while the
		// element objects stay shared; getArranged() returns this copy.
		this.arrangedObjects = (T[]) this.allObjects.clone();
		this.moveWholeRange = moveWholeRange;
	}
	
	public Arranger(T[] allObjects, T[] selectedObjects, boolean moveWholeRange) {
		clear();
		SafeGuard.isTrue(allObjects != null, "Array is empty. Not possible to arrange");
		this.allObjects = allObjects;
		this.selectedObjects = selectedObjects;
		this.arrangedObjects = (T[]) this.allObjects.clone();
		this.moveWholeRange = moveWholeRange;
	}
	
	public void clear() {
		allObjects = null;
		selectedObjects = null;
		arrangedObjects = null;
	}

	public void setSelectedObjects(T[] selectedObjects) {
		this.selectedObjects = selectedObjects;
	}
	
	
	public T[] getArranged() {
		return arrangedObjects;
	}


	/**
	 * Returns false if any selected object equals the current first element, since that element
	 * has no predecessor to swap with.
	 */
	public boolean mayMoveUp() {
		boolean mayMove = true;
		if((this.arrangedObjects.length > 0) 
				&& (this.selectedObjects != null)
				&& (this.selectedObjects.length > 0)) {
			T firstObj = this.arrangedObjects[0];
			for (int i=0; mayMove && i < this.selectedObjects.length; i++) {
				if(this.selectedObjects[i].equals(firstObj)) {
					mayMove = false;
				}
			}
		}
		else {
			mayMove = false;
		}
		return mayMove;
	}

	/**
	 * Swaps each index with its predecessor in ascending order, so adjacent selections move as a
	 * block; for [a,b,c,d] with c and d selected, the swaps give [a,c,b,d], then [a,c,d,b].
	 * Returns true if at least one swap happened.
	 */
	public boolean moveUp() {
		boolean moved = false;
		if(mayMoveUp()) {
			IntArray indices = getSelectedIndices();
			T tempObj = null;
			int idx = 0;
			for(int i=0; i < indices.size(); i++) {
				idx = indices.get(i);
				tempObj = this.arrangedObjects[idx-1];
				this.arrangedObjects[idx-1] = this.arrangedObjects[idx];
				this.arrangedObjects[idx] = tempObj;
				moved=true;
			}
		}
		return moved;
	}
	
	public boolean mayMoveDown() {
		boolean mayMove = true;
		if((this.arrangedObjects.length > 0) 
				&& (this.selectedObjects != null)
				&& (this.selectedObjects.length > 0)) {
			T lastObj = this.arrangedObjects[this.arrangedObjects.length-1];
			for (int i=0; mayMove && i < this.selectedObjects.length; i++) {
				if(this.selectedObjects[i].equals(lastObj)) {
					mayMove = false;
				}
			}
		}
		else {
			mayMove = false;
		}
		return mayMove;
	}

	public boolean moveDown() {
		boolean moved = false;
		if(mayMoveDown()) {
			IntArray indices = getSelectedIndices();
			T tempObj = null;
			int idx = 0;
			// Goes from the highest index down, so [a,b,c,d] with b and c selected becomes
			// [a,b,d,c], then [a,d,b,c]; an ascending pass would swap b back over c.
			for(int i=indices.size()-1; i >= 0; i--) {
				idx = indices.get(i);
				tempObj = this.arrangedObjects[idx];
				this.arrangedObjects[idx] = this.arrangedObjects[idx+1];
				this.arrangedObjects[idx+1] = tempObj;
				moved=true;
			}
		}
		return moved;
	}

	private IntArray getSelectedIndices() {
		IntArray indices = new IntArray();
		T selObj = null;
		if((this.arrangedObjects.length > 0) 
				&& (this.selectedObjects != null)
				&& (this.selectedObjects.length > 0)) {
			// Collects ascending positions; the break adds each position at most once even if the
			// selection repeats an object, and null entries never match.
			for(int i=0; i < this.arrangedObjects.length; i++) {
				selObj = this.arrangedObjects[i];
				for(int j=0; j < this.selectedObjects.length; j++) {
					if((selObj != null)
							&& (this.selectedObjects[j] != null) 
							&& selObj.equals(this.selectedObjects[j])) {
						indices.add(i);
						break;
					}
				}
			}
		}
		
		// Close gaps if necessary
		IntArray gapsClosed = new IntArray();
		// Fills the span between the first and last match; for example, matches at 1 and 3 give
		// [1,2,3], so the unselected element at 2 moves too.
		if(moveWholeRange && indices.size() > 0) {
			for(int i=indices.get(0); i <= indices.get(indices.size()-1); i++) {
				gapsClosed.add(i);
			}
			return gapsClosed;
		}
		return indices;
	}
}
