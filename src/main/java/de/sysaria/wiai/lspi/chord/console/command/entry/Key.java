package de.sysaria.wiai.lspi.chord.console.command.entry;

import java.nio.charset.StandardCharsets;

/**
 * A key given as text, to be hashed into an ID.
 */
public class Key {

	private final String key;

	/**
	 * @param key
	 *            the text of the key
	 */
	public Key(String key) {
		this.key = key;
	}

	/**
	 * @return the text of the key in UTF-8
	 */
	public byte[] getBytes() {
		// The charset is fixed, so the same text gives the same bytes, and so the same ID, on
		// every platform.
		return this.key.getBytes(StandardCharsets.UTF_8);
	}
}
