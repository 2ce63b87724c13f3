/*
 * Walks a DOM NodeList by index and supports removal. remove steps back to the node last returned,
 * detaches it from its parent and re-reads the length. With a live list, the next call then
 * returns the node that followed.
 */
package com.drasalor.common.tools.xml;

import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeListIterator implements Iterator<Node> {

	private NodeList nodeList;
	private int end, pos;

	public NodeListIterator(NodeList nodeList) {

		this.nodeList = nodeList;
		this.end = this.nodeList.getLength();
	}

	@Override
	public boolean hasNext() {
		return this.pos < this.end;
	}

	@Override
	public Node next() {
		return this.nodeList.item(this.pos++);
	}

	@Override
	public void remove() {
		Node node = this.nodeList.item(--this.pos);
		Node parent = node.getParentNode();
		if (parent != null) {
			parent.removeChild(node);
		}
		this.end = this.nodeList.getLength();
	}
}
