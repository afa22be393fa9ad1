/*
 * Wraps a single Open Chord node bound to this host's address on port 9000 and forwards join,
 * leave, catalog insert and catalog search to it. It does not implement OverlayEngine, keeps no
 * network list and returns a fixed list of three names.
 */
package gui.engine;

import de.sysaria.wiai.lspi.chord.com.CommunicationException;
import de.sysaria.wiai.lspi.chord.data.URL;
import de.sysaria.wiai.lspi.chord.service.ServiceException;
import de.sysaria.wiai.lspi.chord.service.impl.ChordImpl;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class OverlayEngineMockup {

	private ChordImpl node;
	private URL nodeURL;

	public OverlayEngineMockup() throws MalformedURLException,
			CommunicationException {
		// Falls back to localhost when the local address cannot be resolved; the exception is only
		// printed.
		String localIP = "localhost";
		try {
			InetAddress thisIp = InetAddress.getLocalHost();
			localIP = thisIp.getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		node = new ChordImpl();
		nodeURL = new URL(URL.KNOWN_PROTOCOLS.get(0) + "://" + localIP
				+ ":9000/");
		node.setURL(nodeURL);
	}

	public boolean connect(int n) {

		// Starts as this node's own URL, so a malformed bootstrap URL still leaves a value to join
		// through.
		URL bootstrapURL = nodeURL;
		try {
			bootstrapURL = new URL(URL.KNOWN_PROTOCOLS.get(0) + "://" + n
					+ ":9000/");
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		try {
			// A failed join is printed and reported as false.
			node.initialJoin(node.join(bootstrapURL), nodeURL, bootstrapURL);
		} catch (ServiceException e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	/**
	 * Returns true without inspecting the node.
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
		// Copies the node's search result into a new ArrayList so the caller receives a
		// List<Serializable>.
		return new ArrayList<Serializable>(node.catalogSearch(key, value));

	}
	/**
	 * Builds a new list of the same fixed names on each call.
	 */
	public List<String> getNetworkList(){
		List<String> l = new ArrayList<String>();
		l.add("Europeana");
		l.add("Test DHT");
		l.add("British Library");
		return l;
	}
}
