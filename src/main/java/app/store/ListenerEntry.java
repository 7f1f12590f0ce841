package app.store;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import ixribex.microedition.midlet.PersiaMidlet;

import app.ui2.Component;

/**
 * A registered component together with the mask of event kinds it
 * wants to receive, plus static helpers for record store access.
 */
public class ListenerEntry {

	// Mask of event kinds the target wants to receive
	int mask;

	// The registered component
	Component target;

	// Class used to match entries by kind (null for most entries)
	Class listenerClass = null;

	/**
	 * Creates an entry for {@code target} with {@code mask}. The registry
	 * and class arguments are not stored.
	 */
	public ListenerEntry (ListenerRegistry registry, Class listenerClass, int mask, Component target) {
		// The registry and class arguments are dropped, so listenerClass keeps its null default.
		this.mask = mask;
		this.target = target;
	}

	public ListenerEntry () {
	}

	/**
	 * Creates a new, empty in-memory {@link RecordWriter}.
	 *
	 * @return a fresh {@link RecordWriter}, never {@code null}
	 */
	public static RecordWriter createWriter () {
		return new RecordWriter();
	}

	/**
	 * Reads record 1 of an already-open record store and wraps it in a
	 * {@link RecordReader}. The {@code id} argument is not used.
	 *
	 * @param store  an open {@link RecordStore}, or {@code null}
	 * @param id     not used
	 * @return a {@link RecordReader} for record 1, or {@code null} if
	 *         {@code store} was {@code null} or the record could not
	 *         be read
	 */
	public static RecordReader readRecord (RecordStore store, int id) {
		if (store == null) {
			return null;
		}
		try {
			// Whatever the id, this always reads record 1. An empty store throws
			// InvalidRecordIDException, which is a RecordStoreException, so the method returns
			// null.
			return new RecordReader(store.getRecord(1));
		} catch (RecordStoreException e) {
			return null;
		}
	}

	/**
	 * Opens (or creates) the record store whose name equals this MIDlet's
	 * {@code MIDlet-Name} application property.
	 *
	 * @return the opened {@link RecordStore}, or {@code null} if it
	 *         could not be opened
	 */
	public static RecordStore openRecordStore () {
		try {
			// Passing true creates the store when it does not exist yet. This throws if
			// getAppProperty returns null or if no PersiaMidlet instance exists.
			return RecordStore.openRecordStore(PersiaMidlet.getInstance().getAppProperty("MIDlet-Name"), true);
		} catch (RecordStoreException e) {
			return null;
		}
	}
}
