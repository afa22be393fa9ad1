package de.sysaria.wiai.lspi.chord.service;

/**
 * The node service could not do what was asked.
 */
public class ServiceException extends Exception {

	/**
	 * ChordImpl throws this to wrap the IOException or CommunicationException that stopped an
	 * operation.
	 */
	private static final long serialVersionUID = 5893621107754360158L;

	/**
	 * @param message
	 *            what failed
	 * @param cause
	 *            why it failed
	 */
	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
