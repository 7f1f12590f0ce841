/*
 * Holds the `ContactEntry` objects collected for one contact list and serves them by position to
 * the `ItemSource` consumer. Positions run from 0 to `count() - 1`. `get` returns null outside
 * that range and `put` refuses to write there. `sortByName` orders entries in place by their
 * encoded names, which means by alphabet index order rather than Unicode order.
 */
package contacts;

import app.ui.Range;
import app.xml.ItemSource;

import java.util.Vector;

public final class ContactIndex implements ItemSource {
    /**
     * Filled directly by `ContactCache` in the same package, and then sorted.
     */
    Vector entries = new Vector(100);

    public final int count() {
        return this.entries.size();
    }

    /**
     * Throws a NullPointerException for an out-of-range index, because `get` returns null there.
     */
    public final String textAt(int i) {
        return get(i).name;
    }

    public final int getCount() {
        return this.entries.size();
    }

    /** Insertion sort of the entries by name. */
    public final void sortByName() {
        int n = this.entries.size();
        for (int i = 1; i < n; i++) {
            ContactEntry ce = get(i);
            if (ce.name.compareTo(get(i - 1).name) < 0) {
                int j;
                for (j = i - 1; j >= 0 && get(j).name.compareTo(ce.name) > 0; j--) {
                    put(get(j), j + 1);
                }
                put(ce, j + 1);
            }
        }
    }

    public final ContactEntry get(int index) {
        if (Range.inRange(index, 0, count() - 1)) {
            return (ContactEntry) this.entries.elementAt(index);
        }
        return null;
    }

    /**
     * Overwrites an existing slot and never grows the vector. The sort only writes to positions up
     * to i, which are always in range.
     */
    private boolean put(ContactEntry entry, int index) {
        if (!Range.inRange(index, 0, count() - 1)) {
            return false;
        }
        this.entries.setElementAt(entry, index);
        return true;
    }
}
