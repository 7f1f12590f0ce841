package app.layout;

import java.util.Enumeration;
import java.util.Vector;

import app.ui.Range;

/**
 * Simple list of items in a layout.
 */
public class ItemList {
    /** Actual item list. */
    Vector list = new Vector();

    /**
     * Creates an ItemList object; the argument is not used.
     *
     * @param ignored not used
     */
    public ItemList(byte ignored) {
        // Keeps a constructor taking a byte; the value has no effect.
        this();
    }

    /**
     * Creates an ItemList object.
     */
    public ItemList() {
    }

    /**
     * Adds an item to the end of the list.
     *
     * @param item item to add
     * @return true if the item was added, or false otherwise
     */
    public final boolean add(Object item) {
        list.addElement(item);
        // Vector append cannot refuse, so true is always returned.
        return true;
    }

    /**
     * Returns the item at the start of the list, or null if the list is empty.
     *
     * @return first item, or null if empty
     */
    public final Object getFirst() {
        // Goes through get, so an empty list gives null rather than throwing.
        return get(0);
    }

    /**
     * Returns the index of the given item in the item list.
     *
     * @param item item to find the index of
     * @return index of item, or -1 if the item cannot be found
     */
    public final int indexOf(Object item) {
        return list.indexOf(item);
    }

    /**
     * Inserts an item at the given index in the item list.
     *
     * @param item item to insert
     * @param index index to insert at (greater or equal to zero, and less than or equal to item count)
     * @return true if the item was inserted
     */
    public final boolean insert(Object item, int index) {
        // The upper bound is size itself, so inserting at the end is allowed, which is equivalent
        // to add.
        if (Range.inRange(index, 0, list.size())) {
            list.insertElementAt(item, index);
            return true;
        }
        return false;
    }

    /**
     * Returns the item at the given index in the item list, starting from zero.
     *
     * @param index index to retrieve item at (greater or equal to zero, and less than item count)
     * @return item found, or null if not found
     */
    public final Object get(int index) {
        // Out-of-range indexes, including any index on an empty list, give null instead of
        // throwing.
        if (!Range.inRange(index, 0, list.size() - 1)) {
            return null;
        }
        return list.elementAt(index);
    }

    /**
     * Returns the number of items in the list.
     *
     * @return item count in list
     */
    public final int size() {
        return list.size();
    }

    /**
     * Returns a list enumeration on the layout's items.
     *
     * @return enumeration of contained items
     */
    public final Enumeration items() {
        return list.elements();
    }

    /**
     * Returns the item at the end of the list, or null if the list is empty.
     *
     * @return last item, or null if empty
     */
    public final Object getLast() {
        // On an empty list this asks for -1, which get turns into null.
        return get(list.size() - 1);
    }

    /**
     * Clears the list of items.
     */
    public void clear() {
        list.removeAllElements();
    }

    /**
     * Removes the first item in the list, if any.
     *
     * @return true if an item was removed
     */
    public final boolean removeFirst() {
        return remove(0);
    }

    /**
     * Removes the item at the given index in the list, starting from zero.
     *
     * @param index index to retrieve item at (greater or equal to zero, and less than item count)
     * @return true if item was found and removed
     */
    public final boolean remove(int index) {
        // Out-of-range removal reports false and leaves the list unchanged.
        if (!Range.inRange(index, 0, list.size() - 1)) {
            return false;
        }
        list.removeElementAt(index);
        return true;
    }

    /**
     * Removes the last item in the list, if any.
     *
     * @return true if an item was removed
     */
    public final boolean removeLast() {
        // On an empty list this passes -1 and returns false.
        return remove(list.size() - 1);
    }

    /**
     * Replaces the item at the given index in the item list with the specified item.
     *
     * @param item new item
     * @param index index to replace item at (greater or equal to zero, and less than item count)
     * @return true if the item was set
     */
    public final boolean set(Object item, int index) {
        // Unlike insert, replacing requires an existing slot, so index size is rejected.
        if (Range.inRange(index, 0, list.size() - 1)) {
            list.setElementAt(item, index);
            return true;
        }
        return false;
    }
}
