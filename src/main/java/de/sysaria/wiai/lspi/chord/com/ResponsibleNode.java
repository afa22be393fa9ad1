package de.sysaria.wiai.lspi.chord.com;

/**
 * This class is used to store node and floor parameters 
 * for future hops 
 * 
 *
 */
public class ResponsibleNode {
	
	private Node node;
	private Floor floor;
	
	/**
	 * A mutable pair with identity equality; both fields may be replaced after construction.
	 */
	public ResponsibleNode(Node n, Floor f){
		this.node = n;
		this.floor = f;
	}

	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		this.node = node;
	}

	public Floor getFloor() {
		return floor;
	}

	public void setFloor(Floor floor) {
		this.floor = floor;
	}
	
	

}
