package app.xml;

import app.ui.Range;

/**
 * Provides safe access to a TreeNode, its children and lets you
 * move the cursor across the hierarchy.
 *
 */

public final class NodeCursor implements ItemSource {
    private TreeNode cursor;

    public NodeCursor(final TreeNode node) {
        cursor = node;
    }

    /**
     * move cursor to parent node
     * @return index of the previous cursor within its parent, or -1 if there is no parent
     */
    public final int moveToParent() {
        // Returns the previous cursor's index in its new position, which lets the caller restore a
        // selection.
        int i = -1;
        TreeNode p;

        if ((p = cursor.getParent()) != null) {
            i = p.indexOf(cursor);
            cursor = p;
        }

        return i;
    }

    /**
     * moves cursor to a new child
     * @param i child index
     * @return child's number of children, or 0 if the cursor did not move
     */
    public final int moveToChild(final int i) {
        int k = 0;
        TreeNode t;

        // Moves only to a non-leaf child; leaves and bad indices leave the cursor unchanged and
        // return 0.
        if ((t = cursor.childAt(i)) != null && !t.isLeaf()) {
            cursor = t;
            k = cursor.childCount();
        }

        return k;
    }

     /**
     * gets the toString() of a given child
     * @param i index of child
     * @return child's toString() result
     */
    public final String textAt(int i) {
        if (!Range.inRange(i, 0, count() - 1))
            return "";
        else {
            // Text is the child's toString(), which for XmlElement is its "t" attribute.
            return cursor.childAt(i).toString();
        }
    }

    /**
     * retrieves cursor object
     * @return cursor object
     */
    public final TreeNode getCursor() {
        return cursor;
    }

    /**
     * gets count of the number of children beneath the cursor node
     * @return number of children beneath the cursor
     */
    public final int count() {
        // With no cursor set the source is empty.
        if (cursor != null)
            return cursor.childCount();
        else
            return 0;
    }
}
