/*
 * Holds an ordered set of items without duplicates and is itself a list item, so a group can be
 * added to another group. Every collection method works on the one vector below.
 */
package app.xml;

import app.ui.Range;

import java.util.Vector;

/**
 * Helper GUI list item category.
 *
 * This class works as a container of items.
 *
 */

public final class ItemGroup extends BaseItem implements ItemList {
    private Vector items;

	public ItemGroup(final String id, final String title) {
        super(id, title);
        items = new Vector();
    }

    public final int size() { return items.size(); }

    /**
     * An item already present, as found by equals through indexOf, is silently ignored.
     */
    public final void add(final Item item) {
        // group doesn't allow duplicate items
        if (indexOf(item) >= 0)
            return;

        items.addElement(item);
    }

    /**
     * Any index outside 0..size-1 gives null. On an empty group the upper bound is -1, so every
     * index is rejected.
     */
    public final Item get(final int i) {
        if (!Range.inRange(i, 0, items.size() - 1))
            return null;

        return (Item) items.elementAt(i);
    }

    public final int indexOf(final Item item) {
        return items.indexOf(item);
    }

    public final boolean remove(final int i) {
        if (!Range.inRange(i, 0, items.size() - 1))
            return false;

        items.removeElementAt(i);
        return true;
    }
}
