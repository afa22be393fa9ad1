package de.sysaria.wiai.lspi.chord.com;

/**
 * A call to another node failed.
 */
public class CommunicationException extends Exception {

	/**
	 * Travels by Java serialization when a remote node throws it, and SocketProxy then rethrows it
	 * unwrapped.
	 */
	private static final long serialVersionUID = -2614722785214786413L;

	/**
	 * @param message
	 *            what failed
	 */
	public CommunicationException(String message) {
		super(message);
	}

	/**
	 * @param message
	 *            what failed
	 * @param cause
	 *            why it failed
	 */
	public CommunicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
