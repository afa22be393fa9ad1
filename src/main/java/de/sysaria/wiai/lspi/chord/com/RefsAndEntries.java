package de.sysaria.wiai.lspi.chord.com;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * The references and the entries that a node hands to its new predecessor.
 */
public final class RefsAndEntries implements Serializable {

	private static final long serialVersionUID = -3208317853315398497L;

	private final List<Node> refs;

	private final Set<Entry> entries;

	/**
	 * @param refs
	 *            the nodes that the new predecessor may link to
	 * @param entries
	 *            the entries that the new predecessor is now responsible for
	 */
	public RefsAndEntries(List<Node> refs, Set<Entry> entries) {
		// Both are kept as given, not copied. Each Node in refs travels as its URL and arrives as
		// a SocketProxy.
		this.refs = refs;
		this.entries = entries;
	}

	public List<Node> getRefs() {
		return this.refs;
	}

	public Set<Entry> getEntries() {
		return this.entries;
	}
}
