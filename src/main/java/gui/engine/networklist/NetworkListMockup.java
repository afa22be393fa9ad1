/*
 * Keeps networks in an ArrayList and answers lookups by position or by name. It starts with one
 * test entry on port 9000 at the configured local address. An index at or past the size gives null
 * or false, or is ignored, instead of throwing.
 */
package gui.engine.networklist;

import gui.engine.OverlayEngineOpenChord;

import java.net.MalformedURLException;
import java.util.ArrayList;

public class NetworkListMockup implements NetworkList {

	private ArrayList<NetworkID> netList;
	
	public NetworkListMockup() {
		netList = new ArrayList<NetworkID>();
		// If the address is malformed the list starts empty, and the error is printed.
		try {
			NetworkID netID = new NetworkID("TEST NETWORK", System.getProperty(
					OverlayEngineOpenChord.LOCAL_ADDRESS, "192.168.1.102"), 9000);
			netList.add(netID);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public NetworkID getNetworkID(int index) {
		if (index < netList.size()) {
			return netList.get(index);
		}
		return null;
	}

	@Override
	public NetworkID getNetworkID(String netName) {
		// The entry with that name, or null when no entry has it.
		for (NetworkID netID : netList) {
			// When names repeat, the first match wins; addNetworkID accepts duplicates.
			if (netID.getName().equals(netName)) {
				return netID;
			}
		}
		return null;
	}

	@Override
	public boolean isConnected(int index) {
		if (index < netList.size()) {
			return netList.get(index).isConnected();
		}
		return false;
	}

	@Override
	public void setConnected(int index, boolean isConnected) {
		if (index < netList.size()) {
			netList.get(index).setConnected(isConnected);
		}

	}

	@Override
	public int size() {
		return netList.size();
	}

	@Override
	public void addNetworkID(NetworkID n) {
		netList.add(n);
	}

}
