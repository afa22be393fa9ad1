/*
 * Defines what the GUI needs from an overlay network: joining by network index, leaving, creating
 * a network, listing known networks, and inserting and searching catalog records.
 */
package gui.engine;

import gui.engine.networklist.NetworkList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// Wrapper around the logic system
public interface OverlayEngine {
	public boolean connect(int n);
	public boolean disconnect();
	
	public boolean isConnected(int n);
	
	public boolean createNetwork();
	
	public List<String> getNetworkNames();

	public NetworkList getNetworkList();

	public boolean insertCatalog(ArrayList<String> label,
			ArrayList<String> value, String xmlValue);
	public List<Serializable> catalogSearch(String key, String value);
}
