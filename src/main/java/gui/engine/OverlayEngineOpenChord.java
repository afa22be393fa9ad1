/*
 * Implements OverlayEngine on one Open Chord node, whose URL is built from the configured local
 * address and port 9005. The node is paired with a NetworkList that records which networks it has
 * joined or created. connect and createNetwork update that list, while isConnected and
 * getNetworkNames read it, so the index a caller passes is a position in the list. Catalog insert
 * and search are forwarded to the node.
 */
package gui.engine;

import de.sysaria.wiai.lspi.chord.com.CommunicationException;
import de.sysaria.wiai.lspi.chord.data.URL;
import de.sysaria.wiai.lspi.chord.service.PropertiesLoader;
import de.sysaria.wiai.lspi.chord.service.ServiceException;
import de.sysaria.wiai.lspi.chord.service.impl.ChordImpl;

import gui.engine.networklist.NetworkID;
import gui.engine.networklist.NetworkList;
import gui.engine.networklist.NetworkListMockup;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class OverlayEngineOpenChord implements OverlayEngine {

	/**
	 * The setting that gives this machine's address, for this node and the test network.
	 */
	public static final String LOCAL_ADDRESS = "catalog.address";

	private ChordImpl node;
	private URL nodeURL;
	private NetworkList nl;

	public OverlayEngineOpenChord() throws MalformedURLException,
			CommunicationException {
		String localIP = "localhost";
		try {
			InetAddress thisIp = InetAddress.getLocalHost();
			localIP = thisIp.getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Properties are loaded before the address setting is read and ChordImpl is constructed.
		PropertiesLoader.loadPropertyFile();
		// The node URL uses this configured address, with a fixed fallback when the property is
		// unset.
		localIP = System.getProperty(LOCAL_ADDRESS, "192.168.1.102");
		node = new ChordImpl();
		nodeURL = new URL(URL.KNOWN_PROTOCOLS.get(0) + "://" + localIP
				+ ":9005/");
		node.setURL(nodeURL);
		// The list starts with the single test entry that NetworkListMockup adds, so index 0 is
		// that network until more are added.
		nl = new NetworkListMockup();
	}

	public boolean connect(int n) {

		URL bootstrapURL = nodeURL;
		try {
			bootstrapURL = new URL(URL.KNOWN_PROTOCOLS.get(0) + "://"
					+ nl.getNetworkID(n).getIp() + ":"
					+ nl.getNetworkID(n).getPort() + "/");
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		try {
			// The network is marked connected only if the join does not throw; otherwise the
			// method returns false.
			node.initialJoin(node.join(bootstrapURL), nodeURL, bootstrapURL);
			nl.setConnected(n, true);
		} catch (ServiceException e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	/**
	 * Returns true and leaves the network list unchanged.
	 */
	public boolean disconnect() {
		node.leave();
		return true;
	}

	public boolean insertCatalog(ArrayList<String> label,
			ArrayList<String> value, String xmlValue) {
		node.catalogInsert(label, value, xmlValue);
		return true;
	}

	public List<Serializable> catalogSearch(String key, String value) {
		return new ArrayList<Serializable>(node.catalogSearch(key, value));
	}

	/**
	 * Names come out in list order, so position i in the result matches network index i.
	 */
	public List<String> getNetworkNames() {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < nl.size(); i++) {
			l.add(nl.getNetworkID(i).getName());
		}
		return l;
	}
	
	/**
	 * Creates a new ring at this node's own URL and appends a connected entry named localhost for
	 * it. Either failure is printed and returns false, and no entry is added.
	 */
	public boolean createNetwork() {
		try {
			node.create(node.getURL());
			NetworkID localID = new NetworkID("localhost", node.getURL()
					.getHost(), node.getURL().getPort());
			localID.setConnected(true);
			nl.addNetworkID(localID);
		} catch (ServiceException e) {
			e.printStackTrace();
			return false;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public NetworkList getNetworkList() {
		return nl;
	}

	public boolean isConnected(int n) {
		// Only the upper bound is tested here. The list applies the same test and also answers
		// false at or past its size.
		if (n < nl.size()) {
			return nl.isConnected(n);
		}
		return false;
	}
}
