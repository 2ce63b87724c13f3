package com.drasalor.common.tools.hierarchy;

import java.util.List;

/**
 * Hierarchy returns the parent of any object or returns null if object is a root.
 *
 */
public interface IHierarchy {

	/**
	 * Returns the parent node or null when object is a root node
	 */
	public Object getParent();
	
	/**
	 * Returns a List with childs of this node. An empty List for leaves, never null.
	 */
	public List<? extends IHierarchy> getChildren();
}
