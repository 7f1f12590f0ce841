package app.store;

import java.util.Enumeration;
import java.util.Vector;

import app.ui2.Component;

/**
 * Singleton registry of components together with a mask of event
 * kinds. Entries can be added, removed by component and mask, and
 * looked up by component identity or by class.
 */
public final class ListenerRegistry {

	// Singleton instance, created lazily on first access
	private static ListenerRegistry instance;

	// All current entries
	private Vector listeners;

	/**
	 * Returns the singleton registry, creating it on first use.
	 */
	public static ListenerRegistry getInstance () {
		// The check and the creation are not synchronized. Two threads calling this at the same
		// time before first use could each build their own registry.
		if (instance == null) {
			instance = new ListenerRegistry();
		}
		return instance;
	}

	// Internal constructor
	private ListenerRegistry () {
		listeners = new Vector();
	}

	/**
	 * Registers {@code component} with {@code mask}. If an entry already
	 * exists for the same {@code component} whose mask covers {@code mask}, no
	 * duplicate is added.
	 */
	public final synchronized void addListener (Component component, int mask) {
		for (Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
			ListenerEntry entry = (ListenerEntry) e.nextElement();
			// Matching is by reference identity, not equals(). An entry with a wider mask counts
			// as a duplicate of a narrower request, but not the other way round.
			if (entry.target == component &&
				BitFlags.hasAllIntBits(entry.mask, mask)) {
				return;
			}
		}
		// listenerClass is always left null here, so class matching in hasListenerMatching never
		// succeeds for entries added through this method.
		listeners.addElement(new ListenerEntry(this, null, mask, component));
	}

	/**
	 * Same as {@link #removeListenerMatching(Component, int)} with a
	 * mask of {@code -1}.
	 */
	public final synchronized boolean removeListener (Component component) {
		// A mask of -1 matches only entries whose own mask is -1, so entries registered with a
		// narrower mask are not removed by this call.
		return removeListenerMatching(component, -1);
	}

	/**
	 * Removes the first entry for {@code component} whose mask covers
	 * {@code mask}. Returns {@code true} if an entry was removed.
	 */
	public final synchronized boolean removeListenerMatching (Component component, int mask) {
		int i = 0;
		// The counter i advances together with the enumeration. It stays valid because the method
		// returns right after the single removeElementAt.
		for (Enumeration e = listeners.elements(); e.hasMoreElements(); i++) {
			ListenerEntry entry = (ListenerEntry) e.nextElement();
			if (entry.target == component &&
				BitFlags.hasAllIntBits(entry.mask, mask)) {
				listeners.removeElementAt(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Same as {@link #hasListenerMatching(Component, int)} with a
	 * mask of {@code -1}.
	 */
	public final synchronized boolean hasListener (Component component) {
		return hasListenerMatching(component, -1);
	}

	/**
	 * Returns {@code true} if {@code component} (by class or by object
	 * identity) is registered with a mask that covers {@code mask}.
	 */
	public final synchronized boolean hasListenerMatching (Component component, int mask) {
		for (Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
			ListenerEntry entry = (ListenerEntry) e.nextElement();
			// A null component throws a NullPointerException at getClass().
			if ((component.getClass().equals(entry.listenerClass) || entry.target == component) &&
				BitFlags.hasAllIntBits(entry.mask, mask)) {
				return true;
			}
		}
		return false;
	}
}
