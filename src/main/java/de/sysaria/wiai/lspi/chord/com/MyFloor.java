package de.sysaria.wiai.lspi.chord.com;

import de.sysaria.wiai.lspi.chord.data.ID;
import de.sysaria.wiai.lspi.chord.data.URL;
import de.sysaria.wiai.lspi.chord.service.impl.Entries;
import de.sysaria.wiai.lspi.chord.service.impl.NodeImpl;
import de.sysaria.wiai.lspi.chord.service.impl.References;

/**
 * Holds one node's state on one floor: its own ID on that floor, its ring references and its
 * stored entries.
 */
public class MyFloor{
	private Floor localFloor;
	private NodeImpl localNode;
	private References references; 
	private Entries entries;
	private ID localNodeIDForFloor;
	
	/**
	 * 
	 * @param floor the Floor that this object shall represent on the given node
	 * 		  node the NodeImpl object of the local node which has this floor
	 */
	public MyFloor(Floor floor, NodeImpl node, URL nodeURL, int ns){
		
		// localNode must be set before the ID is computed, and entries must be created before
		// References, which is handed the same Entries object.
		this.localFloor=floor;
		this.localNode=node;
		this.localNodeIDForFloor = this.calculateMyNodeIdForFloor();
		
		this.entries = new Entries(); 
		this.references = new References(this.localFloor,this.localNodeIDForFloor, nodeURL, ns , entries);
	}
	
	/**
	 * this is a calculation method so that each node gets its own identifier on the given floor
	 * this is similar to the ID of each node within a normal Chord ring !
	 * 
	 * @return the ID of the local node within the current local floor
	 */
	private ID calculateMyNodeIdForFloor(){
		
		// use the given nodes address to calculate the id within the given floor !
		// Floor "A" and URL u hash "A_" followed by u, so a node gets a separate position on every
		// floor, the same that Node.getIdForFloor gives for it. An empty URL string gives null, and
		// References is then built with a null ID.
		return this.localFloor.getIDForValue(this.localNode.getNodeURL().toString());
	}
	
	public ID getLocalNodeIDForFloor() {
		return localNodeIDForFloor;
	}

	
	public final Floor getLocalFloor() {
		return localFloor;
	}

	/**
	 * Does not recompute the node ID or the References built for the old floor.
	 */
	public final void setLocalFloor(Floor localFloor) {
		this.localFloor = localFloor;
	}

	public final NodeImpl getLocalNode() {
		return localNode;
	}

	public final void setLocalNode(NodeImpl localNode) {
		this.localNode = localNode;
	}

	public final References getReferences() {
		return this.references;
	}

	public final void setReferences(References references) {
		this.references = references;
	}

	public final Entries getEntries() {
		return this.entries;
	}

	/**
	 * References keeps the Entries object given at construction, so replacing it here does not
	 * reach References.
	 */
	public final void setEntries(Entries entries) {
		this.entries = entries;
	}

	
	
	
}
