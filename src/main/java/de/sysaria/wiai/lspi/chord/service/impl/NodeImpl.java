package de.sysaria.wiai.lspi.chord.service.impl;

import de.sysaria.wiai.lspi.chord.com.CommunicationException;
import de.sysaria.wiai.lspi.chord.com.Entry;
import de.sysaria.wiai.lspi.chord.com.Floor;
import de.sysaria.wiai.lspi.chord.com.MyFloor;
import de.sysaria.wiai.lspi.chord.com.Node;
import de.sysaria.wiai.lspi.chord.com.RefsAndEntries;
import de.sysaria.wiai.lspi.chord.com.ResponsibleNode;
import de.sysaria.wiai.lspi.chord.com.socket.SocketEndpoint;
import de.sysaria.wiai.lspi.chord.data.ID;
import de.sysaria.wiai.lspi.chord.data.URL;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The local node: answers the calls of other nodes against the floors of its ChordImpl. It opens
 * its end point when it is made and closes it on {@link #disconnect()}.
 */
public final class NodeImpl extends Node {

	private final ChordImpl impl;

	private final SocketEndpoint endpoint;

	/**
	 * Replicas that other nodes keep here, by floor ID, apart from the entries.
	 */
	private final Map<ID, Entries> replicas = new HashMap<ID, Entries>();

	NodeImpl(ChordImpl impl, URL url) throws IOException {
		this.impl = impl;
		setNodeURL(url);
		this.endpoint = new SocketEndpoint(this, url);
	}

	/**
	 * Calls for a floor that this node is not in fail, and the remote caller receives the
	 * CommunicationException.
	 */
	private MyFloor myFloor(Floor floor) throws CommunicationException {
		MyFloor mf = this.impl.getMyFloor(floor);
		if (mf == null)
			throw new CommunicationException(this.nodeURL + " is not in " + floor);
		return mf;
	}

	private Entries replicas(Floor floor) {
		synchronized (this.replicas) {
			Entries e = this.replicas.get(floor.getFloorID());
			if (e == null) {
				e = new Entries();
				this.replicas.put(floor.getFloorID(), e);
			}
			return e;
		}
	}

	/**
	 * Routes on the floor through the successor lists; a successor that cannot be reached is
	 * dropped and the next one is tried.
	 */
	@Override
	public Node findSuccessorAtFloor(Floor floor, ID key) throws CommunicationException {
		MyFloor mf = myFloor(floor);
		References refs = mf.getReferences();
		Node successor;
		// Each failed hop drops that reference and tries again, so the loop ends once references
		// run out. With no successor left, this node answers for the key itself.
		while ((successor = refs.getSuccessor()) != null) {
			ID id = successor.getIdForFloor(floor);
			// A key in (this node, successor] belongs to the successor.
			if (key.isInInterval(mf.getLocalNodeIDForFloor(), id) || key.equals(id))
				return successor;
			Node next = refs.getClosestPrecedingNode(key);
			try {
				return next.findSuccessorAtFloor(floor, key);
			} catch (CommunicationException e) {
				refs.removeReference(next);
			}
		}
		return this;
	}

	/**
	 * Gives the node responsible for the key on each floor of this node and, while hops are left,
	 * asks the successor on each floor to do the same with one hop less, so that nodes in several
	 * floors carry the query into them. The requester itself is not asked again. One node per
	 * floor is given.
	 */
	@Override
	public List<ResponsibleNode> findSuccessor(int redundancyLevel, String key, URL nodeAddress)
			throws CommunicationException {
		// Keyed by floor ID and kept in insertion order. Local floors come first, and the first
		// answer for each floor wins.
		Map<ID, ResponsibleNode> found = new LinkedHashMap<ID, ResponsibleNode>();
		List<MyFloor> floors = this.impl.getAllFloors();
		for (MyFloor mf : floors) {
			Floor floor = mf.getLocalFloor();
			found.put(floor.getFloorID(), new ResponsibleNode(findSuccessorAtFloor(floor, floor
					.getIDForValue(key)), floor));
		}
		// A level of 0 stops forwarding. With 3, the query reaches at most three hops past this
		// node.
		for (int i = 0; redundancyLevel > 0 && i < floors.size(); i++) {
			Node successor = floors.get(i).getReferences().getSuccessor();
			// The requester is not asked back.
			if (successor == null || successor.getNodeURL().equals(nodeAddress))
				continue;
			try {
				for (ResponsibleNode r : successor.findSuccessor(redundancyLevel - 1, key,
						nodeAddress))
					if (!found.containsKey(r.getFloor().getFloorID()))
						found.put(r.getFloor().getFloorID(), r);
			} catch (CommunicationException e) {
				// the query goes on without that branch
			}
		}
		return new ArrayList<ResponsibleNode>(found.values());
	}

	/**
	 * Takes the node as predecessor if it is nearer than the one known.
	 * 
	 * @return the predecessor, then the successors
	 */
	@Override
	public List<Node> notify(Floor position, Node potentialPredecessor)
			throws CommunicationException {
		References refs = myFloor(position).getReferences();
		refs.updatePredecessor(potentialPredecessor);
		List<Node> result = new ArrayList<Node>();
		Node pred = refs.getPredecessor();
		if (pred != null)
			result.add(pred);
		result.addAll(refs.getSuccessors());
		return result;
	}

	/**
	 * As {@link #notify(Floor, Node)}; if the node became the predecessor, the entries that it is
	 * now responsible for move to it.
	 */
	@Override
	public RefsAndEntries notifyAndCopyEntries(Floor position, Node potentialPredecessor)
			throws CommunicationException {
		MyFloor mf = myFloor(position);
		List<Node> refs = notify(position, potentialPredecessor);
		Set<Entry> moved = new HashSet<Entry>();
		// Entries move only if the caller became the predecessor. For example, with old
		// predecessor 10, caller 20 and this node 30, this node holds (10,30]. The wrapped
		// interval (30,20] takes 11..20, exactly what the caller now owns.
		if (potentialPredecessor.equals(mf.getReferences().getPredecessor()))
			moved = mf.getEntries().removeInterval(mf.getLocalNodeIDForFloor(),
					potentialPredecessor.getIdForFloor(position));
		return new RefsAndEntries(refs, moved);
	}

	@Override
	public void ping() {
	}

	@Override
	public void insertEntry(Floor floor, Entry entryToInsert) throws CommunicationException {
		myFloor(floor).getEntries().add(entryToInsert);
	}

	@Override
	public void insertReplicas(Floor floor, Set<Entry> entries) {
		// No floor check is made here, unlike for entries.
		replicas(floor).addAll(entries);
	}

	@Override
	public void removeEntry(Floor floor, Entry entryToRemove) throws CommunicationException {
		myFloor(floor).getEntries().remove(entryToRemove);
	}

	/**
	 * Removes the given replicas; the node ID is not needed for that.
	 */
	@Override
	public void removeReplicas(Floor floor, ID nodeToID, Set<Entry> entries) {
		replicas(floor).removeAll(entries);
	}

	@Override
	public Set<Entry> retrieveEntries(Floor floor, ID nodeToID) throws CommunicationException {
		// Returns a copy, empty if nothing is stored under that ID.
		return myFloor(floor).getEntries().getEntries(nodeToID);
	}

	/**
	 * Drops the leaving node from the links of the floor; upkeep then links around it.
	 */
	@Override
	public void leavesNetwork(Floor position, Node leavingNode) throws CommunicationException {
		myFloor(position).getReferences().removeReference(leavingNode);
	}

	/**
	 * Closes the end point.
	 */
	@Override
	public void disconnect() {
		this.endpoint.close();
	}

	@Override
	public ID getIdForFloor(Floor localFloor) {
		// Must give the same ID as SocketProxy.getIdForFloor, so a node's ID is the same wherever
		// it is computed.
		return localFloor.getIDForValue(this.nodeURL.toString());
	}

	@Override
	public Floor getFirstFloor() throws CommunicationException {
		List<MyFloor> floors = this.impl.getAllFloors();
		if (floors.isEmpty())
			throw new CommunicationException(this.nodeURL + " is in no floor");
		// The floor joined first, since getAllFloors keeps joining order.
		return floors.get(0).getLocalFloor();
	}
}
