package gui.engine.networklist;

import de.sysaria.wiai.lspi.chord.data.URL;

import java.net.MalformedURLException;

/**
 * A network that the catalog can join: its name, the address of a node in it, and whether this
 * node is connected to it.
 */
public class NetworkID {

	private final String name;

	private final String ip;

	private final int port;

	/**
	 * Starts false.
	 */
	private boolean connected;

	/**
	 * @param name
	 *            the name shown for the network
	 * @param ip
	 *            the host of a node in the network
	 * @param port
	 *            the port of that node
	 * @throws MalformedURLException
	 *             if ip and port make no valid node URL
	 */
	public NetworkID(String name, String ip, int port) throws MalformedURLException {
		// This URL is built only to check the form. It throws before any field is set, so no
		// NetworkID exists whose host and port make no node URL.
		new URL(URL.KNOWN_PROTOCOLS.get(0) + "://" + ip + ":" + port + "/");
		this.name = name;
		this.ip = ip;
		this.port = port;
	}

	public String getName() {
		return this.name;
	}

	public String getIp() {
		return this.ip;
	}

	public int getPort() {
		return this.port;
	}

	public boolean isConnected() {
		return this.connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
