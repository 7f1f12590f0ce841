package app.layout;

import app.ui.Dimension;
import app.ui.Rectangle;

import java.util.Vector;

/**
 * Base layout class.
 */
public abstract class LayoutBase {
    /** Custom layout params. */
    protected LayoutParams layoutParams;

    /** Item list, or null for fixed item count (see fixedCount). */
    protected ItemList items;

    /** Fixed item count, ignored if item list is not null. */
    private int fixedCount;

    /** Extent assigned to the layout in the cross axis, used for determining line layout. */
    private int extent;

    /**
     * Creates a layout with default layout parameters (horizontal orientation).
     */
    public LayoutBase() {
        this(null);
    }

    /**
     * Creates a layout with the given layout params, setting default
     * layout params (horizontal mode, no spacing) if the given value is null.
     *
     * @param params layout params to use, or null for default
     */
    public LayoutBase(LayoutParams params) {
        if (params == null) {
            // Null is replaced here so subclasses can call layoutParams without null checks.
            params = new DefaultLayoutParams(true, new Dimension(),
                    (byte) 4, false, false);
        }
        layoutParams = params;
        items = null;
        extent = 0;
        fixedCount = 0;
    }

    /**
     * Returns the width and height of the content bounding box. Note that due
     * to content layout being variable, this may not correspond to the actual
     * size of the content.
     *
     * @return content size
     */
    public Dimension getContentSize() {
        Rectangle rect = new Rectangle();
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            // Default size is the union of every item rectangle; this takes O(n) rect queries.
            rect.union(getItemRect(i));
        }
        return rect.getSize();
    }

    /**
     * Returns the layout extent.
     *
     * @return layout extent
     */
    public final int getExtent() {
        return extent;
    }

    /**
     * Returns index of the item at the given offsets in the container's
     * coordinate space, or -1 if there is no item at the offset.
     *
     * @param x X coordinate
     * @param y Y coordinate
     * @param strictBounds if true, offset must lie within item bounds
     * @return index of item at offset, or -1 if not found
     */
    public final int findItemAt(int x, int y, boolean strictBounds) {
        // Passes a fresh rectangle that is thrown away, for callers that only need the index.
        return findItemAt(x, y, new Rectangle(), strictBounds);
    }

    /**
     * Returns the bounding rect of the item with the given index.
     *
     * @param index index of item
     * @return item rect, or null if not found
     */
    public Rectangle getItemRect(int index) {
        Vector rectList = getItemRects(index, index);
        // Null when the range yields no rectangles.
        return (rectList != null) ? ((Rectangle) rectList.elementAt(0)) : null;
    }

    /**
     * Returns index of the item at the given offsets in the container's
     * coordinate space, or -1 if there is no item at the offset.
     *
     * @param x X coordinate
     * @param y Y coordinate
     * @param itemRect used to store rectangle of item found, or null if not required
     * @param strictBounds if true, offset must lie within item bounds
     * @return index of item at offset, or -1 if not found
     */
    public abstract int findItemAt(int x, int y, Rectangle itemRect, boolean strictBounds);

    /**
     * Returns a list of item bounding rects in the region specified by the given item indices
     * both inclusive.
     *
     * @param startIndex index of first item
     * @param endIndex index of last item
     * @return list of Rectangles, or null if index range is out of bounds
     */
    public abstract Vector getItemRects(int startIndex, int endIndex);

    /**
     * Returns the layout params for this layout.
     *
     * @return layout param set
     */
    public final LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /**
     * Returns the number of items in the layout. This may be different
     * to the actual item count in the item list implementation e.g. if
     * item count was set using setFixedCount().
     *
     * @return item count
     */
    public final int getItemCount() {
        // An attached list wins, so the fixed count is only seen while no list is set.
        return (items != null) ? items.size() : fixedCount;
    }

    /**
     * Sets the item list used by the layout.
     *
     * @param items item list to use
     * @return false if operation failed
     */
    public boolean setItems(ItemList items) {
        // The list is stored as given, not copied; later changes to it change getItemCount.
        this.items = items;
        return true;
    }

    /**
     * Sets the layout extent.
     *
     * @param extent layout extent
     */
    public final void setExtent(int extent) {
        // The extent is used in line fitting and gravity, so it must be set before the
        // content-size or per-line queries give real values.
        this.extent = extent;
    }

    /**
     * Sets the item count to use if no item list is defined.
     *
     * @param count item count to use (non-negative)
     * @return false if operation failed (e.g. setItems() has been called)
     */
    public final boolean setFixedCount(int count) {
        // A fixed count cannot override an attached list.
        if (items != null) {
            return false;
        }
        fixedCount = count;
        return true;
    }
}
