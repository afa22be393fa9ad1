package de.sysaria.wiai.lspi.chord.service.impl;

import de.sysaria.wiai.lspi.chord.com.CommunicationException;
import de.sysaria.wiai.lspi.chord.com.Entry;
import de.sysaria.wiai.lspi.chord.com.Floor;
import de.sysaria.wiai.lspi.chord.com.MyFloor;
import de.sysaria.wiai.lspi.chord.com.Node;
import de.sysaria.wiai.lspi.chord.com.RefsAndEntries;
import de.sysaria.wiai.lspi.chord.com.ResponsibleNode;
import de.sysaria.wiai.lspi.chord.com.socket.SocketProxy;
import de.sysaria.wiai.lspi.chord.data.ID;
import de.sysaria.wiai.lspi.chord.data.URL;
import de.sysaria.wiai.lspi.chord.service.ServiceException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * A node of the distributed hash table. It may be in several floors (rings) at once, and then
 * links them: catalog searches pass through it from one floor into the others.
 * <p>
 * Settings, read from the system properties when the node is made: chord.successors (how many
 * successors each floor keeps), chord.stabilize.interval (milliseconds between two rounds of ring
 * upkeep) and chord.search.hops (how many hops a catalog search may take).
 * </p>
 */
public final class ChordImpl {

	private static final Logger logger = Logger.getLogger(ChordImpl.class);

	/**
	 * Read once, when the instance is made. Later property changes do not reach this node.
	 */
	private final int successors = Integer.getInteger("chord.successors", 3);

	private final long interval = Long.getLong("chord.stabilize.interval", 1000);

	private final int hops = Integer.getInteger("chord.search.hops", 3);

	/**
	 * Guarded by its own monitor. Readers iterate over the copy that getAllFloors returns, so they
	 * never hold the lock during remote calls.
	 */
	private final ArrayList<MyFloor> floors = new ArrayList<MyFloor>();

	private URL url;

	private NodeImpl localNode;

	private Timer timer;

	/**
	 * Makes a node that is in no floor and opens nothing yet.
	 */
	public ChordImpl() {
	}

	/**
	 * @param url
	 *            the address that this node will serve on
	 */
	public void setURL(URL url) {
		this.url = url;
	}

	/**
	 * @return the address of this node
	 */
	public URL getURL() {
		return this.url;
	}

