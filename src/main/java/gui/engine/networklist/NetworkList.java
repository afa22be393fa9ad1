/*
 * An indexed collection of known networks, each with a connected flag that can be read and set by
 * position.
 */
package gui.engine.networklist;

public interface NetworkList {
	public NetworkID getNetworkID(int index);
	public NetworkID getNetworkID(String netName);
	public void addNetworkID(NetworkID netID);
	public void setConnected(int index, boolean isConnected);
	public boolean isConnected(int index);
	public int size();
}
