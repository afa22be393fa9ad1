package de.sysaria.wiai.lspi.chord.com;

import de.sysaria.wiai.lspi.chord.data.ID;
import de.sysaria.wiai.lspi.chord.data.URL;

import java.util.List;
import java.util.Set;

/**
 * Denotes a node within the Chord network as well as a communication end point.
 * <p>
 * A node is identified by a unique {@link URL}. A node URL is normally of the
 * form <code>protocol://host:port</code> where <code>protocol</code> the
 * protocol accepted by this class (e.g., <code>rmi</code> for Remote Method
 * Invocation) and <code>host</code> and <code>port</code> a hostname of the
 * form <code>host.domain.tld</code> or an IP address in dotted
 * decimal notation and an associated TCP port. The port is optional in case
 * the standard port of a protocol is used.
 * </p>
 * <p>
 * Instances of this class can be used as a client as well as an an end point
 * for any kind of communication that makes up a Chord network. To make
 * instances accessible from remote client their host, port and an identifier
 * has to be made public. This information is known as the URL leading the
 * client to an actual object of the implementation.
 * </p>
 *
 *
 */
public abstract class Node {
	
	/**
	 * The {@link URL} of this node.
	 */
	protected URL nodeURL;
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object object) {
		
		// Equality and hashCode use only the URL, so nodes of different subclasses with the same
		// URL are equal. Both methods are final, so every subclass keeps this.
		if (object == null)
			return false;
			
		// Throws NullPointerException when the other node's URL is still unset.
		if (object instanceof Node)
			return ((Node) object).nodeURL.equals(this.nodeURL);
		
		return false;
		
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {

		// Throws NullPointerException until setNodeURL has been called, so a node without a URL
		// cannot go into a hash set or map.
		return this.nodeURL.hashCode();

	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		
		// Unlike equals and hashCode, this tolerates a node whose URL is unset.
		String url = "null"; //$NON-NLS-1$
		if(this.nodeURL != null) {
			url = this.nodeURL.toString();
		}
		
		StringBuilder repr = new StringBuilder();
		repr.append("Node["); //$NON-NLS-1$
		repr.append("type="); //$NON-NLS-1$
		repr.append(this.getClass().getSimpleName());
		repr.append(", "); //$NON-NLS-1$
		repr.append("url="); //$NON-NLS-1$
		repr.append(url);
		repr.append("]"); //$NON-NLS-1$
				
		return repr.toString();
		
	}
	
	/**
	 * Returns null until a subclass has called setNodeURL.
	 */
	public final URL getNodeURL() {
		
		return this.nodeURL;
		
	}
	
	
	/**
	 * Finds the successor node associated with the given key identifier.
	 * 
	 * @param key
	 *            identifier
	 * @param floor 
	 * @return successor
	 * @throws CommunicationException
	 *             if a remote communication fails
	 */
	public abstract Node findSuccessorAtFloor(Floor floor, ID key) throws CommunicationException;
	
		
	/**
	 * Finds the successor nodes at different floors for the associated Key identifier,
	 * such that the query will be restricted to a certain redundancy level
	 * 
	 * @param key		the key that is searched for
	 * @param nodeAddress	The requesters address
	 * @param redundancyLevel The hop count that the query (messages) have to be restricted to
	 * @return List of all successor
	 * @throws CommunicationException
	 *             if a remote communication fails
	 */
	public abstract List<ResponsibleNode> findSuccessor(int redundancyLevel, String key, URL nodeAddress) throws CommunicationException;
	
	
	/**
	 * This method notifies the endpoint if the given client as its predecessor.
	 * The endpoint has to decide if it accepts the new predecessor and eventually
	 * perform further operations. Typically further operations incorporate
	 * transfering of responsibility for a part of the key/value pairs.
	 * 
	 * @param position	the floor at which the predecessor is applicable
	 * @param potentialPredecessor	the node that may become the predecessor
	 * @return a list of nodes
	 * @throws CommunicationException
	 *             if a remote communication fails
	 */
	public abstract List<Node> notify(Floor position, Node potentialPredecessor) throws CommunicationException;
	
	/**
	 * This method notifies the endpoint if the given client as its predecessor.
	 * including copying of a needed set of replication information to the new
	 * predecessor The endpoint has to decide if it accepts the new predecessor
	 * and eventually perform further operations. Typically further operations
	 * incorporate transfering of responsibility for a part of the key/value
	 * pairs.
	 * @param position	the floor at which the predecessor is applicable
	 * @param potentialPredecessor	the node that may become the predecessor
	 * @return references and entries
	 * 
	 * @throws CommunicationException
	 *             if a remote communication fails
	 */
	public abstract RefsAndEntries notifyAndCopyEntries(Floor position, Node potentialPredecessor) throws CommunicationException;

	/**
	 * This method may be used to check if the connection to the endpoint is
	 * still available.
	 * 
	 * @throws CommunicationException
	 *             if a remote communication fails
	 */
	public abstract void ping() throws CommunicationException;
	
	/**
	 * This method has to initiate the insertion of a key/value pair to be
	 * stored distributed on the known set of participating nodes.
	 * 
	 * @param floor	the floor of the source into the nodes data is inserted
	 * @param entryToInsert	an entry instance which has to be inserted
	 * @throws CommunicationException
	 *             if a remote communication fails
	 */
	public abstract void insertEntry(Floor floor, Entry entryToInsert) throws CommunicationException;

	
	/**
	 * This method has to insert the given entries as replicas on the receiving
	 * node. Replicas have to be distinguished from entries.
	 * @param entries
	 */
	public abstract void insertReplicas(Floor floor, Set<Entry> entries) throws CommunicationException;
	
	/**
	 * This method has to initiate the deletion of a key/value pair to be
	 * stored distributed on the known set of participating nodes.
	 * 
	 * @param floor	the floor of the source into the nodes data is removed
	 * @param entryToRemove	an entry instance which has to be removed
	 * @throws CommunicationException
	 *             if a remote communication fails
	 */
	public abstract void removeEntry(Floor floor, Entry entryToRemove) throws CommunicationException;

	/**
	 * Like every data operation here, it names a Floor, since each floor keeps its own entries on
	 * a node.
	 */
	public abstract void removeReplicas(Floor floor, ID nodeToID,
			Set<Entry> entries) throws CommunicationException;

	/**
	 * Scoped to one floor, like the other entry operations.
	 */
	public abstract Set<Entry> retrieveEntries(Floor floor, ID nodeToID) throws CommunicationException;

	/**
	 * Notifies the endpoint that the source intends to leave the Chord network.
	 * Typically during such a process data has to be moved to the successor,
	 * references have to be adopted etc. The endpoint has to take all required
	 * actions.
	 * 
	 * @param position	the floor of the floor position that is to be disconnected
	 * @param leavingNode
	 *            the node leaving the Chord network.
	 * @throws CommunicationException
	 *             if a remote communication fails
	 */
	public abstract void leavesNetwork(Floor position, Node leavingNode) throws CommunicationException;
	
	/**
	 * Close all connections of this <code>Node</code>.
	 */
	public abstract void disconnect();

	/**
	 * Do not forget to invoke this method before you start to use this class.
	 */
	protected final void setNodeURL(URL nodeURL) {
		
		// Only subclasses can set the URL, and it drives equality. Changing it after the node is
		// placed in a hash set or map makes the node unfindable there.
		this.nodeURL=nodeURL;
		
	}
	
	/**
	 * Get the id of the current node at the given floor
	 * @param localFloor the floor of which the references take effect
	 * @return the id of this node at the given floor
	 */
	public abstract ID getIdForFloor(Floor localFloor);

	/**
	 * this method is used to return any one exisiting first floor of the 
	 * node to be used as a predecessor on its predecessors floor
	 * 
	 * @return the floor that this node participates in as the first floor
	 * @throws CommunicationException
	 */
	public abstract Floor getFirstFloor() throws CommunicationException;
		
}
