package de.sysaria.wiai.lspi.chord.com.socket;

import de.sysaria.wiai.lspi.chord.com.CommunicationException;
import de.sysaria.wiai.lspi.chord.com.Entry;
import de.sysaria.wiai.lspi.chord.com.Floor;
import de.sysaria.wiai.lspi.chord.com.Node;
import de.sysaria.wiai.lspi.chord.com.RefsAndEntries;
import de.sysaria.wiai.lspi.chord.com.ResponsibleNode;
import de.sysaria.wiai.lspi.chord.data.ID;
import de.sysaria.wiai.lspi.chord.data.URL;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Set;

/**
 * Handle on a node in another place, reached over the socket transport. Each call opens a
 * connection to the node's end point, sends the method's name and arguments with Java
 * serialization and returns the answer. A node inside an argument or an answer travels as its URL
 * and arrives as a proxy.
 */
public final class SocketProxy extends Node {

	/**
	 * Milliseconds to wait for a connection and for an answer.
	 */
	private static final int TIMEOUT = 20000;

	/**
	 * @param url
	 *            the URL of the node
	 */
	public SocketProxy(URL url) {
		setNodeURL(url);
	}

	/**
	 * One connection per call, closed when the answer is read or the call fails.
	 */
	private Object invoke(String method, Object... args) throws CommunicationException {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(this.nodeURL.getHost(), this.nodeURL.getPort()),
					TIMEOUT);
			// Read timeout: a node that accepts but never answers fails the call after 20000 ms
			// instead of blocking it.
			socket.setSoTimeout(TIMEOUT);
			// Output must come before Input. The ObjectInputStream constructor waits for the
			// stream header, and the end point writes its header only after it has read the
			// request.
			Output out = new Output(socket.getOutputStream());
			out.writeObject(method);
			out.writeObject(args);
			// Pushes the header and the request out before waiting for the answer.
			out.flush();
			Input in = new Input(socket.getInputStream());
			boolean ok = (Boolean) in.readObject();
			Object answer = in.readObject();
			if (ok)
				return answer;
			// A CommunicationException from the remote node keeps its own message. Any other cause
			// is wrapped with the method and the URL.
			if (answer instanceof CommunicationException)
				throw (CommunicationException) answer;
			throw new CommunicationException(method + " failed at " + this.nodeURL,
					(Throwable) answer);
		} catch (IOException | ClassNotFoundException e) {
			throw new CommunicationException(method + " cannot reach " + this.nodeURL, e);
		}
	}

	/**
	 * The method names must equal the names of Node's abstract methods, since the end point looks
	 * methods up by name and argument count.
	 */
	@Override
	public Node findSuccessorAtFloor(Floor floor, ID key) throws CommunicationException {
		return (Node) invoke("findSuccessorAtFloor", floor, key);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ResponsibleNode> findSuccessor(int redundancyLevel, String key, URL nodeAddress)
			throws CommunicationException {
		// redundancyLevel is boxed into an Integer here, and Method.invoke unboxes it on the other
		// side.
		return (List<ResponsibleNode>) invoke("findSuccessor", redundancyLevel, key, nodeAddress);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Node> notify(Floor position, Node potentialPredecessor)
			throws CommunicationException {
		return (List<Node>) invoke("notify", position, potentialPredecessor);
	}

	@Override
	public RefsAndEntries notifyAndCopyEntries(Floor position, Node potentialPredecessor)
			throws CommunicationException {
		return (RefsAndEntries) invoke("notifyAndCopyEntries", position, potentialPredecessor);
	}

	@Override
	public void ping() throws CommunicationException {
		invoke("ping");
	}

	@Override
	public void insertEntry(Floor floor, Entry entryToInsert) throws CommunicationException {
		invoke("insertEntry", floor, entryToInsert);
	}

	@Override
	public void insertReplicas(Floor floor, Set<Entry> entries) throws CommunicationException {
		invoke("insertReplicas", floor, entries);
	}

	@Override
	public void removeEntry(Floor floor, Entry entryToRemove) throws CommunicationException {
		invoke("removeEntry", floor, entryToRemove);
	}

	@Override
	public void removeReplicas(Floor floor, ID nodeToID, Set<Entry> entries)
			throws CommunicationException {
		invoke("removeReplicas", floor, nodeToID, entries);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set<Entry> retrieveEntries(Floor floor, ID nodeToID) throws CommunicationException {
		return (Set<Entry>) invoke("retrieveEntries", floor, nodeToID);
	}

	@Override
	public void leavesNetwork(Floor position, Node leavingNode) throws CommunicationException {
		invoke("leavesNetwork", position, leavingNode);
	}

	/**
	 * Holds no connection between calls, so there is nothing to close.
	 */
	@Override
	public void disconnect() {
	}

	/**
	 * Computed here, as the node computes it: the hash of the floor name, "_" and the URL.
	 */
	@Override
	public ID getIdForFloor(Floor localFloor) {
		return localFloor.getIDForValue(this.nodeURL.toString());
	}

	@Override
	public Floor getFirstFloor() throws CommunicationException {
		return (Floor) invoke("getFirstFloor");
	}

	/**
	 * What a node, or a node with its floor, travels as.
	 */
	private static final class Handle implements Serializable {

		private static final long serialVersionUID = 6601459270373318423L;

		/**
		 * The proxy is rebuilt from the URL alone. floor is null for a plain node and set for a
		 * ResponsibleNode.
		 */
		private final URL url;

		private final Floor floor;

		Handle(URL url, Floor floor) {
			this.url = url;
			this.floor = floor;
		}
	}

	/**
	 * Writes nodes as their handles.
	 */
	static final class Output extends ObjectOutputStream {

		Output(OutputStream out) throws IOException {
			super(out);
			// Without this, replaceObject is never called.
			enableReplaceObject(true);
		}

		@Override
		protected Object replaceObject(Object obj) {
			// Checked before Node so that a ResponsibleNode keeps its floor.
			if (obj instanceof ResponsibleNode) {
				ResponsibleNode r = (ResponsibleNode) obj;
				return new Handle(r.getNode().getNodeURL(), r.getFloor());
			}
			// Every Node, including the local one, goes out as its URL only. None of its state is
			// sent.
			if (obj instanceof Node)
				return new Handle(((Node) obj).getNodeURL(), null);
			return obj;
		}
	}

	/**
	 * Reads handles as proxies.
	 */
	static final class Input extends ObjectInputStream {

		Input(InputStream in) throws IOException {
			super(in);
			// Without this, resolveObject is never called.
			enableResolveObject(true);
		}

		@Override
		protected Object resolveObject(Object obj) {
			if (!(obj instanceof Handle))
				return obj;
			Handle h = (Handle) obj;
			// Always a new proxy, even when the URL is the receiver's own.
			Node node = new SocketProxy(h.url);
			return h.floor == null ? node : new ResponsibleNode(node, h.floor);
		}
	}
}
