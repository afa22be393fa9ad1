package de.sysaria.wiai.lspi.chord.com;

import de.sysaria.wiai.lspi.chord.console.command.entry.Key;
import de.sysaria.wiai.lspi.chord.data.ID;
import de.sysaria.wiai.lspi.chord.service.impl.HashFunction;

import java.io.Serializable;

/**
 * This class represents a logical Floor Object which represents a clustering variant in the DHT
 */
public final class Floor implements Serializable {

	private static final long serialVersionUID = 2241798449532976619L;
	private ID floorID;
	private String floorName;
	
	
	
	/**
	 * The floor ID is the hash of the name alone, so equal names give equal IDs.
	 */
	public Floor(String n){
		this.floorName = n;
		Key floorKey = new Key(this.floorName);
	    this.floorID = HashFunction.getHashFunction().getHashKey(floorKey);
	}
	
	
	
	/**
	 * 
	 * @return the Floor ID for this floor
	 */
	public ID getFloorID() {
		return this.floorID;
	}
	

	/**
	 * 
	 * @return the Floor Name for this floor
	 */
	public String getFloorName() {
		return this.floorName;
	}
	
	/**
	 * 
	 * @return the floor name, extended with the string value and hashed to a key
	 */
	public ID getIDForValue(String value) {
		// Returns the hash of the floor name, an underscore and value;
		// floor "A" with value "x" hashes "A_x". An empty value gives null, and a null value
		// throws.
		if (value.equals(""))
			return null;
		
		//the floorName in the request is extended with the given name
		String valueForTheFloor = this.getFloorName() + "_" + value;
		Key valueKey = new Key(valueForTheFloor);
		
		//floor name extended with the string name is returned as the operator with which the current floor will message should be extended.
		
		return HashFunction.getHashFunction().getHashKey(valueKey);
		
	}
	

	
	/**
	 * After this call the ID no longer has to match the hash of the floor name.
	 */
	public void setFloorID(ID floorID) {
		this.floorID = floorID;
	}

	
	public String toString(){
		// A null ID prints as "null" through string concatenation.
		String id=null;
		if(this.floorID != null)
			id=this.floorID.toString();
		String name="null";
		if(this.floorName != null)
			name=this.floorName;
		return "Floor[ floorID=" +id+", name="+name+"]";
	}
	
		
	

}
