package com.drasalor.common.tools.misc;

import java.util.Vector;

/**
 * This class is the base for all tree element. It also provides basic tree
 * functions like insertion of new elements.
 */
public class LTreeNode {

	/**
	 * Sort mode constants for setChildSort; sortChildren leaves the order unchanged for every
	 * mode, so the choice has no effect on child order.
	 */
	public final static int SORT_NONE			= 0;
	public final static int SORT_ALPHA			= 1;
	public final static int SORT_NUMERIC		= 2;

	/**
	 * Shared by all instances; each constructor takes the next value, so ids are unique unless
	 * setId overrides them.
	 */
	private static int idCount = 0;

	/**
	 * Holds unique id of the node
	 */
	protected int _id;

	private boolean _isroot = false;
	private boolean leaf = false;
	private int _level;
	private int _sort = SORT_NONE;
	private LTreeNode _parent;
	protected Vector _children;
	private Object _refobject;


	/**
	 * Constructor
	 */
	public LTreeNode() {
		// Locking on the class keeps concurrent constructors from reading the same counter value.
		synchronized (LTreeNode.class) {
			_id = idCount++;
		}
		_children = new Vector();
		// Must run after _children is created, because clear() calls _children.clear().
		clear();
	}

	/**
	 * Set/resets the node as a root node of a tree
	 */
	protected void setRoot(boolean isroot) {
		_isroot = isroot;
	}

	public boolean isRoot() {
		return _isroot;
	}

	/**
	 * Returns the node sorting mode
	 * @return SORT_NONE, SORT_ALPHA or SORT_NUMERIC
	 */
	public int getChildSort() {
		return _sort;
	}

	/**
	 * Sets the node sorting mode
	 * @param sort SORT_NONE, SORT_ALPHA or SORT_NUMERIC
	 */
	public void setChildSort(int sort) {
		_sort = sort;
	}

	/**
	 * Returns the id of the node
	 */
	public int getId() {
		return _id;
	}

	/**
	 * Sets the id of the node
	 */
	protected void setId(int id) {
		_id = id;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is by id only, so two nodes with different parents or contents are equal if
		// their ids match.
		return _id == ((LTreeNode) obj).getId();
	}

	@Override
	public int hashCode() {
		return _id;
	}

	/**
	 * Searches, beginning at this node, for the node with id and returns it.
	 * @param id node search id
	 * @return LTreeNode, the node with the given id, or null if no node could
	 * be found
	 */
	public LTreeNode find(int id) {
		Vector v = getChildren();
		LTreeNode found = null;

		// Depth-first pre-order: this node first, then each child's subtree in list order; the
		// first match wins if ids repeat.
		if(id == getId()) {
			return this;
		}
		for(int inx = 0; inx < v.size(); inx++) {
			found = ((LTreeNode) v.get(inx)).find(id);
			if(found != null) {
				break;
			}
		}
		return found;
	}

	/**
	 * Returns true if this is a leaf node.
	 */
	public boolean isLeaf() {
		return leaf;
	}

	/**
	 * Set/reset the node to be a leaf
	 */
	public void setLeaf(boolean isleaf) {
		leaf = isleaf;
	}

	/**
	 * Returns the 0-based level of the node inside the tree.
	 */
	public int getLevel() {
		return _level;
	}

	/**
	 * Returns the parent node of this node.
	 */
	public LTreeNode getParent() {
		return _parent;
	}

	/**
	 * Sets the parent node of this node
	 * @param parnode LTreeNode parent node
	 */
	public void setParent(LTreeNode parnode) {
		_parent = parnode;
		// Computed by walking up the parent chain, e.g. root 0, child 1, grandchild 2; a node
		// without a parent is level 0.
		_level = calcLevel(this);
		// Re-setting the parent of each child recomputes levels through the whole subtree after
		// this node moves.
		for(int inx = 0; inx < _children.size(); inx++)	{
			LTreeNode childnode = (LTreeNode) _children.get(inx);
			childnode.setParent(this);
		}
	}

 	/**
 	 * Returns the reference object - might be null
 	 */
 	public Object getRefObject() {
		return _refobject;
 	}

	/**
 	 * Sets the reference object of the node
 	 */
	public void setRefObject(Object refobject) {
		_refobject = refobject;
	}

	/**
	 * Calculates the (0-based) level of the node in the tree.
	 */
	private int calcLevel(LTreeNode node) {
		if((node == null) || (node.getParent() == null))
			return 0;
		return 1 + calcLevel(node.getParent());
	}

	/**
	 * Returns a vector of all child nodes
	 */
	public Vector getChildren() {
		return _children;
	}

	/**
	 * Inserts a node as a child into this node - this member function inserts
	 * the new child on the last place
	 * @param child LTreeNode new child node
	 * @return LTreeNode this node
	 */
	public LTreeNode insert(LTreeNode child) {
		insert(child,-1);
		return this;
	}

	/**
	 * Inserts a child node at a specific index (position within the children
	 * list). Nodes that were previously on this position or at higher positions
	 * will have their index increased by one.
	 * @param child LTreeNode new child node
	 * @param index int index position for new child node - a negative index
	 * appends the child, an index beyond the end is limited to the end
	 * @return LTreeNode this node
	 */
	public LTreeNode insert(LTreeNode child, int index) {
		if(index < 0) {
			_children.add(child);
		} else {
			// Clamped so an oversized index appends, e.g. index 9 with 3 children inserts at 3.
			if(index > _children.size())
				index = _children.size();
			_children.add(index,child);
		}
		// Sets the parent and recalculates the level of the child and its whole subtree.
		child.setParent(this);
		return this;
	}

	/**
	 * Inserts the node as a child into this node and then sorts the children
	 * (sorting currently leaves the order unchanged)
	 * @param child LTreeNode new child node
	 * @return LTreeNode this node
	 */
	public LTreeNode insertSorted(LTreeNode child) {
		insert(child);
		sortChildren();
		return this;
	}

	/**
	 * Removes a child node from the list of children.
	 * @param child LTreeNode child node
	 * @return LTreeNode this node
	 */
	public LTreeNode remove(LTreeNode child) {
		_children.remove(child);
		return this;
	}

	/**
	 * Sorting of the children is not implemented; the order stays unchanged.
	 */
	private void sortChildren() {
	}

	/**
	 * Deletes all children of the node
	 */
	public void removeChildren() {
		_children.clear();
	}

	/**
	 * Removes all properties from the node and sets its initial state
	 */
	public void clear() {
		// Leaves _id and the leaf flag unchanged.
		_children.clear();
		_isroot = false;
		_level = 0;
		_sort = SORT_NONE;
		_parent = null;
		_refobject = null;
	}

}