	/**
	 * Opens the end point at this node's URL unless it is open, and starts the ring upkeep.
	 */
	private synchronized void open() throws ServiceException {
		// Runs only once, so a node in several floors shares one end point and one timer.
		if (this.localNode != null)
			return;
		try {
			this.localNode = new NodeImpl(this, this.url);
		} catch (IOException e) {
			throw new ServiceException("cannot open the end point at " + this.url, e);
		}
		// Daemon timer. The first round starts after one interval and repeats every interval, 1000
		// ms by default.
		this.timer = new Timer("upkeep " + this.url, true);
		this.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				stabilize();
			}
		}, this.interval, this.interval);
	}

	private MyFloor addFloor(Floor floor) {
		MyFloor mf = new MyFloor(floor, this.localNode, this.url, this.successors);
		synchronized (this.floors) {
			this.floors.add(mf);
		}
		return mf;
	}

	/**
	 * Starts a new floor with this node alone in it, named after the URL.
	 * 
	 * @param url
	 *            the address that this node serves on
	 * @throws ServiceException
	 *             if the end point cannot be opened
	 */
	public void create(URL url) throws ServiceException {
		this.url = url;
		open();
		addFloor(new Floor(url.toString()));
	}

	/**
	 * @param bootstrap
	 *            a node of the network to join
	 * @return the first floor of that node
	 * @throws ServiceException
	 *             if nobody answers there
	 */
	public Floor join(URL bootstrap) throws ServiceException {
		try {
			// Only reads the floor. Nothing is opened or entered; initialJoin does that.
			return new SocketProxy(bootstrap).getFirstFloor();
		} catch (CommunicationException e) {
			throw new ServiceException("cannot join through " + bootstrap, e);
		}
	}

	/**
	 * Enters the floor through a node that is in it, and takes over the entries that this node is
	 * now responsible for.
	 * 
	 * @param floor
	 *            the floor to enter
	 * @param local
	 *            this node's address, if none is set yet
	 * @param bootstrap
	 *            a node of the floor
	 * @throws ServiceException
	 *             if the end point cannot be opened or the floor cannot be entered
	 */
	public void initialJoin(Floor floor, URL local, URL bootstrap) throws ServiceException {
		if (this.url == null)
			this.url = local;
		open();
		// The floor is added before any remote call, so calls that reach this node for the floor
		// during the handover can find it.
		MyFloor mf = addFloor(floor);
		try {
			Node successor = new SocketProxy(bootstrap).findSuccessorAtFloor(floor, mf
					.getLocalNodeIDForFloor());
			mf.getReferences().addReference(successor);
			RefsAndEntries re = successor.notifyAndCopyEntries(floor, this.localNode);
			mf.getReferences().addReferences(re.getRefs());
			mf.getEntries().addAll(re.getEntries());
		} catch (CommunicationException e) {
			// A floor that could not be entered is dropped so upkeep skips it. The end point stays
			// open.
			synchronized (this.floors) {
				this.floors.remove(mf);
			}
			throw new ServiceException("cannot enter " + floor + " through " + bootstrap, e);
		}
	}

	/**
	 * One round of upkeep on each floor: the successor is told about this node and its links are
	 * taken over, and a predecessor that does not answer is dropped.
	 */
	private void stabilize() {
		// Works on a copy, so floors added or left during a round are seen in the next round.
		for (MyFloor mf : getAllFloors()) {
			References refs = mf.getReferences();
			Node successor = refs.getSuccessor();
			try {
				if (successor != null)
					refs.addReferences(successor.notify(mf.getLocalFloor(), this.localNode));
			} catch (CommunicationException e) {
				logger.debug("successor lost: " + successor, e);
				// Once it is dropped, the next round works with whatever successor the references
				// then give.
				refs.removeReference(successor);
			}
			Node pred = refs.getPredecessor();
			try {
				if (pred != null)
					pred.ping();
			} catch (CommunicationException e) {
				logger.debug("predecessor lost: " + pred, e);
				refs.removeReference(pred);
			}
		}
	}

	/**
	 * Hands the entries of each floor to the successor there, tells successor and predecessor
	 * that this node leaves, then closes the end point and stops the upkeep.
	 */
	public void leave() {
		for (MyFloor mf : getAllFloors()) {
			Floor floor = mf.getLocalFloor();
			Node successor = mf.getReferences().getSuccessor();
			Node pred = mf.getReferences().getPredecessor();
			try {
				if (successor != null) {
					// Entries are pushed before leavesNetwork, so the successor holds them before
					// it drops this node. A failure stops the handover for this floor only.
					for (Entry entry : mf.getEntries().getAll())
						successor.insertEntry(floor, entry);
					successor.leavesNetwork(floor, this.localNode);
				}
				// On a floor where the predecessor equals the successor, that node is told only
				// once.
				if (pred != null && !pred.equals(successor))
					pred.leavesNetwork(floor, this.localNode);
			} catch (CommunicationException e) {
				logger.warn("leaving " + floor + " failed", e);
			}
		}
		// Floors are cleared before the end point closes. Calls arriving in between fail with "is
		// not in".
		synchronized (this.floors) {
			this.floors.clear();
		}
		synchronized (this) {
			// Makes a second leave, or a leave without open, a no-op here.
			if (this.localNode != null) {
				this.timer.cancel();
				this.localNode.disconnect();
				this.localNode = null;
			}
		}
	}

	/**
	 * @return the floors of this node, in joining order
	 */
	public ArrayList<MyFloor> getAllFloors() {
		synchronized (this.floors) {
			return new ArrayList<MyFloor>(this.floors);
		}
	}

	/**
	 * @return this node's part of the floor with the same ID, or null if it is not in it
	 */
	MyFloor getMyFloor(Floor floor) {
		for (MyFloor mf : getAllFloors())
			if (mf.getLocalFloor().getFloorID().equals(floor.getFloorID()))
				return mf;
		return null;
	}

	/**
	 * @return the links of this node on the floor, or null if it is not in it
	 */
	public References getReferencesForFloor(Floor floor) {
		MyFloor mf = getMyFloor(floor);
		return mf == null ? null : mf.getReferences();
	}

	/**
	 * The key of a label and value pair; the label's length keeps two labels apart.
	 */
	private static String catalogKey(String label, String value) {
		// Without the length, label "a=b" with value "c" and label "a" with value "b=c" would both
		// give "a=b=c". With it, they give "3:a=b=c" and "1:a=b=c".
		return label.length() + ":" + label + "=" + value;
	}

	/**
	 * Stores the xml text, on each floor of this node, under the key of each label and value pair.
	 * 
	 * @param labels
	 *            the labels, paired with the values by position
	 * @param values
	 *            the values
	 * @param xml
	 *            the record
	 */
	public void catalogInsert(List<String> labels, List<String> values, String xml) {
		// Runs over labels. A value list shorter than the labels throws, and extra values are
		// ignored.
		for (int i = 0; i < labels.size(); i++) {
			String key = catalogKey(labels.get(i), values.get(i));
			for (MyFloor mf : getAllFloors()) {
				Floor floor = mf.getLocalFloor();
				// The ID is computed per floor, so one pair can land on a different node in each
				// floor.
				ID id = floor.getIDForValue(key);
				try {
					// A failing floor is logged and skipped, so the record may end up on some
					// floors only.
					this.localNode.findSuccessorAtFloor(floor, id).insertEntry(floor,
							new Entry(id, xml));
				} catch (CommunicationException e) {
					logger.warn("cannot store " + key + " on " + floor, e);
				}
			}
		}
	}

	/**
	 * Finds the records stored under the label and value pair on every floor that the query
	 * reaches within the hop limit.
	 * 
	 * @return the records found, empty if there are none
	 */
	public Set<Serializable> catalogSearch(String label, String value) {
		String key = catalogKey(label, value);
		// A set, so a record found on several floors is returned once.
		Set<Serializable> result = new HashSet<Serializable>();
		List<ResponsibleNode> responsible = new ArrayList<ResponsibleNode>();
		try {
			// With no open node, the search returns an empty set.
			if (this.localNode != null)
				responsible = this.localNode.findSuccessor(this.hops, key, this.url);
		} catch (CommunicationException e) {
			logger.warn("search for " + key + " failed", e);
		}
		// Holds at most one node per floor, because findSuccessor merges its results by floor ID.
		for (ResponsibleNode r : responsible) {
			Floor floor = r.getFloor();
			try {
				// Uses the floor's own ID for the key, the same one that catalogInsert stored
				// under.
				for (Entry entry : r.getNode().retrieveEntries(floor, floor.getIDForValue(key)))
					result.add(entry.getValue());
			} catch (CommunicationException e) {
				logger.warn("cannot read " + key + " on " + floor, e);
			}
		}
		return result;
	}
}
