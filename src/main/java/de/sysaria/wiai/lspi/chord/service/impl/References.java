package de.sysaria.wiai.lspi.chord.service.impl;

import de.sysaria.wiai.lspi.chord.com.Floor;
import de.sysaria.wiai.lspi.chord.com.Node;
import de.sysaria.wiai.lspi.chord.data.ID;
import de.sysaria.wiai.lspi.chord.data.URL;

import java.util.ArrayList;
import java.util.List;

/**
 * The ring links of one node on one floor: its predecessor and a list of its nearest successors,
 * nearest first.
 */
public final class References {

	private final Floor floor;

	private final ID localID;

	private final URL localURL;

	private final int ns;

	private final List<Node> successors = new ArrayList<Node>();

	private Node predecessor;

	/**
	 * @param floor
	 *            the floor of these links
	 * @param localID
	 *            the local node's ID on the floor
	 * @param localURL
	 *            the local node's URL
	 * @param ns
	 *            how many successors are kept
	 * @param entries
	 *            the local node's entries on the floor; the links do not touch them
	 */
	public References(Floor floor, ID localID, URL localURL, int ns, Entries entries) {
		this.floor = floor;
		this.localID = localID;
		this.localURL = localURL;
		this.ns = ns;
	}

	/**
	 * @return the nearest successor, or null while the node is alone
	 */
	public synchronized Node getSuccessor() {
		return this.successors.isEmpty() ? null : this.successors.get(0);
	}

	/**
	 * @return a copy of the successor list, nearest first
	 */
	public synchronized List<Node> getSuccessors() {
		return new ArrayList<Node>(this.successors);
	}

	/**
	 * @return the predecessor, or null while it is unknown
	 */
	public synchronized Node getPredecessor() {
		return this.predecessor;
	}

	/**
	 * @return the URL of the nearest successor, or null while the node is alone
	 */
	public URL getSuccessorURL() {
		Node successor = getSuccessor();
		return successor == null ? null : successor.getNodeURL();
	}

	/**
	 * @return the URL of the predecessor, or null while it is unknown
	 */
	public URL getPredecessorURL() {
		Node pred = getPredecessor();
		return pred == null ? null : pred.getNodeURL();
	}

	/**
	 * Takes the node into the successor list if it is among the ns nearest known successors. The
	 * local node and nodes already in the list are ignored.
	 */
	public synchronized void addReference(Node node) {
		// The URL check keeps the local node out of its own list. The contains check stops a node
		// that is already listed from being inserted twice.
		if (node.getNodeURL().equals(this.localURL) || this.successors.contains(node))
			return;
		ID id = node.getIdForFloor(this.floor);
		int i = 0;
		// Stops at the first successor that lies farther along the ring than the new node, so the
		// list stays sorted by distance from the local node. E.g. local 10, successors 20 and 40,
		// new 30: 30 is not in (10, 20) but is in (10, 40), so it goes in at index 1.
		while (i < this.successors.size()
				&& !id.isInInterval(this.localID, this.successors.get(i).getIdForFloor(this.floor)))
			i++;
		this.successors.add(i, node);
		// Past ns entries the farthest one is dropped. With ns of 0 the node is added and removed
		// at once, so the list stays empty.
		if (this.successors.size() > this.ns)
			this.successors.remove(this.ns);
	}

	/**
	 * @see #addReference(Node)
	 */
	public synchronized void addReferences(List<Node> nodes) {
		for (Node node : nodes)
			addReference(node);
	}

	/**
	 * Takes the node as predecessor if none is known or it lies between the predecessor and the
	 * local node, and offers it as a successor too.
	 */
	public synchronized void updatePredecessor(Node node) {
		if (node.getNodeURL().equals(this.localURL))
			return;
		// The interval is open, so a node with the predecessor's own ID does not replace it.
		if (this.predecessor == null
				|| node.getIdForFloor(this.floor).isInInterval(
						this.predecessor.getIdForFloor(this.floor), this.localID))
			this.predecessor = node;
		// In a small ring the predecessor can also be one of the nearest successors.
		addReference(node);
	}

	/**
	 * Drops the node as successor and as predecessor.
	 */
	public synchronized void removeReference(Node node) {
		this.successors.remove(node);
		if (node.equals(this.predecessor))
			this.predecessor = null;
	}

	/**
	 * @return the farthest successor that lies strictly between the local node and the key, or
	 *         null if there is none
	 */
	public synchronized Node getClosestPrecedingNode(ID key) {
		// Searches from the farthest successor down, so the first hit is the farthest one before
		// the key. E.g. local 10, successors 20 and 40, key 30: 40 is not in (10, 30) but 20 is,
		// so 20 is returned. A successor whose ID equals the key is never returned.
		for (int i = this.successors.size() - 1; i >= 0; i--) {
			Node node = this.successors.get(i);
			if (node.getIdForFloor(this.floor).isInInterval(this.localID, key))
				return node;
		}
		return null;
	}
}
