/*
 * Holds an ID key and a serializable value, set only by the constructor; equality and hash use
 * both parts.
 */
package de.sysaria.wiai.lspi.chord.com;

import de.sysaria.wiai.lspi.chord.data.ID;

import java.io.Serializable;

/**
 * Entry
 * Defines value which has to be stored for a certain key.
 */
public final class Entry implements Serializable {

	private static final long serialVersionUID = 3473253817147038992L;

	private ID id;

	private Serializable value;


	/**
	 * Constructor
	 * 
	 * @param id
	 * @param value
	 */
	public Entry(ID id, Serializable value) {
		
		super();
		this.id = id;
		this.value = value;
		
	}
	
	public ID getId() {
		
		return id;
		
	}
	
	public Serializable getValue() {
		
		return value;
		
	}
	
	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString() {

		StringBuilder repr = new StringBuilder();
		repr.append("( key = "); //$NON-NLS-1$
		// A null id throws here, while a null value is appended as the text null.
		repr.append(this.id.toString());
		repr.append(", value = "); //$NON-NLS-1$
		repr.append(this.value);
		repr.append(")"); //$NON-NLS-1$

		return repr.toString();

	}
	
	/**
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode() {

		final int odd = 17;
		final int salt = 37;

		int result = odd;
		// Adds both products, so id hash 1 and value hash 2 give 17 + 37 + 74 = 128; a null id or
		// value throws here.
		result += salt * this.id.hashCode();
		result += salt * this.value.hashCode();
		return result;

	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object object) {

		if (!(object instanceof Entry))
			return false;

		Entry otherEntry = (Entry) object;

		// Both fields of the other entry must be non-null, else this throws.
		if (otherEntry.id.equals(this.id)
				&& otherEntry.value.equals(this.value))
			return true;

		return false;

	}
	
}
