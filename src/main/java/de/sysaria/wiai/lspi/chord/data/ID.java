package de.sysaria.wiai.lspi.chord.data;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * Identifier of a key or of a node on the ring, made from the bytes of a hash. IDs are compared as
 * unsigned numbers, and the ring wraps around after the largest one.
 */
public final class ID implements Comparable<ID>, Serializable {

	private static final long serialVersionUID = -4786453287650231582L;

	private final byte[] id;

	/**
	 * @param id
	 *            the hash bytes, most significant first
	 */
	public ID(byte[] id) {
		// Cloned so that later changes to the caller's array cannot move the ID.
		this.id = id.clone();
	}

	/**
	 * Tells whether this ID lies strictly between from and to, going clockwise around the ring.
	 * When from and to are equal, every ID but that one lies between them.
	 * 
	 * @param from
	 *            start of the interval, not included
	 * @param to
	 *            end of the interval, not included
	 * @return true if this ID lies in the interval
	 */
	public boolean isInInterval(ID from, ID to) {
		// Equal ends stand for the whole ring except that one point, as on a floor with a single
		// node.
		if (from.equals(to))
			return !this.equals(from);
		if (from.compareTo(to) < 0)
			return this.compareTo(from) > 0 && this.compareTo(to) < 0;
		// The interval wraps past the largest ID. For example, from F0 to 10 holds F5 and 05 but
		// not 80.
		return this.compareTo(from) > 0 || this.compareTo(to) < 0;
	}

	/**
	 * @see Comparable#compareTo(Object)
	 */
	@Override
	public int compareTo(ID other) {
		// Signum 1 reads the bytes as unsigned, so 0x80 sorts above 0x7F.
		return new BigInteger(1, this.id).compareTo(new BigInteger(1, other.id));
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object object) {
		return object instanceof ID && Arrays.equals(((ID) object).id, this.id);
	}

	/**
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return Arrays.hashCode(this.id);
	}

	/**
	 * @return the ID in hexadecimal digits
	 */
	@Override
	public String toString() {
		StringBuilder repr = new StringBuilder();
		for (byte b : this.id)
			repr.append(String.format("%02X", b));
		return repr.toString();
	}
}
