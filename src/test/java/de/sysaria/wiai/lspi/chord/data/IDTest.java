/*
 * Checks that isInInterval treats IDs as a circular ring with both ends excluded, using IDs that
 * differ only in their first byte.
 */
package de.sysaria.wiai.lspi.chord.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IDTest {

	private static ID id(int first) {
		byte[] b = new byte[20];
		b[0] = (byte) first;
		return new ID(b);
	}

	@Test
	public void intervalWrapsAroundTheRing() {
		ID from = id(0xF0), to = id(0x10);
		assertTrue(id(0xFF).isInInterval(from, to));
		assertTrue(id(0x00).isInInterval(from, to));
		assertFalse(id(0x80).isInInterval(from, to));
		assertFalse(from.isInInterval(from, to));
		assertFalse(to.isInInterval(from, to));

		assertTrue(id(0x80).isInInterval(to, from));
		assertFalse(id(0xFF).isInInterval(to, from));

		// Equal ends cover the whole ring except that one point.
		assertTrue(id(0x80).isInInterval(from, from));
		assertFalse(from.isInInterval(from, from));
	}
}
