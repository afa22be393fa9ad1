package de.sysaria.wiai.lspi.chord.service.impl;

import de.sysaria.wiai.lspi.chord.com.Entry;
import de.sysaria.wiai.lspi.chord.data.ID;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Thread-safe store of the entries that one node keeps on one floor, by ID.
 */
public final class Entries {

	/**
	 * An ID maps only to a non-empty set. Empty sets are removed.
	 */
	private final Map<ID, Set<Entry>> entries = new HashMap<ID, Set<Entry>>();

	/**
	 * @param entry
	 *            the entry to store
	 */
	public synchronized void add(Entry entry) {
		Set<Entry> set = this.entries.get(entry.getId());
		if (set == null) {
			set = new HashSet<Entry>();
			this.entries.put(entry.getId(), set);
		}
		set.add(entry);
	}

	/**
	 * @param entries
	 *            the entries to store
	 */
	public synchronized void addAll(Collection<Entry> entries) {
		// The whole batch runs under one lock; the nested add takes the same lock again.
		for (Entry entry : entries)
			add(entry);
	}

	/**
	 * @param entry
	 *            the entry to remove; an entry that is not stored is ignored
	 */
	public synchronized void remove(Entry entry) {
		Set<Entry> set = this.entries.get(entry.getId());
		// Dropping the empty set keeps getAll and removeInterval from visiting IDs with no
		// entries.
		if (set != null && set.remove(entry) && set.isEmpty())
			this.entries.remove(entry.getId());
	}

	/**
	 * @param entries
	 *            the entries to remove
	 */
	public synchronized void removeAll(Collection<Entry> entries) {
		for (Entry entry : entries)
			remove(entry);
	}

	/**
	 * @param id
	 *            the ID of the entries
	 * @return a copy of the entries stored under the ID, empty if there are none
	 */
	public synchronized Set<Entry> getEntries(ID id) {
		Set<Entry> set = this.entries.get(id);
		// Returns a copy, so callers may iterate or change the result without holding the lock.
		return set == null ? new HashSet<Entry>() : new HashSet<Entry>(set);
	}

	/**
	 * @return a copy of all entries
	 */
	public synchronized Set<Entry> getAll() {
		Set<Entry> all = new HashSet<Entry>();
		for (Set<Entry> set : this.entries.values())
			all.addAll(set);
		return all;
	}

	/**
	 * Removes the entries whose IDs lie in the interval (from, to] of the ring, for handing them
	 * over to another node.
	 * 
	 * @return the removed entries
	 */
	public synchronized Set<Entry> removeInterval(ID from, ID to) {
		Set<Entry> removed = new HashSet<Entry>();
		Iterator<Map.Entry<ID, Set<Entry>>> it = this.entries.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<ID, Set<Entry>> e = it.next();
			// isInInterval excludes both ends, and the equals check adds to. When from equals to,
			// every entry is removed.
			if (e.getKey().isInInterval(from, to) || e.getKey().equals(to)) {
				removed.addAll(e.getValue());
				it.remove();
			}
		}
		return removed;
	}
}
