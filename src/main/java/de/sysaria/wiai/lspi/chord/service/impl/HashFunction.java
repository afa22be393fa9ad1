package de.sysaria.wiai.lspi.chord.service.impl;

import de.sysaria.wiai.lspi.chord.console.command.entry.Key;
import de.sysaria.wiai.lspi.chord.data.ID;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes keys into IDs with SHA-1, so that equal text gives equal IDs in every process.
 */
public final class HashFunction {

	private static final HashFunction INSTANCE = new HashFunction();

	private HashFunction() {
	}

	/**
	 * @return the one instance
	 */
	public static HashFunction getHashFunction() {
		return INSTANCE;
	}

	/**
	 * @param key
	 *            the key to hash
	 * @return the ID of the key's text
	 */
	public ID getHashKey(Key key) {
		try {
			// A new digest on each call, as MessageDigest is not thread-safe. SHA-1 gives 20-byte
			// IDs.
			return new ID(MessageDigest.getInstance("SHA-1").digest(key.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has SHA-1
			throw new IllegalStateException(e);
		}
	}
}
